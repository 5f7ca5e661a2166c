/*
 * Reuses the activity graph of the controller's host activity instead of building a new graph per
 * controller.
 */
package com.jalberix.wialon.presentation

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.di.component.ActivityComponent

/**
 * Gives a controller the activity graph of the MainActivity that hosts it.
 */
class ComponentProvider {

    fun createActivityComponent(controller: Controller): ActivityComponent {
        // Throws IllegalStateException while the controller is detached, and the cast throws if
        // the host is not MainActivity.
        val activity = checkNotNull(controller.activity) { "Not attached to Activity" }
        return (activity as MainActivity).component
    }
}

/**
 * One shared instance; it holds no state.
 */
val baseComponentProvider = ComponentProvider()
