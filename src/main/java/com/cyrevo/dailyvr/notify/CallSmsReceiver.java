/*
 * Turns a ringing phone-state broadcast or a received-SMS broadcast into a PhoneMessage and sends
 * its JSON through WebSocketConnectionManager. Each path first checks its own preference switch.
 * buildMessage then looks the number up in the contacts, using the display name as title and
 * attaching the contact photo as Base64. The message goes out only if MessageUtil accepts it, and
 * a failed contact lookup falls back to the bare number with no image.
 */
package com.cyrevo.dailyvr.notify;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.cyrevo.dailyvr.R;
import com.cyrevo.dailyvr.connection.WebSocketConnectionManager;
import com.cyrevo.dailyvr.msg.MessageUtil;
import com.cyrevo.dailyvr.msg.PhoneMessage;
import com.cyrevo.dailyvr.prefs.PrefsHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Forwards an incoming call and a received SMS to the PC, when the PHONE or SMS item is enabled.
 */
public class CallSmsReceiver extends BroadcastReceiver {
    private static final String TAG = CallSmsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: action=" + intent.getAction());
        PhoneMessage phoneMessage = null;
        // Phone-state broadcasts arrive for every state change; only RINGING is forwarded, so
        // answering or hanging up sends nothing.
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
                    && PrefsHelper.isPhoneEnabled()) {
                phoneMessage = buildMessage(context, "phone",
                        intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER),
                        context.getString(R.string.incoming_call));
            }
        } else if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())
                && PrefsHelper.isSmsEnabled()) {
            // A long SMS can arrive split into several parts; their bodies are joined in order
            // into one text.
            SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            StringBuilder body = new StringBuilder();
            for (SmsMessage part : parts) {
                body.append(part.getMessageBody());
            }
            // The sender is read from the first part only, since all parts of one message share
            // it.
            phoneMessage = buildMessage(context, "sms", parts[0].getOriginatingAddress(), body.toString());
        }
        // phoneMessage is still null when the action is neither of the two, or when its switch is
        // off.
        if (phoneMessage != null && MessageUtil.isValidImMessage(phoneMessage)) {
            WebSocketConnectionManager.send(phoneMessage.toJson());
        }
    }

    /**
     * The contact's name as title, else the number; the contact's photo and its extension where
     * the contact has one.
     */
    private static PhoneMessage buildMessage(Context context, String pkgName, String number, String content) {
        String title = number;
        String image = null;
        String imageExtension = null;
        ContentResolver resolver = context.getContentResolver();
        // The lookup goes by the encoded number through the PhoneLookup filter URI.
        // try-with-resources closes the cursor even when reading the photo throws.
        try (Cursor cursor = resolver.query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI},
                null, null, null)) {
            // Only the first matching contact is used.
            if (cursor != null && cursor.moveToFirst()) {
                title = cursor.getString(0);
                if (cursor.getString(1) != null) {
                    Uri photo = Uri.parse(cursor.getString(1));
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (InputStream in = resolver.openInputStream(photo)) {
                        byte[] buffer = new byte[4096];
                        // Copies the photo stream in 4 KB chunks until read returns -1.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            bytes.write(buffer, 0, n);
                        }
                    }
                    // NO_WRAP keeps the Base64 free of line breaks, so it fits as one JSON string
                    // value.
                    image = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
                    // The extension comes from the resolver's MIME type, e.g. image/jpeg gives
                    // jpg; it is null when the type is unknown to MimeTypeMap.
                    imageExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(photo));
                }
            }
        } catch (Exception e) {
            // Any failure ends the lookup where it stood: if the photo read fails, the title
            // already holds the contact name and the image stays null.
            Log.d(TAG, "buildMessage: contact lookup failed: e=" + e);
        }
        // Phone and SMS messages are always built with id 0, unlike notification messages, which
        // carry the notification's id.
        return new PhoneMessage(pkgName, 0, title, content, image, imageExtension);
    }
}
