package com.lanrovo.importer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanrovo.importer.ui.theme.LcgColors
import com.lanrovo.importer.ui.theme.cardShape

@Composable
fun PrimaryButton(text: String, onClick: () -> Unit, enabled: Boolean = true) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
        shape = MaterialTheme.shapes.medium,
        colors = ButtonDefaults.buttonColors(
            containerColor = LcgColors.Green,
            contentColor = LcgColors.Text,
            disabledContainerColor = LcgColors.Disabled,
            disabledContentColor = LcgColors.TextSecondary,
        ),
    ) { Text(text, fontWeight = FontWeight.SemiBold) }
}

@Composable
fun SecondaryButton(text: String, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
        shape = MaterialTheme.shapes.medium,
        border = BorderStroke(1.dp, LcgColors.Outline),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = LcgColors.Text),
    ) { Text(text) }
}

/** A message in its kind's own colour. */
@Composable
internal fun NoticeCard(message: String, kind: NoticeKind) {
    val color = when (kind) {
        NoticeKind.Info -> LcgColors.TextSecondary
        NoticeKind.Warning -> LcgColors.Gold
        NoticeKind.Error -> LcgColors.Error
        NoticeKind.Success -> LcgColors.Green
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = cardShape,
        colors = CardDefaults.cardColors(containerColor = LcgColors.Surface, contentColor = color),
        border = BorderStroke(1.dp, color),
    ) {
        Text(message, modifier = Modifier.padding(16.dp), style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun SectionCard(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = cardShape,
        colors = CardDefaults.cardColors(containerColor = LcgColors.Surface, contentColor = LcgColors.Text),
        border = BorderStroke(1.dp, LcgColors.Outline),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), content = content)
    }
}
