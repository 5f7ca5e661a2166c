package com.jalberix.wialon.presentation.support.views.streaming;

import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent;
import com.jalberix.wialon.domain.interactor.video.GetStreamLinkFromDevice;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the @Inject fields of {@link StreamingViewFullScreen} from providers; each injectMembers call asks the
 * providers again.
 */
public final class StreamingViewFullScreen_MembersInjector implements MembersInjector<StreamingViewFullScreen> {
  private final Provider<GetStreamLinkFromDevice> getStreamLinkFromDeviceProvider;

  private final Provider<AnalyticsPostEvent> analyticsPostEventProvider;

  public StreamingViewFullScreen_MembersInjector(Provider<GetStreamLinkFromDevice> getStreamLinkFromDeviceProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider) {
    this.getStreamLinkFromDeviceProvider = getStreamLinkFromDeviceProvider;
    this.analyticsPostEventProvider = analyticsPostEventProvider;
  }

  public static MembersInjector<StreamingViewFullScreen> create(Provider<GetStreamLinkFromDevice> getStreamLinkFromDeviceProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider) {
    return new StreamingViewFullScreen_MembersInjector(getStreamLinkFromDeviceProvider, analyticsPostEventProvider);
  }

  @Override
  public void injectMembers(StreamingViewFullScreen instance) {
    injectGetStreamLinkFromDevice(instance, getStreamLinkFromDeviceProvider.get());
    injectAnalyticsPostEvent(instance, analyticsPostEventProvider.get());
  }

  public static void injectGetStreamLinkFromDevice(StreamingViewFullScreen instance, GetStreamLinkFromDevice getStreamLinkFromDevice) {
    instance.getStreamLinkFromDevice = getStreamLinkFromDevice;
  }

  public static void injectAnalyticsPostEvent(StreamingViewFullScreen instance, AnalyticsPostEvent analyticsPostEvent) {
    instance.analyticsPostEvent = analyticsPostEvent;
  }
}
