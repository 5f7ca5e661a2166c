/*
 * Provides MainContentPresenter objects through Dagger's Factory interface, holding four
 * providers. Each get() resolves them in constructor order and passes the values to newInstance,
 * which builds a new presenter. Static create builds the factory, and newInstance builds a
 * presenter from ready objects.
 */
package com.jalberix.wialon.presentation.main;

import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen;
import com.jalberix.wialon.domain.interactor.monitoring.GetMonitoringTab;
import com.jalberix.wialon.domain.interactor.monitoring.SetMonitoringTab;
import com.jalberix.wialon.presentation.AppNavigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainContentPresenter_Factory implements Factory<MainContentPresenter> {
  private final Provider<GetMonitoringTab> getMonitoringTabProvider;

  private final Provider<SetMonitoringTab> setMonitoringTabProvider;

  private final Provider<AppNavigator> appNavigatorProvider;

  private final Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider;

  public MainContentPresenter_Factory(Provider<GetMonitoringTab> getMonitoringTabProvider,
      Provider<SetMonitoringTab> setMonitoringTabProvider,
      Provider<AppNavigator> appNavigatorProvider,
      Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider) {
    // The providers are only stored here. Resolution happens on each get() call.
    this.getMonitoringTabProvider = getMonitoringTabProvider;
    this.setMonitoringTabProvider = setMonitoringTabProvider;
    this.appNavigatorProvider = appNavigatorProvider;
    this.analyticsTrackScreenProvider = analyticsTrackScreenProvider;
  }

  /**
   * Returns a distinct presenter per call, because newInstance always constructs a new one from
   * the four freshly obtained provider values.
   */
  @Override
  public MainContentPresenter get() {
    return newInstance(getMonitoringTabProvider.get(), setMonitoringTabProvider.get(), appNavigatorProvider.get(), analyticsTrackScreenProvider.get());
  }

  public static MainContentPresenter_Factory create(
      Provider<GetMonitoringTab> getMonitoringTabProvider,
      Provider<SetMonitoringTab> setMonitoringTabProvider,
      Provider<AppNavigator> appNavigatorProvider,
      Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider) {
    return new MainContentPresenter_Factory(getMonitoringTabProvider, setMonitoringTabProvider, appNavigatorProvider, analyticsTrackScreenProvider);
  }

  /**
   * The parameter order must match MainContentPresenter's constructor. The four types are
   * distinct, so a mismatch fails to compile.
   */
  public static MainContentPresenter newInstance(GetMonitoringTab getMonitoringTab,
      SetMonitoringTab setMonitoringTab, AppNavigator appNavigator,
      AnalyticsTrackScreen analyticsTrackScreen) {
    return new MainContentPresenter(getMonitoringTab, setMonitoringTab, appNavigator, analyticsTrackScreen);
  }
}
