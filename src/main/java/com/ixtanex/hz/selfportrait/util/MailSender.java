/*
 * Builds one mail Session at construction from the host, the SSL flag and fixed 15-second connect
 * and read timeouts, and registers itself as that session's Authenticator so that the stored user
 * and password are supplied when the SMTP server asks for a login. sendMail then composes a UTF-8
 * plain-text message on that session and sends it, blocking until the transfer ends or throws;
 * being synchronized, two sends from one sender never run at once.
 */
package com.ixtanex.hz.selfportrait.util;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail through an SMTP server that wants a user name and password.
 */
public class MailSender extends Authenticator {
	private final String mUser;
	private final String mPassword;
	private final Session mSession;

	public MailSender(String host, String user, String password, boolean ssl) {
		mUser = user;
		mPassword = password;
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host", host);
		props.setProperty("mail.smtp.auth", "true");
		// SSL uses port 465; without it the session speaks plain SMTP on port 25.
		props.setProperty("mail.smtp.port", ssl ? "465" : "25");
		props.setProperty("mail.smtp.ssl.enable", String.valueOf(ssl));
		props.setProperty("mail.smtp.connectiontimeout", "15000");
		props.setProperty("mail.smtp.timeout", "15000");
		mSession = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(mUser, mPassword);
	}

	/** recipients is one address or several separated by commas. */
	public synchronized void sendMail(String subject, String body, String sender,
			String recipients) throws Exception {
		MimeMessage message = new MimeMessage(mSession);
		// The same address fills both the Sender and the From header.
		message.setSender(new InternetAddress(sender));
		message.setFrom(new InternetAddress(sender));
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		// InternetAddress.parse splits the comma-separated list and throws AddressException on a
		// malformed address, so nothing is sent in that case.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		Transport.send(message);
	}
}
