package com.vallezo.app.data.account

/** A shared plan, as received. */
data class ReceivedPlan(val name: String, val ownerName: String, val payload: String)
