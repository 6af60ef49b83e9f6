package com.cyrevo.dailyvr;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.cyrevo.dailyvr.connection.WebSocketConnectionManager;
import com.cyrevo.dailyvr.ui.activity.ChangePCActivity;
import com.cyrevo.dailyvr.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChangePcTest extends PcTestBase {

    /** Taps the main page's connection image and waits for the scan of the screen it opens. */
    private static ChangePCActivity openScanned(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.img_conn_state).performClick();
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
        assertEquals("localhost", text(pcRow, R.id.txtTitleName));
        assertEquals("127.0.0.1", text(pcRow, R.id.txtSubTitleName));

        pcRow.performClick();
        Device.await("the PC to report the phone connected", activity::isFinishing);
        assertEquals("wss://localhost:3001", WebSocketConnectionManager.getURI().toString());
        main.pause().resume();
        View page = main.get().getWindow().getDecorView();
        assertEquals(app.getString(R.string.dailyvr_is_connected), text(page, R.id.txt_connected_pc_info));
        assertEquals("localhost", text(page, R.id.txt_connected_pc_host));

        ChangePCActivity again = openScanned(main.get());
        View connectedRow = row(again, 0);
        assertEquals(app.getColor(R.color.dailyvr_server_connected_item_bk),
                ((android.graphics.drawable.ColorDrawable) connectedRow.getBackground()).getColor());
        connectedRow.performClick();
        Device.await("the session to close", () -> !WebSocketConnectionManager.isConnected());
    }

    @Test
    public void pullToRefreshScansAgainAndCloseCloses() throws Exception {
        ChangePCActivity activity = openScanned(Robolectric.setupActivity(MainActivity.class));
        ListView hosts = activity.findViewById(R.id.lst_hosts);
        assertEquals(1, hosts.getAdapter().getCount());

        pc.stop();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeContainer))).onRefresh();
        Device.await("the new scan to find no PC", () -> hosts.getAdapter().getCount() == 0);

        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
