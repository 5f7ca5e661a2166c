/*
 * Runs the notification settings screen. loadData runs an access check, tells the view whether
 * access is granted, and then requests geofences and the resource measure. Templates arrive
 * through getNotificationsTemplates, and the first successful delivery to a view also subscribes
 * to template-change events so that later changes reload the list. Two event-bus subscription ids,
 * where an empty string means none is held, tie listeners to the lifecycle: the template listener
 * ends at detachView and the access listener at destroy. The remaining methods pass user actions
 * to use cases or the navigator.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings

import com.jalberix.wialon.data.Features
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.CanCrudNotification
import com.jalberix.wialon.domain.interactor.GetCurrentResourceMeasure
import com.jalberix.wialon.domain.interactor.IsLocalVersionLowerThan2204
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFences
import com.jalberix.wialon.domain.interactor.notifications.CheckPushes
import com.jalberix.wialon.domain.interactor.notifications.CreateNotification
import com.jalberix.wialon.domain.interactor.notifications.EnableNotification
import com.jalberix.wialon.domain.interactor.notifications.GetNotificationsTemplates
import com.jalberix.wialon.e
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.jalberix.wialon.presentation.notifications.toDomain
import com.jalberix.wialon.presentation.notifications.toNotificationTemplateModel
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class NotificationSettingsPresenter @Inject constructor(
        private val getNotificationsTemplates: GetNotificationsTemplates,
        private val enableNotification: EnableNotification,
        private val createNotification: CreateNotification,
        val getGeoFences: GetGeoFences,
        private val navigator: AppNavigator,
        private val checkPushes: CheckPushes,
        private val canCrudNotification: CanCrudNotification,
        val getCurrentResourceMeasure: GetCurrentResourceMeasure,
        private val subscriber: EventSubscriber,
        private val analyticsPostEvent: AnalyticsPostEvent,
        private val isLocalVersionLowerThan2204: IsLocalVersionLowerThan2204
) : MvpBasePresenter<NotificationSettingsContract.ContractView>(),
        NotificationSettingsContract.Presenter {

    /**
     * Holds the id returned by subscriber.subscribe. Being empty is the only signal that no
     * listener is registered, so it must be reset whenever the listener is removed.
     */
    private var subscriberTemplatesUpdate: String = ""
    private var subscriberAclUpdate: String = ""

    /**
     * The callback is empty, so the outcome of posting the event is ignored.
     */
    override fun postAnalyticsEvent(name: String) = analyticsPostEvent
            .params(AnalyticsEvent(name))
            .execute { }

    /**
     * Only the templates subscription is released here; the access subscription stays until
     * destroy(), so it is registered once for this presenter.
     */
    override fun detachView() {
        super.detachView()
        // Resetting the id lets the next successful template load register a fresh listener for a
        // newly attached view.
        subscriber.unsubscribe(subscriberTemplatesUpdate)
        subscriberTemplatesUpdate = ""
    }

    override fun destroy() {
        super.destroy()
        if (subscriberAclUpdate.isNotEmpty()) {
            subscriber.unsubscribe(subscriberAclUpdate)
            subscriberAclUpdate = ""
        }
    }

    fun subscribeTemplatesUpdate() {
        // Every successful template load calls this method, and the guard stops those calls from
        // stacking duplicate listeners.
        if (subscriberTemplatesUpdate.isEmpty()) {
            subscriberTemplatesUpdate = subscriber.subscribe(Event.NOTIFICATION_TEMPLATES_CHANGED) {
                // The reload's success path calls subscribeTemplatesUpdate again, which the guard
                // turns into a no-op.
                getNotificationsTemplates()
            }
        }
    }

    fun subscribeAclUpdate() {
        if (subscriberAclUpdate.isEmpty())
            // An access change reruns all of loadData. Its call back into this method does nothing
            // because the id is already set.
            subscriberAclUpdate = subscriber.subscribe(Event.RESOURCE_ACCESS_UPDATE) {
                loadData()
            }
    }

    override fun createNewTemplate(notificationsTemplatesItemModel: NotificationsTemplatesItemModel) =
            createNotification
                    .params(notificationsTemplatesItemModel.toDomain())
                    .execute {
                        // The view gets notificationCreated on failure as well as on success, and
                        // the error is only logged.
                        it.either({ error ->
                            e("handle error")
                            ifViewAttached {
                                it.notificationCreated()
                            }
                        }, {
                            ifViewAttached {
                                it.notificationCreated()
                            }
                        })
                    }

    override fun setNotificationEnable(template: NotificationsTemplatesItemModel, checked: Boolean) {
        // The event is posted before the request, so it is recorded even when enabling fails.
        postAnalyticsEvent("path_notifications_switch")
        enableNotification.params(
                template.toDomain(),
                checked
        ).execute {
            it.either(
                    { error ->
                        e("handle error")
                    },
                    { result ->
                        ifViewAttached {
                            // The three parts of the returned triple go to the view in order,
                            // without changes.
                            it.setNotificationTemplatesEnabled(result.first, result.second, result.third)
                        }
                    }
            )
        }
    }

    override fun showEditScreen(template: NotificationsTemplatesItemModel) =
            navigator.showNotificationEditScreen(template)


    override fun loadData() {
        subscribeAclUpdate()
        canCrudNotification
                .execute {
                    // A failed access check is treated the same as a denial, and it is the only
                    // path that skips the geofence and measure requests.
                    it.either({
                        ifViewAttached { it.accessDenied() }
                    }, { canCrud ->
                        if (canCrud)
                            ifViewAttached {
                                // Even with permission, the feature flag can still deny access.
                                if (!Features.isNotificationsAvailable())
                                    it.accessDenied()
                                else
                                    it.hasAccess()
                            }
                        else
                            ifViewAttached { it.accessDenied() }

                        // geofences and measure are requested only once the access check has answered
                        getGeoFences.execute {
                            // If loading fails, the view still receives a list, which is empty in
                            // that case.
                            it.either({
                                ifViewAttached { it.onGeoFencesLoaded(emptyList()) }
                            }, { geofences ->
                                ifViewAttached { it.onGeoFencesLoaded(geofences) }
                            })
                        }

                        // This request runs whether access was granted or denied.
                        getCurrentResourceMeasure.execute {
                            it.either({
                                // On failure the view gets the fixed value 1 instead of no
                                // measure.
                                ifViewAttached { it.onMeasureLoaded(1) }
                            }, { measure ->
                                ifViewAttached { it.onMeasureLoaded(measure) }
                            })
                        }
                    })
                }

    }

    override fun getNotificationsTemplates() = getNotificationsTemplates
            .execute {
                it.either({ error ->
                    e("handle error")
                }, { result ->
                    ifViewAttached {
                        it.setNotificationTemplates(result.toNotificationTemplateModel())
                        // Subscribing only runs inside ifViewAttached, so a load that finishes
                        // with no view attached registers no template listener.
                        subscribeTemplatesUpdate()
                    }
                })
            }

    override fun checkPushes(
            currentAppName: String, currentAppId: String, currentDevice: String) {
        // Both branches are empty, so the check runs only for its side effects and its result is
        // discarded.
        checkPushes.params(currentAppName, currentAppId, currentDevice).execute {
            it.either({

            }, {

            })
        }
    }

    /**
     * Unlike the other use cases, this one is called directly and its value is returned
     * synchronously, not through an execute callback.
     */
    override fun isLocalVersionLowerThan2204() = isLocalVersionLowerThan2204.invoke()

}
