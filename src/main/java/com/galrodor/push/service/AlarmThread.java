/*
 * Background thread that resets the service's shared AlarmController by cancelling it and then
 * starting it again.
 */
package com.galrodor.push.service;

/**
 *取消并重新启动定时器的线程
 */
final class AlarmThread extends Thread {
	private MessageService service;

	AlarmThread(MessageService service) {
		super();
		this.service = service;
	}

	@Override
	public final void run() {
		service.alarmController.cancel();
		service.alarmController.start();
	}
}
