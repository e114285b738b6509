/*
 * Puts the recovery card content inside an OnyxCard so it can be used as one item in a lazy list.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.vallezo.app.data.HealthData

internal class TrackRecoveryItem(
    val recovery: Int?,
    val dState: State<HealthData>,
) {
    @Composable
    fun LazyItemScope.Content() {
        OnyxCard(Modifier, true) {
            RecoveryCardContent(recovery, dState).apply {
                Content()
            }
        }
    }
}
