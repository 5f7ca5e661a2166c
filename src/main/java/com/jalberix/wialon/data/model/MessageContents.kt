package com.jalberix.wialon.data.model

/**
 * The text of a user message.
 */
data class MessageContents(val body: String)
