/*
 * Tests of a WebSocket session with PcStandIn on loopback. On connect, the app must send its
 * installed apps and its settings, the first message carrying the apps and the GUID, and store
 * host and port for the current Wi-Fi; the resend test swaps in a PcStandIn that answers every
 * message but the apps list and expects both sent three times. The last test checks that the main
 * page follows connectionState, while messages of a wrong version or for another GUID are ignored.
 * awaitQuiet lets counts settle before they are compared.
 */
package com.cyrevo.dailyvr;

import android.view.View;

import com.cyrevo.dailyvr.connection.WebSocketConnectionManager;
import com.cyrevo.dailyvr.connectionrecord.ConnectionRecord;
import com.cyrevo.dailyvr.database.ConnInfoDao;
import com.cyrevo.dailyvr.network.NetworkUtils;
import com.cyrevo.dailyvr.prefs.PrefsHelper;
import com.cyrevo.dailyvr.ui.activity.MainActivity;
import com.cyrevo.dailyvr.util.DeviceIdUtil;

import org.java_websocket.WebSocket;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import pc.PcStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SessionTest extends PcTestBase {

    private void connect() throws InterruptedException {
        assertTrue(WebSocketConnectionManager.connect("wss://localhost:3001"));
        // Waits until both first messages have arrived once; a later resend can still raise the
        // counts.
        Device.await("the first messages", () -> received("sendInstalledPkg") > 0 && received("syncSettings") > 0);
    }

    /** Waits until the PC has received no new message for a resend interval and a half. */
    private void awaitQuiet() throws InterruptedException {
        // Gives up after 20 seconds, so an app that keeps sending fails rather than hangs.
        long end = System.currentTimeMillis() + 20000;
        // before starts at -1 so at least one pause happens; the loop ends after the first 4.5 s
        // pause in which the count did not change, for example 2 before the pause and 2 after.
        for (int before = -1; before != pc.received.size(); ) {
            assertTrue("the app keeps sending", System.currentTimeMillis() < end);
            before = pc.received.size();
            Device.pass(4500);
        }
    }

    @Test
    public void openSendsAppsAndSettingsUntilAnsweredAndSavesTheHost() throws Exception {
        connect();
        awaitQuiet();
        // With the default PcStandIn, each first message arrives exactly once.
        assertEquals(1, received("sendInstalledPkg"));
        assertEquals(1, received("syncSettings"));
        // The apps list is phone and sms, and the GUID is DeviceIdUtil's for this app.
        String first = pc.received.get(0);
        assertTrue(first, first.contains("\"apps\":[\"phone\",\"sms\"]")
                && first.contains("\"guid\":\"" + DeviceIdUtil.getGuid(app) + "\""));

        List<ConnectionRecord> saved = new ConnInfoDao(app).queryConnInfoBySsidAndBssid(
                NetworkUtils.getWifiSsid(), Device.BSSID);
        assertEquals(1, saved.size());
        assertEquals("localhost", saved.get(0).getHost());
        assertEquals("3001", saved.get(0).getPort());
    }

    @Test
    public void resendStopsOnceItsRetriesAreSpentAnsweredOrNot() throws Exception {
        // The default PC is stopped and replaced; PcTestBase's @After then stops this one.
        pc.stop();
        pc = new PcStandIn("127.0.0.1") {
            @Override
            public void onMessage(WebSocket conn, String message) {
                received.add(message);
                if (!message.contains("sendInstalledPkg")) {
                    // Answers by echoing the message with msg turned from request to response and
                    // a result field added.
                    conn.send(message.replace("\"msg\":\"request\"", "\"msg\":\"response\",\"result\":\"0001\""));
                }
            }
        };
        pc.start();
        pc.listening.await();

        connect();
        awaitQuiet();
        // The answered syncSettings goes out as many times as the unanswered apps list: three
        // each.
        assertEquals(3, received("sendInstalledPkg"));
        assertEquals(3, received("syncSettings"));
    }

    @Test
    public void connectionStateUpdatesTheMainPageAndOtherGuidsOrInvalidMessagesAreIgnored() throws Exception {
        // The activity exists before connect so that its page can follow the connection as it
        // happens.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View page = main.getWindow().getDecorView();
        connect();
        Device.await("the connected page", () -> text(page, R.id.txt_connected_pc_info)
                .equals(app.getString(R.string.dailyvr_is_connected)));

        String problem = "{\"api\":\"connectionState\",\"ver\":\"1.0\",\"msg\":\"notify\",\"key\":\"YOUR_API_KEY\","
                + "\"dailyVR\":false,\"mobile\":true}";
        // A ver other than 1.0 fails validation, as MessageUtilTest shows, so this notice must not
        // change the page.
        pc.broadcast(problem.replace("\"ver\":\"1.0\"", "\"ver\":\"2.0\""));
        // A settings response for another GUID, which must not be applied to this phone.
        pc.broadcast("{\"api\":\"syncSettingByApp\",\"ver\":\"1.0\",\"msg\":\"response\",\"key\":\"YOUR_API_KEY\","
                + "\"guid\":\"another-phone\",\"result\":\"0001\",\"apps\":{\"phone\":{\"name\":\"phone\",\"enable\":true}}}");
        // The valid notice is sent last, after both messages that must be ignored.
        pc.broadcast(problem);
        Device.await("the problem notice", () -> text(page, R.id.txt_connected_pc_info)
                .equals(app.getString(R.string.dailyvr_has_problem)));
        // The phone switch is still on once the messages have been handled.
        assertTrue(PrefsHelper.isPhoneEnabled());
    }
}
