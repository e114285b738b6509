/*
 * Holds one user's workout count, minutes, kilogram volume and PR count.
 */
package com.vallezo.app.data.account

data class BoardRow(val userId: String, val name: String, val avatarUrl: String?, val workouts: Int, val minutes: Int, val volumeKg: Double, val prs: Int)
