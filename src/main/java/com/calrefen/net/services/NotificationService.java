/*
 * Forwards each message that names a receiver to the server's send and logs a warning when
 * delivery fails; it ignores messages with no receiver.
 */
package com.calrefen.net.services;

import com.calrefen.log.Logger;
import com.calrefen.net.Client;
import com.calrefen.net.Message;
import com.calrefen.net.Service;

/**
 * 通知服务：把客户端发来的通知转给它的接收者
 */
public class NotificationService extends Service {
	@Override
	public void received(Client client, Message message) {
		if (message.getReceiver() != null && !getServer().send(message).isSuccess()) {
			Logger.warn("Notification from %s to %s is not delivered.", client.getUuid(), message.getReceiver());
		}
	}
}
