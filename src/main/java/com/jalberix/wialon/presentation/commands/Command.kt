/*
 * Holds one command's fields; only iconUrl is mutable and optional, defaulting to null.
 */
package com.jalberix.wialon.presentation.commands

data class Command(val name: String, val commandType: String,
                   val connectionType: String, val access: Long, val params: String,
                   var iconUrl: String? = null)
