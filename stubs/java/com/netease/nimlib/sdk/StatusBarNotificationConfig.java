// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk).
package com.netease.nimlib.sdk;

import android.app.Activity;

/**
 * Bare settings holder; ring and vibrate start true, and the LED fields start at -1.
 */
public class StatusBarNotificationConfig {
    public String downTimeBegin;
    public String downTimeEnd;
    public String notificationSound;
    public boolean downTimeToggle;
    public boolean ring = true;
    public boolean vibrate = true;
    public boolean hideContent;
    public boolean titleOnlyShowAppName;
    public boolean notificationFolded;
    public int notificationSmallIconId;
    public int ledARGB = -1;
    public int ledOnMs = -1;
    public int ledOffMs = -1;
    public int notificationColor;
    public Class<? extends Activity> notificationEntrance;
}
