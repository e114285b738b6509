/*
 * Wraps a nullable Template as an immutable data value.
 */
package com.vallezo.app

import com.vallezo.app.data.workout.Template

private data class TemplateEdit(val template: Template?)
