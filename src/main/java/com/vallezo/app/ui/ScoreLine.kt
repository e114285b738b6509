/*
 * Holds one row of a ScoreDetailModel, and pending defaults to false.
 */
package com.vallezo.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class ScoreLine(
    val icon: ImageVector,
    val name: String,
    val detail: String,
    val value: String,
    val pending: Boolean = false
)
