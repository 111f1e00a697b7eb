/*
 * Holds a user id and two int call flags, set only by the constructor because there are no
 * setters.
 */
package com.gardevik.im.bean;

public class VideoCall {
	 private  int userId;
	 private  int isVedio;
	 private int isSound;
	public VideoCall(int userId,int isVedio,int isSound){
		this.userId=userId;
		this.isVedio=isVedio;
		this.isSound=isSound;
	}
	public int getUserId() {
		return userId;
	}
	public int getIsVedio() {
		return isVedio;
	}
	public int getIsSound() {
		return isSound;
	}
	 
}
