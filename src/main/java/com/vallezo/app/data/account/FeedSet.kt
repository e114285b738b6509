/*
 * Holds a label and value pair, with prs optional at construction.
 */
package com.vallezo.app.data.account

data class FeedSet(val label: String, val value: String, val prs: String = "")
