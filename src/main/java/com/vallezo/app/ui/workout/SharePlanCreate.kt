/*
 * Shares one template as a plan named by sharePlanName. On success it stores the created plan and
 * refreshes the user's shared list. A failure shows a toast instead, and the busy flag is cleared
 * either way.
 */
package com.vallezo.app.ui.workout

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.SharedPlan
import com.vallezo.app.data.workout.Template
import java.util.Collections
import kotlinx.coroutines.CoroutineScope

internal class SharePlanCreate(
    private val app: OnyxApp,
    private val template: Template,
    private val first: String?,
    private val createdState: MutableState<SharedPlan?>,
    private val mineState: MutableState<List<SharedPlan>>,
    private val context: Context,
    private val busyState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Collections.singleton wraps the template id in a one-element set, so the payload holds
        // only this template.
        runCatching { app.account.plans.share(sharePlanName(first, template), app.workouts.planPayload(Collections.singleton(template.id))) }
            .onSuccess {
                createdState.value = it
                // reloadSharePlan is called only after a successful share.
                reloadSharePlan(app, mineState)
            }
            .onFailure { Toast.makeText(context, it.message(), Toast.LENGTH_LONG).show() }
        busyState.value = false
    }
}
