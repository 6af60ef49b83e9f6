/*
 * Builds the phone-call variant of a mobile-notification request, tagged "phone". It carries the
 * contact image as base64 with its extension; Gson omits either one when it is null.
 */
package com.cyrevo.dailyvr.msg;

import com.google.gson.GsonBuilder;

public class PhoneMessage extends MobileNotificationMsg {
    public static final String TAG_TYPE = "phone";

    private String img;
    private String img_ext;

    public PhoneMessage(String packageName, int nid, String title, String content, String contactImageBase64, String contactImageExtension) {
        super(TAG_TYPE, packageName, nid, title, content);
        this.img = contactImageBase64;
        this.img_ext = contactImageExtension;
    }

    @Override
    public String toJson() {
        return new GsonBuilder().create().toJson(this, PhoneMessage.class);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
