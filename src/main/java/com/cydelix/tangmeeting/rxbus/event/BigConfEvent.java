/*
 * Event carrying a dialogDismiss flag that can be set at construction or changed later through its
 * setter.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class BigConfEvent {
    /**
     * Defaults to false, which the no-argument constructor keeps.
     */
    boolean dialogDismiss = false;

    public BigConfEvent() {
    }

    public BigConfEvent(boolean dialogDismiss) {
        this.dialogDismiss = dialogDismiss;
    }


    public void setDialogDismiss(boolean dismiss){
        this.dialogDismiss = dismiss;
    }

    public boolean isDialogDismiss(){
        return dialogDismiss;
    }
}
