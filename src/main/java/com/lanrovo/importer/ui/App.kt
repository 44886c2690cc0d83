/*
 * Picks one screen to draw from the view model's current screen, inside the app theme and a
 * full-size background box. The Login screen needs an auth URL, and without one the start screen
 * is drawn instead.
 */
package com.lanrovo.importer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.lanrovo.importer.MainViewModel
import com.lanrovo.importer.Screen
import com.lanrovo.importer.ui.theme.LcgColors
import com.lanrovo.importer.ui.theme.LcgTheme

@Composable
fun App(vm: MainViewModel) {
    LcgTheme {
        // Background comes before safeDrawingPadding, so the colour fills behind the system bars
        // while the content stays inset.
        Box(
            modifier = Modifier.fillMaxSize().background(LcgColors.Background).safeDrawingPadding(),
            contentAlignment = Alignment.TopStart,
        ) {
            when (vm.screen) {
                Screen.Start -> StartScreen(vm)
                Screen.Login -> {
                    // Read once into a local so the null check and the call both see the same
                    // value.
                    val url = vm.authUrl
                    if (url != null) LoginScreen(
                        authUrl = url,
                        onRedirect = vm::onLoginRedirect,
                        onCancel = vm::cancelLogin,
                    ) else StartScreen(vm)
                }
                Screen.Characters -> CharactersScreen(vm)
                Screen.Result -> ResultScreen(vm)
            }
        }
    }
}
