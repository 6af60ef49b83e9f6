/*
 * Extends the envelope with notification data: app type, source, notification id, title, content
 * and a creation time in epoch milliseconds. These are serialized together with the inherited
 * fields.
 */
package com.cyrevo.dailyvr.msg;

import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Message extends BaseMessage {
    private String app_type;
    private int nid;
    private String source;
    private String content;
    private String title;
    private long timestamp;

    public Message(String api, String app_type, String source, int nid, String title, String content, String msg) {
        super(api, msg);
        this.app_type = app_type;
        this.source = source;
        this.nid = nid;
        this.title = title;
        this.content = content;
        // Taken at construction, so getDate and getTime report when the object was built, not when
        // it was sent.
        this.timestamp = System.currentTimeMillis();
    }

    public String getApp_type() {
        return app_type;
    }

    public String getContent() {
        return this.content;
    }

    public String getDate() {
        // Month names and the time zone follow the device defaults. A new formatter is made on
        // each call, so no formatter state is shared between callers.
        return new SimpleDateFormat("MMM dd,yyyy").format(new Date(timestamp));
    }

    public int getNid() {
        return nid;
    }

    public String getSource() {
        return source;
    }

    public String getTime() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(timestamp));
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public String toJson() {
        // Serializing as Message.class includes these fields and the inherited ones, except the
        // transient retryCount.
        return new GsonBuilder().create().toJson(this, Message.class);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
