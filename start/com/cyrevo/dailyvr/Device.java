package com.cyrevo.dailyvr;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.cyrevo.dailyvr.connection.WebSocketConnectionManager;
import com.cyrevo.dailyvr.database.DbHelper;
import com.cyrevo.dailyvr.network.NetworkScanManager;

import de.greenrobot.event.EventBus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device that hosts the app in Robolectric, set through Robolectric's shadows as a device
 * would have it: its Android ID, and a Wi-Fi that is on and connected, with the address 127.0.0.1
 * and the netmask 255.255.255.252, so that a scan probes loopback only.
 */
public class Device {
    public static final String ANDROID_ID = "8af5c1d2e3b40967";
    public static final String SSID = "home";
    public static final String BSSID = "02:1a:2b:3c:4d:5e";

    /**
     * Sets the Android ID, then starts the app, the Application that the manifest names. Test
     * classes that call it load the Application lazily, as a device has its ID before any app.
     * Robolectric makes a new Application for each test in one JVM, where the app's statics stay:
     * the WebSocket callbacks, the database helper and the event bus (with the scan manager that
     * holds it) of earlier Applications are dropped, as a new process would start without them.
     */
    public static GlobalApplication boot() throws ReflectiveOperationException {
        clearStatic(WebSocketConnectionManager.class, "mCallbackList");
        clearStatic(DbHelper.class, "mInstance");
        clearStatic(EventBus.class, "defaultInstance");
        clearStatic(NetworkScanManager.class, "mInstance");
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, ANDROID_ID);
        return (GlobalApplication) RuntimeEnvironment.getApplication();
    }

    private static void clearStatic(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static WifiManager wifiManager() {
        return (WifiManager) GlobalApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
    }

    /** Wi-Fi on and connected to SSID and BSSID, on loopback, and the active network. */
    public static WifiInfo connectWifi() throws Exception {
        WifiManager wifi = wifiManager();
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setBSSID(BSSID);
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.netmask = Integer.reverseBytes(0xFFFFFFFC);
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager connectivity = (ConnectivityManager) GlobalApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        return info;
    }

    /** The broadcast that Android sends when the Wi-Fi connects. */
    public static void broadcastWifiConnected(WifiInfo info) {
        GlobalApplication.getInstance().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets time pass on the device as on a real one: its clock, which Robolectric keeps apart,
     * moves on with the real time, and its main looper runs what falls due.
     */
    public static void pass(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Lets time pass until the condition holds; fails after ten seconds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int waited = 0; !condition.getAsBoolean(); waited += 50) {
            if (waited > 10000) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pass(50);
        }
    }
}
