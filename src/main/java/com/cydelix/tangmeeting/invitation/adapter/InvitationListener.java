package com.cydelix.tangmeeting.invitation.adapter;

/**
 * Invitation Listeners
 */
public interface InvitationListener {

    /**
     * choose this item
     * @param position
     * @param isChecked
     */
    void chooseItem(int position, boolean  isChecked);

    /**
     * go to the next level of this item
     * @param position
     */
    void gotoNext(int position);
}
