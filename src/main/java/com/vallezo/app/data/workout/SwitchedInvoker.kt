/*
 * A one-argument function object whose kind picks the call: 0 passes the four stored values plus
 * the argument to WorkoutStore.applyImportPlan, and any other kind passes them to
 * onPhotoUriResult.
 */
package com.vallezo.app.data.workout

import N.g0_2
import android.content.Context
import android.net.Uri
import com.vallezo.app.ui.onPhotoUriResult
import f3.A_2
import kotlin.jvm.internal.B_2

class SwitchedInvoker(
    val first: Any?, val second: Any?, val third: Any?, val fourth: Any?,
    val kind: Int,
) : (Any?) -> Any? {
    /**
     * A stored value or argument of another type throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p: Any?): Any? = when (kind) {
        0 -> WorkoutStore.applyImportPlan(
            first as PlanPayload, second as B_2, third as WorkoutStore, fourth as String, p as WorkoutDb,
        )
        else -> onPhotoUriResult(
            first as A_2, second as Context, third as g0_2, fourth as g0_2, p as Uri,
        )
    }
}
