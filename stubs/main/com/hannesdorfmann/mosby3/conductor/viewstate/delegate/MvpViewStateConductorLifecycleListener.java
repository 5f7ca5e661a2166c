/*
 * Stand-in for Mosby's Conductor integration (not served): besides attaching the presenter, applies the kept view
 * state to each new view of the controller, or makes a new one, and saves and restores a RestorableViewState with
 * the controller's view state bundle. A view state kept in memory wins over the bundle, which was saved when the
 * last view went and may be older.
 */
package com.hannesdorfmann.mosby3.conductor.viewstate.delegate;

import android.os.Bundle;
import android.view.View;

import com.bluelinelabs.conductor.Controller;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.hannesdorfmann.mosby3.mvp.conductor.delegate.MvpConductorLifecycleListener;
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState;
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState;

public class MvpViewStateConductorLifecycleListener<V extends MvpView, P extends MvpPresenter<V>, VS extends ViewState<V>>
        extends MvpConductorLifecycleListener<V, P> {

    private final MvpViewStateConductorDelegateCallback<V, P, VS> viewStateCallback;
    private boolean keptInMemory;

    public MvpViewStateConductorLifecycleListener(MvpViewStateConductorDelegateCallback<V, P, VS> callback) {
        super(callback);
        this.viewStateCallback = callback;
    }

    @Override
    public void postCreateView(Controller controller, View view) {
        super.postCreateView(controller, view);
        VS viewState = viewStateCallback.getViewState();
        keptInMemory = viewState != null;
        if (viewState != null) {
            apply(viewState, true);
        } else {
            viewStateCallback.setViewState(viewStateCallback.createViewState());
            viewStateCallback.onNewViewStateInstance();
        }
    }

    @Override
    public void onSaveViewState(Controller controller, Bundle outState) {
        VS viewState = viewStateCallback.getViewState();
        if (viewState instanceof RestorableViewState) {
            ((RestorableViewState<?>) viewState).saveInstanceState(outState);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRestoreViewState(Controller controller, Bundle savedViewState) {
        if (keptInMemory) return;
        VS fresh = viewStateCallback.createViewState();
        if (fresh instanceof RestorableViewState) {
            RestorableViewState<V> restored = ((RestorableViewState<V>) fresh).restoreInstanceState(savedViewState);
            if (restored != null) {
                viewStateCallback.setViewState((VS) restored);
                apply((VS) restored, false);
            }
        }
    }

    private void apply(VS viewState, boolean retained) {
        viewStateCallback.setRestoringViewState(true);
        viewState.apply(viewStateCallback.getMvpView(), retained);
        viewStateCallback.setRestoringViewState(false);
        viewStateCallback.onViewStateInstanceRestored(retained);
    }
}
