/*
 * Holds one row of a ScoreDetailModel, and pending defaults to false.
 */
package com.vallezo.app.ui

import m0.f_2

data class ScoreLine(
    val icon: f_2,
    val name: String,
    val detail: String,
    val value: String,
    val pending: Boolean = false
)
