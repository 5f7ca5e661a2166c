/*
 * Stand-in for Mosby's Conductor integration (not served): creates the presenter once, attaches the view when the
 * controller's view is created, detaches it before the view is destroyed, and destroys the presenter with the
 * controller.
 */
package com.hannesdorfmann.mosby3.mvp.conductor.delegate;

import android.view.View;

import com.bluelinelabs.conductor.Controller;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

public class MvpConductorLifecycleListener<V extends MvpView, P extends MvpPresenter<V>>
        extends Controller.LifecycleListener {

    protected final MvpConductorDelegateCallback<V, P> callback;

    public MvpConductorLifecycleListener(MvpConductorDelegateCallback<V, P> callback) {
        this.callback = callback;
    }

    @Override
    public void postCreateView(Controller controller, View view) {
        P presenter = callback.getPresenter();
        if (presenter == null) {
            presenter = callback.createPresenter();
            if (presenter == null) {
                throw new NullPointerException("createPresenter() returned null in " + controller);
            }
            callback.setPresenter(presenter);
        }
        presenter.attachView(callback.getMvpView());
    }

    @Override
    public void preDestroyView(Controller controller, View view) {
        callback.getPresenter().detachView();
    }

    @Override
    public void postDestroy(Controller controller) {
        P presenter = callback.getPresenter();
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
