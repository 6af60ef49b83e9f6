/*
 * Gathers a diagnostic report and hands it to a mail app the user picks. reportIssues runs a
 * LogCollector on the calling thread. Its startLogCollection first calls writeDeviceProfileLogs,
 * which writes device, app-setting, saved-connection and Wi-Fi state to logcat, and then dumps
 * logcat into the file that LogFileManager resolves. Only after that returns does sendMail attach
 * the same file through a FileProvider URI and launch a chooser. The profile must be logged before
 * the dump, and the dump must be finished before the mail is built.
 */
package com.cyrevo.dailyvr.logging;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;

import com.cyrevo.dailyvr.GlobalApplication;
import com.cyrevo.dailyvr.R;
import com.cyrevo.dailyvr.VersionInfo;
import com.cyrevo.dailyvr.connection.WebSocketConnectionManager;
import com.cyrevo.dailyvr.database.ConnInfoDao;
import com.cyrevo.dailyvr.connectionrecord.ConnectionRecord;
import com.cyrevo.dailyvr.msg.MessageUtil;
import com.cyrevo.dailyvr.network.NetworkUtils;
import com.cyrevo.dailyvr.notify.AppItem;
import com.cyrevo.dailyvr.notify.NotifyAppManager;
import com.cyrevo.dailyvr.util.DeviceIdUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class IssueReporter {

    private static final String TAG = IssueReporter.class.getSimpleName();

    /**
     * Blocks until the logcat dump ends, because startLogCollection waits on the logcat process.
     * Exceptions during collection are caught and logged inside startLogCollection, so sendMail
     * still runs and attaches whatever file is at that path.
     */
    public static void reportIssues() {
        Log.d(TAG, "[reportIssues] in");
        LogCollector logCollector = new LogCollector(GlobalApplication.getInstance());
        logCollector.startLogCollection();
        IssueReporter.sendMail();
    }

    /**
     * Writes to logcat rather than to a file: the lines go into the log buffer, and the later
     * logcat -d dump copies them into the report file. It therefore has to run before the dump is
     * taken.
     */
    public static void writeDeviceProfileLogs() {
        Log.d(TAG, "[writeDeviceProfileLogs] ================================== in");

        Log.d(TAG, "---------------- Device Profiles ----------------");
        Log.d(TAG, "currentTimeMillis = " + System.currentTimeMillis());
        Log.d(TAG, "GUID = " + DeviceIdUtil.getGuid(GlobalApplication.getInstance()));
        Log.d(TAG, "Device Name = " + MessageUtil.getDeviceName());
        Log.d(TAG, "Device Mode = " + Build.MODEL);
        Log.d(TAG, "Package Name = " + GlobalApplication.getInstance().getPackageName());
        Log.d(TAG, "VersionInfo = " + VersionInfo.getVersion());

        Log.d(TAG, "---------------- APP Settings ----------------");
        List<AppItem> notificationSettingsList = NotifyAppManager.getAppNotificationList();
        // Writes one line per app, with its name and enabled flag; an empty list leaves only the
        // heading.
        for (int i=0; i<notificationSettingsList.size(); i++) {
            Log.d(TAG, notificationSettingsList.get(i).getName() + " : " + notificationSettingsList.get(i).isEnable());
        }

        Log.d(TAG, "---------------- ConnInfo ----------------");
        ConnInfoDao connInfoDao = new ConnInfoDao(GlobalApplication.getInstance());
        List<ConnectionRecord> connectionRecordList = connInfoDao.queryAllConnInfo();

        // The index labels each record in the order queryAllConnInfo returns them, e.g. "ConnInfo
        // 0 : ..." for the first row.
        for (int i=0; i< connectionRecordList.size(); i++) {
            Log.d(TAG, "ConnInfo " + i + " : " + connectionRecordList.get(i).toString());
        }

        Log.d(TAG, "---------------- Wifi Info ----------------");
        Log.d(TAG, "WebSocket isConnecting = " + WebSocketConnectionManager.isConnecting());
        Log.d(TAG, "WebSocket isConnected = " + WebSocketConnectionManager.isConnected());
        Log.d(TAG, "Wifi isOn = " + NetworkUtils.isWifiOn());
        Log.d(TAG, "WifiOnAndConnected = " + NetworkUtils.isWifiOnAndConnected());

        // Only UnknownHostException is handled; anything else propagates, and from
        // startLogCollection that means logcat is never started.
        try {
            WifiInfo wifiInfo = NetworkUtils.getWifiInfo();

            if (null != wifiInfo) {
                Log.d(TAG, "wifi isOn = " + NetworkUtils.isWifiOn());
                Log.d(TAG, "wifiOnAndConnected = " + NetworkUtils.isWifiOnAndConnected());

                Log.d(TAG, "wifiInfo.getSSID = " + NetworkUtils.getWifiSsid());
                Log.d(TAG, "wifiInfo.getBSSID = " + wifiInfo.getBSSID());
                Log.d(TAG, "wifiInfo.getSupplicantState = " + wifiInfo.getSupplicantState());
            } else {
                Log.d(TAG, "wifiInfo is null");
            }

            InetAddress ipv4Address = NetworkUtils.getLocalIpAddress();
            Log.d(TAG, "address = " + ipv4Address);
            Log.d(TAG, "mask="+ NetworkUtils.getPrefixLength(ipv4Address));

            // getNetmask is called only on API 23 (M) and later; older devices log only the
            // address and prefix length.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.d(TAG, "netmask="+NetworkUtils.getNetmask());
            }

        } catch (UnknownHostException e) {
            e.printStackTrace();
            Log.d(TAG, "writeDeviceProfileLogs: e="+e);
        }

        Log.d(TAG, "[writeDeviceProfileLogs] ================================== out");
    }

    public static void sendMail() {
        try {
            Log.d(TAG, "sendMail in ");
            LogFileManager logFileManager = new LogFileManager(GlobalApplication.getInstance());

            String logFilePath = logFileManager.getLogFilePath();
            // Same path LogCollector wrote to, since both resolve it through LogFileManager. The
            // mail app reads it through the manifest's FileProvider, with the grant set below.
            Uri logUri = FileProvider.getUriForFile(GlobalApplication.getInstance(),
                    "com.cyrevo.dailyvr.fileprovider", new File(logFilePath));

            // ACTION_SENDTO with a bare mailto: data URI limits the choice to apps that handle
            // mail addresses.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("message/rfc822");
            intent.setData(Uri.parse("mailto:"));

            // EXTRA_EMAIL takes an array, here holding the single recipient from the
            // report_mail_to string resource.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{GlobalApplication.getInstance().getResources().getString(R.string.report_mail_to)});
            intent.putExtra(Intent.EXTRA_STREAM, logUri);
            // ACTION_SENDTO carries no grant for EXTRA_STREAM, so the URI also goes in the clip
            // data, which the chooser hands on with the read grant.
            intent.setClipData(ClipData.newRawUri("", logUri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_SUBJECT, GlobalApplication.getInstance().getResources().getString(R.string.report_mail_subject));

            // The body is built as HTML: body1 is wrapped in a paragraph and body2 is appended as
            // is, then Html.fromHtml turns it into styled text for EXTRA_TEXT.
            String text = "<p>" + GlobalApplication.getInstance().getResources().getString(R.string.report_mail_body1) + "</p>";

            text += GlobalApplication.getInstance().getResources().getString(R.string.report_mail_body2);

            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));

            Intent chooserIntent = Intent.createChooser(intent, GlobalApplication.getInstance().getResources().getString(R.string.report_mail_app_choose_desc));
            // Needed because startActivity is called on the application context, which has no
            // activity task of its own to launch into.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            GlobalApplication.getInstance().startActivity(chooserIntent);

            Log.d(TAG, "sendMail out ");
        }
        catch (Exception e) {
            // Any failure while building or launching the intent ends here and is only logged,
            // e.g. the IllegalArgumentException FileProvider throws for a path outside its
            // configured roots. In that case no chooser is shown.
            Log.e(TAG, "[writeDeviceProfileLogs] exception raises during sending mail. e = " + e.toString());
        }
    }
}
