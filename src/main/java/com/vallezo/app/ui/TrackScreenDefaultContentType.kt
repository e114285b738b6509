/*
 * Content-type function for lazy-list items that returns null for any item.
 */
package com.vallezo.app.ui

object TrackScreenDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
