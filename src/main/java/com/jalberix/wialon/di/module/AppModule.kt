/*
 * Feeds the graph the Context given to the constructor; every request returns that same object.
 */
package com.jalberix.wialon.di.module

import android.content.Context

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

/**
 * Supplies the application Context, the one value the graph cannot build itself.
 */
@Module
class AppModule(private val context: Context) {

    @Singleton
    @Provides
    fun provideContext(): Context = context
}
