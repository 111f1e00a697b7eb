package com.cydelix.core.base;

/**
 * The getMode() values of the base screens: when the screen starts and stops its presenter.
 */
final class PresenterLifecycle {
    /** Started when created, stopped when destroyed. */
    static final int MODE_CREATE = 1;
    /** Started when resumed, stopped when paused. */
    static final int MODE_RESUME = 2;
    /** Started when shown (onStart), stopped when hidden (onStop). */
    static final int MODE_START = 3;

    /**
     * Holds constants and helpers only; it is never instantiated.
     */
    private PresenterLifecycle() {
    }

    static void start(IPresenter presenter, int mode, int step) {
        // A null presenter is skipped. A step other than the mode does nothing, so one start and
        // one stop fire per screen.
        if (presenter != null && mode == step) {
            presenter.start();
        }
    }

    static void stop(IPresenter presenter, int mode, int step) {
        if (presenter != null && mode == step) {
            presenter.stop();
        }
    }
}
