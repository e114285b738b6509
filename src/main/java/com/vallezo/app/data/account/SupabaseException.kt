package com.vallezo.app.data.account

import java.io.IOException

/** Failure reported by Supabase, carrying its status code. */
class SupabaseException(val status: Int, message: String) : IOException(message)
