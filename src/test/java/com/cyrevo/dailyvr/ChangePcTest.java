/*
 * Robolectric tests of the PC-picking screen opened from the main page's connection image.
 * openScanned starts that screen from the intent the main page fired and waits for its progress
 * view to hide, which marks the end of the scan; row builds a list row from the adapter. The tests
 * cover connecting and disconnecting by tapping the found PC, rescanning by pull-to-refresh after
 * the PC stops, a scan that ends while the screen is paused, and rows reused between hosts with
 * and without a name.
 */
package com.cyrevo.dailyvr;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.cyrevo.dailyvr.connection.WebSocketConnectionManager;
import com.cyrevo.dailyvr.network.DeviceItem;
import com.cyrevo.dailyvr.network.LanNetworkScanEvent;
import com.cyrevo.dailyvr.ui.activity.ChangePCActivity;
import com.cyrevo.dailyvr.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChangePcTest extends PcTestBase {

    /** Taps the main page's connection image and waits for the scan of the screen it opens. */
    private static ChangePCActivity openScanned(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.img_conn_state).performClick();
        // Robolectric does not start the activity itself; the intent recorded from the click is
        // taken and the screen is built from it, so it gets the same extras.
        ChangePCActivity activity = Robolectric.buildActivity(ChangePCActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Device.await("the scan", () -> activity.findViewById(R.id.rl_progress).getVisibility() == View.GONE);
        return activity;
    }

    private static View row(ChangePCActivity activity, int position) {
        ListView hosts = activity.findViewById(R.id.lst_hosts);
        return hosts.getAdapter().getView(position, null, hosts);
    }

    @Test
    public void tappingTheScannedPcConnectsAndTappingItAgainDisconnects() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ChangePCActivity activity = openScanned(main.get());
        View pcRow = row(activity, 0);
        // The found PC's row shows the host name as title and the address as subtitle.
        assertEquals("localhost", text(pcRow, R.id.txtTitleName));
        assertEquals("127.0.0.1", text(pcRow, R.id.txtSubTitleName));

        pcRow.performClick();
        // The screen finishing is the sign that the connection is made.
        Device.await("the PC to report the phone connected", activity::isFinishing);
        assertEquals("wss://localhost:3001", WebSocketConnectionManager.getURI().toString());
        // The main page is cycled through pause and resume before its connection texts are read.
        main.pause().resume();
        View page = main.get().getWindow().getDecorView();
        assertEquals(app.getString(R.string.dailyvr_is_connected), text(page, R.id.txt_connected_pc_info));
        assertEquals("localhost", text(page, R.id.txt_connected_pc_host));

        ChangePCActivity again = openScanned(main.get());
        View connectedRow = row(again, 0);
        // A row for the connected PC uses the connected background color.
        assertEquals(app.getColor(R.color.dailyvr_server_connected_item_bk),
                ((android.graphics.drawable.ColorDrawable) connectedRow.getBackground()).getColor());
        // Tapping the connected PC's row closes the session.
        connectedRow.performClick();
        Device.await("the session to close", () -> !WebSocketConnectionManager.isConnected());
    }

    @Test
    public void pullToRefreshScansAgainAndCloseCloses() throws Exception {
        ChangePCActivity activity = openScanned(Robolectric.setupActivity(MainActivity.class));
        ListView hosts = activity.findViewById(R.id.lst_hosts);
        assertEquals(1, hosts.getAdapter().getCount());

        // With the PC stopped, the next scan can find nothing.
        pc.stop();
        // SwipeRefreshLayout keeps its refresh listener in a field with no getter, so it is read
        // by reflection and called directly, as a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeContainer))).onRefresh();
        Device.await("the new scan to find no PC", () -> hosts.getAdapter().getCount() == 0);

        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScanThatEndsWhileTheScreenIsPausedEndsItsLoading() throws Exception {
        List<Runnable> heldScan = new ArrayList<>();
        // Each task given to the AsyncTask executor is held in the list instead of run, so the
        // scan cannot finish before the screen is paused.
        ShadowPausedAsyncTask.overrideExecutor(heldScan::add);
        ActivityController<ChangePCActivity> controller = Robolectric.buildActivity(ChangePCActivity.class).setup().pause();
        // Runs the held scan while the screen is paused.
        heldScan.forEach(Runnable::run);
        View progress = controller.get().findViewById(R.id.rl_progress);
        Device.await("the scan", () -> progress.getVisibility() == View.GONE);

        // After resuming, the loading state must already be cleared and the close button usable.
        ChangePCActivity activity = controller.resume().get();
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(activity.findViewById(R.id.btn_close).isEnabled());
    }

    @Test
    public void aRowRecycledForAnotherKindOfHostKeepsTheLayoutOfItsKind() throws Exception {
        ChangePCActivity activity = openScanned(Robolectric.setupActivity(MainActivity.class));
        // One host has a name; the other's name is its own address. Scanning them in both orders
        // puts each kind in each row position in turn.
        DeviceItem named = new DeviceItem(InetAddress.getByName("127.0.0.1"), "localhost");
        DeviceItem bare = new DeviceItem(InetAddress.getByName("127.0.0.2"), "127.0.0.2");
        for (DeviceItem[] order : new DeviceItem[][]{{bare, named}, {named, bare}}) {
            LanNetworkScanEvent scan = new LanNetworkScanEvent();
            scan.addItem(order[0]);
            scan.addItem(order[1]);
            activity.onEvent(scan);
            // Gives the list time to redraw after each scan.
            Device.pass(200);
        }
        ListView hosts = activity.findViewById(R.id.lst_hosts);
        // These are the list's actual, reused children, not fresh views: after the second order,
        // row 0 is the named host and shows its subtitle, while row 1 is the bare host and hides
        // it.
        assertEquals(View.VISIBLE, hosts.getChildAt(0).findViewById(R.id.txtSubTitleName).getVisibility());
        assertEquals(View.GONE, hosts.getChildAt(1).findViewById(R.id.txtSubTitleName).getVisibility());
    }
}
