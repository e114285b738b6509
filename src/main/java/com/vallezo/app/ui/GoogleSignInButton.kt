/*
 * Draws a full-width clickable row, 48 high, with a background, a border, a 20-size icon, a
 * 12-wide spacer and a label that changes while signingIn is true. The dirty bitmask is built from
 * changed and defaultMask, and it decides whether the body runs or the group is skipped. b0()
 * opens the restart group and v() closes it, so these two calls bracket all other work. When a
 * restart scope exists, it gets a lambda that calls this function again.
 */
package com.vallezo.app.ui

import D3.l_2

import J.o2_2

import Z.b_2

import com.vallezo.app.R

import y0.i_2

fun GoogleSignInButton(
    signingIn: Boolean,
    modifier: Z.q_2?,
    onClick: U2.a_2,
    composer: N.n_2?,
    changed: Int,
    defaultMask: Int,
) {
    var dirty: Int
    var composer = composer as N.r_2
    composer.b0(1236203707)
    // Each parameter owns two bits of dirty: signingIn bits 1–2 (mask 6), modifier bits 4–5
    // (0x30), onClick bits 7–8 (0x180). A set defaultMask bit fills both bits of the slot.
    // Otherwise, when changed leaves the slot empty, the composer call picks the value:
    // h(signingIn) true gives 4, false gives 2.
    if (defaultMask and 1 != 0) {
        dirty = changed or 6
    } else if (changed and 6 == 0) {
        dirty = (if (composer.h(signingIn)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    var modifier = modifier
    if (defaultMask and 2 != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x30) == 0) {
        dirty = dirty or if (composer.g(modifier)) 32 else 16
    }
    if (defaultMask and 4 != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x180) == 0) {
        dirty = dirty or if (composer.i(onClick)) 256 else 128
    }
    // Skip when nothing changed and the composer allows skipping
    if ((dirty and 0x93) != 146 || !composer.F()) {
        val defaultModifier = Z.n_2.j
        // When defaultMask bit 2 is set, the caller's modifier is replaced by Z.n_2.j; the same
        // default also sizes the icon.
        if (defaultMask and 2 != 0) {
            modifier = defaultModifier
        }
        val outline = y.e_2.a()
        val buttonModifier = androidx.compose.foundation.layout.d_2.f(modifier, 1.0f)
        val withHeight = androidx.compose.foundation.layout.d_2.h(buttonModifier, 48f)
        val shapedModifier = W2.a_2.k(withHeight, outline)
        val bgModifier = androidx.compose.foundation.a_2.b(shapedModifier, g0.v_2.c, outline)
        val borderModifier =
            androidx.compose.foundation.a_2.e(bgModifier, 1f, g0.M_2.d(4285822837L), outline)
        // Clicks are disabled while signingIn is true, and in that case the next step lowers the
        // value passed to l_2.f from 1.0 to 0.6.
        val clickableModifier = f0.f_2.I(borderModifier, !signingIn, null, onClick, 6)
        val modifier2 = l_2.f(clickableModifier, if (signingIn) 0.6f else 1.0f)
        val buttonModifier2 = androidx.compose.foundation.layout.a_2.j(modifier2, 12f, 0f, 2)
        var composer2 = composer
        val rowMeasurePolicy =
            s.m0_2.b(s.j_2.e, b_2.t, composer2, 54)
        val compoundKeyHash = composer2.P
        val compositionLocalMap = composer2.n()
        val composed2 = Z.a_2.d(composer2, buttonModifier2)
        val composeUiNodeFactory: i_2 = y0.j_2.b
        // The row node is emitted only when composer2.a is an N.e_2; otherwise N.d_2.J() runs
        // instead.
        if (!(composer2.a !is N.e_2)) {
            composer2.d0()
            // O_3 chooses between creating a node with the factory and reusing the current one
            // through m0().
            if (composer2.O_3) {
                composer2.m(composeUiNodeFactory)
            } else {
                composer2.m0()
            }
            N.d_2.X(composer2, y0.j_2.f, rowMeasurePolicy)
            N.d_2.X(composer2, y0.j_2.e, compositionLocalMap)
            val composeUiNodeSetter = y0.j_2.g
            // The key hash is written only for a fresh node or when the value read by P() differs
            // from it.
            if (composer2.O_3 || composer2.P() != compoundKeyHash) {
                l.c_2.i(compoundKeyHash, composer2, compoundKeyHash, composeUiNodeSetter)
            }
            N.d_2.X(composer2, y0.j_2.d, composed2)
            f.c_2.c(
                q0.c_2.K(composer2, R.drawable.ic_google_g),
                null,
                androidx.compose.foundation.layout.d_2.n(defaultModifier, 20f),
                null,
                null,
                0.0f,
                null,
                composer2,
                432,
                120,
            )
            s.c_2.b(composer2, androidx.compose.foundation.layout.d_2.r(12f))
            val str = if (signingIn) "Signing in…" else "Continue with Google"
            val fontFamily = M0.n_2.j
            val fontWeight = M0.y_2.o
            val sp2 = a.a_2.I(14)
            val letterSpacing = a.a_2.H(0.25)
            val color2 = g0.M_2.d(4280229663L)
            o2_2.b(
                str,
                null,
                0L,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                H0.K_2(
                    color2,
                    sp2,
                    fontWeight,
                    fontFamily,
                    letterSpacing,
                    0,
                    0L,
                    16777048,
                ),
                composer2,
                0,
                0,
                65534,
            )
            // r(true) closes the node opened by d0(), so it must come after the icon, spacer and
            // text children.
            composer2.r(true)
        } else {
            N.d_2.J()
        }
    } else {
        var composer3 = composer
        composer3.U()
    }
    // A null result means no restart scope is needed, and then no lambda is installed.
    val endRestartGroup = composer.v()
    if (endRestartGroup != null) {
        // Re-run this composable when its scope is recomposed
        endRestartGroup.d = { nextComposer: N.n_2?, _: Int ->
            GoogleSignInButton(
                signingIn,
                modifier,
                onClick,
                nextComposer,
                N.d_2.b0(changed or 0x1),
                defaultMask
            )
        }
    }
}
