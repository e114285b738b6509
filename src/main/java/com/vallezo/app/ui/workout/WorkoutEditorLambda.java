/*
 * Two-argument callback with no variant. Every call runs WorkoutEditorKt.workoutEditorContent with
 * all sixteen captures, in the constructor's parameter order, followed by the two call arguments.
 * Keeping the captures lets the editor content be run again with identical inputs.
 */
package com.vallezo.app.ui.workout;

import N.n_2;

import U2.a_2;
import U2.e_2;

import com.vallezo.app.data.workout.Workout;
import com.vallezo.app.data.workout.WorkoutStore;

import java.util.Map;

public final class WorkoutEditorLambda implements e_2 {
    public final Workout workout;
    public final WorkoutStore store;
    public final EditorMode mode;
    public final Map values;
    public final U2.c_2 onChange;
    public final a_2 onCancel;
    public final a_2 onSave;
    public final U2.c_2 onSelect;
    public final e_2 onSubmit;
    public final e_2 onRemove;
    public final U2.c_2 onMove;
    public final U2.c_2 onAdd;
    public final U2.c_2 onDelete;
    public final int first;
    public final int second;
    public final int third;

    /**
     * The three trailing ints are stored as first, second and third and forwarded in that order.
     * Unlike the document's other multi-variant classes, none of them selects a target.
     */
    public WorkoutEditorLambda(WorkoutStore workoutStore, Workout workout, EditorMode editorMode, Map map, U2.c_2 valueCallback, a_2 thunk, a_2 thunk2, U2.c_2 valueCallback2, e_2 binaryFunction, e_2 binaryFunction2, U2.c_2 valueCallback3, U2.c_2 valueCallback4, U2.c_2 valueCallback5, int i, int i2, int i3) {
        this.store = workoutStore;
        this.workout = workout;
        this.mode = editorMode;
        this.values = map;
        this.onChange = valueCallback;
        this.onCancel = thunk;
        this.onSave = thunk2;
        this.onSelect = valueCallback2;
        this.onSubmit = binaryFunction;
        this.onRemove = binaryFunction2;
        this.onMove = valueCallback3;
        this.onAdd = valueCallback4;
        this.onDelete = valueCallback5;
        this.first = i;
        this.second = i2;
        this.third = i3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A null or non-Integer second argument throws here, before the content runs.
        n_2 composer = (n_2) obj;
        int flags = ((Integer) obj2).intValue();
        return WorkoutEditorKt.workoutEditorContent(this.store, this.workout, this.mode, this.values, this.onChange, this.onCancel, this.onSave, this.onSelect, this.onSubmit, this.onRemove, this.onMove, this.onAdd, this.onDelete, this.first, this.second, this.third, composer, flags);
    }
}
