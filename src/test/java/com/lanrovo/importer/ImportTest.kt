package com.lanrovo.importer

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanrovo.importer.stubs.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Jobs 5 and 6: the import through the stand-in, and Start over from the Result screen. */
@RunWith(AndroidJUnit4::class)
class ImportTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val tickets = mutableSetOf("ABCD1234")
    private val server = StandInServer(mapOf("acc-1" to "Zezima", "acc-2" to null), tickets)

    @Before fun useStandIn() { System.setProperty("lcg.server", server.origin) }

    @After fun stop() { System.clearProperty("lcg.server"); server.close() }

    private fun importFor(code: String, character: String, rsn: String? = null) {
        compose.logIn(code)
        compose.waitForText(character)
        compose.onNodeWithText(character).performClick()
        rsn?.let { compose.onNodeWithText("RuneScape name (RSN)").performTextInput(it) }
        compose.onNodeWithText("Bank PIN").performTextInput("4321")
        compose.onNodeWithText("Continue").performScrollTo().performClick()
    }

    @Test
    fun importSendsWhatWasEnteredAndStartOverClearsAll() {
        importFor("abcd-1234", "Unnamed character", rsn = "Lynx Titan")
        compose.waitForText("Done!")
        val sessionId = server.sessions.single()
        assertEquals(
            listOf(mapOf("ticketCode" to "ABCD1234", "sessionId" to sessionId, "accountId" to "acc-2",
                "rsn" to "Lynx Titan", "bankPin" to "4321")),
            server.imports,
        )
        compose.onNodeWithText("Start over").performClick()
        compose.onNodeWithText("Ticket code").assertExists()
        compose.onNodeWithText("ABCD-1234").assertDoesNotExist()
        compose.onNodeWithText("Log in with Jagex").assertIsNotEnabled()
        importFor("abcd1234", "Zezima")
        compose.waitForText("This ticket has already been used.")
    }

    @Test
    fun unknownTicketShowsErrorAndRetrySendsAgain() {
        importFor("wxyz9876", "Zezima")
        compose.waitForText("This ticket code wasn't found.")
        tickets += "WXYZ9876"
        compose.onNodeWithText("Retry").performClick()
        compose.waitForText("Done!")
        assertEquals("Zezima", server.imports.single()["rsn"])
    }
}
