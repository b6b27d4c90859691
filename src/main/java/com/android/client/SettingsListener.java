/*
 * Callback receiving a count, text, toggle state, enabled flag and visibility flag.
 */
package com.android.client;

public interface SettingsListener {
    public void onCount(int count);

    public void onText(String text);

    public void onToggle(boolean on);

    public void onEnable(boolean enable);

    public void onVisible(boolean photoVisible);
}
