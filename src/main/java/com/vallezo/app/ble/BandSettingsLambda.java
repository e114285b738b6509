/*
 * Packs two ints and a kind selector into one U2.c_2, so either the band sleep-window update or
 * the workout move update can be handed around as a one-argument callback and applied later to the
 * object passed in.
 */
package com.vallezo.app.ble;

import com.vallezo.app.data.BandSettings;
import com.vallezo.app.data.workout.WorkoutDb;
import com.vallezo.app.data.workout.WorkoutStore;

// One class for several lambdas; kind picks which body runs.
public final class BandSettingsLambda implements U2.c_2 {
    public final int kind;
    public final int first;
    public final int second;
    /**
     * Arguments come as first, second, then kind, which is not the order the fields are declared
     * in.
     */
    public BandSettingsLambda(int first, int second, int kind) { this.kind = kind; this.first = first; this.second = second; }
    @Override
    public final Object invoke(final Object p) {
        // Any kind other than 0 takes the workout path, so the cast of p to WorkoutDb throws
        // ClassCastException if p is some other type.
        switch (this.kind) {
            case 0:
                Object settings;
                settings = BandManager.applySleepWindow(this.first, this.second, (BandSettings)p);
                return settings;
            default:
                Object moved;
                moved = WorkoutStore.applyMove(this.first, this.second, (WorkoutDb)p);
                return moved;
        }
    }
}
