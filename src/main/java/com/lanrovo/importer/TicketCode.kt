package com.lanrovo.importer

/** The ticket code from the importer service, kept raw: letters and digits, upper case. */
object TicketCode {
    const val LENGTH = 8

    /** What was typed, reduced to its letters and digits, upper case, [LENGTH] at most. */
    fun sanitize(input: String): String =
        input.filter { it.isLetterOrDigit() && it.code < 128 }.uppercase().take(LENGTH)

    fun isComplete(code: String): Boolean = code.length == LENGTH

    /** The raw code as shown, "ABCDEFGH" as "ABCD-EFGH"; the separator comes with a fifth character. */
    fun format(raw: String): String = if (raw.length > 4) raw.take(4) + "-" + raw.drop(4) else raw
}
