/*
 * Plain data holder for one outgoing e-mail. Sender, recipients, subject, body and attachment
 * paths each have a getter and setter. replyTo and bodyHtml have only getters here, so within this
 * class they remain null and false, and the body is treated as plain text.
 */
package com.ralrinex.logger.model;

/**
 * One e-mail for EmailSender: sender, recipients, optional reply-to, subject, body (plain text
 * unless bodyHtml is set) and the paths of the files to attach.
 */
public class EmailMessage {

    private String sender;
    private String[] recipients;
    private String replyTo;
    private String subject;
    private String body;
    private boolean bodyHtml;
    private String[] attachments;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String[] getRecipients() {
        return recipients;
    }

    public void setRecipients(String[] recipients) {
        this.recipients = recipients;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isBodyHtml() {
        return bodyHtml;
    }

    public String[] getAttachments() {
        return attachments;
    }

    public void setAttachments(String[] attachments) {
        this.attachments = attachments;
    }
}
