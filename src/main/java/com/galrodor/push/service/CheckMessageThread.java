/*
 * Worker thread that fetches messages when forced or when PushPrefs says a check is due. It
 * updates the check time only on success, then stops the service and clears its checkThread slot.
 */
package com.galrodor.push.service;

/**
 *  消息检查的线程
 */
final class CheckMessageThread extends Thread {
	private MessageService service;
	private boolean force;

	public CheckMessageThread(MessageService service,boolean force) {
		super();
		this.service = service;
		this.force = force;
	}

	@Override
	public final void run() {
		if (force || service.pushPrefs.shouldCheckNotifications()) {
			boolean success = service.checkMessages();
			if (success)
				service.pushPrefs.updateNotifCheckTime();
		}
		service.stopSelf();
		service.checkThread=null;
	}
}
