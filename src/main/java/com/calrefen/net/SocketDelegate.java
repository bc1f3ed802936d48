package com.calrefen.net;

import java.net.Socket;

/**
 * Socket 客户端的事件
 */
public interface SocketDelegate {
	void closed(Socket socket);

	void connected(Socket socket);

	/**
	 * A frame that is not a message.
	 */
	void received(Socket socket, byte[] data);

	void received(Socket socket, Message message);
}
