package com.lanrovo.importer.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanrovo.importer.MainViewModel
import com.lanrovo.importer.ResultState
import com.lanrovo.importer.ui.theme.LcgColors

/** How handing the ticket to the importer went. */
@Composable
fun ResultScreen(vm: MainViewModel) {
    // As on the Characters screen, system back goes through startOver in every state.
    BackHandler { vm.startOver() }
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            "Import",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            color = LcgColors.Text,
        )
        when (val state = vm.resultState) {
            ResultState.Sending -> Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
            ) {
                CircularProgressIndicator(color = LcgColors.Green)
                Spacer(Modifier.width(16.dp))
                Text("Sending your ticket…", color = LcgColors.TextSecondary)
            }
            ResultState.Done -> {
                NoticeCard("Done! Your ticket is in and our worker will take it from here.", NoticeKind.Success)
                SecondaryButton("Start over", onClick = vm::startOver)
            }
            is ResultState.Error -> {
                NoticeCard(state.message, NoticeKind.Error)
                PrimaryButton("Retry", onClick = vm::sendImport)
                SecondaryButton("Start over", onClick = vm::startOver)
            }
        }
    }
}
