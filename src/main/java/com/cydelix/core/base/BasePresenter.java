package com.cydelix.core.base;

/**
 * Presenter that needs nothing when its screen starts or stops.
 */
public class BasePresenter implements IPresenter {
    /**
     * Empty on purpose, for screens that need a presenter object but no lifecycle work.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
