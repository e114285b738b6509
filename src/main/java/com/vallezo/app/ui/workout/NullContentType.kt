package com.vallezo.app.ui.workout

// Default content type for lazy list items: none.
class NullContentType : (Any?) -> Nothing? { override fun invoke(p1: Any?): Nothing? = null }
