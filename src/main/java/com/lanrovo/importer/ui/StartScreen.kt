package com.lanrovo.importer.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.lanrovo.importer.MainViewModel
import com.lanrovo.importer.R
import com.lanrovo.importer.ui.theme.LcgColors

/** Type the ticket code, then log in with Jagex. */
@Composable
fun StartScreen(vm: MainViewModel) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(painterResource(R.drawable.lcg_logo), contentDescription = "Logo", modifier = Modifier.size(96.dp))
        Text(
            "Import your ticket",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            color = LcgColors.Text,
        )
        Text(
            "Type the ticket code you were given, then log in with the Jagex account it is for.",
            style = MaterialTheme.typography.bodyMedium,
            color = LcgColors.TextSecondary,
        )
        vm.loginError?.let { NoticeCard(it, NoticeKind.Error) }
        OutlinedTextField(
            value = vm.ticketCode,
            onValueChange = vm::ticketCodeChanged,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Ticket code") },
            placeholder = { Text("ABCD-EFGH") },
            visualTransformation = TicketCodeVisualTransformation,
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Characters,
                autoCorrectEnabled = false,
                imeAction = ImeAction.Done,
            ),
            singleLine = true,
            shape = MaterialTheme.shapes.medium,
        )
        PrimaryButton("Log in with Jagex", onClick = vm::startLogin, enabled = vm.canLogin)
    }
}
