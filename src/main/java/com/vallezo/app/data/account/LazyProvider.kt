/*
 * Defers building a value until invoke runs, choosing the work by the kind fixed at construction
 * and casting first and second to what that branch expects. Kind 0 hands two dates to
 * Community.forDateRange, kind 1 builds a descriptor with one element per entry of first, kind 2
 * serves the secondary constructor, and any other kind maps accepted element names to indexes.
 */
package com.vallezo.app.data.account

import p3.g_2
import p3.j_2
import p3.k_2
import r3.Y_2
import r3.c0_2
import r3.x_2
import r3.y_2
import t3.o_2
import java.time.LocalDate

/** Deferred value factory; [kind] selects what [invoke] builds from [first] and [second]. */
class LazyProvider(val first: Any?, val kind: Int, val second: Any?) : U2.a_2<Any?> {

    /** Builds the descriptor of the `kotlin.Unit` object serializer. */
    constructor(unitSerializer: Y_2<*>) : this("kotlin.Unit", 2, unitSerializer)

    override fun invoke(): Any? {
        // If first or second does not match the type this kind expects, the cast throws
        // ClassCastException.
        when (kind) {
            0 -> return Community.forDateRange(first as LocalDate, second as LocalDate)
            1 -> {
                val values = (first as y_2<*>).a
                val descriptor: c0_2 = x_2(second as String, values.size)
                for (value in values) {
                    descriptor.k(value.name, false)
                }
                return descriptor
            }
            2 -> {
                val typeParameters = arrayOf<g_2>()
                val unitSerializer = second as Y_2<*>
                return f0.h_2.g(first as String, k_2.e, typeParameters, L1.b_2(11, unitSerializer))
            }
            else -> {
                // Maps every accepted element name (aliases included) to its index.
                val names = LinkedHashMap<String, Int>()
                val json = second as s3.c_2
                val descriptor = first as g_2
                // Lowercasing happens only when the flag json.a.m is set and the descriptor's kind
                // is j_2.c.
                val lowercase = json.a.m && descriptor.h() == j_2.c
                o_2.k(descriptor, json)
                for (index in 0 until descriptor.j()) {
                    val jsonNames = I2.m_2.y0(descriptor.f(index).filterIsInstance<s3.o_2>()) as s3.o_2?
                    if (jsonNames != null) {
                        val aliases = jsonNames.names
                        if (aliases != null) {
                            for (alias in aliases) {
                                val name = if (lowercase) alias.lowercase() else alias
                                o_2.c(names, descriptor, name, index)
                            }
                        }
                    }
                    // Without lowercasing this is null, so the element's own name is not
                    // registered here and only its aliases are.
                    val elementName = if (lowercase) descriptor.a(index).lowercase() else null
                    if (elementName != null) {
                        o_2.c(names, descriptor, elementName, index)
                    }
                }
                // When no names were collected, I2.w_2.j is returned in place of the empty map.
                return if (names.isEmpty()) I2.w_2.j else names
            }
        }
    }
}
