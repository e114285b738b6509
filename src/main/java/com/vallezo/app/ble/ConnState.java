/*
 * Eight connection and sync states.
 */
package com.vallezo.app.ble;

/** Connection / sync state. */
public enum ConnState {
    IDLE, SCANNING, CONNECTING, SETTING_UP, CONNECTED, SYNCING, DISCONNECTED, ERROR;
}
