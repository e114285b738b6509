/*
 * Deletes one shared plan and then reloads the shared list. A failed delete is dropped without a
 * message, and the reload still runs.
 */
package com.vallezo.app.ui.workout

import androidx.compose.runtime.MutableState
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.SharedPlan
import kotlinx.coroutines.CoroutineScope

internal class SharePlanDelete(
    private val app: OnyxApp,
    private val plan: SharedPlan,
    private val mineState: MutableState<List<SharedPlan>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        runCatching { app.account.plans.delete(plan.id) }
        reloadSharePlan(app, mineState)
    }
}
