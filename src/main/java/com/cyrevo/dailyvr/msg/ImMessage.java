/*
 * Builds the instant-messaging variant of a mobile-notification request, tagged "im", adding the
 * app name as group_name, a base64 icon and a url.
 */
package com.cyrevo.dailyvr.msg;

import com.google.gson.GsonBuilder;

public class ImMessage extends MobileNotificationMsg {
    public static final String TAG_TYPE = "im";
    private static final String STRING_EMPTY = "";

    private String group_name;
    private String img;
    private String url;

    public ImMessage(String packageName, int nid, String app_name, String title, String content,
                     String iconBase64, String url) {
        super(TAG_TYPE, packageName, nid, title, content);
        this.group_name = app_name;
        this.img = iconBase64;
        // A null url becomes an empty string, so the url key is always written; a null group_name
        // or img is left out by Gson.
        this.url = (url == null) ? STRING_EMPTY : url;
    }

    @Override
    public String toJson() {
        return new GsonBuilder().create().toJson(this, ImMessage.class);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
