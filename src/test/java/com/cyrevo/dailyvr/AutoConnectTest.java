package com.cyrevo.dailyvr;

import com.cyrevo.dailyvr.connection.WebSocketConnectionManager;
import com.cyrevo.dailyvr.connectionrecord.ConnectionRecord;
import com.cyrevo.dailyvr.database.ConnInfoDao;
import com.cyrevo.dailyvr.network.NetworkUtils;
import com.cyrevo.dailyvr.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The PC that this Wi-Fi saw before is found and connected without a tap. */
public class AutoConnectTest extends PcTestBase {

    @Before
    public void saveThePcForThisWifi() {
        ConnectionRecord record = new ConnectionRecord();
        // The SSID is read from the device rather than written out, so the record matches whatever
        // the test Wi-Fi reports.
        record.setSsid(NetworkUtils.getWifiSsid());
        record.setBssid(Device.BSSID);
        record.setHost("localhost");
        record.setPort("3001");
        new ConnInfoDao(app).insertConnInfo(record);
    }

    private void awaitConnected() throws InterruptedException {
        Device.await("the app to connect by itself", WebSocketConnectionManager::isConnected);
        // The connection must use the saved host and port.
        assertEquals("wss://localhost:3001", WebSocketConnectionManager.getURI().toString());
    }

    @Test
    public void openingTheMainPageConnects() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        awaitConnected();
    }

    @Test
    public void aWifiConnectBroadcastConnects() throws Exception {
        // Starting disconnected shows that the broadcast is what triggers the connection.
        assertFalse(WebSocketConnectionManager.isConnected());
        Device.broadcastWifiConnected(NetworkUtils.getWifiInfo());
        awaitConnected();
    }

    @Test
    public void anAbnormalCloseReconnects() throws Exception {
        assertTrue(WebSocketConnectionManager.connect("wss://localhost:3001"));
        Device.await("the session", () -> received("sendInstalledPkg") == 1);

        // The PC dropping every socket is the abnormal close; a second sendInstalledPkg shows that
        // a new session opened.
        pc.dropAll();
        Device.await("the app to reconnect", () -> received("sendInstalledPkg") == 2);
        awaitConnected();
    }
}
