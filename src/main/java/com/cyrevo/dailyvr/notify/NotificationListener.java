/*
 * Receives each posted notification and matches its package against NotifyAppManager's app list.
 * For each enabled match it builds an ImMessage from the app's name, the notification's title and
 * text, and the app icon rendered to a Base64 PNG. The JSON is sent over
 * WebSocketConnectionManager only if MessageUtil accepts the message.
 */
package com.cyrevo.dailyvr.notify;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Base64;
import android.util.Log;

import com.cyrevo.dailyvr.connection.WebSocketConnectionManager;
import com.cyrevo.dailyvr.msg.ImMessage;
import com.cyrevo.dailyvr.msg.MessageUtil;

import java.io.ByteArrayOutputStream;

/**
 * Forwards to the PC each notification of an IM app in NotifyAppManager's list whose item is
 * enabled.
 */
public class NotificationListener extends NotificationListenerService {
    private static final String TAG = NotificationListener.class.getSimpleName();

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pkgName = sbn.getPackageName();
        Log.d(TAG, "onNotificationPosted: pkgName=" + pkgName);
        // The loop does not stop at the first match, so a package listed twice and enabled twice
        // is sent twice.
        for (AppItem appItem : NotifyAppManager.getAppNotificationList()) {
            if (pkgName.equals(appItem.getPkgName()) && appItem.isEnable()) {
                Bundle extras = sbn.getNotification().extras;
                // The notification's own id is passed on. Title or text may be null when the
                // notification lacks them, since toText passes null through.
                ImMessage imMessage = new ImMessage(pkgName, sbn.getId(), appItem.getName(),
                        toText(extras.getCharSequence(Notification.EXTRA_TITLE)),
                        toText(extras.getCharSequence(Notification.EXTRA_TEXT)),
                        toBase64Png(AppUtils.getAppIcon(pkgName)), null);
                if (MessageUtil.isValidImMessage(imMessage)) {
                    WebSocketConnectionManager.send(imMessage.toJson());
                }
            }
        }
    }

    private static String toText(CharSequence text) {
        return (text == null) ? null : text.toString();
    }

    private static String toBase64Png(Drawable icon) {
        // Some drawables report -1 as their intrinsic size; max with 1 keeps createBitmap from
        // getting a zero or negative size, which it rejects.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1),
                Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole bitmap, so the drawable is scaled to fill it.
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }
}
