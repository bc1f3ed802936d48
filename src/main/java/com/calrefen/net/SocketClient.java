/*
 * Connects to a message server over a plain socket, announces itself with a TYPE_CLIENT message
 * whose content is the client's JSON, and passes every incoming frame to the delegate. getSocket
 * runs once from the constructor and again on later calls, and it reconnects whenever the stored
 * socket is null or closed. Each successful connection gets its own daemon reader thread running
 * read. When the stream ends or fails, read closes that socket and reports closed, so the next
 * getSocket opens a fresh connection.
 */
package com.calrefen.net;

import com.calrefen.javascript.Json;
import com.calrefen.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Socket 消息客户端：连接后以 TYPE_CLIENT 消息报上自己，收到的帧交给 delegate
 */
public class SocketClient {
	private final String address;
	private final Integer port;
	private final Client client;
	private final SocketDelegate delegate;
	private Socket socket;

	public SocketClient(String address, Integer port, Client client, SocketDelegate delegate) {
		this.address = address;
		this.port = port;
		this.client = client;
		this.delegate = delegate;
		getSocket();
	}

	public Client getClient() {
		return client;
	}

	/**
	 * The connected socket; connects again when the connection is down. Null when the server
	 * can't be reached.
	 */
	public synchronized Socket getSocket() {
		if (socket != null && !socket.isClosed())
			return socket;
		try {
			final Socket connected = new Socket(address, port);
			Message hello = new Message(Message.TYPE_CLIENT, Json.toJson(client), false);
			// The hello is written before the socket is stored and before the reader starts, so it
			// is the first frame the server reads on this connection.
			connected.getOutputStream().write(hello.getBytes());
			connected.getOutputStream().flush();
			socket = connected;
			Thread reader = new Thread(new Runnable() {
				@Override
				public void run() {
					read(connected);
				}
			}, "socket-client-reader");
			reader.setDaemon(true);
			reader.start();
			delegate.connected(connected);
		} catch (IOException e) {
			Logger.error("Can't connect to %s:%d,%s", address, port, e.getMessage());
			socket = null;
		}
		return socket;
	}

	private void read(Socket connected) {
		try {
			InputStream input = connected.getInputStream();
			byte[] frame;
			while ((frame = SocketServer.readFrame(input)) != null) {
				Message message = Message.parse(frame);
				if (message != null)
					delegate.received(connected, message);
				else
					delegate.received(connected, frame);
			}
		} catch (IOException e) {
			// the connection is gone
		}
		try {
			connected.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		delegate.closed(connected);
	}

	public void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
