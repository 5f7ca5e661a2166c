/*
 * Stand-in for Mosby's Conductor integration (mosby3 "mvp-conductor"), which no registry serves: only what this
 * project calls. A Conductor controller that creates its presenter and attaches and detaches its view with the
 * controller's lifecycle, through the listener that getMosbyLifecycleListener() gives.
 */
package com.hannesdorfmann.mosby3.mvp.conductor;

import android.os.Bundle;

import com.bluelinelabs.conductor.Controller;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.hannesdorfmann.mosby3.mvp.conductor.delegate.MvpConductorDelegateCallback;
import com.hannesdorfmann.mosby3.mvp.conductor.delegate.MvpConductorLifecycleListener;

public abstract class MvpController<V extends MvpView, P extends MvpPresenter<V>> extends Controller
        implements MvpConductorDelegateCallback<V, P> {

    private P presenter;

    public MvpController() {
        addLifecycleListener(getMosbyLifecycleListener());
    }

    public MvpController(Bundle args) {
        super(args);
        addLifecycleListener(getMosbyLifecycleListener());
    }

    /** The listener that ties the presenter to this controller's lifecycle. */
    protected LifecycleListener getMosbyLifecycleListener() {
        return new MvpConductorLifecycleListener<>(this);
    }

    @Override
    public abstract P createPresenter();

    @Override
    public P getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public V getMvpView() {
        return (V) this;
    }
}
