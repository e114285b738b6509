/*
 * Chooses which plan sheet to show from the shared planSheet number. Both sheets get a close
 * action that sets planSheet back to 0.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.vallezo.app.OnyxApp

/**
 * Bottom sheet for plans: sheet 1 shares a plan, any other value joins one.
 */
internal class PlanSheetContent(
    private val app: OnyxApp,
    private val planSheet: MutableState<Int>,
    private val shareTemplate: MutableState<String?>
) {
    @Composable
    fun invoke(scope: ColumnScope) {
        val sheet = planSheet.value
        // Only the value 1 selects sharing, with the current shareTemplate value, which may be
        // null. Any other value, for example 2 or 0, falls through to the join sheet.
        if (sheet == 1) {
            val sharedTemplate = shareTemplate.value
            val onClose = remember { { dismissPlanSheet(planSheet) } }
            SharePlanSheet(app,sharedTemplate,onClose)
        } else {
            val onClose = remember { { dismissPlanSheet(planSheet) } }
            JoinPlanSheet(app,onClose)
        }
    }
    private fun dismissPlanSheet(planSheet: MutableState<Int>) {
        planSheet.value = 0
    }
}
