package com.jalberix.wialon.presentation.video.unitvideo.playback;

import com.jalberix.wialon.domain.interactor.video.GetStreamLinkFromDevice;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the @Inject fields of {@link PlaybackViewFullScreen} from providers; each injectMembers call asks the providers again.
 */
public final class PlaybackViewFullScreen_MembersInjector implements MembersInjector<PlaybackViewFullScreen> {
  private final Provider<GetStreamLinkFromDevice> getStreamLinkFromDeviceProvider;

  public PlaybackViewFullScreen_MembersInjector(Provider<GetStreamLinkFromDevice> getStreamLinkFromDeviceProvider) {
    this.getStreamLinkFromDeviceProvider = getStreamLinkFromDeviceProvider;
  }

  public static MembersInjector<PlaybackViewFullScreen> create(Provider<GetStreamLinkFromDevice> getStreamLinkFromDeviceProvider) {
    return new PlaybackViewFullScreen_MembersInjector(getStreamLinkFromDeviceProvider);
  }

  @Override
  public void injectMembers(PlaybackViewFullScreen instance) {
    injectGetStreamLinkFromDevice(instance, getStreamLinkFromDeviceProvider.get());
  }

  public static void injectGetStreamLinkFromDevice(PlaybackViewFullScreen instance, GetStreamLinkFromDevice getStreamLinkFromDevice) {
    instance.getStreamLinkFromDevice = getStreamLinkFromDevice;
  }
}
