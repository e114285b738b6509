/*
 * One-argument callback that builds the editor's items by passing sixteen captured values, plus
 * the call argument cast to t.r_2, to WorkoutEditorKt.buildEditorItems. Each invoke copies every
 * field into a local and passes them in the constructor's parameter order with the argument last,
 * so the same captures are reused on every call. Only the argument differs between calls.
 */
package com.vallezo.app.ui.workout;

import N.b1_2;

import U2.a_2;
import U2.e_2;

import android.content.Context;

import com.vallezo.app.data.workout.Workout;
import com.vallezo.app.data.workout.WorkoutStore;

import java.util.Map;

public final class EditorSaveCallback implements U2.c_2 {
    public final e_2 onComplete;
    public final e_2 onConfirm;
    public final Context context;
    public final EditorMode mode;
    /**
     * Declared as b1_2 but filled from an N.g0_2 parameter and cast back to N.g0_2 in invoke.
     * Anything assigned here must really be an N.g0_2, or invoke throws.
     */
    public final b1_2 flow;
    public final U2.c_2 onNote;
    public final N.g0_2 state;
    public final U2.c_2 onCopy;
    public final a_2 onDismiss;
    public final U2.c_2 onEdit;
    public final U2.c_2 onReorder;
    public final e0.f_2 prefs;
    public final Workout workout;
    public final Map values;
    public final U2.c_2 onChange;
    public final WorkoutStore store;

    /**
     * buildEditorItems depends on this parameter order, not on the order the fields are declared
     * in. The five value callbacks land in onCopy, onEdit, onReorder, onNote and onChange, and the
     * two state holders land in state and flow. Reordering any of them here silently passes the
     * wrong callback or holder downstream.
     */
    public EditorSaveCallback(Workout workout, e_2 binaryFunction, WorkoutStore workoutStore, EditorMode editorMode, Map map, U2.c_2 valueCallback, U2.c_2 valueCallback2, U2.c_2 valueCallback3, U2.c_2 valueCallback4, N.g0_2 mutableState, N.g0_2 mutableState2, U2.c_2 valueCallback5, Context context, e0.f_2 prefs, a_2 thunk, e_2 binaryFunction2) {
        this.workout = workout;
        this.onConfirm = binaryFunction;
        this.store = workoutStore;
        this.mode = editorMode;
        this.values = map;
        this.onCopy = valueCallback;
        this.onEdit = valueCallback2;
        this.onReorder = valueCallback3;
        this.onNote = valueCallback4;
        this.state = mutableState;
        this.flow = mutableState2;
        this.onChange = valueCallback5;
        this.context = context;
        this.prefs = prefs;
        this.onDismiss = thunk;
        this.onComplete = binaryFunction2;
    }

    @Override
    public final Object invoke(Object obj) {
        Object result;
        // An argument that is not a t.r_2 throws ClassCastException before any item is built.
        t.r_2 scope = (t.r_2) obj;
        Workout workout = this.workout;
        e_2 binaryFunction = this.onConfirm;
        WorkoutStore workoutStore = this.store;
        EditorMode editorMode = this.mode;
        Map map = this.values;
        U2.c_2 valueCallback = this.onCopy;
        U2.c_2 valueCallback2 = this.onEdit;
        U2.c_2 valueCallback3 = this.onReorder;
        U2.c_2 valueCallback4 = this.onNote;
        N.g0_2 mutableState = this.state;
        N.g0_2 mutableState2 = (N.g0_2) this.flow;
        U2.c_2 valueCallback5 = this.onChange;
        Context context = this.context;
        e0.f_2 prefs = this.prefs;
        a_2 thunk = this.onDismiss;
        e_2 binaryFunction2 = this.onComplete;
        result = WorkoutEditorKt.buildEditorItems(workout, binaryFunction, workoutStore, editorMode, map, valueCallback, valueCallback2, valueCallback3, valueCallback4, mutableState, mutableState2, valueCallback5, context, prefs, thunk, binaryFunction2, scope);
        return result;
    }
}
