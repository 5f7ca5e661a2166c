/*
 * Built from AppComponent.createServiceComponent().build(); each method fills the @Inject members
 * of a push service that already exists, using bindings that come from the application graph.
 */
package com.jalberix.wialon.di.component

import com.jalberix.wialon.pushes.FirebasePushService
import com.jalberix.wialon.pushes.HuaweiPushService

import dagger.Subcomponent

/**
 * Unscoped subcomponent for the push services, which the system creates and which are injected in onCreate.
 */
@Subcomponent
interface ServiceComponent {

    fun injectFCMService(firebasePushService: FirebasePushService)

    fun injectHMSService(huaweiPushService: HuaweiPushService)

    @Subcomponent.Builder
    interface Builder {
        fun build(): ServiceComponent
    }
}
