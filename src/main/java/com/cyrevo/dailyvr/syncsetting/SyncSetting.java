/*
 * Pairs a setting name with an enabled flag, fixed at construction since there are no setters; the
 * no-argument constructor leaves the name null and the flag false.
 */
package com.cyrevo.dailyvr.syncsetting;

public class SyncSetting {
    private String name;
    private boolean enable;

    public SyncSetting() {

    }

    public SyncSetting(String name, boolean enable) {
        this.name = name;
        this.enable = enable;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enable;
    }

    @Override
    public String toString() {
        return "SyncSettingByAppFailedEvent{" +
                "name=" + name +
                ",enable=" + enable +
                '}';
    }
}
