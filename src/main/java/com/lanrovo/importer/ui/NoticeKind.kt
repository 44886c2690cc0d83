package com.lanrovo.importer.ui

/**
 * Kinds a notice can take; their order carries no meaning.
 */
internal enum class NoticeKind { Info, Warning, Error, Success }
