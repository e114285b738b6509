/*
 * Eight connection and sync states; getEntries returns one object built once from values() at
 * class load.
 */
package com.vallezo.app.ble;

/** Connection / sync state. */
public enum ConnState {
    IDLE, SCANNING, CONNECTING, SETTING_UP, CONNECTED, SYNCING, DISCONNECTED, ERROR;

    private static final kotlin.enums.EnumEntries<ConnState> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<ConnState> getEntries() {
        return $ENTRIES;
    }
}
