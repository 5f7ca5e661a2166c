/* Stand-in for Mosby's Conductor integration (not served): a controller that keeps a Mosby ViewState. */
package com.hannesdorfmann.mosby3.conductor.viewstate.delegate;

import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.hannesdorfmann.mosby3.mvp.conductor.delegate.MvpConductorDelegateCallback;
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState;

public interface MvpViewStateConductorDelegateCallback<V extends MvpView, P extends MvpPresenter<V>, VS extends ViewState<V>>
        extends MvpConductorDelegateCallback<V, P> {

    VS getViewState();

    void setViewState(VS viewState);

    VS createViewState();

    boolean isRestoringViewState();

    void setRestoringViewState(boolean restoringViewState);

    /** The kept view state was applied to the new view; retained: the controller instance survived. */
    void onViewStateInstanceRestored(boolean instanceStateRetained);

    /** No view state was there to apply: the view starts from scratch. */
    void onNewViewStateInstance();
}
