/*
 * Holds two untyped captures and a kind. On invoke it casts the captures to the types the chosen
 * case needs, then calls an activity, backup, heart-rate or workout-store helper, or runs one of
 * two side effects. Case 5 and the default return D_2.a rather than a helper result.
 */
package com.vallezo.app.data.account;

import H2.D_2;

import com.vallezo.app.data.workout.PendingHr;
import com.vallezo.app.data.workout.WExercise;
import com.vallezo.app.data.workout.Workout;
import com.vallezo.app.data.workout.WorkoutDb;
import com.vallezo.app.data.workout.WorkoutHeartRate;
import com.vallezo.app.data.workout.WorkoutStore;

import java.util.LinkedHashMap;
import java.util.Map;

import o3.b_2;

// One class for several lambdas; kind picks which body runs.
public final class AccountArgsLambda implements U2.c_2 {
    public final int kind;
    public final Object first;
    public final Object second;
    /**
     * Arguments come as first, kind, then second, and callers must give first and second the types
     * their case expects, because the casts happen only at invoke.
     */
    public AccountArgsLambda(Object first, int kind, Object second) { this.kind = kind; this.first = first; this.second = second; }
    @Override
    public final Object invoke(final Object p) {
        // A capture of the wrong type shows up as ClassCastException when the lambda runs, not
        // when it is built.
        switch (this.kind) {
            case 0:
                Object mapped;
                mapped = ActivitySync.collectExercise((ActivitySync)this.first, (LinkedHashMap)this.second, (WExercise)p);
                return mapped;
            case 1:
                Object pushed;
                pushed = BackupSync.pushEntry((String)this.first, (BackupSync)this.second, (Map.Entry)p);
                return pushed;
            case 2:
                Object checked;
                checked = WorkoutHeartRate.spotCheckDone((WorkoutHeartRate)this.first, (PendingHr)this.second, (Boolean)p);
                return checked;
            case 3:
                Object finished;
                finished = WorkoutStore.applyFinish((Workout)this.first, (Workout)this.second, (WorkoutDb)p);
                return finished;
            case 4:
                Object noted;
                noted = WorkoutStore.applySetNote((String)this.first, (String)this.second, (WorkoutDb)p);
                return noted;
            // Calls removeCallbacks on field l of first, passing second as the Runnable; p is
            // ignored.
            case 5:
                ((g3.d_2)this.first).l.removeCallbacks((Runnable)this.second);
                return D_2.a;
            default:
                // Field k is read from second, which must be a b_2, and then passed to e on first,
                // so second supplies only the argument.
                Object owner = ((b_2)this.second).k;
                ((o3.c_2)this.first).e(owner);
                return D_2.a;
        }
    }
}
