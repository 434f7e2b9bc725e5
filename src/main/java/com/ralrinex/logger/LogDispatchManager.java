/*
 * Collects the files in the app's external-cache log folder and mails them as attachments on a
 * background thread, reporting the outcome through an optional listener. upload lists the folder
 * and sendEmail builds the message from subject and body templates filled with the description and
 * the LogUser's details. sendEmail then reads the SMTP settings from system properties and starts
 * an EmailSender. The listener callbacks fire on that sender thread once it delivers or fails, and
 * a null LogUser makes fixed "Undefined" text stand in for the user's details.
 */
package com.ralrinex.logger;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ralrinex.logger.commonHelper.EmailSender;
import com.ralrinex.logger.commonHelper.LogHelper;
import com.ralrinex.logger.commonHelper.StrSubstitutor;
import com.ralrinex.logger.model.EmailMessage;
import com.ralrinex.logger.model.SmtpEmailSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;

import org.apache.log4j.Logger;

public class LogDispatchManager {

	public static final String DEFAULT_SENDER_EMAIL_ADDRESS = "admin@mail.example";
	public static final String DEFAULT_SUPPORT_EMAIL_ADDRESS = "support@mail.example";
	private static final String LOGGER_TAG = "LogDispatcher";
	/**
	 * getEmailMessage maps these keys to values for StrSubstitutor; of the three, only the
	 * description key appears as a ${...} placeholder in the templates built below.
	 */
	private static final String KEY_LOG_DESCRIPTION = "log_description";
	private static final String KEY_LOG_EMAIL = "log_email";
	private static final String KEY_LOG_CONTACT_NO = "log_contact_no";
	private static final String DEFAULT_SMTP_HOST = "smtpout.asia.secureserver.net";
	private static final int DEFAULT_SMTP_PORT = 465;
	private static final boolean DEFAULT_SMTP_USE_SSL = true;
	/**
	 * Not read from a system property, so EmailSender always puts the user and password into its
	 * session properties.
	 */
	private static final boolean DEFAULT_SMTP_REQUIRE_AUTH = true;
	/** System properties that hold the SMTP account; the app ships no credentials of its own. */
	public static final String SMTP_USERNAME_SETTING = "ekalipi.smtp.user";
	public static final String SMTP_PASSWORD_SETTING = "ekalipi.smtp.password";

	private Context mContext;
	/**
	 * Optional; every callback checks it for null, so with no listener set, results are only
	 * logged.
	 */
	private IErrorDispatchListener mErrorDispatchListener;
	/**
	 * Obtained at construction, so it carries LogHelper's file appender only if
	 * LogHelper.initialize ran before this object was created.
	 */
	private final Logger m_logger = LogHelper.getLogger(getClass());
	private LogUser logUser;

	public enum Status {
		SUCCESS, FAILURE
	}

	public LogDispatchManager(Context context, LogUser logUser) {
		mContext = context;
		this.logUser = logUser;
	}

	/**
	 * 
	 * @param context Context to get the external application storage
	 */
	public void upload(Context context, UUID logDispatchID, String description) {
		// Uploads read <external cache>/EkalipiCallAnnouncer/logs, the folder the app hands to
		// AppLogger.initializeLogger.
		String appStorageDir = "EkalipiCallAnnouncer";
		// Null when the folder is missing or unreadable, which makes sendEmail return without
		// sending anything or notifying the listener.
		String[] logFilesPathList = getLogFilesPath(context, appStorageDir);
		sendEmail(logFilesPathList, logDispatchID, description);
	}

	/**
	 * Sender and recipient are always the class defaults. The templates from getEmailSubjectText
	 * and getEmailMessage(LogUser) go through StrSubstitutor with the values gathered here. The
	 * paths are attached as given, so an empty array yields a mail with no attachments.
	 */
	private EmailMessage getEmailMessage(String[] logFilePath, String description) {
		EmailMessage msg = new EmailMessage();
		String senderEmail = DEFAULT_SENDER_EMAIL_ADDRESS;
		String userLogEmail = DEFAULT_SUPPORT_EMAIL_ADDRESS;
		Log.d(LOGGER_TAG, "Sending email to " + userLogEmail);
		Map<String, String> valuesMap = new HashMap<String, String>();

		valuesMap.put(KEY_LOG_DESCRIPTION, description);

		if (logUser != null) {
			valuesMap.put(KEY_LOG_CONTACT_NO, logUser.getMobile());
			valuesMap.put(KEY_LOG_EMAIL, logUser.getEmail());
		}

		StrSubstitutor strSubstitutor = new StrSubstitutor(valuesMap);
		String subject = strSubstitutor
				.replace(getEmailSubjectText(logUser));

		String mesg = strSubstitutor
				.replace(getEmailMessage(logUser));

		msg.setSender(senderEmail);
		msg.setSubject(subject);
		msg.setBody(mesg);
		msg.setAttachments(logFilePath);
		msg.setRecipients(new String[] { userLogEmail });
		return msg;
	}
	
	/**
	 * Maps transport events to IErrorDispatchListener: delivered becomes SUCCESS, while not
	 * delivered and partially delivered both become FAILURE. EmailSender invokes these from its
	 * own thread, not from the caller of upload.
	 */
	private TransportListener getTransportListener(final UUID logDispatchID){
		TransportListener listener = new TransportListener() {
			
			@Override
			public void messageDelivered(TransportEvent transportEvent) {
				Log.d(LOGGER_TAG, transportEvent.getMessage().toString());
				m_logger.info(LOGGER_TAG + transportEvent.getMessage());
				if(mErrorDispatchListener != null)
					mErrorDispatchListener.onErrorDispatch("Error log sent successfully",Status.SUCCESS);
			}
			
			@Override
			public void messageNotDelivered(TransportEvent transportEvent) {
				// Unlike the other two callbacks this one never calls getMessage().toString(),
				// which matters because EmailSender's failure event carries a null message.
				m_logger.info(LOGGER_TAG + transportEvent.getMessage());
				if(mErrorDispatchListener != null)
					mErrorDispatchListener.onErrorDispatch("Failed to send error log", Status.FAILURE);
			}
			
			@Override
			public void messagePartiallyDelivered(TransportEvent transportEvent) {
				Log.d(LOGGER_TAG, transportEvent.getMessage().toString());
				m_logger.info(LOGGER_TAG + transportEvent.getMessage());
				if(mErrorDispatchListener != null)
					mErrorDispatchListener.onErrorDispatch("Failed to send error log", Status.FAILURE);
			}
		};	
		return listener;
	}
	
	/**
	 * Failures to start the thread are logged and reported as FAILURE here, on the caller's
	 * thread; failures while sending are reported later through the transport listener.
	 */
	private void sendEmail(String[] logFilePath, UUID logDispatchID, String description){
		if(logFilePath == null)
			return;
		EmailMessage emailMessage = getEmailMessage(logFilePath,description);
		SmtpEmailSettings smtpEmailSettings = getSmtpSettings();
		TransportListener transportListener = getTransportListener(logDispatchID);
		
		Thread emailDispatcher = new EmailSender(transportListener, emailMessage, smtpEmailSettings);
		
		try {
			emailDispatcher.start();
		} catch (Exception e) {
			String errorMsg = "Sending Error Log Failed";
			m_logger.error(errorMsg, e);
			if (mErrorDispatchListener != null)
				mErrorDispatchListener.onErrorDispatch(errorMsg, Status.FAILURE);
		}
	}

	/**
	 * Each setting falls back to the class constant. Integer.getInteger returns 465 when the port
	 * property is missing or not a number. Boolean.parseBoolean treats anything other than "true"
	 * in any case as false, so ekalipi.smtp.ssl=yes turns SSL off. Missing credentials become
	 * empty strings.
	 */
	public SmtpEmailSettings getSmtpSettings() {
		SmtpEmailSettings smtpEmailSettings = new SmtpEmailSettings();
			// The ekalipi.smtp.* system properties point the mail at another server for runs and
			// hold the account.
			smtpEmailSettings.setSmtpServer(System.getProperty("ekalipi.smtp.host", DEFAULT_SMTP_HOST));
			smtpEmailSettings.setSmtpPort(Integer.getInteger("ekalipi.smtp.port", DEFAULT_SMTP_PORT));
			smtpEmailSettings.setUserName(System.getProperty(SMTP_USERNAME_SETTING, ""));
			smtpEmailSettings.setPassword(System.getProperty(SMTP_PASSWORD_SETTING, ""));
			smtpEmailSettings.setUseSsl(Boolean.parseBoolean(System.getProperty("ekalipi.smtp.ssl", String.valueOf(DEFAULT_SMTP_USE_SSL))));
			smtpEmailSettings.setAuthRequired(DEFAULT_SMTP_REQUIRE_AUTH);
			return smtpEmailSettings;
	}

	/**
	 * Returns every entry of the folder as an absolute path, in the unspecified order
	 * File.listFiles gives. An existing but empty folder yields an empty array, not null.
	 */
	private String[] getLogFilesPath(Context context,String appStorageDir) {
		String externalStorageFolder = context.getExternalCacheDir().toString();
		File logFolderPath = new File(externalStorageFolder + "/"
				+ appStorageDir + "/logs");
		File[] files = logFolderPath.listFiles();
		// Log folder does not exist or cannot be read
		if (files == null)
			return null;
		String[] logFileEntries = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			logFileEntries[i] = files[i].getAbsolutePath();
		}
		return logFileEntries;

	}

	/**
	 * For each Build.VERSION_CODES constant equal to the running SDK level, appends its name and
	 * level; on SDK 23 this gives "android : 6.0 : M : sdk=23".
	 */
	private String getOsName() {
		final StringBuilder builder = new StringBuilder();
		builder.append("android : ").append(Build.VERSION.RELEASE);

		// Find the version code name matching the running SDK level
		Field[] fields = Build.VERSION_CODES.class.getFields();
		for (Field field : fields) {
			String fieldName = field.getName();
			int fieldValue = -1;

			try {
				// The fields are static, so the object argument is ignored; if reading fails the
				// value stays -1, which never equals an SDK level.
				fieldValue = field.getInt(new Object());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			if (fieldValue == Build.VERSION.SDK_INT) {
				builder.append(" : ").append(fieldName).append(" : ");
				builder.append("sdk=").append(fieldValue);
			}
		}

		return builder.toString();
	}

	/**
	 * The description stays a placeholder for StrSubstitutor, while user fields are concatenated
	 * directly, so an unset field prints as "null".
	 */
	private String getEmailMessage(LogUser logUser) {
		
		if(logUser != null){
			String emailMessage = "Dear Sir/Madam\n\n"
					+ "Please find attached the error report for following device \n\n"
					+ "Description : ${" + KEY_LOG_DESCRIPTION + "}\n"
					+ "Device : " + Build.MANUFACTURER + "\nOS Name : " + getOsName()
					+ "\nApp Version : " + logUser.getAppVersion()+ "\nUser email : "
					+ logUser.getEmail() + "\nUser mobile no. : "
					+ logUser.getMobile() + "\n\nThanks & Regards.\n"
					+ logUser.getName();
			return emailMessage;
		}else{
			String emailMessage = "Dear Sir/Madam\n\n"
					+ "Please find attached the error report for following device \n\n"
					+ "Description : ${" + KEY_LOG_DESCRIPTION + "}\n"
					+ "Device : " + Build.MANUFACTURER + "\nOS Name : " + getOsName()
					+ "\nApp Version : Undefined" + "\nUser email : Undefined"
					+ "\nUser mobile no. : Undefined"
					+ "\n\nThanks & Regards.\nUser not registered";
			return emailMessage;
		}
	}

	private String getEmailSubjectText(LogUser user) {
		String emailSubjectText = "";

		if (user != null) {
			emailSubjectText = user.getAppName() + " log files from "
					+ user.getName();
		} else {
			emailSubjectText = "App log files from Un-Registered User";
		}

		return emailSubjectText;
	}

	public void setErrorDispatchListener(IErrorDispatchListener listener) {
		mErrorDispatchListener = listener;
	}

	public interface IErrorDispatchListener {
		void onErrorDispatch(String message, Status status);
	}

	/**
	 * Holder for the user and app details shown in the mail.
	 */
	public static class LogUser {
		String name;
		String mobile;
		String email;
		String appName;
		String appVersion;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}

		public String getAppName() {
			return appName;
		}

		public String getAppVersion() {
			return appVersion;
		}

		public void setAppVersion(String appVersion) {
			this.appVersion = appVersion;
		}

	}

}
