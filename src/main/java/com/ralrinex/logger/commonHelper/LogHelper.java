/*
 * Configures log4j for the app and hands out loggers that carry a shared rolling file appender.
 * initialize must run first: it records whether external-storage write permission is granted. It
 * then configures the root and named loggers through LogConfigurator, using a file appender only
 * when that permission is present. Last, it creates the appender that getLogger attaches.
 */
package com.ralrinex.logger.commonHelper;

import android.content.Context;
import android.content.pm.PackageManager;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class LogHelper {

    private static boolean writePermissionAvailable = true;
    /**
     * Null until initialize runs; getLogger attaches whatever it holds at the time of the call, so
     * loggers obtained earlier miss the appender.
     */
    private static FileAppender fileAppender = null;

    public static void initialize(Context context, String logName, String logFileName) {
        writePermissionAvailable = checkWritePermissions(context);
        configureLogger(logName, logFileName);
        fileAppender = createAppender();
    }

    public static Logger getLogger(Class clazz) {
        Logger logger = Logger.getLogger(clazz);
        logger.addAppender(fileAppender);
        return logger;
    }

    public static boolean checkWritePermissions(Context context) {
        String perm = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int res = context.checkCallingOrSelfPermission(perm);
        return (res == PackageManager.PERMISSION_GRANTED);

    }

    private static void configureLogger(String logName, String logFileName) {
        final LogConfigurator logConfigurator = new LogConfigurator();
        logConfigurator.setFileName(logFileName);
        logConfigurator.setRootLevel(Level.ALL);
        logConfigurator.setLevel(logName, Level.ALL);
        logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
        // 1024 * 100 = 102,400 bytes, so each log file rolls over at 100 KB.
        logConfigurator.setMaxFileSize(1024 * 100);
        if (writePermissionAvailable) {
            logConfigurator.setUseFileAppender(true);
        } else {
            logConfigurator.setUseFileAppender(false);
        }

        logConfigurator.setImmediateFlush(true);
        logConfigurator.configure();
    }

    private static RollingFileAppender createAppender() {
        // %c{1} prints only the last segment of the logger name, and %-5p pads the level to five
        // characters.
        final PatternLayout layout = new PatternLayout("%d %-5p [%c{1}] %m%n");
        final RollingFileAppender fileAppender = new RollingFileAppender();
        fileAppender.setName("FileAppender");
        fileAppender.setMaxBackupIndex(3);
        fileAppender.setLayout(layout);
        fileAppender.setAppend(true);
        return fileAppender;
    }

}
