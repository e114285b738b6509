/*
 * The cities a profile can name, offered as choices when a user says where they train.
 */
package com.vallezo.app.data.account

/** Pakistan's major cities, largest first. */
val PAKISTAN_CITIES = listOf(
    "Karachi",
    "Lahore",
    "Faisalabad",
    "Rawalpindi",
    "Islamabad",
    "Multan",
    "Peshawar",
    "Quetta",
)
