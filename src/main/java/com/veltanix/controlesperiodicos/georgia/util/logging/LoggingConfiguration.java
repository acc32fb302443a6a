/*
 * Keeps one logcat child process copying this application's tagged log lines into a file, rotates
 * that file on demand and prunes old logs. configure starts the process and stores it and its
 * start time in static fields. getLogFileUpToNowAndStartNewFile stops it, renames the file after
 * that start time and calls configure again. Each configure also posts a scan that deletes
 * week-old files.
 */
package com.veltanix.controlesperiodicos.georgia.util.logging;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;

import com.veltanix.controlesperiodicos.georgia.util.ActivityHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LoggingConfiguration {
    /**
     * Seven days in milliseconds: 1000*60*60*24*7 = 604,800,000, which fits in int arithmetic
     * before widening to long.
     */
    private static long MAX_TIME = 1000 * 60 * 60 * 24 * 7;

    /**
     * Null means no logcat run is active; the start time later names the rotated file.
     */
    private static Process mLogcatProcess;
    private static long mLogcatProcessStartTime;

    /// <summary>
    /// Initialize the log to the file.
    /// </summary>
    /// <param name="fileName">The target file.</param>
    public static void configure(String fileName) {
        File logFile = new File(fileName);
        File parentFolder = logFile.getParentFile();
        if (parentFolder != null) {
            if (!parentFolder.exists()) {
                parentFolder.mkdirs();
            }
        }

        try {
            // The -s tag:* filter keeps only lines under the app tag, while -r 1000 and -n 10 let
            // logcat rotate at about 1000 KB, keeping ten old copies.
            String command =
                    String.format(
                            Locale.getDefault(),
                            "logcat -v threadtime -f %s -s %s:* -n 10 -r 1000",
                            logFile.getAbsolutePath(),
                            Logger.getAppLogTag()
                    );
            mLogcatProcess = Runtime.getRuntime().exec(command);
            mLogcatProcessStartTime = System.currentTimeMillis();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A no-argument Handler binds to the calling thread's Looper, so configure needs a thread
        // that has one; the scan runs later on that thread.
        Handler mainThreadHandler = new Handler();
        Runnable runnable = new ScanLogsRunnable(parentFolder);
        mainThreadHandler.post(runnable);
    }

    public static String getLogFileUpToNowAndStartNewFile(String fileName) {
        // Without a running process there is nothing to rotate, and this early return also skips
        // the restart in finally.
        if (mLogcatProcess == null) {
            return "";
        }

        mLogcatProcess.destroy();
        mLogcatProcess = null;

        try {
            File logFile = new File(fileName);
            File directoryToMoveTo = logFile.getParentFile();
            String directoryPath = directoryToMoveTo.getAbsolutePath();
            if (!logFile.exists()) {
                return "";
            }
            Calendar logCalendar = Calendar.getInstance();
            logCalendar.setTime(new Date(mLogcatProcessStartTime));
            // Month gets +1 because Calendar months start at zero; a run started at 09:05:03 turns
            // app.log into year-month-day_090503_app.log.
            String fileNameToUse =
                    String.format(
                            Locale.getDefault(),
                            "%04d-%02d-%02d_%02d%02d%02d_%s",
                            logCalendar.get(Calendar.YEAR),
                            logCalendar.get(Calendar.MONTH) + 1,
                            logCalendar.get(Calendar.DAY_OF_MONTH),
                            logCalendar.get(Calendar.HOUR_OF_DAY),
                            logCalendar.get(Calendar.MINUTE),
                            logCalendar.get(Calendar.SECOND),
                            logFile.getName()
                    );
            File fileToCreate =
                    new File(
                            directoryPath
                                    + File.separator
                                    + fileNameToUse
                    );
            boolean renameModified = logFile.renameTo(fileToCreate);
            if (!renameModified) {
                return "";
            }
            return fileToCreate.getAbsolutePath();
        } finally {
            // Runs on every path past the null check, including the empty-string returns, so
            // logging resumes into a fresh file.
            configure(fileName);
        }
    }

    private static class ScanLogsRunnable implements Runnable {

        public ScanLogsRunnable(File dirPath) {
            _dirPath = dirPath;
        }

        private File _dirPath;

        @Override
        public void run() {
            scanLogs(_dirPath);
        }
    }

    private static void scanLogs(File logsDirectory) {
        if (logsDirectory == null) {
            return;
        }
        if (!logsDirectory.exists()) {
            return;
        }

        File[] allFiles = logsDirectory.listFiles();
        if (allFiles == null) {
            return;
        }

        ArrayList<String> paths = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (File file : allFiles) {
            long modifiedTime = file.lastModified();
            // A file last modified exactly seven days ago still stays; one modified eight days ago
            // gives modified + 604,800,000 < now and is deleted.
            if (modifiedTime + MAX_TIME >= now) {
                // Still in time range to stay
                paths.add(file.getAbsolutePath());
            } else {
                // Need to delete it
                try {
                    file.delete();
                } catch (Throwable t) {
                    // Ignore.
                }
            }
        }

        Context appContext = ActivityHelper.getAppContext();
        // Only the surviving paths reach the media scanner, with no MIME types or callback.
        MediaScannerConnection.scanFile(
                appContext,
                paths.toArray(new String[paths.size()]),
                null,
                null
        );
    }
}
