/*
 * Groups everything one score detail view shows, including its ScoreLine rows.
 */
package com.vallezo.app.ui

import androidx.compose.ui.graphics.Color

data class ScoreDetailModel(
    val title: String,
    val value: String,
    val progress: Float,
    val color: Color,
    val caption: String,
    val rows: List<ScoreLine>,
    val insight: String
)
