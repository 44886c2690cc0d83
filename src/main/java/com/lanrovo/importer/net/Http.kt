package com.lanrovo.importer.net

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** An error to show the user; [status] is the HTTP status when the server answered. */
class ApiException(override val message: String, val status: Int? = null) : Exception(message)

fun JSONObject.stringOrNull(name: String): String? = if (isNull(name)) null else getString(name)

object Http {
    class Response(val status: Int, val body: String) {
        val isSuccess: Boolean get() = status in 200..299
    }

    /** Sends one request off the main thread; a server that can't be reached is named by [service]. */
    suspend fun request(
        method: String,
        url: String,
        headers: Map<String, String> = emptyMap(),
        body: String? = null,
        service: String,
    ): Response = withContext(Dispatchers.IO) {
        try {
            val conn = URL(target(url)).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = method
                conn.connectTimeout = 15_000
                conn.readTimeout = 30_000
                headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
                if (body != null) {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.outputStream.use { it.write(body.toByteArray()) }
                }
                val status = conn.responseCode
                val stream = if (status >= 400) conn.errorStream else conn.inputStream
                Response(status, stream?.bufferedReader()?.use { it.readText() }.orEmpty())
            } finally {
                conn.disconnect()
            }
        } catch (e: IOException) {
            throw ApiException("Couldn't reach $service. Check your connection and try again.")
        }
    }

    /** With the system property `lcg.server` set, the URL's path and query go to that origin instead. */
    private fun target(url: String): String {
        val server = System.getProperty("lcg.server") ?: return url
        val uri = URI(url)
        return server.trimEnd('/') + uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: "")
    }
}
