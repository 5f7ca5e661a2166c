/*
 * Holds a command template's type and its fields, empty by default.
 */
package com.jalberix.wialon.data.repository.command

class CommandTemplateData(val type: String, val fields: List<FieldData> = ArrayList())
