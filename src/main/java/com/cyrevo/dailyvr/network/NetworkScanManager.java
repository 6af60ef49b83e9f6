/*
 * Process-wide holder of scan results. Probe threads call addDevice, which keeps a static list of
 * distinct devices and adds each new one to a single reusable event. notifyScanningDone sets that
 * event's done flag and posts it, and empties its list first when a scan starts. Subscribers
 * receive the same event object each time, so its list changes under them as later scans run.
 */
package com.cyrevo.dailyvr.network;

import android.util.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NetworkScanManager {
    public final static String TAG = NetworkScanManager.class.getSimpleName();

    /**
     * Static, so it outlives any event and is emptied only by clearDevices. addDevice checks for
     * duplicates against it.
     */
    private final static List<DeviceItem> mScannedDeviceList = new ArrayList<DeviceItem>();

    private static NetworkScanManager mInstance;
    /**
     * Assigned only on the first getInstance call, so notifyScanningDone needs the instance to
     * have been obtained through getInstance.
     */
    private static EventBus mEventBus;
    private LanNetworkScanEvent mEvent;

    public static NetworkScanManager getInstance() {
        if (null == mInstance) {
            mInstance = new NetworkScanManager();
            mEventBus = EventBus.getDefault();
        }
        return mInstance;
    }

    public static List<DeviceItem> getScannedDeviceList() {
        return mScannedDeviceList;
    }

    public NetworkScanManager(){
        mEvent = new LanNetworkScanEvent();
    }

    /**
     * Duplicates (same hostname and same canonical host name) are dropped. A new device goes into
     * both the static list and the posted event. Synchronized, as the probe threads add at once.
     */
    public synchronized void addDevice(DeviceItem item) {
        boolean isExist = false;
        int i = 0;
        Log.d(TAG, "add: in");
        while (i < mScannedDeviceList.size()) {
            if (item.getHostname().equals(mScannedDeviceList.get(i).getHostname())) {
                if (item.getAddress().getCanonicalHostName().equals(mScannedDeviceList.get(i).getAddress().getCanonicalHostName())) {
                    isExist = true;
                    break;
                }else{
                    i++;
                }
            }else{
                i++;
            }
        }

        if(!isExist){
            Log.d(TAG, "add: item=" + item);
            mScannedDeviceList.add(item);
            mEvent.addItem(item);
        }
    }

    public void notifyScanningDone(boolean isScanningDone){
        Log.d(TAG, "notifyIsScanningDone: isScanningDone=" + isScanningDone);
        mEvent.setScanningDone(isScanningDone);
        if(!isScanningDone){
            mEvent.clear();
            Log.d(TAG, "notifyIsScanningDone: clean list");
        }
        mEventBus.post(mEvent);
    }

    /**
     * Clears only the static list, not the event's list, which notifyScanningDone(false) empties.
     */
    public void clearDevices() {
        mScannedDeviceList.clear();
    }
}
