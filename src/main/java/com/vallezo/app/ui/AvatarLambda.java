/*
 * Replays one of two avatar renderers with stored arguments: a member avatar drawn from an image
 * String in CommunityScreensKt, or a profile avatar drawn from a Bitmap in ProfileScreensKt. The
 * two constructors differ only in the type and order of their first two parameters, and that
 * difference alone fixes kind.
 */
package com.vallezo.app.ui;

import android.graphics.Bitmap;

// One class for several lambdas; kind picks which body runs.
public final class AvatarLambda implements U2.e_2 {
    public final int kind;
    public final Object image;
    public final String name;
    public final float size;
    public final Z.q_2 modifier;
    public final int changed;
    public final int defaults;
    /**
     * The name comes first and the image String second, which gives kind 0.
     */
    public AvatarLambda(String name, String image, float size, Z.q_2 modifier, int changed, int defaults) { this.kind = 0; this.name = name; this.image = image; this.size = size; this.modifier = modifier; this.changed = changed; this.defaults = defaults; }
    /**
     * The Bitmap comes first, which gives kind 1, so image holds a Bitmap that the default case
     * casts back.
     */
    public AvatarLambda(Bitmap bitmap, String name, float size, Z.q_2 modifier, int changed, int defaults) { this.kind = 1; this.image = bitmap; this.name = name; this.size = size; this.modifier = modifier; this.changed = changed; this.defaults = defaults; }
    @Override
    public final Object invoke(final Object p1, final Object p2) {
        switch (this.kind) {
            case 0:
                Object memberAvatar;
                // The member renderer takes name before image, whereas the profile renderer takes
                // image before name.
                memberAvatar = CommunityScreensKt.renderMemberAvatar(this.name, (String)this.image, this.size, this.modifier, this.changed, this.defaults, (N.n_2)p1, (Integer)p2);
                return memberAvatar;
            default:
                Object avatar;
                avatar = ProfileScreensKt.renderAvatar((Bitmap)this.image, this.name, this.size, this.modifier, this.changed, this.defaults, (N.n_2)p1, (Integer)p2);
                return avatar;
        }
    }
}
