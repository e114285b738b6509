/*
 * Holds one user's name, optional avatar and city, and a role string.
 */
package com.vallezo.app.data.account

data class Member(val userId: String, val name: String, val avatarUrl: String?, val city: String?, val role: String)
