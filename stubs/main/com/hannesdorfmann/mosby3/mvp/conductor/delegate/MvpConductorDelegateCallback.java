/* Stand-in for Mosby's Conductor integration (not served): what MvpConductorLifecycleListener needs of a controller. */
package com.hannesdorfmann.mosby3.mvp.conductor.delegate;

import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface MvpConductorDelegateCallback<V extends MvpView, P extends MvpPresenter<V>> {

    P createPresenter();

    P getPresenter();

    void setPresenter(P presenter);

    V getMvpView();
}
