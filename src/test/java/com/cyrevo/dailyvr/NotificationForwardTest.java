/*
 * End-to-end tests that a posted WhatsApp notification, a ringing call and a received SMS each
 * reach the PC as a sendMobileNotification message, and that none does once its PrefsHelper switch
 * is off. PcTestBase readies the device and starts PcStandIn; openSession adds a contacts
 * provider, the contact photo's bytes and the jpg MIME mapping, then connects and waits for
 * syncSettings so that the session is open before each test. Tests select messages by their source
 * field with forwarded and compare chosen fields with fields. Absence cannot be awaited, so
 * negative checks let a fixed second pass and then count.
 */
package com.cyrevo.dailyvr;

import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.cyrevo.dailyvr.connection.WebSocketConnectionManager;
import com.cyrevo.dailyvr.notify.NotificationListener;
import com.cyrevo.dailyvr.prefs.PrefsHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationForwardTest extends PcTestBase {
    /**
     * The photo URI that Contacts returns for Alice; openSession serves PHOTO_BYTES from it, and
     * the call test expects those bytes Base64 encoded in img.
     */
    private static final Uri PHOTO = Uri.parse("content://com.android.contacts/contacts/1/photo");
    private static final byte[] PHOTO_BYTES = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3};

    /** The phone's contacts: Alice, at +15550100, with a photo. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever projection the caller asks for, and the one row fills its
            // first two columns with the name and the photo URI in that order; a projection of any
            // other width makes addRow throw. Only a lookup whose last path segment is "+15550100"
            // gets a row, any other number gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("+15550100".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"Alice", PHOTO.toString()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as image/jpeg; the call test expects img_ext jpg, the
            // extension that openSession maps to this type.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void openSession() throws Exception {
        // Registered under the contacts authority so that the app's ContactsContract lookups reach
        // Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Opening PHOTO through the app's content resolver then reads PHOTO_BYTES.
        shadowOf(app.getContentResolver()).registerInputStream(PHOTO, new ByteArrayInputStream(PHOTO_BYTES));
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        assertTrue(WebSocketConnectionManager.connect("wss://localhost:3001"));
        // Waits up to about ten seconds; once syncSettings has arrived the session is open, so a
        // forwarded notification has somewhere to go.
        Device.await("the session", () -> received("syncSettings") > 0);
    }

    /** The notifications that the PC received from this source. */
    private JsonObject[] forwarded(String source) {
        // Parses every message the PC received and keeps those with api sendMobileNotification
        // from the given source, in the order they arrived, so index 0 is the first one.
        return pc.received.stream().map(m -> JsonParser.parseString(m).getAsJsonObject())
                .filter(m -> m.get("api").getAsString().equals("sendMobileNotification")
                        && m.get("source").getAsString().equals(source)).toArray(JsonObject[]::new);
    }

    /** The named fields of a message, joined by "|"; "-" for a field that it lacks. */
    private static String fields(JsonObject message, String... names) {
        StringBuilder values = new StringBuilder();
        for (String name : names) {
            // Each value is followed by "|", so the names app_type and img on a message with only
            // app_type "im" give "im|-|", which is why the expected strings end in a bar.
            values.append(message.has(name) ? message.get(name).getAsString() : "-").append("|");
        }
        return values.toString();
    }

    private void assertNothingMoreFrom(String source, int count) throws InterruptedException {
        // One second of device and real time passes before counting; count is the number already
        // seen, so any further forward fails the assertion.
        Device.pass(1000);
        assertEquals(count, forwarded(source).length);
    }

    @Test
    public void aWhatsappNotificationReachesThePcUnlessWhatsappIsOff() throws Exception {
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        Notification notification = new Notification.Builder(app, "chats").setSmallIcon(R.mipmap.app_logo)
                .setContentTitle("Bob").setContentText("See you at 8").build();
        // Package com.whatsapp and id 7: the expected source and nid come from here, the title and
        // content from the notification above.
        StatusBarNotification posted = new StatusBarNotification("com.whatsapp", "com.whatsapp", 7, null,
                10123, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());

        listener.onNotificationPosted(posted);
        Device.await("the notification at the PC", () -> forwarded("com.whatsapp").length == 1);
        assertEquals("im|7|WhatsApp|Bob|See you at 8|", fields(forwarded("com.whatsapp")[0],
                "app_type", "nid", "group_name", "title", "content"));

        // The very same notification is posted again, so only the switched-off preference can keep
        // it from the PC.
        PrefsHelper.setWhatsappEnabled(false);
        listener.onNotificationPosted(posted);
        assertNothingMoreFrom("com.whatsapp", 1);
    }

    private void ring(String state) {
        // The number matches the Contacts row, so the forwarded call can carry Alice's name and
        // photo from the provider.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+15550100"));
    }

    @Test
    public void anIncomingCallReachesThePcWithTheContactUnlessPhoneIsOff() throws Exception {
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        Device.await("the call at the PC", () -> forwarded("phone").length == 1);
        // title Alice and the Base64 img, without line breaks, both come from the Contacts
        // provider rather than from the broadcast.
        assertEquals("phone|Alice|Incoming call|" + Base64.encodeToString(PHOTO_BYTES, Base64.NO_WRAP) + "|jpg|",
                fields(forwarded("phone")[0], "app_type", "title", "content", "img", "img_ext"));

        // The call first moves off hook, so the next RINGING is a new ring; with phone off it must
        // still not reach the PC.
        ring(TelephonyManager.EXTRA_STATE_OFFHOOK);
        PrefsHelper.setPhoneEnabled(false);
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        assertNothingMoreFrom("phone", 1);
    }

    /** A GSM SMS-DELIVER PDU as the radio hands it over: an international sender, 7-bit text. */
    private static byte[] smsPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Drops the leading '+' that the sender must have; the digits alone are encoded.
        String digits = sender.substring(1);
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        // The address length counts digits, not bytes: "15550199" gives 8.
        pdu.write(digits.length());
        pdu.write(0x91); // international number
        // An odd number of digits gets an F filler so that the pairs below come out even.
        String padded = (digits.length() % 2 == 0) ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            // Each pair is written low digit first: "15" becomes 0x51, "55" 0x55, "01" 0x10, "99"
            // 0x99.
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x00); // GSM 7-bit alphabet
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x21, 0x43, 0x65, 0x00}, 0, 7); // time stamp
        // The user data length is the septet count, 26 for "Running late, see you at 8", not the
        // byte count.
        pdu.write(text.length());
        int bits = 0;
        int septets = 0;
        for (char c : text.toCharArray()) {
            // Packs 7-bit characters end to end, low bits first: 'R' (0x52) leaves 7 bits pending,
            // then 'u' (0x75) shifted by 7 gives 0x3AD2, whose low byte 0xD2 is written, leaving
            // 0x3A in 6 bits.
            septets |= (c & 0x7F) << bits;
            for (bits += 7; bits >= 8; bits -= 8) {
                pdu.write(septets & 0xFF);
                septets >>>= 8;
            }
        }
        // Leftover bits go out as a last, partly filled byte: 26 septets are 182 bits, so 22 full
        // bytes plus one holding 6 bits.
        if (bits > 0) {
            pdu.write(septets);
        }
        return pdu.toByteArray();
    }

    private void receiveSms() {
        // One 3GPP PDU from "+15550199", a number Contacts has no row for, so the forwarded title
        // is the bare number and there is no picture.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{smsPdu("+15550199", "Running late, see you at 8")})
                .putExtra("format", "3gpp"));
    }

    @Test
    public void anSmsReachesThePcWithItsBodyUnlessSmsIsOff() throws Exception {
        receiveSms();
        Device.await("the SMS at the PC", () -> forwarded("sms").length == 1);
        // img and img_ext are absent, shown as "-", since the sender matched no contact.
        assertEquals("phone|+15550199|Running late, see you at 8|-|-|",
                fields(forwarded("sms")[0], "app_type", "title", "content", "img", "img_ext"));

        PrefsHelper.setSmsEnabled(false);
        receiveSms();
        assertNothingMoreFrom("sms", 1);
    }
}
