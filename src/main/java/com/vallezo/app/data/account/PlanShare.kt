/*
 * Reads, creates and deletes rows of the shared_plans table through Supabase, and fetches one plan
 * by its code through the get_shared_plan RPC. Every response is parsed as a JSON array of row
 * objects, and listed or newly inserted rows become SharedPlan through toShared.
 */
package com.vallezo.app.data.account

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class PlanShare(private val supabase: Supabase) {

    suspend fun mine(): List<SharedPlan> {
        // With no session there is no owner to filter on, so an empty list is returned without a
        // request.
        val userId = supabase.session?.userId ?: return emptyList()
        return supabase.parse(
            supabase.select("shared_plans?owner=eq.$userId&select=id,code,name,templates&order=created_at.desc")
        ).jsonArray.map { it.jsonObject.toShared() }
    }

    suspend fun receive(code: String): ReceivedPlan? {
        // The code is trimmed and upper-cased before quoting, so " ab12 " is looked up as "AB12".
        val body = "{\"code\":${Supabase.q(code.trim().uppercase())}}"
        // An empty result array means no plan has that code, which is reported as null.
        val row = supabase.parse(supabase.rpc("get_shared_plan", body)).jsonArray.firstOrNull() ?: return null
        val o = row.jsonObject
        return ReceivedPlan(
            name = o["name"]!!.jsonPrimitive.content,
            ownerName = o["owner_name"]?.jsonPrimitive?.content ?: "",
            payload = o["templates"].toString(),
        )
    }

    suspend fun share(name: String, templatesJson: String): SharedPlan {
        // The name is quoted through q, but templatesJson is inserted as is, so it must already be
        // valid JSON.
        val body = "{\"name\":${Supabase.q(name.trim())},\"templates\":$templatesJson}"
        // Only the first returned row is used, and an empty response throws.
        return supabase.parse(supabase.insert("shared_plans", body)).jsonArray.first().jsonObject.toShared()
    }

    suspend fun delete(id: String) {
        supabase.delete("shared_plans", "id=eq.$id")
    }

    /**
     * id, code and name are required, so a row missing any of them throws.
     */
    private fun JsonObject.toShared(): SharedPlan {
        return SharedPlan(
            id = this["id"]!!.jsonPrimitive.content,
            code = this["code"]!!.jsonPrimitive.content,
            name = this["name"]!!.jsonPrimitive.content,
            // A missing or malformed templates object counts as no templates.
            templateCount = runCatching { this["templates"]!!.jsonObject["templates"]!!.jsonArray.size }.getOrDefault(0),
        )
    }
}
