package com.lanrovo.importer.jagex

/** A character on a Jagex account. */
data class JagexCharacter(
    val accountId: String,
    val displayName: String?
)
