/*
 * Maps a kind number to one of eight one-argument helpers on AccountStore, its signInWithGoogle$3
 * class, ActivitySync or Supabase, and casts the argument to the type each helper expects.
 */
package com.vallezo.app.data.account;

import com.vallezo.app.data.workout.PrKind;

import s3.f_2;

// One class for several lambdas; kind picks which body runs.
public final class AccountDispatch implements U2.c_2 {
    public final int kind;
    public AccountDispatch(int kind) { this.kind = kind; }
    @Override
    public final Object invoke(final Object p) {
        // Kinds 0 to 6 have their own cases; every other value, negatives included, reaches
        // Supabase.configureJson, which needs p to be an f_2.
        switch (this.kind) {
            case 0:
                // Kinds 0, 1 and 4 all take a Byte and differ only in which formatter they call.
                return AccountStore$signInWithGoogle$3.formatByte((Byte)p);
            case 1:
                return AccountStore$signInWithGoogle$3.formatByteText((Byte)p);
            case 2:
                return AccountStore.onFlag((Boolean)p);
            case 3:
                return AccountStore.configureJson((f_2)p);
            case 4:
                return AccountStore.byteToHex((Byte)p);
            case 5:
                return ActivitySync.kindLabel((PrKind)p);
            case 6:
                return ActivitySync.quote((String)p);
            default:
                return Supabase.configureJson((f_2)p);
        }
    }
}
