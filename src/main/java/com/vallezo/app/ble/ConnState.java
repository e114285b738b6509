/*
 * Eight connection and sync states; getEntries returns one object built once from values() at
 * class load.
 */
package com.vallezo.app.ble;

import m2.a_2;

/** Connection / sync state. */
public enum ConnState {
    IDLE, SCANNING, CONNECTING, SETTING_UP, CONNECTED, SYNCING, DISCONNECTED, ERROR;

    private static final O2.a_2 $ENTRIES = a_2.q(values());

    public static O2.a_2 getEntries() {
        return $ENTRIES;
    }
}
