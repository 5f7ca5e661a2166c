/*
 * Builds ReportsPresenter objects from eleven providers covering event subscription and
 * observation, server time, report templates, report items, report generation, checking and
 * retrieval, navigation and analytics. The constructor or the static create stores the providers
 * without calling them. The get method then resolves each provider once, in the presenter
 * constructor's parameter order, and hands the values to newInstance. Every get yields a new
 * presenter, while the providers themselves decide whether injected objects are shared between
 * presenters.
 */
package com.jalberix.wialon.presentation.reports;

import com.jalberix.wialon.domain.event.EventObservable;
import com.jalberix.wialon.domain.event.EventSubscriber;
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent;
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen;
import com.jalberix.wialon.domain.interactor.GetServerTimeWithZone;
import com.jalberix.wialon.domain.interactor.reports.CheckReport;
import com.jalberix.wialon.domain.interactor.reports.GenerateReport;
import com.jalberix.wialon.domain.interactor.reports.GetItemsForReports;
import com.jalberix.wialon.domain.interactor.reports.GetReport;
import com.jalberix.wialon.domain.interactor.reports.GetTemplates;
import com.jalberix.wialon.presentation.AppNavigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportsPresenter_Factory implements Factory<ReportsPresenter> {
  /**
   * An EventSubscriber and an EventObservable arrive through separate providers declared as
   * different types; how the two relate is decided outside this factory.
   */
  private final Provider<EventSubscriber> subscriberProvider;

  /**
   * serverTimeProvider supplies GetServerTimeWithZone, and the shorter name carries over to the
   * newInstance parameter serverTime.
   */
  private final Provider<GetServerTimeWithZone> serverTimeProvider;

  private final Provider<GenerateReport> generateReportProvider;

  private final Provider<GetTemplates> getTemplatesProvider;

  private final Provider<GetItemsForReports> getItemsForReportsProvider;

  private final Provider<GetReport> getReportProvider;

  /**
   * Supplies AppNavigator, the same navigator type that NotificationEditPresenter and
   * SettingsPresenter receive. The constructor, create, get and newInstance all pass it
   * positionally between getReport and checkReport, so its position must stay the same in all
   * four.
   */
  private final Provider<AppNavigator> navigatorProvider;

  private final Provider<CheckReport> checkReportProvider;

  private final Provider<AnalyticsPostEvent> analyticsPostEventProvider;

  private final Provider<EventObservable> eventObservableProvider;

  private final Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider;

  public ReportsPresenter_Factory(Provider<EventSubscriber> subscriberProvider,
      Provider<GetServerTimeWithZone> serverTimeProvider,
      Provider<GenerateReport> generateReportProvider, Provider<GetTemplates> getTemplatesProvider,
      Provider<GetItemsForReports> getItemsForReportsProvider,
      Provider<GetReport> getReportProvider, Provider<AppNavigator> navigatorProvider,
      Provider<CheckReport> checkReportProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider,
      Provider<EventObservable> eventObservableProvider,
      Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider) {
    this.subscriberProvider = subscriberProvider;
    this.serverTimeProvider = serverTimeProvider;
    this.generateReportProvider = generateReportProvider;
    this.getTemplatesProvider = getTemplatesProvider;
    this.getItemsForReportsProvider = getItemsForReportsProvider;
    this.getReportProvider = getReportProvider;
    this.navigatorProvider = navigatorProvider;
    this.checkReportProvider = checkReportProvider;
    this.analyticsPostEventProvider = analyticsPostEventProvider;
    this.eventObservableProvider = eventObservableProvider;
    this.analyticsTrackScreenProvider = analyticsTrackScreenProvider;
  }

  /**
   * One call makes eleven provider calls. If any provider throws, the providers before it have
   * already run, no presenter is built and the exception propagates.
   */
  @Override
  public ReportsPresenter get() {
    return newInstance(subscriberProvider.get(), serverTimeProvider.get(), generateReportProvider.get(), getTemplatesProvider.get(), getItemsForReportsProvider.get(), getReportProvider.get(), navigatorProvider.get(), checkReportProvider.get(), analyticsPostEventProvider.get(), eventObservableProvider.get(), analyticsTrackScreenProvider.get());
  }

  /**
   * Static counterpart of the constructor, with the identical parameter list.
   */
  public static ReportsPresenter_Factory create(Provider<EventSubscriber> subscriberProvider,
      Provider<GetServerTimeWithZone> serverTimeProvider,
      Provider<GenerateReport> generateReportProvider, Provider<GetTemplates> getTemplatesProvider,
      Provider<GetItemsForReports> getItemsForReportsProvider,
      Provider<GetReport> getReportProvider, Provider<AppNavigator> navigatorProvider,
      Provider<CheckReport> checkReportProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider,
      Provider<EventObservable> eventObservableProvider,
      Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider) {
    return new ReportsPresenter_Factory(subscriberProvider, serverTimeProvider, generateReportProvider, getTemplatesProvider, getItemsForReportsProvider, getReportProvider, navigatorProvider, checkReportProvider, analyticsPostEventProvider, eventObservableProvider, analyticsTrackScreenProvider);
  }

  /**
   * Builds a presenter directly from instances the caller already holds, bypassing every provider;
   * arguments go to the ReportsPresenter constructor in the same order.
   */
  public static ReportsPresenter newInstance(EventSubscriber subscriber,
      GetServerTimeWithZone serverTime, GenerateReport generateReport, GetTemplates getTemplates,
      GetItemsForReports getItemsForReports, GetReport getReport, AppNavigator navigator,
      CheckReport checkReport, AnalyticsPostEvent analyticsPostEvent,
      EventObservable eventObservable, AnalyticsTrackScreen analyticsTrackScreen) {
    return new ReportsPresenter(subscriber, serverTime, generateReport, getTemplates, getItemsForReports, getReport, navigator, checkReport, analyticsPostEvent, eventObservable, analyticsTrackScreen);
  }
}
