package com.lanrovo.importer.jagex

import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Base64
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Jagex account login (OAuth2 "id_token code" flow).
 */
object JagexAuth {

    const val CLIENT_ID = ""
    const val AUTH_ENDPOINT = "https://account.jagex.com/oauth2/auth"

    /** OAuth2 redirect-URL parameters. */
    data class RedirectParams(
        val code: String?,
        val idToken: String?,
        val state: String?,
        val error: String?,
        val errorDescription: String?,
    )

    /** Generate a hex token of [bytes] random bytes (default 16). */
    fun randomToken(random: SecureRandom, bytes: Int = 16): String {
        val buf = ByteArray(bytes)
        random.nextBytes(buf)
        return buf.joinToString("") { b -> "%02x".format(b.toInt() and 0xFF) }
    }

    /** Build the OAuth login URL using Jagex's "id_token code" response type. */
    fun buildAuthUrl(state: String, nonce: String): String =
        AUTH_ENDPOINT +
            "?response_type=id_token+code" +
            "&client_id=YOUR_JAGEX_CLIENT_ID" +
            "&nonce=$nonce" +
            "&state=$state" +
            "&prompt=login" +
            "&scope=openid+offline"

    /** True if the loading URL is the localhost redirect that completes the flow. */
    fun isRedirectUrl(url: String?): Boolean {
        if (url == null) return false
        val u = url.trim().lowercase()
        if (!u.startsWith(REDIRECT_PREFIX)) return false
        val rest = u.substring(REDIRECT_PREFIX.length)
        return rest.isEmpty() || rest[0] == '/' || rest[0] == '#' ||
            rest[0] == '?' || rest[0] == ':'
    }

    /** Parse the redirect's query AND fragment into OAuth2 params. */
    fun parseRedirect(url: String): RedirectParams {
        val hashIdx = url.indexOf('#')
        val fragment = if (hashIdx >= 0) url.substring(hashIdx + 1) else ""
        val beforeHash = if (hashIdx >= 0) url.substring(0, hashIdx) else url
        val qIdx = beforeHash.indexOf('?')
        val query = if (qIdx >= 0) beforeHash.substring(qIdx + 1) else ""

        val map = HashMap<String, String>()
        map.putAll(parseParams(query))
        map.putAll(parseParams(fragment))
        fun p(name: String): String? = map[name]?.ifEmpty { null }
        return RedirectParams(
            code = p("code"),
            idToken = p("id_token"),
            state = p("state"),
            error = p("error"),
            errorDescription = p("error_description")
        )
    }

    /** Parse `a=1&b=2` into a map; first occurrence wins; empty key skipped. */
    fun parseParams(s: String): Map<String, String> {
        if (s.isEmpty()) return emptyMap()
        val out = LinkedHashMap<String, String>()
        for (part in s.split('&')) {
            if (part.isEmpty()) continue
            val eq = part.indexOf('=')
            val key = decode(if (eq >= 0) part.substring(0, eq) else part)
            val value = if (eq >= 0) decode(part.substring(eq + 1)) else ""
            if (key.isNotEmpty() && !out.containsKey(key)) out[key] = value
        }
        return out
    }

    private fun decode(s: String): String = try {
        URLDecoder.decode(s, "UTF-8")
    } catch (e: IllegalArgumentException) {
        s
    }

    /**
     * Decode the payload (middle part) of a JWT as a string, or null if
     * the token is malformed or the payload can't be base64-decoded.
     */
    fun decodeJwtPayload(jwt: String): String? {
        val parts = jwt.split('.')
        if (parts.size < 2 || parts[1].isEmpty()) return null
        return try {
            String(
                Base64.getUrlDecoder().decode(parts[1].trimEnd('=')),
                Charsets.UTF_8
            )
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /** Extract a string claim [name] from decoded JWT [json], or null if absent. */
    fun extractStringClaim(json: String, name: String): String? {
        val pattern = Regex("\"${Regex.escape(name)}\"\\s*:\\s*\"((?:\\\\.|[^\"\\\\])*)\"")
        val match = pattern.find(json) ?: return null
        return match.groupValues[1]
            .replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\")
    }

    /** True if [idToken]'s nonce claim equals [expectedNonce]. Missing/undecodable → false. */
    fun nonceMatches(idToken: String, expectedNonce: String): Boolean {
        val payload = decodeJwtPayload(idToken) ?: return false
        val jwtNonce = extractStringClaim(payload, "nonce") ?: return false
        return jwtNonce == expectedNonce
    }

    /** Result of interpreting the redirect that completes the Jagex login. */
    sealed interface Outcome {
        data class Success(val idToken: String) : Outcome
        data class Failure(val message: String) : Outcome
    }

    /** Turns the redirect into a login outcome; a state or nonce mismatch is a failure. */
    fun evaluateRedirect(url: String, expectedState: String?, expectedNonce: String?): Outcome {
        val p = parseRedirect(url)
        if (p.error != null) {
            return if (p.error == "access_denied") {
                Outcome.Failure("The Jagex login was cancelled. Try again when you're ready.")
            } else {
                Outcome.Failure("Jagex login failed: ${p.errorDescription ?: p.error}")
            }
        }
        if (expectedState == null || p.state != expectedState) {
            return Outcome.Failure("The login reply didn't match this login attempt. Please log in again.")
        }
        val idToken = p.idToken
            ?: return Outcome.Failure("Jagex didn't send a login token. Please log in again.")
        if (expectedNonce != null && !nonceMatches(idToken, expectedNonce)) {
            return Outcome.Failure("The login token didn't match this login attempt. Please log in again.")
        }
        return Outcome.Success(idToken)
    }

    /** Prefix of the localhost redirect that completes the login. */
    private const val REDIRECT_PREFIX = "http://localhost"
}
