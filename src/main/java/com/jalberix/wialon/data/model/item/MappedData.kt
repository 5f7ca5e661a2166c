/*
 * Base for items that store their values in one map; subclasses write through put and read fields
 * directly.
 */
package com.jalberix.wialon.data.model.item

/**
 * Keeps an item's values in a map keyed by field, so a partial update carries only the fields it
 * sets.
 */
abstract class MappedData<K, V> {

    /**
     * The keys that apply to the concrete item; [put] ignores any other key.
     */
    abstract val availableFields: Set<K>

    protected val fields: MutableMap<K, V?> = mutableMapOf()

    fun put(field: K, value: V?) {
        // A null value is still stored, so the key exists but getNotNullFields leaves it out.
        if (field in availableFields) fields[field] = value
    }

    /**
     * The stored entries whose value is not null.
     */
    fun getNotNullFields(): Map<K, V?> = fields.filterValues { it != null }
}
