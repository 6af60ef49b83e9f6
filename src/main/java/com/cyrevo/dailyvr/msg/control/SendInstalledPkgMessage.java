/*
 * Request message that carries a list of installed package names under the sendInstalledPkg
 * command. toJson serializes it with a fresh default Gson, so the public apps list becomes a JSON
 * array beside the inherited message fields.
 */
package com.cyrevo.dailyvr.msg.control;

import com.google.gson.GsonBuilder;
import com.cyrevo.dailyvr.msg.BaseMessage;
import com.cyrevo.dailyvr.msg.manage.MessageConstant;

import java.util.ArrayList;

public class SendInstalledPkgMessage extends BaseMessage {
    public SendInstalledPkgMessage(ArrayList<String> apps){
        super(MessageConstant.COMMAND_SEND_INSTALLED_PKG, MessageConstant.MSG_REQUEST);
        this.apps = apps;
    }

    public ArrayList<String> apps;

    @Override
    public String toJson() {
        return new GsonBuilder().create().toJson(this, SendInstalledPkgMessage.class);
    }
}
