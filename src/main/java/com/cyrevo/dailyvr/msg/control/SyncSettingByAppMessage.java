/*
 * Request message under the syncSettingByApp command that carries a map of AppSetting entries.
 * Gson writes each map key as a JSON object key holding that entry's name and enable fields.
 * toString returns the same JSON, so logging an instance serializes it.
 */
package com.cyrevo.dailyvr.msg.control;

import com.google.gson.GsonBuilder;
import com.cyrevo.dailyvr.msg.BaseMessage;
import com.cyrevo.dailyvr.msg.manage.MessageConstant;

import java.util.HashMap;

public class SyncSettingByAppMessage extends BaseMessage {

    HashMap<String, AppSetting> apps;

    public SyncSettingByAppMessage(HashMap<String, AppSetting> appSettings) {
        super(MessageConstant.COMMAND_SEND_SYNC_SETTING_BY_APP, MessageConstant.MSG_REQUEST);
        // The caller's map is kept by reference, not copied.
        apps = appSettings;
    }

    @Override
    public String toJson() {
        return new GsonBuilder().create().toJson(this, SyncSettingByAppMessage.class);
    }

    @Override
    public String toString() {
        return this.toJson();
    }
}
