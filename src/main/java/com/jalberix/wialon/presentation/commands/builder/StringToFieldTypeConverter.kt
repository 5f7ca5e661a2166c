/*
 * Looks up a field type by its exact lowercase key; an unknown key, or one in another case,
 * returns null.
 */
package com.jalberix.wialon.presentation.commands.builder

class StringToFieldTypeConverter {

    fun convert(key: String): FieldType? =
        TYPES[key]

    companion object {
        /**
         * An anonymous HashMap filled in its initializer and shared by all converter instances
         * through the companion.
         */
        private val TYPES: HashMap<String, FieldType> = object : HashMap<String, FieldType>() {
            init {
                put("text", FieldType.TEXT)
                put("textarea", FieldType.TEXTAREA)
                put("list", FieldType.LIST)
                put("file", FieldType.FILE)
                put("multilist", FieldType.MULTILIST)
                put("checkbox", FieldType.CHECKBOX)
                put("radios", FieldType.RADIOS)
            }
        }
    }
}
