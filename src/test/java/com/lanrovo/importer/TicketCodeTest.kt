package com.lanrovo.importer

import androidx.compose.ui.text.AnnotatedString
import com.lanrovo.importer.ui.TicketCodeVisualTransformation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TicketCodeTest {
    @Test
    fun keepsLettersAndDigitsUpperCaseEightAtMost() {
        assertEquals("ABCD123X", TicketCode.sanitize("ab-cd 12é3xyz"))
        assertTrue(TicketCode.isComplete("ABCD1234"))
        assertFalse(TicketCode.isComplete("ABCD123"))
    }

    @Test
    fun separatorComesWithTheFifthCharacter() {
        assertEquals("ABCD", TicketCode.format("ABCD"))
        assertEquals("ABCD-E", TicketCode.format("ABCDE"))
        assertEquals("ABCD-EFGH", TicketCode.format("ABCDEFGH"))
    }

    @Test
    fun offsetsStepOverTheSeparator() {
        val long = TicketCodeVisualTransformation.filter(AnnotatedString("ABCDEFGH"))
        assertEquals("ABCD-EFGH", long.text.text)
        assertEquals(listOf(0, 4, 6, 9), listOf(0, 4, 5, 8).map(long.offsetMapping::originalToTransformed))
        assertEquals(listOf(0, 4, 4, 8), listOf(0, 4, 5, 9).map(long.offsetMapping::transformedToOriginal))
        val short = TicketCodeVisualTransformation.filter(AnnotatedString("ABCD"))
        assertEquals(4, short.offsetMapping.originalToTransformed(4))
        assertEquals(4, short.offsetMapping.transformedToOriginal(9))
    }
}
