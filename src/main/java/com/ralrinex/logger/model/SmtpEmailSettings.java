/*
 * Plain data holder for the SMTP connection: server, port, user name, password, and the SSL and
 * authentication flags, each with a getter and setter. debug has only a getter here, so it stays
 * false, and the port is 0 until setSmtpPort is called.
 */
package com.ralrinex.logger.model;

/**
 * Where and how EmailSender connects: SMTP host and port, credentials, SSL and authentication.
 */
public class SmtpEmailSettings {

    private String smtpServer;
    private int smtpPort;
    private String userName;
    private String password;
    private boolean useSsl;
    private boolean authRequired;
    private boolean debug;

    public String getSmtpServer() {
        return smtpServer;
    }

    public void setSmtpServer(String smtpServer) {
        this.smtpServer = smtpServer;
    }

    public int getSmtpPort() {
        return smtpPort;
    }

    public void setSmtpPort(int smtpPort) {
        this.smtpPort = smtpPort;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isUseSsl() {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }

    public void setAuthRequired(boolean authRequired) {
        this.authRequired = authRequired;
    }

    public boolean isDebug() {
        return debug;
    }
}
