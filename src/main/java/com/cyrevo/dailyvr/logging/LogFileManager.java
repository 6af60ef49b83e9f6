/*
 * Resolves where the logcat dump is written, and creates the folder on each call if it is missing.
 * When external storage is mounted, the folder sits in a dailyvr_logs subfolder of the app's
 * external Downloads files directory. Otherwise it sits under the app's private data directory. In
 * both cases it ends in a logs subfolder.
 */
package com.cyrevo.dailyvr.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.cyrevo.dailyvr.GlobalApplication;

import java.io.File;

public class LogFileManager {
    private static final String TAG = LogFileManager.class.getSimpleName();

    private static final String DEFAULT_DUMP_FOLDER = "logs";
    private static final String DEFAULT_LOGCAT_OUTPUT = "logcat_output";

    private Context mContext;

    private String mDumpFolder = DEFAULT_DUMP_FOLDER;

    public LogFileManager(Context context) {
        mContext = context;
    }

    public String getLogFolder() {
        StringBuilder sb = new StringBuilder();

        // check if external storage is available
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Example: with storage mounted, the file path becomes <external Downloads files
            // dir>/dailyvr_logs/logs/logcat_output.
            File appDownloadsFolder = new File(GlobalApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "dailyvr_logs");
            sb.append(appDownloadsFolder.getAbsolutePath());
            Log.d(TAG, "appDownloadsFolder = " + appDownloadsFolder);
        }
        else
        {
            PackageManager manager = mContext.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
                String appFolderPath = info.applicationInfo.dataDir;
                sb.append(appFolderPath);
                Log.d(TAG, "appFolderPath = " + appFolderPath);
            }
            catch (PackageManager.NameNotFoundException e) {
                // Null is returned only when the app's own package is not found, and in that case
                // no folder is created.
                return null;
            }
        }

        sb.append(File.separator + mDumpFolder);

        File logFolder = new File(sb.toString());
        if (!logFolder.exists()) {
            // The mkdirs result is not checked, so callers get the path whether or not the folder
            // now exists.
            logFolder.mkdirs();
            Log.d(TAG, "mkdirs for : " + logFolder.getAbsolutePath());
        }

        return logFolder.getAbsolutePath();
    }

    public String getLogFilePath() {
        // Recomputed on every call, so the builder, the checker and sendMail reach the same file
        // as long as the storage state does not change between calls.
        return this.getLogFolder() + File.separator + DEFAULT_LOGCAT_OUTPUT;
    }
}
