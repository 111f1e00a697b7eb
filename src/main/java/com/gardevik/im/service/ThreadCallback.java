/*
 * Callback receiving a result object, a success flag and an integer code.
 */
package com.gardevik.im.service;

import java.io.Serializable;

public interface ThreadCallback extends Serializable{
	public void onCallback(Object bean,boolean isSuccess,int what);
}
