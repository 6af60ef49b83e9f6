/*
 * Same shape as the per-app sync message but under the syncSettings command: a map of AppSetting
 * entries serialized by Gson. toString returns that JSON, and the caller's map is stored without
 * copying.
 */
package com.cyrevo.dailyvr.msg.control;

import com.google.gson.GsonBuilder;
import com.cyrevo.dailyvr.msg.BaseMessage;
import com.cyrevo.dailyvr.msg.manage.MessageConstant;

import java.util.HashMap;

public class SyncSettingsMessage extends BaseMessage {

    HashMap<String, AppSetting> apps;

    public SyncSettingsMessage(HashMap<String, AppSetting> appSettings) {
        super(MessageConstant.COMMAND_SEND_SYNC_SETTINGS, MessageConstant.MSG_REQUEST);
        apps = appSettings;
    }

    @Override
    public String toJson() {
        return new GsonBuilder().create().toJson(this, SyncSettingsMessage.class);
    }

    @Override
    public String toString() {
        return this.toJson();
    }
}
