/*
 * Describes a picker request whose replaceId defaults to null when none is given.
 */
package com.vallezo.app.ui.workout

internal data class PickerRequest(
    val replaceId: Long? = null,
)
