/*
 * Forwards register, unregister and post to the default EventBus, so every caller shares that one
 * process-wide bus.
 */
package com.telratra.culturemap.helper;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {

	public static void register(Object subscriber) {
		EventBus.getDefault().register(subscriber);
	}

	public static void unregister(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}

	public static void post(Object event) {
		EventBus.getDefault().post(event);
	}
}
