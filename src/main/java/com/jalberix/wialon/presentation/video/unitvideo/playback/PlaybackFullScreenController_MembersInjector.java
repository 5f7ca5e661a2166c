package com.jalberix.wialon.presentation.video.unitvideo.playback;

import com.jalberix.wialon.domain.interactor.video.GetStreamLinkFromDevice;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the @Inject fields of {@link PlaybackFullScreenController} from providers; each injectMembers call asks the providers again.
 */
public final class PlaybackFullScreenController_MembersInjector implements MembersInjector<PlaybackFullScreenController> {
  private final Provider<GetStreamLinkFromDevice> getStreamLinkFromDeviceProvider;

  public PlaybackFullScreenController_MembersInjector(Provider<GetStreamLinkFromDevice> getStreamLinkFromDeviceProvider) {
    this.getStreamLinkFromDeviceProvider = getStreamLinkFromDeviceProvider;
  }

  public static MembersInjector<PlaybackFullScreenController> create(Provider<GetStreamLinkFromDevice> getStreamLinkFromDeviceProvider) {
    return new PlaybackFullScreenController_MembersInjector(getStreamLinkFromDeviceProvider);
  }

  @Override
  public void injectMembers(PlaybackFullScreenController instance) {
    injectGetStreamLinkFromDevice(instance, getStreamLinkFromDeviceProvider.get());
  }

  public static void injectGetStreamLinkFromDevice(PlaybackFullScreenController instance, GetStreamLinkFromDevice getStreamLinkFromDevice) {
    instance.getStreamLinkFromDevice = getStreamLinkFromDevice;
  }
}
