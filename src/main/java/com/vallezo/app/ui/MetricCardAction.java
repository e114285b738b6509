/*
 * Steps the heart-rate session card or the sleep-stages card back or forward from the captured
 * index. The same index and state pair goes to whichever of four targets kind selects.
 */
package com.vallezo.app.ui;

// Zero-argument callback for the training heart-rate and sleep stage cards; kind selects the action.
public final class MetricCardAction implements U2.a_2 {

    public final int kind;
    public final int index;
    public final N.g0_2 state;

    public MetricCardAction(int index, int kind, N.g0_2 state) {
        this.kind = kind;
        this.index = index;
        this.state = state;
    }

    @Override
    public Object invoke() {
        // Kinds 0 and 1 step the session back or forward, 2 steps the sleep card back, and any
        // other value steps it forward.
        switch (kind) {
            case 0: return HealthScreensKt$TrainingHeartRateCard$1.selectPreviousSession(index, state);
            case 1: return HealthScreensKt$TrainingHeartRateCard$1.selectNextSession(index, state);
            case 2: return SleepCardKt$SleepStagesCard$1.selectPrevious(index, state);
            default: return SleepCardKt$SleepStagesCard$1.selectNext(index, state);
        }
    }
}
