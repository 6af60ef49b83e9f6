/*
 * String constants for the message kind (notify, request, response) and the command name that each
 * message passes to the BaseMessage constructor. ConnectionStateMessage is a notify, the send and
 * sync messages are requests, and ReturnMessage is a response that reuses the caller's command.
 */
package com.cyrevo.dailyvr.msg.manage;

public class MessageConstant {
    public static final String MSG_NOTIFY = "notify";
    public static final String MSG_REQUEST = "request";
    public static final String MSG_RESPONSE = "response";

    public static final String COMMAND_RECEIVE_SWITCH_FILTER = "switchFilter";
    public static final String COMMAND_RECEIVE_CONNECTION_STATE = "connectionState";
    public static final String COMMAND_SEND_MOBILE_NOTIFICATION = "sendMobileNotification";
    public static final String COMMAND_SEND_INSTALLED_PKG = "sendInstalledPkg";
    public static final String COMMAND_SEND_SYNC_SETTINGS = "syncSettings";
    public static final String COMMAND_SEND_SYNC_SETTING_BY_APP = "syncSettingByApp";
}
