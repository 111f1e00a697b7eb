package com.cydelix.core.base;

/**
 * A screen that its presenter binds itself to.
 */
public interface IView<T> {
    /**
     * Called by the presenter to bind itself; T is that presenter's type.
     */
    void setPresenter(T presenter);
}
