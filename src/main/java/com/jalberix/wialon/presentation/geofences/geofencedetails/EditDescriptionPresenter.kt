/*
 * Saves an edited description for either a single geofence or a geofence group, using the resource
 * id, geofence id and new text. Both paths run their use case and report the result to the
 * attached view. The failure side calls onFailure and the success side calls geoFenceUpdated.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import com.jalberix.wialon.domain.interactor.geofence.UpdateGeoFenceDescription
import com.jalberix.wialon.domain.interactor.geofence.UpdateGeoFencesGroupDescription
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class EditDescriptionPresenter @Inject constructor(
    private val updateGeoFenceDescription: UpdateGeoFenceDescription,
    private val updateGeoFencesGroupDescription: UpdateGeoFencesGroupDescription
): MvpBasePresenter<EditDescriptionContract.ContractView>(), EditDescriptionContract.Presenter {

    /**
     * Runs UpdateGeoFenceDescription with the three arguments. In the result callback, the first
     * branch of either handles failure and the second handles success.
     */
    override fun updateGeoFenceDescription(resourceId: Long, geoFenceId: Long, currentDescription: String) {
        updateGeoFenceDescription.params(resourceId, geoFenceId, currentDescription).execute {
            it.either({
                // ifViewAttached skips the callback if the view was detached before the result
                // arrived, so a view that is gone is never touched.
                ifViewAttached {
                    view -> view.onFailure()
                }
            }, {
                ifViewAttached {
                    view -> view.geoFenceUpdated()
                }
            })
        }
    }

    /**
     * Follows the same flow as the single-geofence update but goes through the group use case,
     * passing geoFenceId as its second parameter.
     */
    override fun updateGeoFencesGroupDescription(resourceId: Long, geoFenceId: Long, currentDescription: String) {
        updateGeoFencesGroupDescription.params(resourceId, geoFenceId, currentDescription).execute {
            it.either({
                ifViewAttached {
                    view -> view.onFailure()
                }
            }, {
                ifViewAttached {
                    view -> view.geoFenceUpdated()
                }
            })
        }
    }
}
