package com.vallezo.app.data.account

/** Account / session state. */
data class AccountState(
    val signedIn: Boolean = false,
    val email: String = "",
    val profile: Profile? = null,
    val busy: Boolean = false,
    val error: String? = null,
    /** Activation flag; null until known. */
    val activated: Boolean? = null,
)
