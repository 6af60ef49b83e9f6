/*
 * Event that the EventBus carries from the scan to its subscribers: a list of found devices and a
 * done flag. The flag starts true and is set false when a scan begins. addItem is synchronized
 * because probe threads add at the same time, while getItems returns the live list rather than a
 * copy.
 */
package com.cyrevo.dailyvr.network;

import java.util.ArrayList;
import java.util.List;

public class LanNetworkScanEvent {

    private List<DeviceItem> mList;
    private boolean isScanningDone;

    public LanNetworkScanEvent(){
        mList = new ArrayList<DeviceItem>();
        isScanningDone = true;
    }

    /**
     * A device counts as present when both its hostname and its address's canonical host name
     * equal an existing entry's. The canonical name may need a reverse lookup, which then runs
     * while the lock is held.
     */
    public synchronized void addItem(DeviceItem item) {
        boolean isExist = false;
        int i = 0;
        while (i < mList.size()) {
            if (item.getHostname().equals(mList.get(i).getHostname())) {
                if (item.getAddress().getCanonicalHostName().equals(mList.get(i).getAddress().getCanonicalHostName())) {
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
            mList.add(item);
        }
    }

    public void setScanningDone(boolean scanningDone) {
        isScanningDone = scanningDone;
    }

    public boolean isScanningDone() {
        return isScanningDone;
    }

    public void clear(){
        mList.clear();
    }

    public List<DeviceItem> getItems() {
        return mList;
    }

    public String itemsToString(){
        StringBuilder sb = new StringBuilder();
        for(DeviceItem item : mList){
            sb.append(" "+item);
        }
        return sb.toString();
    }


    @Override
    public String toString() {
        return "LanNetworkScanEvent{" +
                "mList=" + itemsToString() + "}, isScanningDone = " + isScanningDone;
    }
}
