/*
 * Returns null for every item, so all lazy list items share one content type.
 */
package com.vallezo.app.ui.workout

/** Content type for lazy list items: none. */
object ExerciseBlockItemsDefault : (Any?) -> Nothing? {
  override fun invoke(it: Any?): Nothing? = null
}
