/*
 * Adapts three BandParser reading builders to a four-argument invoke, chosen by kind: 0 heart
 * rate, 1 blood pressure, any other value SpO2.
 */
package com.vallezo.app.ble;

// One class for several lambdas; kind picks which body runs.
public final class BandParserLambda implements U2.g_2 {
    public final int kind;
    public BandParserLambda(int kind) { this.kind = kind; }
    @Override
    public final Object invoke(final Object p1, final Object p2, final Object p3, final Object p4) {
        switch (this.kind) {
            case 0:
                // p1 is unboxed to long and p2 to boolean, so a null in either throws
                // NullPointerException; p2 moves to the last parameter, while p3 and p4 pass
                // through as Integer.
                return BandParser.heartRateReading(((Long)p1).longValue(), (Integer)p3, (Integer)p4, ((Boolean)p2).booleanValue());
            case 1:
                return BandParser.bloodPressureReading(((Long)p1).longValue(), (Integer)p3, (Integer)p4, ((Boolean)p2).booleanValue());
            default:
                return BandParser.spo2Reading(((Long)p1).longValue(), (Integer)p3, (Integer)p4, ((Boolean)p2).booleanValue());
        }
    }
}
