package com.jalberix.wialon.presentation.support.views.streaming;

import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent;
import com.jalberix.wialon.domain.interactor.video.GetStreamLinkFromDevice;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the @Inject fields of {@link StreamingView} from providers; each injectMembers call asks the
 * providers again.
 */
public final class StreamingView_MembersInjector implements MembersInjector<StreamingView> {
  private final Provider<GetStreamLinkFromDevice> getStreamLinkFromDeviceProvider;

  private final Provider<AnalyticsPostEvent> analyticsPostEventProvider;

  public StreamingView_MembersInjector(Provider<GetStreamLinkFromDevice> getStreamLinkFromDeviceProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider) {
    this.getStreamLinkFromDeviceProvider = getStreamLinkFromDeviceProvider;
    this.analyticsPostEventProvider = analyticsPostEventProvider;
  }

  public static MembersInjector<StreamingView> create(Provider<GetStreamLinkFromDevice> getStreamLinkFromDeviceProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider) {
    return new StreamingView_MembersInjector(getStreamLinkFromDeviceProvider, analyticsPostEventProvider);
  }

  @Override
  public void injectMembers(StreamingView instance) {
    injectGetStreamLinkFromDevice(instance, getStreamLinkFromDeviceProvider.get());
    injectAnalyticsPostEvent(instance, analyticsPostEventProvider.get());
  }

  public static void injectGetStreamLinkFromDevice(StreamingView instance, GetStreamLinkFromDevice getStreamLinkFromDevice) {
    instance.getStreamLinkFromDevice = getStreamLinkFromDevice;
  }

  public static void injectAnalyticsPostEvent(StreamingView instance, AnalyticsPostEvent analyticsPostEvent) {
    instance.analyticsPostEvent = analyticsPostEvent;
  }
}
