package com.galdedex.receiver.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

public class EmailSender {

	private static final Logger log = Logger.getLogger(EmailSender.class);

	/*
	 * Sends email
	 * 
	 */
	public void sendEmail(String smtpHost, String from,
			List<String> recipientlist, String subject, String message,
			Calendar notificationdate, Boolean important)
			throws AddressException, MessagingException {

		// prepare and configure mail server
		Properties props = new Properties();
		props.put("mail.smtp.host", smtpHost);

		// get new mail instance, no authentication
		Session session = Session.getInstance(props, null);

		// recipient array
		// populate each string to Address[] for message object
		Address[] recipient_arr = new Address[recipientlist.size()];

		int i = 0;
		for (String s : recipientlist) {
			// A malformed address throws AddressException here, before any message is built or
			// sent.
			recipient_arr[i] = new InternetAddress(s);
			i++;
		}

		// instantiate message object
		Message msg = new MimeMessage(session);

		// set from whom e-mail is sent
		msg.setFrom(new InternetAddress(from));

		// set who the e-mail is being sent to
		msg.setRecipients(Message.RecipientType.TO, recipient_arr);

		// set e-mails subject, msg body and date
		msg.setSubject(subject);
		msg.setText(message);
		// The sent date is the caller's notification date, not the current time; a null calendar
		// throws NullPointerException.
		msg.setSentDate(notificationdate.getTime());
		

		// set priority if it was selected
		// "true" variable is passed in that edits X-priority property in
		// message header
		if (important != null) {

			// Null and false both leave the X-Priority header unset.
			if (important)
				msg.setHeader("X-Priority", "1");

		}

		// sending mail
		Transport.send(msg);

	}

	/*
	 * This function takes in parameters to put into email object and determine
	 * if they all have data in them (if they are not null or empty) and returns
	 * true if they are otherwise it returns false.
	 */

	public boolean emailParametersValid(String smtpHost, String from,
			ArrayList<String> recipientlist, String subject, String message) {

		// first confirm parameters are all there
		if (smtpHost == null || smtpHost.trim().isEmpty()) {

			return false;
		}

		if (from == null || from.trim().isEmpty()) {

			return false;
		}

		// make sure array list is not null or size zero.
		if (recipientlist == null || recipientlist.isEmpty()) {

			return false;
		}

		if (subject == null || subject.trim().isEmpty()) {

			return false;
		}

		if (message == null || message.trim().isEmpty()) {

			return false;
		}

		// Whitespace-only text counts as empty; the recipient entries themselves are not checked.
		return true;

	}

	public static void main(String args[]) throws Exception {

		EmailSender email = new EmailSender();

		log.info("Sending mail");

		log.info("mail Sent");

	}

}
