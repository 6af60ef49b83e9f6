/*
 * App name plus enabled flag, written out by Gson from its private fields.
 */
package com.cyrevo.dailyvr.msg.control;

public class AppSetting {
    private String name;
    private boolean enable;

    public AppSetting(String name, boolean en) {
        this.name = name;
        this.enable = en;
    }
}
