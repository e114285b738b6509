/*
 * The two modes the editor runs in. The entries list is built once from values() when the class
 * loads.
 */
package com.vallezo.app.ui.workout;

import m2.a_2;

enum EditorMode {
    LIVE,
    TEMPLATE;

    private static final O2.a_2 $ENTRIES = a_2.q(values());

    public static O2.a_2 getEntries() {
        return $ENTRIES;
    }
}
