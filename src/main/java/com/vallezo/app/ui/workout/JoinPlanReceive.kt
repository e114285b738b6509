/*
 * Looks up a shared plan by the code in codeState and, if one exists and its payload decodes,
 * stores the plan paired with the decoded payload in foundState. Errors are shown as toasts. The
 * class is a suspend function of a CoroutineScope, so it can be passed directly to launch.
 */
package com.vallezo.app.ui.workout

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.ReceivedPlan
import com.vallezo.app.data.workout.PlanPayload
import kotlinx.coroutines.CoroutineScope

internal class JoinPlanReceive(
    private val app: OnyxApp,
    private val codeState: MutableState<String>,
    private val context: Context,
    private val foundState: MutableState<Pair<ReceivedPlan, PlanPayload>?>,
    private val busyState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        runCatching { app.account.plans.receive(codeState.value) }
            .onSuccess { plan ->
                if (plan == null) Toast.makeText(context, "No plan with that code", Toast.LENGTH_SHORT).show() else runCatching { app.workouts.decodePlan(plan.payload) }
                    .onSuccess { decoded -> foundState.value = plan to decoded }
                    .onFailure { Toast.makeText(context, "This plan needs a newer version of LoopLife", Toast.LENGTH_LONG).show() }
            }
            .onFailure { Toast.makeText(context, it.message(), Toast.LENGTH_LONG).show() }
        // This runs after every outcome, because both runCatching calls catch their errors.
        busyState.value = false
    }
}
