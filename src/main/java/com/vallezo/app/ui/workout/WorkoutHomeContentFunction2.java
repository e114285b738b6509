/*
 * Captures every input of the start tab in final fields. When invoked with two arguments, it calls
 * recomposeStartTab with all of them plus those arguments. Unlike the dispatch classes beside it,
 * it has no variant and only one target routine. The fields are set once, so each invoke reruns
 * the routine with the same values, and changing any input means building a new instance.
 */
package com.vallezo.app.ui.workout;

import N.n_2;

import U2.a_2;
import U2.e_2;

import com.vallezo.app.data.workout.Workout;
import com.vallezo.app.data.workout.WorkoutStore;

import java.util.List;

public final class WorkoutHomeContentFunction2 implements e_2 {
    public final WorkoutStore store;
    public final List items;
    public final Workout workout;
    public final U2.c_2 onSelect;
    public final U2.c_2 onEdit;
    public final U2.c_2 onDelete;
    public final U2.c_2 onRename;
    public final a_2 onStart;
    public final boolean editable;
    public final U2.c_2 onOpen;
    public final U2.c_2 onShare;
    public final a_2 onAdd;
    /**
     * changed, changed1 and defaults are passed on untouched, in that order, after the callbacks.
     * The constructor takes them in the same order, so keep the two lists aligned when adding a
     * parameter.
     */
    public final int changed;
    public final int changed1;
    public final int defaults;

    public WorkoutHomeContentFunction2(WorkoutStore store, List items, Workout workout, U2.c_2 onSelect, U2.c_2 onEdit, U2.c_2 onDelete, U2.c_2 onRename, a_2 onStart, boolean editable, U2.c_2 onOpen, U2.c_2 onShare, a_2 onAdd, int changed, int changed1, int defaults) {
        this.store = store;
        this.items = items;
        this.workout = workout;
        this.onSelect = onSelect;
        this.onEdit = onEdit;
        this.onDelete = onDelete;
        this.onRename = onRename;
        this.onStart = onStart;
        this.editable = editable;
        this.onOpen = onOpen;
        this.onShare = onShare;
        this.onAdd = onAdd;
        this.changed = changed;
        this.changed1 = changed1;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // obj must be an n_2 and obj2 a non-null Integer. The unboxed int goes last, after the
        // three int fields.
        return WorkoutHomeScreenKt.recomposeStartTab(this.store, this.items, this.workout, this.onSelect, this.onEdit, this.onDelete, this.onRename, this.onStart, this.editable, this.onOpen, this.onShare, this.onAdd, this.changed, this.changed1, this.defaults, (n_2) obj, ((Integer) obj2).intValue());
    }
}
