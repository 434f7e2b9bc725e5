/*
 * Sends one prepared EmailMessage over SMTP on its own thread and reports the result to a
 * TransportListener. run calls realDispatch, which builds a session from the settings and a
 * multipart MIME message with the body and attached files. It then parses the recipients, connects
 * a transport and sends. Any exception on that path reaches run's catch, which reports
 * MESSAGE_NOT_DELIVERED with a null message. mTransport is the state shared between
 * getPreparedTransport and that catch.
 */
package com.ralrinex.logger.commonHelper;

import android.text.TextUtils;
import android.util.Log;

import com.ralrinex.logger.model.EmailMessage;
import com.ralrinex.logger.model.SmtpEmailSettings;

import java.io.IOException;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

public class EmailSender extends Thread {
	private static final String	MIME_TYPE_HTML		= "text/html; charset=utf-8";
	private static final String	MIME_TYPE_TEXT		= "text/plain; charset=utf-8";
	private static final String	PROTOCOL_SMTP		= "smtp";
	private static final String	PROTOCOL_SMTP_S		= "smtps";
	private static final String	LOGGER_TAG	= "EmailSender";

	private Logger				mLogger				= LogHelper.getLogger(EmailSender.class);
	SmtpEmailSettings			mSmtpEmailSettings;
	EmailMessage				mEmailMessage;
	TransportListener			mTransportListener;

	Transport					mTransport;

	public EmailSender(TransportListener transportListener, EmailMessage msg, SmtpEmailSettings smtpEmailSettings) {
		mTransportListener = transportListener;
		mSmtpEmailSettings = smtpEmailSettings;
		mEmailMessage = msg;
	}

	@Override
	public void run() {
		Log.d(LOGGER_TAG, "dispatching email");
		try {
			realDispatch(mEmailMessage);
		} catch (Exception e) {
			Log.d(LOGGER_TAG, "Exception "+e);
			mLogger.error(e);
			try {
				// mTransport is still null if the failure came before getPreparedTransport; an
				// unconnected transport then stands as the event's source.
				Transport source = mTransport != null ? mTransport : Session.getInstance(new Properties()).getTransport(PROTOCOL_SMTP);
				mTransportListener.messageNotDelivered(new TransportEvent(source, TransportEvent.MESSAGE_NOT_DELIVERED, null, null, null, null));
			} catch (MessagingException transportError) {
				mLogger.error(transportError);
			}
		}
	}

	/**
	 * The session, the message (which reads the attachments) and the recipient list are all built
	 * before connecting, so bad files or addresses fail without any network contact.
	 */
	private void realDispatch(EmailMessage emailMessage) throws MessagingException, IOException {
		Session session;
		Message message;
		Transport transport;

		// Prepare Session
		session = getPreparedSession();

		// Prepare Message
		message = getPreparedMessage(session, emailMessage);

		// Prepare Recipients List
		String[] recipients = emailMessage.getRecipients();
		// Joining with commas and reparsing means an entry that itself holds several
		// comma-separated addresses yields several recipients; a malformed entry throws
		// AddressException here.
		String allRecipients = TextUtils.join(",", recipients);
		Address[] recipientAddress = InternetAddress.parse(allRecipients);

		// Prepare Transport
		transport = getPreparedTransport(session);

		// Send; the transport is closed whether or not the send succeeds.
		try {
			// The delivered event is raised by this code after sendMessage returns, listing every
			// recipient as a valid address.
			transport.sendMessage(message, recipientAddress);
			mTransportListener.messageDelivered(new TransportEvent(transport, TransportEvent.MESSAGE_DELIVERED, recipientAddress, null, null, message));
		} finally {
			transport.close();
		}
	}

	/**
	 * The body is always the first part, followed by one part per attachment path in array order;
	 * attachFile reads each file and throws IOException if it cannot.
	 */
	private Message getPreparedMessage(Session session, EmailMessage emailMessage) throws MessagingException, IOException {
		String sender = emailMessage.getSender();
		String subject = emailMessage.getSubject();
		String message = emailMessage.getBody();

		Message mimeMessage = new MimeMessage(session);
		InternetAddress internetAddress = new InternetAddress(sender);
		mimeMessage.setFrom(internetAddress);

		String replyTo = emailMessage.getReplyTo();
		// A null or empty reply-to leaves the Reply-To header unset.
		if (replyTo != null && replyTo.length() > 0) {
			Address[] replyToAddresses = new Address[1];
			replyToAddresses[0] = new InternetAddress(replyTo);
			mimeMessage.setReplyTo(replyToAddresses);
		}
		mimeMessage.setSubject(subject);

		// Multipart
		Multipart multipart = new MimeMultipart();

		MimeBodyPart messagePart = new MimeBodyPart();

		// If body is expected to be HTML
		if (emailMessage.isBodyHtml()) {
			messagePart.setContent(message, MIME_TYPE_HTML);
		} else {
			messagePart.setContent(message, MIME_TYPE_TEXT);
		}

		multipart.addBodyPart(messagePart);

		String[] attachments = emailMessage.getAttachments();
		if (attachments != null && attachments.length > 0) {
			for (int i = 0; i < attachments.length; i++) {
				MimeBodyPart attachmentPart = new MimeBodyPart();
				String fileName = attachments[i];
				attachmentPart.attachFile(fileName);
				multipart.addBodyPart(attachmentPart);
			}
		}
		mimeMessage.setContent(multipart);

		return mimeMessage;
	}

	private Session getPreparedSession() {
		Properties properties = getConfiguredProperties();

		// Session.getInstance builds a new session on each call; the authenticator captures the
		// user name and password when it is created.
		Session session = Session.getInstance(properties, new Authenticator() {
			final String	username	= mSmtpEmailSettings.getUserName();
			final String	password	= mSmtpEmailSettings.getPassword();

			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password);
			}
		});
		session.setDebug(mSmtpEmailSettings.isDebug());
		return session;
	}

	/**
	 * Uses smtps when SSL is on, otherwise smtp, and connects with the host, port and credentials
	 * from the settings. mTransport is assigned before connect, so run's failure path has a source
	 * even when the connection fails.
	 */
	private Transport getPreparedTransport(Session session) throws MessagingException {
		String hostname = mSmtpEmailSettings.getSmtpServer();
		int port = mSmtpEmailSettings.getSmtpPort();
		String username = mSmtpEmailSettings.getUserName();
		String password = mSmtpEmailSettings.getPassword();

		String protocol = "";
		if (mSmtpEmailSettings.isUseSsl()) {
			protocol = PROTOCOL_SMTP_S;
		} else {
			protocol = PROTOCOL_SMTP;
		}
		mTransport = session.getTransport(protocol);
		try {
			// Connection errors are logged and passed on, so run() reports them.
			mTransport.connect(hostname, port, username, password);
		} catch (Exception e) {
			Log.d(LOGGER_TAG, "" + e.getMessage());
			throw e;
		}
		return mTransport;
	}

	private Properties getConfiguredProperties() {

		// Each sender gets its own properties, so no other mail session sees these values.
		Properties properties = new Properties();
		properties.setProperty("mail.smtp.host", mSmtpEmailSettings.getSmtpServer());

		int smtpPort = mSmtpEmailSettings.getSmtpPort();

		// A port of 0 or less leaves mail.smtp.port unset, so the protocol's default port is used.
		if (smtpPort > 0) {
			properties.setProperty("mail.smtp.port", smtpPort + "");
		}

		// The credentials are copied into the properties only when auth is required, but
		// getPreparedSession's authenticator supplies them in either case.
		if (mSmtpEmailSettings.isAuthRequired()) {
			properties.put("mail.smtp.auth", true);
			properties.setProperty("mail.user", mSmtpEmailSettings.getUserName());
			properties.setProperty("mail.password", mSmtpEmailSettings.getPassword());
		} else {
			properties.put("mail.smtp.auth", false);
		}

		if (mSmtpEmailSettings.isUseSsl()) {
			properties.put("mail.smtp.ssl.enable", true);
		} else {
			properties.put("mail.smtp.ssl.enable", false);
		}

		return properties;
	}
}
