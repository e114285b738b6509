/*
 * Two-argument callback that reruns one of four header functions with the same captured app, two
 * actions, value callback and changed value. Variant 0 runs the editor top bar, 1 the template top
 * bar, 2 the home header, and any other value the home actions. All targets receive the captures
 * in one fixed order, whichever constructor was used.
 */
package com.vallezo.app.ui.workout;

import N.n_2;

import U2.a_2;
import U2.e_2;

import com.vallezo.app.OnyxApp;

public final class WorkoutHeaderLambda implements e_2 {
    public final int variant;
    public final OnyxApp app;
    public final int changed;
    public final a_2 primaryAction;
    public final a_2 secondaryAction;
    public final U2.c_2 callback;

    /**
     * This overload takes both actions before the value callback.
     */
    public WorkoutHeaderLambda(OnyxApp onyxApp, a_2 thunk, a_2 thunk2, U2.c_2 valueCallback, int i, int i2) {
        this.variant = i2;
        this.app = onyxApp;
        this.primaryAction = thunk;
        this.secondaryAction = thunk2;
        this.callback = valueCallback;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each case unboxes the second argument from Integer, so a null argument throws before any
        // target runs.
        switch (this.variant) {
            case 0:
                n_2 composer = (n_2) obj;
                int flags = ((Integer) obj2).intValue();
                return WorkoutEditorKt.restartEditorTopBar(this.app, this.primaryAction, this.secondaryAction, this.callback, this.changed, composer, flags);
            case 1:
                n_2 composer2 = (n_2) obj;
                int flags2 = ((Integer) obj2).intValue();
                return WorkoutEditorKt.restartTemplateTopBar(this.app, this.primaryAction, this.secondaryAction, this.callback, this.changed, composer2, flags2);
            case 2:
                n_2 composer3 = (n_2) obj;
                int flags3 = ((Integer) obj2).intValue();
                return WorkoutHomeScreenKt.restartHomeHeader(this.app, this.primaryAction, this.secondaryAction, this.callback, this.changed, composer3, flags3);
            default:
                n_2 composer4 = (n_2) obj;
                int flags4 = ((Integer) obj2).intValue();
                return WorkoutHomeScreenKt.restartHomeActions(this.app, this.primaryAction, this.secondaryAction, this.callback, this.changed, composer4, flags4);
        }
    }

    /**
     * This overload puts the value callback between the two actions. Overload choice follows the
     * argument types, and given the same values, both constructors fill the fields identically.
     */
    public WorkoutHeaderLambda(OnyxApp onyxApp, a_2 thunk, U2.c_2 valueCallback, a_2 thunk2, int i, int i2) {
        this.variant = i2;
        this.app = onyxApp;
        this.primaryAction = thunk;
        this.callback = valueCallback;
        this.secondaryAction = thunk2;
        this.changed = i;
    }
}
