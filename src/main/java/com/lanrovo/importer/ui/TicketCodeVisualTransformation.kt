package com.lanrovo.importer.ui

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import com.lanrovo.importer.TicketCode

/**
 * Shows the ticket code formatted by [TicketCode.format] while the field's value stays raw;
 * the offset mapping accounts for the one separator character after the fourth character.
 */
internal object TicketCodeVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val raw = text.text
        val out = TicketCode.format(raw)
        return TransformedText(
            AnnotatedString(out),
            object : OffsetMapping {
                override fun originalToTransformed(offset: Int): Int {
                    val o = offset.coerceIn(0, raw.length)
                    // Offsets up to 4 are unchanged; past that the separator adds one. With raw
                    // "ABCDEFGH", offset 6 maps to 7.
                    return if (raw.length > 4 && o > 4) o + 1 else o
                }

                override fun transformedToOriginal(offset: Int): Int {
                    val t = offset.coerceIn(0, out.length)
                    // A transformed offset of 5, just after the separator, maps back to 4. The
                    // result is clamped to the raw length.
                    return (if (raw.length > 4 && t > 4) t - 1 else t).coerceIn(0, raw.length)
                }
            },
        )
    }
}
