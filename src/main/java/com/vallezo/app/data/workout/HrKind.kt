package com.vallezo.app.data.workout

import kotlinx.serialization.Serializable

/** When a heart-rate reading was taken. */
@Serializable
enum class HrKind { MANUAL, PRE_WORKOUT, AFTER_EXERCISE, RECOVERY }
