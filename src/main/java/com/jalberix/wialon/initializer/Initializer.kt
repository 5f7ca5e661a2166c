/*
 * Contract for a single start-up step that takes no arguments and returns no result.
 */
package com.jalberix.wialon.initializer

/**
 * One start-up step of the application, run once by [AppInitializer] when the app starts.
 */
interface Initializer {
    fun initialize()
}
