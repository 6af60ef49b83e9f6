/*
 * Robolectric tests of ConnInfoDao on the app's SQLite database. Lookups must match SSID, BSSID,
 * host and port together. A failing query gives null or an empty list instead of throwing. An
 * update rewrites only the row with the record's id, and lists come ordered by last connected
 * time, newest first.
 */
package com.cyrevo.dailyvr;

import com.cyrevo.dailyvr.connectionrecord.ConnectionRecord;
import com.cyrevo.dailyvr.database.ConnInfoDao;
import com.cyrevo.dailyvr.database.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ConnInfoDaoTest {
    private ConnInfoDao dao;

    @Before
    public void boot() throws Exception {
        dao = new ConnInfoDao(Device.boot());
    }

    /**
     * Every record shares one BSSID and port, so SSID, host and time are what vary between them.
     */
    private static ConnectionRecord record(String ssid, String host, long time) {
        ConnectionRecord record = new ConnectionRecord();
        record.setSsid(ssid);
        record.setBssid("02:00:00:00:00:01");
        record.setHost(host);
        record.setPort("3001");
        record.setLastConnectedTime(time);
        return record;
    }

    @Test
    public void aSavedHostIsFoundOnlyByAllFourValues() {
        // SSIDs keep the surrounding quotes that WifiInfo returns.
        dao.insertConnInfo(record("\"home\"", "pc-1", 10));
        dao.insertConnInfo(record("\"office\"", "pc-2", 20));

        ConnectionRecord found = dao.findConnInfo("\"home\"", "02:00:00:00:00:01", "pc-1", "3001");
        assertEquals("pc-1", found.getHost());
        assertEquals(10, found.getLastConnectedTime());
        // Changing any one value (port, host, or a null BSSID) finds nothing.
        assertNull(dao.findConnInfo("\"home\"", "02:00:00:00:00:01", "pc-1", "3000"));
        assertNull(dao.findConnInfo("\"home\"", "02:00:00:00:00:01", "pc-2", "3001"));
        assertNull(dao.findConnInfo("\"home\"", null, "pc-1", "3001"));
    }

    @Test
    public void aQueryThatFailsGivesNoRecords() {
        // A null BSSID matches no row, giving an empty list.
        assertEquals(0, dao.queryConnInfoBySsidAndBssid("\"home\"", null).size());
        // Dropping the Conn table makes every later query fail.
        DbHelper.getInstance(GlobalApplication.getInstance()).getWritableDatabase().execSQL("DROP TABLE Conn");
        assertNull(dao.findConnInfo("\"home\"", "02:00:00:00:00:01", "pc-1", "3001"));
        assertEquals(0, dao.queryAllConnInfo().size());
    }

    @Test
    public void updateRewritesTheRowWithItsIdAndListsComeNewestFirst() {
        dao.insertConnInfo(record("\"home\"", "pc-1", 10));
        dao.insertConnInfo(record("\"home\"", "pc-2", 20));
        ConnectionRecord first = dao.findConnInfo("\"home\"", "02:00:00:00:00:01", "pc-1", "3001");
        first.setLastConnectedTime(30);
        dao.updateConnInfo(first);
        ConnectionRecord noId = record("\"home\"", "pc-2", 40);
        // noId has no id, so its update changes no row and pc-2 keeps time 20.
        dao.updateConnInfo(noId);

        List<ConnectionRecord> home = dao.queryConnInfoBySsidAndBssid("\"home\"", "02:00:00:00:00:01");
        assertEquals(2, home.size());
        // Newest first: pc-1 at 30, then pc-2 at 20.
        assertEquals("pc-1", home.get(0).getHost());
        assertEquals(30, home.get(0).getLastConnectedTime());
        assertEquals(20, home.get(1).getLastConnectedTime());
    }
}
