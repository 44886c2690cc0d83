package com.lanrovo.importer

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanrovo.importer.stubs.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Jobs 3 and 4: the Jagex login through the stand-in, and choosing the character. */
@RunWith(AndroidJUnit4::class)
class LoginTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val server = StandInServer(mapOf("acc-1" to "Zezima", "acc-2" to null), setOf("ABCD1234"))

    @Before fun useStandIn() { System.setProperty("lcg.server", server.origin) }

    @After fun stop() { System.clearProperty("lcg.server"); server.close() }

    @Test
    fun loginListsCharactersAndContinueNeedsCharacterRsnAndPin() {
        compose.logIn("abcd1234")
        compose.waitForText("Zezima")
        compose.onNodeWithText("Continue").assertIsNotEnabled()
        compose.onNodeWithText("Unnamed character").performClick()
        compose.onNodeWithText("Bank PIN").performTextInput("12a34")
        val vm = ViewModelProvider(compose.activity)[MainViewModel::class.java]
        assertEquals("1234", vm.bankPin)
        compose.onNodeWithText("Continue").assertIsNotEnabled()
        compose.onNodeWithText("RuneScape name (RSN)").performTextInput("Lynx Titan")
        compose.onNodeWithText("Continue").assertIsEnabled()
        compose.onNodeWithText("Zezima").performClick()
        compose.onNodeWithText("RuneScape name (RSN)").assertDoesNotExist()
        compose.onNodeWithText("Continue").assertIsEnabled()
    }

    @Test
    fun cancelledOrMismatchedLoginReturnsToStartWithItsMessage() {
        compose.logIn("abcd1234") { "http://localhost#error=access_denied" }
        compose.waitForText("The Jagex login was cancelled")
        compose.onNodeWithText("Log in with Jagex").performClick()
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Ticket code").assertExists()
        compose.logIn("") { it.replace("state=", "state=other") }
        compose.waitForText("didn't match this login attempt")
    }

    @Test
    fun refusedSessionShowsErrorAndRetryAsksAgain() {
        compose.logIn("abcd1234") { it.replace("id_token=", "id_token=forged") }
        compose.waitForText("Jagex didn't accept the login (HTTP 401)")
        compose.onNodeWithText("Retry").performClick()
        compose.waitForText("Jagex didn't accept the login (HTTP 401)")
        compose.onNodeWithText("Start over").performClick()
        compose.onNodeWithText("Log in with Jagex").assertIsNotEnabled()
    }
}
