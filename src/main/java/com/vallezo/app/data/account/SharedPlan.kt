/*
 * Plain value pairing a plan's id, code and name with its template count.
 */
package com.vallezo.app.data.account

data class SharedPlan(
    val id: String,
    val code: String,
    val name: String,
    val templateCount: Int,
)
