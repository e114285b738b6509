/*
 * The two modes the editor runs in.
 */
package com.vallezo.app.ui.workout;


public enum EditorMode {
    LIVE,
    TEMPLATE;
}
