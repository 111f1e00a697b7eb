/*
 * getUnset returns the constructor's argument unchanged, with no inversion applied.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class SetPwdEvent {
    private boolean unSet;
    public SetPwdEvent(boolean set){
        unSet = set;
    }
    public boolean getUnset(){
        return unSet;
    }
}
