package com.lanrovo.importer.net

import com.lanrovo.importer.BuildConfig
import org.json.JSONObject

/** Client for the importer backend, which takes the ticket and the character it is for. */
class ImporterClient {

    /** Hand the ticket, the game session and the character to the importer. */
    suspend fun submitImport(
        ticketCode: String,
        sessionId: String,
        accountId: String,
        rsn: String,
        bankPin: String,
    ) {
        val body = JSONObject()
            .put("ticketCode", ticketCode)
            .put("sessionId", sessionId)
            .put("accountId", accountId)
            .put("rsn", rsn)
            .put("bankPin", bankPin)
            .toString()
        val res = Http.request("POST", IMPORTS_URL, body = body, service = SERVICE)
        if (!res.isSuccess) {
            val message = when (res.status) {
                404 -> "This ticket code wasn't found. Check it and start over."
                409 -> "This ticket has already been used."
                else -> "The importer couldn't take the ticket (HTTP ${res.status}). Try again."
            }
            throw ApiException(message, res.status)
        }
    }

    private companion object {
        const val SERVICE = "the importer"
        const val IMPORTS_URL = BuildConfig.IMPORTER_BASE_URL + "/api/imports"
    }
}
