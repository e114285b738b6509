/*
 * Serializable set categories, each carrying a one-letter label except NORMAL.
 */
package com.vallezo.app.data.workout

import kotlinx.serialization.Serializable

@Serializable
enum class SetType(val short: String) { NORMAL(""), WARMUP("W"), DROP("D"), FAILURE("F") }
