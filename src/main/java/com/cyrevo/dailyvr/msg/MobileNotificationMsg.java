/*
 * Fixes the envelope as a "sendMobileNotification" request and lets subclasses supply the app
 * type. toJson uses this class's type, so ImMessage and PhoneMessage override it to include their
 * own fields.
 */
package com.cyrevo.dailyvr.msg;

import com.google.gson.GsonBuilder;

public class MobileNotificationMsg extends Message {

    public MobileNotificationMsg(String app_type, String source, int nid, String title, String content) {
        super("sendMobileNotification", app_type, source, nid, title, content, "request");
    }

    @Override
    public String toJson() {
        return new GsonBuilder().create().toJson(this, MobileNotificationMsg.class);
    }

    @Override
    public String toString() {
        return toJson();
    }

}
