/*
 * Root of the dependency graph, built from the four listed modules: it hands out the analytics
 * repository and the app initializer directly, and returns builders for the activity, service and
 * view subcomponents. Those children can use the parent's bindings, so a @Singleton object created
 * here is shared by every activity, service and view graph built from this component.
 */
package com.jalberix.wialon.di.component

import com.jalberix.wialon.di.module.AppModule
import com.jalberix.wialon.di.module.DataSourceModule
import com.jalberix.wialon.di.module.EventFactoryModule
import com.jalberix.wialon.di.module.RepositoriesModule
import com.jalberix.wialon.domain.repository.AnalyticsRepository
import com.jalberix.wialon.initializer.AppInitializer

import dagger.Component

import javax.inject.Singleton

/**
 * Application graph: the shared repositories and data sources, and the builders of the activity, service and view
 * subcomponents (DaggerAppComponent implements it).
 */
@Singleton
@Component(modules = [AppModule::class, EventFactoryModule::class, RepositoriesModule::class, DataSourceModule::class])
interface AppComponent {

    fun getAnalyticsRepository(): AnalyticsRepository

    fun createActivityComponent(): ActivityComponent.Builder

    /**
     * Push services reach the graph only through this builder, since they have no constructor
     * injection.
     */
    fun createServiceComponent(): ServiceComponent.Builder

    fun createViewComponent(): ViewComponent.Builder

    fun appInitializer(): AppInitializer
}
