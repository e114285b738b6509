/*
 * Renders the e0_2 component, passing a remembered callback built around the member-action
 * delegate as its first argument and lambda_5 as content. It skips the body when the composer
 * reports nothing to redo. The companion forwards the delegate with null to the TeamScreen helper.
 */
package com.vallezo.app.ui

import J.e0_2

internal class TeamScreenMemberActionLambda(private val memberActionDelegate: N.g0_2<Any?>) :
    U2.e_2<N.n_2?, Int, Unit> {
    override fun invoke(composer: N.n_2?, changed: Int) {
        // Adding and subtracting 3 cancels out, so this tests only the low two bits of changed;
        // only the value 2 lets the F() check skip the body through U().
        if (((changed + 3) - 3 and 3) == 2) {
            val composerImpl = composer as N.r_2
            if (composerImpl.F()) {
                composerImpl.U()
                return
            }
        }
        var composer = composer as N.r_2
        composer.Z(550491144)
        val memberActionDelegate = memberActionDelegate
        var invalid = composer.P()
        // The callback is built once per slot: later passes read it back from P() instead of
        // allocating a new ScreenCallbackRunnable each time.
        if (invalid == N.m_2.a) {
            // Remembered callback that clears the selected member action
            invalid = ScreenCallbackRunnable(7, memberActionDelegate)
            composer.j0(invalid)
        }
        val onDismiss = invalid as U2.a_2
        composer.r(false)
        e0_2.e(
            onDismiss,
            null,
            false,
            null,
            null,
            null,
            null,
            null,
            null,
            `ComposableSingletons$CommunityScreensKt`.lambda_5,
            composer,
            805306374,
            510,
        )
    }

    companion object {
        @JvmStatic
        fun clearMemberAction(memberActionDelegate: N.g0_2<Any?>) {
            `TeamScreen$lambda$110`(memberActionDelegate, null)
        }
    }
}
