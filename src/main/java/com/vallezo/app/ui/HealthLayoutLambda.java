/*
 * Captures the health screen's state and, when invoked with a t.r_2 scope, hands all of it plus
 * that scope to healthLayoutContent.
 */
package com.vallezo.app.ui;

import N.b1_2;

import com.vallezo.app.OnyxApp;

public final class HealthLayoutLambda implements U2.c_2 {
    public final U2.a_2 action;
    public final OnyxApp app;
    public final boolean arg0;
    public final b1_2 arg1;
    public final Integer arg2;
    public final b1_2 arg3;
    public final b1_2 arg4;
    public final N.g0_2 bleStatus;
    public final b1_2 weeks;

    /**
     * Four N.g0_2 values are stored in fields typed b1_2. The fields are final and set only here,
     * so the casts back to N.g0_2 in invoke always succeed.
     */
    public HealthLayoutLambda(U2.a_2 action, OnyxApp app, Integer arg2, N.g0_2 arg1, boolean arg0, N.g0_2 arg3, N.g0_2 weeks, N.g0_2 bleStatus, N.g0_2 arg4) {
        this.action = action;
        this.app = app;
        this.arg2 = arg2;
        this.arg1 = arg1;
        this.arg0 = arg0;
        this.arg3 = arg3;
        this.weeks = weeks;
        this.bleStatus = bleStatus;
        this.arg4 = arg4;
    }

    @Override // U2.c_2
    public final Object invoke(Object scopeObj) {
        t.r_2 layoutScope = (t.r_2) scopeObj;
        N.g0_2 arg1 = (N.g0_2) this.arg1;
        N.g0_2 arg3 = (N.g0_2) this.arg3;
        N.g0_2 weeks = (N.g0_2) this.weeks;
        N.g0_2 arg4 = (N.g0_2) this.arg4;
        // The captured values go out in the constructor's parameter order, followed by the scope.
        return HealthScreensKt.healthLayoutContent(this.action, this.app, this.arg2, arg1, this.arg0, arg3, weeks, this.bleStatus, arg4, layoutScope);
    }
}
