/*
 * Calls each injected step in turn on the caller's thread; if one throws, the later steps do not
 * run.
 */
package com.jalberix.wialon.initializer

/**
 * Runs every start-up step of the set that the graph builds, in the set's order.
 */
class AppInitializer(private val initializers: Set<Initializer>) {

    fun initialize() {
        initializers.forEach { it.initialize() }
    }
}
