/*
 * Listens on a port and gives each accepted connection its own daemon thread running serve, which
 * reads length-prefixed frames. A TYPE_CLIENT frame registers the sender by uuid in two concurrent
 * maps, one for the client and one for its socket. Later frames from that connection go to the
 * service named by the message type. send finds the receiver's socket by uuid in the same map and
 * writes to it. stop closes the listener, waits for the accept thread, closes every registered
 * socket and empties both maps.
 */
package com.calrefen.net;

import com.calrefen.Result;
import com.calrefen.javascript.Json;
import com.calrefen.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Socket 消息服务器：客户端以 TYPE_CLIENT 消息报上自己，按 uuid 登记；消息按接收者 uuid 送达
 */
public class SocketServer extends Server {
	private final int port;
	private ServerSocket serverSocket;
	private Thread acceptThread;
	/**
	 * Both maps are keyed by client uuid and change together; serve threads write them while send
	 * reads them, so they are concurrent maps.
	 */
	private final Map<String, Client> clients = new ConcurrentHashMap<String, Client>();
	private final Map<String, Socket> sockets = new ConcurrentHashMap<String, Socket>();

	public SocketServer(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	@Override
	public Map<String, Client> getClients() {
		return clients;
	}

	/**
	 * Listens on the port; connections are accepted on a daemon thread.
	 */
	@Override
	public synchronized void start() {
		// A second start while listening does nothing; stop sets the field back to null so that
		// start can listen again.
		if (serverSocket != null)
			return;
		try {
			serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			Logger.error("Socket server can't listen on port %d,%s", port, e.getMessage());
			return;
		}
		// The accept loop keeps its own reference, so it checks the listener it was started with
		// even after stop has nulled the field.
		final ServerSocket listener = serverSocket;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!listener.isClosed()) {
					try {
						final Socket socket = listener.accept();
						Thread reader = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						}, "socket-client");
						reader.setDaemon(true);
						reader.start();
					} catch (IOException e) {
						// closed by stop
					}
				}
			}
		}, "socket-server-" + port);
		thread.setDaemon(true);
		thread.start();
		acceptThread = thread;
		Logger.info("Socket server listens on port %d", port);
	}

	private void serve(Socket socket) {
		Client client = null;
		try {
			InputStream input = socket.getInputStream();
			byte[] frame;
			while ((frame = readFrame(input)) != null) {
				Message message = Message.parse(frame);
				if (message == null)
					continue;
				if (Message.TYPE_CLIENT.equals(message.getType())) {
					client = (Client) Json.fromJson(message.getContent("utf-8"), new Client() {
					});
					// A new connection that announces a uuid already online takes that uuid's map
					// entries over.
					clients.put(client.getUuid(), client);
					sockets.put(client.getUuid(), socket);
					Logger.info("Client %s %s is online", client.getType(), client.getUuid());
				} else if (client != null && getService(message.getType()) != null) {
					getService(message.getType()).received(client, message);
				}
			}
		} catch (IOException e) {
			// the connection is gone
		} finally {
			// Entries are removed only while they still point at this socket, so a newer
			// connection that re-registered the same uuid stays online after the old one ends.
			if (client != null && sockets.get(client.getUuid()) == socket) {
				sockets.remove(client.getUuid());
				clients.remove(client.getUuid());
			}
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One frame: the 4-byte body length, then the body. Null at the end of the stream.
	 */
	static byte[] readFrame(InputStream input) throws IOException {
		// readNBytes blocks until it has 4 bytes or the stream ends; fewer than 4 bytes means the
		// peer is gone.
		byte[] length = input.readNBytes(4);
		if (length.length < 4)
			return null;
		// The length is big-endian: the bytes 00 00 01 02 give 258.
		int size = ((length[0] & 0xff) << 24) | ((length[1] & 0xff) << 16) | ((length[2] & 0xff) << 8) | (length[3] & 0xff);
		// A set top bit makes the int negative (FF FF FF FF is -1), which ends the connection with
		// an IOException instead of an array of bad size.
		if (size < 0)
			throw new IOException("Bad frame length " + size);
		byte[] body = input.readNBytes(size);
		if (body.length < size)
			return null;
		// The frame keeps its 4 length bytes ahead of the body, and both readers pass it to
		// Message.parse in that form.
		byte[] frame = new byte[4 + size];
		System.arraycopy(length, 0, frame, 0, 4);
		System.arraycopy(body, 0, frame, 4, size);
		return frame;
	}

	@Override
	public synchronized void stop() {
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		serverSocket = null;
		// The port is let go only once the accepting thread has left accept, so a start right
		// after this can listen on it again.
		try {
			if (acceptThread != null)
				acceptThread.join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		acceptThread = null;
		// Closing each socket makes its serve thread's blocked read fail, and that thread then
		// ends.
		for (Socket socket : sockets.values()) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		sockets.clear();
		clients.clear();
	}

	/**
	 * Writes the message to the client whose uuid is its receiver.
	 */
	@Override
	public Result<?> send(Message message) {
		// A null receiver, or a uuid with no registered socket, returns a failed Result without
		// writing anything.
		Socket socket = message.getReceiver() == null ? null : sockets.get(message.getReceiver());
		if (socket == null)
			return new Result<Object>(false, String.format("Client %s is not online.", message.getReceiver()));
		try {
			byte[] bytes = message.getBytes();
			// Locking on the socket stops frames from concurrent send calls from interleaving on
			// one stream.
			synchronized (socket) {
				socket.getOutputStream().write(bytes);
				socket.getOutputStream().flush();
			}
			return new Result<Object>(true);
		} catch (IOException e) {
			return new Result<Object>(false, e.getMessage());
		}
	}
}
