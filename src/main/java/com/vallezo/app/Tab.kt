/*
 * Pairs a tab's text label with its f_2 icon.
 */
package com.vallezo.app

import m0.f_2

private data class Tab(val label: String, val icon: f_2)
