package com.lanrovo.importer

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanrovo.importer.jagex.JagexAuth
import com.lanrovo.importer.jagex.JagexCharacter
import com.lanrovo.importer.jagex.JagexClient
import com.lanrovo.importer.net.ApiException
import com.lanrovo.importer.net.ImporterClient
import java.security.SecureRandom
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The app's whole state, held as Compose state so the screens recompose when it changes. */
class MainViewModel : ViewModel() {
    private val jagex = JagexClient()
    private val importer = ImporterClient()
    private val random = SecureRandom()
    private var job: Job? = null

    private var expectedState: String? = null
    private var expectedNonce: String? = null
    private var idToken: String? = null
    private var sessionId: String? = null

    var screen by mutableStateOf(Screen.Start)
        private set
    var ticketCode by mutableStateOf("")
        private set

    /** Why the last login failed, shown on the Start screen. */
    var loginError by mutableStateOf<String?>(null)
        private set
    var authUrl by mutableStateOf<String?>(null)
        private set
    var charactersState by mutableStateOf<CharactersState>(CharactersState.Loading)
        private set
    var selectedAccountId by mutableStateOf<String?>(null)
        private set
    var manualRsn by mutableStateOf("")
    var bankPin by mutableStateOf("")
        private set
    var resultState by mutableStateOf<ResultState>(ResultState.Sending)
        private set

    val canLogin: Boolean get() = TicketCode.isComplete(ticketCode)

    val selectedCharacter: JagexCharacter?
        get() = (charactersState as? CharactersState.Loaded)?.characters
            ?.firstOrNull { it.accountId == selectedAccountId }

    /** The character's name from Jagex's list, else the one typed. */
    private val rsn: String?
        get() = selectedCharacter?.let { it.displayName ?: manualRsn.trim().ifEmpty { null } }

    val canContinue: Boolean get() = rsn != null && bankPin.length == 4

    fun ticketCodeChanged(input: String) {
        ticketCode = TicketCode.sanitize(input)
    }

    fun startLogin() {
        val state = JagexAuth.randomToken(random)
        val nonce = JagexAuth.randomToken(random)
        expectedState = state
        expectedNonce = nonce
        authUrl = JagexAuth.buildAuthUrl(state, nonce)
        loginError = null
        screen = Screen.Login
    }

    fun cancelLogin() {
        authUrl = null
        screen = Screen.Start
    }

    fun onLoginRedirect(url: String) {
        // The WebView can report the same redirect more than once; only the first counts.
        if (screen != Screen.Login) return
        authUrl = null
        when (val outcome = JagexAuth.evaluateRedirect(url, expectedState, expectedNonce)) {
            is JagexAuth.Outcome.Failure -> {
                loginError = outcome.message
                screen = Screen.Start
            }
            is JagexAuth.Outcome.Success -> {
                idToken = outcome.idToken
                sessionId = null
                screen = Screen.Characters
                loadCharacters()
            }
        }
    }

    /** Makes the session if there is none yet, then loads the characters. */
    fun loadCharacters() {
        val token = idToken ?: return
        charactersState = CharactersState.Loading
        job?.cancel()
        job = viewModelScope.launch {
            charactersState = try {
                val session = sessionId ?: jagex.createSession(token).also { sessionId = it }
                CharactersState.Loaded(jagex.accounts(session))
            } catch (e: ApiException) {
                CharactersState.Error(e.message)
            }
        }
    }

    fun selectCharacter(accountId: String) {
        selectedAccountId = accountId
    }

    fun bankPinChanged(input: String) {
        bankPin = input.filter { it in '0'..'9' }.take(4)
    }

    fun continueToResult() {
        screen = Screen.Result
        sendImport()
    }

    /** Hands the ticket, the session and the chosen character to the importer backend. */
    fun sendImport() {
        val accountId = selectedAccountId ?: return
        val name = rsn ?: return
        val session = sessionId ?: return
        resultState = ResultState.Sending
        job?.cancel()
        job = viewModelScope.launch {
            resultState = try {
                importer.submitImport(ticketCode, session, accountId, name, bankPin)
                ResultState.Done
            } catch (e: ApiException) {
                ResultState.Error(e.message)
            }
        }
    }

    fun startOver() {
        job?.cancel()
        expectedState = null
        expectedNonce = null
        idToken = null
        sessionId = null
        ticketCode = ""
        loginError = null
        authUrl = null
        charactersState = CharactersState.Loading
        selectedAccountId = null
        manualRsn = ""
        bankPin = ""
        resultState = ResultState.Sending
        screen = Screen.Start
    }
}
