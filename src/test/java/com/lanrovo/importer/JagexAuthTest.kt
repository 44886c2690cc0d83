package com.lanrovo.importer

import com.lanrovo.importer.jagex.JagexAuth
import com.lanrovo.importer.jagex.JagexAuth.Outcome
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class JagexAuthTest {
    private val token = "h." + Base64.getUrlEncoder().withoutPadding()
        .encodeToString("""{"nonce":"n1"}""".toByteArray()) + ".s"

    @Test
    fun onlyTheLocalhostRedirectCompletesTheLogin() {
        assertTrue(JagexAuth.isRedirectUrl("http://localhost#code=1"))
        assertTrue(JagexAuth.isRedirectUrl(" HTTP://LOCALHOST:80/?x=1"))
        assertFalse(JagexAuth.isRedirectUrl("http://localhost.evil.example/#code=1"))
        assertFalse(JagexAuth.isRedirectUrl("https://account.jagex.com/oauth2/auth"))
        assertFalse(JagexAuth.isRedirectUrl(null))
    }

    @Test
    fun redirectNeedsItsStateAndNonce() {
        assertEquals(Outcome.Success(token), JagexAuth.evaluateRedirect("http://localhost?state=s1#id_token=$token", "s1", "n1"))
        assertEquals(
            Outcome.Failure("Jagex login failed: bad thing"),
            JagexAuth.evaluateRedirect("http://localhost#error=server_error&error_description=bad%20thing", "s1", "n1"),
        )
        val mismatch = "The login reply didn't match this login attempt. Please log in again."
        assertEquals(Outcome.Failure(mismatch), JagexAuth.evaluateRedirect("http://localhost#id_token=$token&state=s2", "s1", "n1"))
        assertEquals(Outcome.Failure(mismatch), JagexAuth.evaluateRedirect("http://localhost#id_token=$token", null, "n1"))
        assertEquals(
            Outcome.Failure("Jagex didn't send a login token. Please log in again."),
            JagexAuth.evaluateRedirect("http://localhost#code=c&state=s1", "s1", "n1"),
        )
        assertEquals(
            Outcome.Failure("The login token didn't match this login attempt. Please log in again."),
            JagexAuth.evaluateRedirect("http://localhost#id_token=$token&state=s1", "s1", "n2"),
        )
        assertFalse(JagexAuth.nonceMatches("not-a-jwt", "n1"))
    }
}
