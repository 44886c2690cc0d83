/*
 * Trades a Jagex login token for a game session id with a JSON POST, then sends that session id as
 * a bearer token to list the account's characters. Call createSession first, because accounts
 * needs its result. Both methods raise ApiException with a user-facing message when the reply has
 * a non-success status or can't be read.
 */
package com.lanrovo.importer.jagex

import com.lanrovo.importer.net.ApiException
import com.lanrovo.importer.net.Http
import com.lanrovo.importer.net.stringOrNull
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Client for Jagex's account session + character APIs. */
class JagexClient {

    /** Exchange a Jagex OAuth id_token for a game session id. */
    suspend fun createSession(idToken: String): String {
        val body = JSONObject().put("idToken", idToken).toString()
        val res = Http.request("POST", SESSIONS_URL, body = body, service = SERVICE)
        if (!res.isSuccess) {
            throw ApiException(
                "Jagex didn't accept the login (HTTP ${res.status}). Please log in again.",
                res.status
            )
        }
        // A body that isn't JSON and a reply with no sessionId end in the same ApiException,
        // because the JSONException is turned into null before the elvis check.
        val sessionId = try {
            JSONObject(res.body).stringOrNull("sessionId")
        } catch (e: JSONException) {
            null
        } ?: throw ApiException("Jagex sent an unexpected reply. Please log in again.")
        return sessionId
    }

    /** List the Jagex characters on the linked account. */
    suspend fun accounts(sessionId: String): List<JagexCharacter> {
        val res = Http.request(
            "GET", ACCOUNTS_URL, headers = mapOf("Authorization" to "Bearer $sessionId"),
            service = SERVICE
        )
        if (!res.isSuccess) {
            throw ApiException(
                "Couldn't load your characters from Jagex (HTTP ${res.status}). Try again.",
                res.status
            )
        }
        return try {
            // Bad entries are dropped, so one bad entry doesn't fail the list:
            // [{"accountId":"a"},5] yields one character, since 5 isn't an object.
            val arr = JSONArray(res.body)
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                val id = o.stringOrNull("accountId") ?: return@mapNotNull null
                JagexCharacter(accountId = id, displayName = o.stringOrNull("displayName"))
            }
        } catch (e: JSONException) {
            // A body that isn't a JSON array ends up here.
            throw ApiException("Jagex sent an unexpected reply. Try again.")
        }
    }

    private companion object {
        const val SERVICE = "Jagex"
        const val SESSIONS_URL = "https://auth.jagex.com/game-session/v1/sessions"
        const val ACCOUNTS_URL = "https://auth.jagex.com/game-session/v1/accounts"
    }
}
