/*
 * Defines the common JSON envelope for messages: an api name, version "1.0", a msg kind, a key and
 * the device guid, all serialized with Gson. retryCount is transient, so Gson leaves it out of the
 * JSON. Callers count attempts down with dec, test isReachRetryMax, and restore the start value
 * with reset.
 */
package com.cyrevo.dailyvr.msg;

import com.google.gson.GsonBuilder;
import com.cyrevo.dailyvr.GlobalApplication;
import com.cyrevo.dailyvr.connection.ConnectionConstant;
import com.cyrevo.dailyvr.util.DeviceIdUtil;

public class BaseMessage {

    private String api;
    private String ver = "1.0";
    private String msg;  // request, response, notify
    private String key;
    private String guid;
    // Base msg retry count
    public transient int retryCount = ConnectionConstant.MAX_API_RETRY_COUNT;


    public BaseMessage(String api, String msg) {
        this.msg = msg;
        this.api = api;

        // The one-argument constructor uses the same key literal that
        // MessageUtil.messageValidation accepts.
        key = "YOUR_API_KEY";
        // The guid comes from DeviceIdUtil.getGuid, which reads it from preferences or derives and
        // caches it; it can be null.
        guid = DeviceIdUtil.getGuid(GlobalApplication.getInstance());
    }

    public BaseMessage(String api, String msg, String key) {
        this.msg = msg;
        this.api = api;

        this.key = key;
        guid = DeviceIdUtil.getGuid(GlobalApplication.getInstance());
    }

    /**
     * Pre-decrements, so it returns the count after this attempt; e.g. starting from 3, the third
     * call returns 0 and isReachRetryMax becomes true.
     */
    public int dec() {
        return --retryCount;
    }

    public String getApi() {
        return api;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isReachRetryMax() {
        return retryCount <= 0;
    }

    public void reset() {
        retryCount = ConnectionConstant.MAX_API_RETRY_COUNT;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String toJson() {
        // Passing BaseMessage.class makes Gson serialize only this class's fields, so each
        // subclass overrides toJson to include its own.
        return new GsonBuilder().create().toJson(this, BaseMessage.class);
    }

    @Override
    public String toString() {
        return toJson();
    }

}
