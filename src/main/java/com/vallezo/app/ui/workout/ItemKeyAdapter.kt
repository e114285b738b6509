/*
 * Turns an item key function into an index-based one over items.
 */
package com.vallezo.app.ui.workout

class ItemKeyAdapter(private val key: (Any) -> Any, private val items: List<Any>) :
    (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
