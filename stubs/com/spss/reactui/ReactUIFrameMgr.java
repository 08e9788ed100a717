// Stand-in for the host's frame manager; only its status-notification switch is used, and it is a flag here.
package com.spss.reactui;

public class ReactUIFrameMgr {
    private static final ReactUIFrameMgr INSTANCE = new ReactUIFrameMgr();

    private boolean statusNotifications = true;

    public static ReactUIFrameMgr getReactUIFrameMgr() {
        return INSTANCE;
    }

    public void disableStatusNotifications() {
        statusNotifications = false;
    }

    public void enableStatusNotifications() {
        statusNotifications = true;
    }
}
