package com.vallezo.app.data.workout

/** PR kinds a set achieved. */
data class PrHit(val setId: Long, val kinds: List<PrKind>)
