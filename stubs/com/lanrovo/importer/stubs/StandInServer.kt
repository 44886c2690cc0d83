/*
 * Stand-in, not the real thing: one small HTTP server on this machine in place of two servers that
 * can't be had here, Jagex's sign-in and game-session API and the importer backend. It keeps its
 * own data (the characters and tickets its caller gives it, the tokens and sessions it issues, the
 * imports it takes). The app reaches it when the JVM system property `lcg.server` is set to [origin].
 */
package com.lanrovo.importer.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Base64
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class StandInServer(
    /** The account's characters: account id to display name, null where Jagex has none. */
    private val characters: Map<String, String?>,
    /** The ticket codes the importer knows. */
    private val tickets: Set<String>,
) : AutoCloseable {
    private val issuedTokens = mutableSetOf<String>()
    /** The game sessions it has issued. */
    val sessions = mutableSetOf<String>()
    private val usedTickets = mutableSetOf<String>()

    /** Each import taken, as the JSON fields it came with. */
    val imports = mutableListOf<Map<String, String>>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/oauth2/auth") { synchronized(this@StandInServer) { auth(it) } }
        createContext("/game-session/v1/sessions") { synchronized(this@StandInServer) { session(it) } }
        createContext("/game-session/v1/accounts") { synchronized(this@StandInServer) { accounts(it) } }
        createContext("/api/imports") { synchronized(this@StandInServer) { import(it) } }
        start()
    }

    val origin: String get() = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)

    /** Logs the user in at once and redirects with an id_token whose payload holds the nonce. */
    private fun auth(ex: HttpExchange) {
        val query = (ex.requestURI.rawQuery ?: "").split('&').associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val b64 = Base64.getUrlEncoder().withoutPadding()
        val payload = JSONObject().put("sub", characters.keys.firstOrNull()).put("nonce", query["nonce"])
        val idToken = b64.encodeToString("""{"alg":"none"}""".toByteArray()) + "." +
            b64.encodeToString(payload.toString().toByteArray()) + "."
        issuedTokens += idToken
        val state = URLEncoder.encode(query["state"].orEmpty(), "UTF-8")
        ex.responseHeaders.add("Location", "http://localhost#code=${UUID.randomUUID()}&id_token=$idToken&state=$state")
        reply(ex, 302, "")
    }

    private fun session(ex: HttpExchange) {
        val token = body(ex)?.optString("idToken")
        if (token !in issuedTokens) return reply(ex, 401, """{"error":"unknown id token"}""")
        val sessionId = UUID.randomUUID().toString()
        sessions += sessionId
        reply(ex, 200, JSONObject().put("sessionId", sessionId).toString())
    }

    private fun accounts(ex: HttpExchange) {
        val sessionId = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (sessionId !in sessions) return reply(ex, 401, """{"error":"unknown session"}""")
        val list = JSONArray()
        characters.forEach { (id, name) -> list.put(JSONObject().put("accountId", id).putOpt("displayName", name)) }
        reply(ex, 200, list.toString())
    }

    private fun import(ex: HttpExchange) {
        val json = body(ex)
        val fields = listOf("ticketCode", "sessionId", "accountId", "rsn", "bankPin")
            .associateWith { json?.optString(it).orEmpty() }
        when {
            fields.values.any { it.isEmpty() } -> reply(ex, 400, """{"error":"a field is missing"}""")
            fields["ticketCode"] !in tickets -> reply(ex, 404, """{"error":"unknown ticket"}""")
            fields["ticketCode"] in usedTickets -> reply(ex, 409, """{"error":"ticket already used"}""")
            else -> {
                usedTickets += fields.getValue("ticketCode")
                imports += fields
                reply(ex, 200, """{"status":"accepted"}""")
            }
        }
    }

    private fun body(ex: HttpExchange): JSONObject? = try {
        JSONObject(ex.requestBody.readBytes().decodeToString())
    } catch (e: JSONException) {
        null
    }

    private fun reply(ex: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) } else ex.close()
    }
}
