package com.cydelix.core.base;

/**
 * A screen's presenter: started and stopped with the screen (see getMode() of the base screens).
 */
public interface IPresenter {
    /**
     * start() and stop() come in pairs, at the steps getMode() picks.
     */
    void start();

    void stop();
}
