/*
 * Stores the arguments for one of two renderers, an info text from CommunityScreensKt or a pill
 * from ThemeKt, and replays them on invoke with p1 cast to N.n_2 and p2 to Integer.
 */
package com.vallezo.app.ui;

// One class for several lambdas; kind picks which body runs.
public final class CommunityTextLambda implements U2.e_2 {
    public final int kind;
    public final String text;
    public final Object extra;
    public final long color;
    public final int changed;
    public final int defaults;
    /**
     * Both overloads begin with a String, so the type of the second parameter picks kind: an int
     * here means kind 0 with a String extra, while a long means kind 1 with a painter.
     */
    public CommunityTextLambda(String text, int changed, String extra, long color, int defaults) { this.kind = 0; this.text = text; this.extra = extra; this.color = color; this.changed = changed; this.defaults = defaults; }
    public CommunityTextLambda(String text, long color, m0.f_2 painter, int changed, int defaults) { this.kind = 1; this.text = text; this.color = color; this.extra = painter; this.changed = changed; this.defaults = defaults; }
    @Override
    public final Object invoke(final Object p1, final Object p2) {
        // Each constructor stores in extra exactly the type its case casts back to, a String for
        // kind 0 and an m0.f_2 for kind 1, so the casts always hold.
        switch (this.kind) {
            case 0:
                Object infoText;
                infoText = CommunityScreensKt.renderInfoText(this.text, (String)this.extra, this.color, this.changed, this.defaults, (N.n_2)p1, (Integer)p2);
                return infoText;
            default:
                Object pillButton;
                pillButton = ThemeKt.invokePillLambda(this.text, this.color, (m0.f_2)this.extra, this.changed, this.defaults, (N.n_2)p1, (Integer)p2);
                return pillButton;
        }
    }
}
