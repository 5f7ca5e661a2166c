package com.jalberix.wialon.di

import javax.inject.Scope

/**
 * Scope of the per-activity graph (ActivityComponent): one instance per activity component.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityContext
