/*
 * Notify-type message that carries two connection flags under the connectionState command. The
 * no-arg constructor reports both flags as false, the other constructor takes them as given, and
 * the getters only read them.
 */
package com.cyrevo.dailyvr.msg.control;

import com.cyrevo.dailyvr.msg.BaseMessage;
import com.cyrevo.dailyvr.msg.manage.MessageConstant;

public class ConnectionStateMessage extends BaseMessage {

    private boolean dailyVR;
    private boolean mobile;

    public ConnectionStateMessage(){
        super(MessageConstant.COMMAND_RECEIVE_CONNECTION_STATE, MessageConstant.MSG_NOTIFY);
        dailyVR = false;
        mobile = false;
    }

    public ConnectionStateMessage(boolean dailyVR, boolean mobile) {
        super(MessageConstant.COMMAND_RECEIVE_CONNECTION_STATE, MessageConstant.MSG_NOTIFY);
        this.dailyVR = dailyVR;
        this.mobile = mobile;
    }

    public boolean isDailyVR() {
        return dailyVR;
    }

    public boolean isMobile() {
        return mobile;
    }
}
