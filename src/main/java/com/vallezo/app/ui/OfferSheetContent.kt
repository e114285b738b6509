/*
 * Builds the content of an offer bottom sheet as a callable object whose invoke lays out one
 * column: a header row with the partner logo, the partner name and an expiry label, then the
 * discount, the title and an optional description. Below these, exactly one of three blocks
 * appears, chosen by the code held in codeDelegate and by the member flag: the code with a Copy
 * action, a reveal button, or a locked notice. Optional terms close the column. The Copy action
 * calls copyCode, which puts the code on the clipboard and shows a toast. The reveal button calls
 * revealCode, which sets the busy flag held by busyDelegate and passes the remaining work to
 * f3.C_2.u.
 */
package com.vallezo.app.ui

import J.o2_2
import android.content.Context
import android.widget.Toast
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.ClubOffer
import com.vallezo.app.ui.workout.WorkoutUiKt

/**
 * The constructor values are captured once per instance, so offer and member stay fixed for it.
 * codeDelegate and busyDelegate, however, are read again on every invoke, so each call reflects
 * what those holders contain at that moment.
 */
class OfferSheetContent(
    private val offer: ClubOffer,
    private val member: Boolean,
    private val scope: f3.A_2,
    private val app: OnyxApp,
    private val codeDelegate: N.g0_2,
    private val onRevealed: () -> Unit,
    private val context: Context,
    private val clipboard: z0.d0_2,
    private val busyDelegate: N.g0_2
) : (s.x_2, N.n_2?, Int) -> Unit {
    override fun invoke(`$this$ModalBottomSheet`: s.x_2, composer: N.n_2?, changed: Int) {
        // Skip when nothing changed and the composer allows it.
        if ((changed and 17) == 16) {
            // 17 is binary 10001 and 16 is 10000, so this path needs bit 4 of changed set and bit
            // 0 clear. For example, changed = 16 qualifies, while 17 or 0 do not. Only then is F()
            // consulted, and when it returns true, U() runs and nothing below is emitted.
            val skipComposer = composer as N.r_2
            if (skipComposer.F()) {
                skipComposer.U()
                return
            }
        }
        // baseModifier is the starting value for every modifier below, including the plain one
        // used for the header row.
        val baseModifier = Z.n_2.j
        // Starts from baseModifier, passes it through d_2.f with 1.0f, then a_2.j with 20f, then
        // a_2.k with 32f in its fourth float slot. The same helpers reappear below with other
        // numbers.
        val columnModifier = androidx.compose.foundation.layout.a_2.k(
            androidx.compose.foundation.layout.a_2.j(
                androidx.compose.foundation.layout.d_2.f(baseModifier, 1.0f), 20f, 0.0f, 2
            ), 0.0f, 0.0f, 0.0f, 32f, 7
        )
        // gap is used twice: as the spacing handed to s.j_2.g for the outer column and as the
        // first float given to a_2.k for the name column. Changing it moves both.
        val gap = 12f
        val columnArrangement = s.j_2.g(gap)
        val horizontalAlignment = Z.b_2.v
        val columnPolicy = s.u_2.a(columnArrangement, horizontalAlignment, composer, 6)
        val composerImpl = composer as N.r_2
        // The hash is read before d0() runs. The later key-hash step then compares the value P()
        // returns at that point against this earlier one, and calls l.c_2.i only when O_3 is true
        // or the two differ.
        val columnHash = composerImpl.P
        val columnLocals = composerImpl.n()
        val columnMaterialized = Z.a_2.d(composer, columnModifier)
        val nodeFactory = y0.j_2.b
        // Computed once and checked again before each of the five layouts. When it is false,
        // N.d_2.J() runs and a NullPointerException is thrown, so nothing further is emitted.
        val hasApplier = composerImpl.a is N.e_2
        if (!hasApplier) {
            N.d_2.J()
            throw NullPointerException()
        }
        // Every layout repeats this sequence in the same order: d0(), then m(nodeFactory) when O_3
        // is true or m0() otherwise, then X with the measure policy, the locals, the conditional
        // key-hash step and the modifier. Each such sequence is matched later by exactly one
        // r(true).
        composerImpl.d0()
        if (composerImpl.O_3) {
            composerImpl.m(nodeFactory)
        } else {
            composerImpl.m0()
        }
        val setMeasurePolicy = y0.j_2.f
        N.d_2.X(composer, setMeasurePolicy, columnPolicy)
        val setLocals = y0.j_2.e
        N.d_2.X(composer, setLocals, columnLocals)
        val setKeyHash = y0.j_2.g
        if (composerImpl.O_3 || composerImpl.P() != columnHash) {
            l.c_2.i(columnHash, composerImpl, columnHash, setKeyHash)
        }
        val setModifier = y0.j_2.d
        N.d_2.X(composer, setModifier, columnMaterialized)

        // Header row: partner logo next to name and expiry.
        val verticalAlignment = Z.b_2.t
        // The row takes s.j_2.a and Z.b_2.t, and its modifier is plain baseModifier, with no
        // padding numbers added.
        val rowPolicy = s.m0_2.b(s.j_2.a, verticalAlignment, composer, 48)
        val rowHash = composerImpl.P
        val rowLocals = composerImpl.n()
        val rowMaterialized = Z.a_2.d(composer, baseModifier)
        if (!hasApplier) {
            N.d_2.J()
            throw NullPointerException()
        }
        composerImpl.d0()
        if (composerImpl.O_3) {
            composerImpl.m(nodeFactory)
        } else {
            composerImpl.m0()
        }
        N.d_2.X(composer, setMeasurePolicy, rowPolicy)
        N.d_2.X(composer, setLocals, rowLocals)
        if (composerImpl.O_3 || composerImpl.P() != rowHash) {
            l.c_2.i(rowHash, composerImpl, rowHash, setKeyHash)
        }
        N.d_2.X(composer, setModifier, rowMaterialized)
        val onyx = Onyx
        // The logo is given 48f and the black colour, and it sits before the name column in the
        // row.
        ClubScreensKt.`_access$PartnerLogo_9IZ8Weo`(offer, 48f, onyx.getBlack_0d7_KjU(), composer, 432, 0)
        // Offsets the name column by gap, 12f, through the first float slot of a_2.k.
        val nameColumnModifier = androidx.compose.foundation.layout.a_2.k(baseModifier, gap, 0.0f, 0.0f, 0.0f, 14)
        val topArrangement = s.j_2.c
        val nameColumnPolicy = s.u_2.a(topArrangement, horizontalAlignment, composer, 0)
        val nameColumnHash = composerImpl.P
        val nameColumnLocals = composerImpl.n()
        val nameColumnMaterialized = Z.a_2.d(composer, nameColumnModifier)
        if (!hasApplier) {
            N.d_2.J()
            throw NullPointerException()
        }
        composerImpl.d0()
        if (composerImpl.O_3) {
            composerImpl.m(nodeFactory)
        } else {
            composerImpl.m0()
        }
        N.d_2.X(composer, setMeasurePolicy, nameColumnPolicy)
        N.d_2.X(composer, setLocals, nameColumnLocals)
        if (composerImpl.O_3 || composerImpl.P() != nameColumnHash) {
            l.c_2.i(nameColumnHash, composerImpl, nameColumnHash, setKeyHash)
        }
        N.d_2.X(composer, setModifier, nameColumnMaterialized)
        o2_2.b(
            offer.getPartnerName(),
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
            ThemeKt.getH2(),
            composer,
            0,
            1572864,
            65534
        )
        // The second line of the name column is ClubScreensKt.endsLabel applied to the offer's
        // expiry, drawn in the muted style.
        o2_2.b(
            ClubScreensKt.endsLabel(offer.getExpiresAt()),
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
            ThemeKt.getMuted(),
            composer,
            0,
            1572864,
            65534
        )
        // These two calls close the name column and then the header row, in the reverse of their
        // opening order. Everything emitted next is therefore a child of the outer column.
        composerImpl.r(true)
        composerImpl.r(true)
        val discount = offer.getDiscount()
        val titleStyle = ThemeKt.getTitle()
        val discountSize = a.a_2.I(30)
        // The discount is drawn in the title style, recoloured orange and sized by a.a_2.I(30).
        o2_2.b(
            discount,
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
            H0.K_2.a(titleStyle, onyx.getOrange_0d7_KjU(), discountSize, null, null, 0L, 0, 0L, null, null, 16777212),
            composer,
            0,
            0,
            65534
        )
        val offerTitle = offer.getTitle()
        val bodyStyle = ThemeKt.getBody()
        val offerTitleSize = a.a_2.I(16)
        val fontWeight = M0.y_2.p
        // fontWeight, taken from M0.y_2.p, is reused below for the Copy label and the locked
        // heading.
        o2_2.b(
            offerTitle,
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
            H0.K_2.a(bodyStyle, 0L, offerTitleSize, fontWeight, null, 0L, 0, 0L, null, null, 16777209),
            composer,
            0,
            0,
            65534
        )
        val description = offer.getDescription()
        // The Z call runs whether or not description is null and is closed by the r(false) after
        // the if. The optional text is therefore always surrounded by the same pair of calls.
        composerImpl.Z(95893249)
        if (description != null) {
            o2_2.b(
                description,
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
                H0.K_2.a(ThemeKt.getBody(), onyx.getMute_0d7_KjU(), 0L, null, null, 0L, 0, 0L, null, null, 16777214),
                composer,
                0,
                0,
                65534
            )
        }
        composerImpl.r(false)
        // The code is read once here. A non-null code takes precedence over member, so the member
        // flag only matters while no code is held.
        val code = ClubScreensKt.`OfferSheet$lambda$37`(codeDelegate)
        // Both values are declared before the branches because emptyValue is needed by both
        // callback checks and rectangleShape by both boxes.
        val emptyValue = N.m_2.a
        val rectangleShape = g0.M_2.a_3
        if (code != null) {
            composerImpl.Z(-1322122784)
            val fullWidth = androidx.compose.foundation.layout.d_2.f(baseModifier, 1.0f)
            val radius = 14f
            // A full-width box with corners from y.e_2.b(14f), filled black, outlined by f0.f_2.I
            // with 1.5f in orange at the same radius, then given 16f through a_2.h.
            val codeBoxModifier = androidx.compose.foundation.layout.a_2.h(
                f0.f_2.I(
                    androidx.compose.foundation.a_2.b(
                        W2.a_2.k(fullWidth, y.e_2.b(radius)),
                        onyx.getBlack_0d7_KjU(),
                        rectangleShape
                    ),
                    1.5f,
                    onyx.getOrange_0d7_KjU(),
                    y.e_2.b(radius)
                ),
                16f
            )
            val centeredAlignment = Z.b_2.w
            val itemGap = 6f
            // Items inside the code box are spaced 6f apart and use Z.b_2.w.
            val codeBoxPolicy = s.u_2.a(s.j_2.g(itemGap), centeredAlignment, composer, 54)
            val codeBoxHash = composerImpl.P
            val codeBoxLocals = composerImpl.n()
            val codeBoxMaterialized = Z.a_2.d(composer, codeBoxModifier)
            if (!hasApplier) {
                N.d_2.J()
                throw NullPointerException()
            }
            composerImpl.d0()
            if (composerImpl.O_3) {
                composerImpl.m(nodeFactory)
            } else {
                composerImpl.m0()
            }
            N.d_2.X(composer, setMeasurePolicy, codeBoxPolicy)
            N.d_2.X(composer, setLocals, codeBoxLocals)
            if (composerImpl.O_3 || composerImpl.P() != codeBoxHash) {
                l.c_2.i(codeBoxHash, composerImpl, codeBoxHash, setKeyHash)
            }
            N.d_2.X(composer, setModifier, codeBoxMaterialized)
            o2_2.b(
                "YOUR CODE",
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
                ThemeKt.getKicker(),
                composer,
                6,
                1572864,
                65534
            )
            // The code itself uses the BigNum style with the text colour and a.a_2.I(2) in its
            // sixth slot.
            o2_2.b(
                code,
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
                H0.K_2.a(
                    ThemeKt.getBigNum(), onyx.getText_0d7_KjU(), 0L, null, null, a.a_2.I(2), 0, 0L, null, null,
                    16777086
                ),
                composer,
                0,
                0,
                65534
            )
            val copyStyle = H0.K_2.a(
                ThemeKt.getBody(), onyx.getOrange_0d7_KjU(), 0L, fontWeight, null, 0L, 0, 0L, null, null,
                16777210
            )
            val copyModifier = W2.a_2.k(baseModifier, y.e_2.a())
            composerImpl.Z(1867395237)
            // The checks are joined with or rather than ||, so every check runs on each pass
            // instead of stopping at the first that returns true.
            val copyKeysChanged = composerImpl.i(clipboard) or composerImpl.g(code) or composerImpl.i(context)
            var onCopy: Any? = composerImpl.P()
            // A new lambda is built and handed to j0 only when a check returned true or the value
            // read back equals emptyValue. Otherwise the value read back is cast and used as the
            // action unchanged.
            if (copyKeysChanged || onCopy === emptyValue) {
                onCopy = { copyCode(clipboard, code, context) }
                composerImpl.j0(onCopy)
            }
            @Suppress("UNCHECKED_CAST")
            val copyAction = onCopy as () -> Unit
            composerImpl.r(false)
            // The Copy label is made clickable through a_2.e with copyAction. It is then given
            // radius (14f) and itemGap (6f) through a_2.i.
            o2_2.b(
                "Copy",
                androidx.compose.foundation.layout.a_2.i(
                    androidx.compose.foundation.a_2.e(copyModifier, false, null, copyAction, 7),
                    radius,
                    itemGap
                ),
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
                copyStyle,
                composer,
                6,
                0,
                65532
            )
            // r(true) closes the code box, and r(false) closes the group opened at the top of this
            // branch.
            composerImpl.r(true)
            composerImpl.r(false)
        } else if (member) {
            composerImpl.Z(95927039)
            // The busy flag is read twice. The label is "Getting your code…" while it is true and
            // "Show code" otherwise, and enabled is its inverse, so the button cannot be pressed
            // again while the flag stays true.
            val label = if (ClubScreensKt.`OfferSheet$lambda$40`(busyDelegate)) "Getting your code\u2026" else "Show code"
            val enabled = !ClubScreensKt.`OfferSheet$lambda$40`(busyDelegate)
            composerImpl.Z(95929426)
            // Same or-joined pattern as the copy action, keyed on scope, app, offer, codeDelegate,
            // onRevealed and context.
            val revealKeysChanged = composerImpl.i(scope) or composerImpl.i(app) or composerImpl.i(offer) or
                composerImpl.g(codeDelegate) or composerImpl.g(onRevealed) or composerImpl.i(context)
            var onShow: Any? = composerImpl.P()
            if (revealKeysChanged || onShow === emptyValue) {
                onShow = { revealCode(scope, busyDelegate, app, offer, onRevealed, codeDelegate, context) }
                composerImpl.j0(onShow)
            }
            @Suppress("UNCHECKED_CAST")
            val showAction = onShow as () -> Unit
            composerImpl.r(false)
            // Only the label, the enabled flag and showAction are passed. The other arguments are
            // left at the values given here, with 30 as the last argument.
            WorkoutUiKt.WideButton_afqeVBk(
                label,
                null,
                0L,
                0L,
                0.0f,
                enabled,
                showAction,
                composer,
                0,
                30
            )
            composerImpl.r(false)
        } else {
            composerImpl.Z(95942679)
            // Built like the code box but filled with the card colour and without an outline. It
            // passes radius, 14f, to a_2.h, where the code box passes 16f.
            val fullWidth = androidx.compose.foundation.layout.d_2.f(baseModifier, 1.0f)
            val radius = 14f
            val lockedBoxModifier = androidx.compose.foundation.layout.a_2.h(
                androidx.compose.foundation.a_2.b(
                    W2.a_2.k(fullWidth, y.e_2.b(radius)),
                    onyx.getCard_0d7_KjU(),
                    rectangleShape
                ),
                radius
            )
            val lockedBoxPolicy = s.u_2.a(topArrangement, horizontalAlignment, composer, 0)
            val lockedBoxHash = composerImpl.P
            val lockedBoxLocals = composerImpl.n()
            val lockedBoxMaterialized = Z.a_2.d(composer, lockedBoxModifier)
            if (!hasApplier) {
                N.d_2.J()
                throw NullPointerException()
            }
            composerImpl.d0()
            if (composerImpl.O_3) {
                composerImpl.m(nodeFactory)
            } else {
                composerImpl.m0()
            }
            N.d_2.X(composer, setMeasurePolicy, lockedBoxPolicy)
            N.d_2.X(composer, setLocals, lockedBoxLocals)
            if (composerImpl.O_3 || composerImpl.P() != lockedBoxHash) {
                l.c_2.i(lockedBoxHash, composerImpl, lockedBoxHash, setKeyHash)
            }
            N.d_2.X(composer, setModifier, lockedBoxMaterialized)
            // Heading of the locked notice, in the body style with fontWeight. The muted line
            // below adds the second sentence.
            o2_2.b(
                "Connect your LoopLife band to unlock this code",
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
                H0.K_2.a(ThemeKt.getBody(), 0L, 0L, fontWeight, null, 0L, 0, 0L, null, null, 16777211),
                composer,
                6,
                0,
                65534
            )
            o2_2.b(
                "Club codes are for LoopLife band owners.",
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
                ThemeKt.getMuted(),
                composer,
                6,
                1572864,
                65534
            )
            // Closes the locked box, then the group opened for this branch.
            composerImpl.r(true)
            composerImpl.r(false)
        }

        // As with the description, the Z call below runs even when terms is null and is paired
        // with the r(false) after the if.
        val terms = offer.getTerms()
        composerImpl.Z(95954318)
        if (terms != null) {
            val termsLabelStyle = H0.K_2.a(
                ThemeKt.getKicker(), onyx.getMute_0d7_KjU(), 0L, null, null, 0L, 0, 0L, null, null,
                16777214
            )
            // The TERMS label gets 4f in the second float slot of a_2.k and the kicker style
            // recoloured with the mute colour.
            o2_2.b(
                "TERMS",
                androidx.compose.foundation.layout.a_2.k(baseModifier, 0.0f, 4f, 0.0f, 0.0f, 13),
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
                termsLabelStyle,
                composer,
                54,
                0,
                65532
            )
            // The terms body uses the muted style with a.a_2.I(17) in its eighth slot.
            o2_2.b(
                terms,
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
                H0.K_2.a(ThemeKt.getMuted(), 0L, 0L, null, null, 0L, 0, a.a_2.I(17), null, null, 16646143),
                composer,
                0,
                0,
                65534
            )
        }
        // r(false) ends the terms group, and the final r(true) closes the outer column opened at
        // the start of invoke.
        composerImpl.r(false)
        composerImpl.r(true)
    }

    companion object {
        /**
         * Wraps codeText with H0.g_2(codeText, null, 6) and passes it to a() on clip. The
         * clipboard must be a z0.h_2, or the cast throws a ClassCastException before anything is
         * copied. The toast then uses duration 0, which is Toast.LENGTH_SHORT.
         */
        private fun copyCode(clip: z0.d0_2, codeText: String, ctx: Context): Unit {
            val text = H0.g_2(codeText, null, 6)
            (clip as z0.h_2).a(text)
            Toast.makeText(ctx, "Code copied", 0).show()
            return Unit
        }

        /**
         * Called from the reveal button's cached lambda. It does no work on the code itself; it
         * only sets the busy flag and hands every argument except scope to a new
         * ClubScreensKt$OfferSheet$1$1$4$1$1, which is passed to f3.C_2.u.
         */
        private fun revealCode(
            scope: f3.A_2,
            busyState: N.g0_2,
            app: OnyxApp,
            offer: ClubOffer,
            onRevealed: () -> Unit,
            codeState: N.g0_2,
            ctx: Context,
        ): Unit {
            // The flag is set before f3.C_2.u is called, so it is already true by the time that
            // call returns. Nothing in this method sets it back to false.
            ClubScreensKt.`OfferSheet$lambda$41`(busyState, true)
            // The new object receives app, offer, onRevealed, codeState, ctx and busyState, plus a
            // trailing null. scope goes to f3.C_2.u directly, with 3 as the final argument.
            f3.C_2.u(
                scope,
                null,
                null,
                `ClubScreensKt$OfferSheet$1$1$4$1$1`(app, offer, onRevealed, codeState, ctx, busyState, null),
                3
            )
            return Unit
        }
    }
}
