/*
 * Immutable event carrying a phone string exactly as passed, with no validation.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class LoginPhoneEvent {

    private String phone;
    public LoginPhoneEvent(String phone){
        this.phone = phone;
    }

    public String getPhone(){
        return phone;
    }

}
