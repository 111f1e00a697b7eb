/*
 * Minimal view-presenter pair used by MeetingManager: the view takes a meeting state number and
 * the presenter offers startVoip.
 */
package com.cydelix.tangmeeting.meeting;

import com.cydelix.core.base.IPresenter;
import com.cydelix.core.base.IView;

public interface MeetingManagerContract{
    interface View extends IView<Presenter>{
        void onMeetingStateChanged(int meetingState);
    }

    interface Presenter extends IPresenter{
        void startVoip();

    }
}
