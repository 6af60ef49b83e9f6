/*
 * Takes a one-shot logcat dump into a file and caps its size. startLogCollection builds the
 * command once per instance, logs the device profile, runs logcat and blocks until the process
 * exits. Meanwhile a LogSizeChecker thread polls the file and kills the process once it passes the
 * limit. The volatile mIsCollectingLog flag is the only signal between the two threads: it is set
 * after the process starts and cleared in finally, which ends the checker's loop.
 */
package com.cyrevo.dailyvr.logging;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class LogCollector {
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    private static final int DEFAULT_LOG_FILE_MAX_SIZE = 1024 * 1024 * 5;
    private final static String TAG = LogCollector.class.getSimpleName();

    private Context mContext;
    private Process mLogcatProcess;
    private LogcatCommand mLogcatCommand;

    private int mLogSize = DEFAULT_LOG_FILE_MAX_SIZE;
    private Thread mLogChecker;

    private LogFileManager mLogFileManager;
    private volatile boolean mIsCollectingLog = false;

    public LogCollector(Context context) {
        mContext = context;
        mLogFileManager = new LogFileManager(mContext);
    }

    public void startLogCollection() {
        Log.d(TAG, "[startLogCollection] in ");
        // Built lazily and then kept, so any earlier output file is deleted only when this
        // instance first builds its command.
        if (mLogcatCommand == null) {
            mLogcatCommand = buildLogcatCommand();
        }

        try {
            IssueReporter.writeDeviceProfileLogs();

            Log.d(TAG, mLogcatCommand.toString());
            mLogcatProcess = Runtime.getRuntime().exec(mLogcatCommand.getCommand());
            // Set only after exec returns, so if exec throws, the checker thread is never started.
            mIsCollectingLog = true;

            Log.d(TAG, "logcat process started. ");

            mLogChecker = new Thread(new LogSizeChecker());
            mLogChecker.start();
            Log.d(TAG, "Log checker started.");

            // With -d, logcat exits once the buffer is dumped, so this wait ends on its own; an
            // interrupt here is caught by the generic catch below.
            mLogcatProcess.waitFor();
            Log.d(TAG, "logcat process finished");
        }
        catch (IOException e) {
            Log.w(TAG, "logcat IOException : " + e.toString());
        }
        catch (Exception e) {
            Log.w(TAG, "logcat Exception : " + e.toString());
        }
        finally {
            try {
                if (mLogcatProcess != null) {
                    mLogcatProcess.destroy();
                }

                mIsCollectingLog = false;
                mLogcatProcess = null;
            }
            catch (Exception e) {
                Log.w(TAG, "logcat Exception2 : " + e.toString());
            }
        }

        Log.d(TAG, "[startLogCollection] out ");
    }

    public LogcatCommand buildLogcatCommand() {
        LogcatCommand.LogcatCommandBuilder logcatCommandBuilder = new LogcatCommand.LogcatCommandBuilder();

        logcatCommandBuilder
                .setDump(true)
                .setOutputFile(mLogFileManager.getLogFilePath())
                .setFormat(LogcatCommand.LogFormat.TIME);

        return logcatCommandBuilder.build();
    }

    /**
     * Called from the checker thread while startLogCollection may still be in waitFor. Destroying
     * the process makes that wait return, and the finally block then repeats this cleanup.
     */
    public void killLogcatProcess() {
        Log.d(TAG, "Kill logcat process");
        if (mLogcatProcess != null) {
            mLogcatProcess.destroy();
            mLogcatProcess = null;
        }
        mIsCollectingLog = false;
    }

    private class LogSizeChecker implements Runnable {
        private File mLogFile;
        private final static long SLEEP_TIME = 3000;

        @Override
        public void run() {
            mLogFile = new File(mLogFileManager.getLogFilePath());
            try {
                // If the file is not there yet, logcat gets one SLEEP_TIME (3 s) grace period; if
                // the file still does not exist, the checker exits without watching it.
                if (!(mLogFile.exists() && mLogFile.isFile())) {
                    Thread.sleep(SLEEP_TIME);
                    if (!(mLogFile.exists() && mLogFile.isFile())) {
                        Log.d(TAG, "LogFile.exists.");
                        return;
                    }
                }

                while (mIsCollectingLog) {
                    // Example: at 5,242,880 bytes or more the process is destroyed and the loop
                    // ends; below that the size is logged and checked again 3 s later.
                    if (mLogFile.length() >= mLogSize) {
                        Log.d(TAG, "Log checker stopped.");
                        killLogcatProcess();
                        break;
                    }
                    else {
                        Log.d(TAG, "log size: " + mLogFile.length());
                    }
                    Thread.sleep(SLEEP_TIME);
                }
            }
            catch (InterruptedException e) {
                // Nothing to do
            }
        }
    }
}
