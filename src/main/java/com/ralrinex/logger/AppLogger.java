package com.ralrinex.logger;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ralrinex.logger.commonHelper.LogHelper;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * This is a wrapper class to call LogHelper and provide Logging functionality
 * in the application
 */
public class AppLogger {

    /**
     * Singleton instance of AppLogger
     */
    private static AppLogger instance;

    //Logger instance for application level logging
    private final Logger LOGGER = LogHelper.getLogger(AppLogger.class);

    /**
     * Public access to the singleton class
     *
     * @return Singleton instance of AppLogger
     */
    public static AppLogger getInstance() {
        if (instance == null)
            instance = new AppLogger();
        return instance;
    }

    /**
     * Logs a message with tag value
     *
     * @param tag     Identifies the Tag like Method name, Class Name, Action Name for this message
     * @param logText log text value
     */
    public void logEvent(String tag, String logText) {
        // The timestamp comes from the device's default locale and time zone, so a line reads
        // "<short date> <short time> :: tag :: text".
        String dateCurrent = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                DateFormat.SHORT).format(new Date());
        LOGGER.info(dateCurrent + " :: " + tag + " :: "
                + logText);
    }

    /**
     * Initialization of log file
     *
     * @param context             Context to get the external application storage
     * @param applicationCodeName unique file identifier for the application
     */
    public void initializeLogger(Context context, String applicationCodeName) {
        try {

            // getExternalCacheDir() can return null when external storage is unavailable. The
            // resulting NullPointerException is rethrown below as a RuntimeException.
            String externalStorageFolder = context.getExternalCacheDir()
                    .toString();
            // Both folders are created before LogHelper configures the file, so the log file's
            // parent exists. The mkdirs() results are not checked.
            File appFolder = new File(context.getExternalCacheDir(), applicationCodeName);
            if (!appFolder.exists())
                appFolder.mkdirs();
            File logFolder = new File(appFolder.getAbsolutePath() + "/logs");
            if (!logFolder.exists())
                logFolder.mkdirs();
            // This gives the same folder as logFolder: <external
            // cache>/<applicationCodeName>/logs/ecalog.txt.
            String logFilePath = externalStorageFolder + "/" + applicationCodeName
                    + "/logs/ecalog.txt";

            LogHelper.initialize(context, applicationCodeName, logFilePath);
        } catch (Exception e) {
            // The cause's message is joined to the text with no separator, and the original stack
            // trace is dropped.
            throw new RuntimeException(e.getMessage()
                    + "Unable to create log file");
        }
    }

    /**
     * logAppStart method logs the Particular Android Application Name with
     * version
     *
     * @param context Context to access information about application
     *                like version
     */
    public void logAppStart(Context context) {
        try {

            // Flag 0 requests no extra package data; only versionName is read.
            String appVersionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            LOGGER.info("ECA :: " + appVersionName);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, only a stack trace is printed and no start line reaches
            // the log.
            e.printStackTrace();
        }
    }
}
