/*
 * Pairs an event type string with an untyped payload object; both can be replaced through setters.
 */
package com.gardevik.im.bean;

/**
 * EventBus 事件：类型和附带的对象
 */
public class EventMess {

	private String eventType;
	private Object object;

	public EventMess(String eventType, Object object) {
		this.eventType = eventType;
		this.object = object;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
