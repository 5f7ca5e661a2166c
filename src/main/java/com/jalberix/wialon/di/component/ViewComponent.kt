/*
 * Declares a Dagger subcomponent with no scope or modules whose only methods fill the injected
 * members of four custom video views; its Builder takes no modules, so build() can be called
 * directly.
 */
package com.jalberix.wialon.di.component

import com.jalberix.wialon.presentation.support.views.streaming.StreamingView
import com.jalberix.wialon.presentation.support.views.streaming.StreamingViewFullScreen
import com.jalberix.wialon.presentation.support.views.videofiles.VideoFilesView
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackViewFullScreen

import dagger.Subcomponent

@Subcomponent
interface ViewComponent {

    fun inject(view: StreamingView)

    fun inject(view: StreamingViewFullScreen)

    fun inject(view: VideoFilesView)

    fun inject(view: PlaybackViewFullScreen)

    @Subcomponent.Builder
    interface Builder {
        fun build(): ViewComponent
    }
}
