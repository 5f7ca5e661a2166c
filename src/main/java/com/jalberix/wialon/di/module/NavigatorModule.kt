/*
 * Dagger module that provides the AppNavigator and IntentNavigator given to its constructor; these
 * unscoped providers always return those two instances.
 */
package com.jalberix.wialon.di.module

import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.IntentNavigator

import dagger.Module
import dagger.Provides

@Module
class NavigatorModule(
    private val navigator: AppNavigator,
    private val intent: IntentNavigator
) {

    @Provides
    fun provideAppNavigator(): AppNavigator = navigator

    @Provides
    fun provideIntentNavigator(): IntentNavigator = intent
}
