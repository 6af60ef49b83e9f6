/*
 * Response message that echoes a command with a result string, an id and a timestamp. toJson uses
 * default Gson, which skips static fields, so TAG_RESULT_OK never appears in the output while
 * result and timestamp do.
 */
package com.cyrevo.dailyvr.msg.status;

import com.google.gson.GsonBuilder;
import com.cyrevo.dailyvr.msg.BaseMessage;
import com.cyrevo.dailyvr.msg.manage.MessageConstant;

public class ReturnMessage extends BaseMessage {
    private final String result;
    private final long timestamp;
    public static final String TAG_RESULT_OK = "0000";

    public ReturnMessage(String msgCommand, String result, String id, long timestamp) {
        super(msgCommand, MessageConstant.MSG_RESPONSE, id);
        this.result = result;
        this.timestamp = timestamp;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toJson() {
        return new GsonBuilder().create().toJson(this, ReturnMessage.class);
    }

    @Override
    public String toString() {
        return this.toJson();
    }
}
