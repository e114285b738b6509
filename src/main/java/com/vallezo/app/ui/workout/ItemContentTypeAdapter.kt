/*
 * Turns an item content-type function into an index-based one over items.
 */
package com.vallezo.app.ui.workout

class ItemContentTypeAdapter(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
