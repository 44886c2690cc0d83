package com.lanrovo.importer.ui

/**
 * Kinds a notice can take; the shown code gives them no order.
 */
internal enum class NoticeKind { Info, Warning, Error, Success }
