/*
 * Tests the socket layer: Message framing, the server Network builds from configuration, and
 * SocketClient connections on loopback port 19000. Inbox records every delegate callback in a
 * blocking queue. Its next method waits up to ten seconds for the next event and fails if none
 * comes, so assertions follow the order of events. waitOnline polls isOnLine every 50 ms for at
 * most 100 tries, about five seconds, before asserting.
 */
package com.calrefen.net;

import static org.junit.Assert.*;

import com.calrefen.net.services.NotificationService;

import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Message framing, the configured socket server and its clients (loopback).
 */
public class SocketTest {
	/**
	 * Connection events arrive as the strings "connected" and "closed", and data as byte[] or
	 * Message objects, all in one queue.
	 */
	static class Inbox implements SocketDelegate {
		final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

		public void closed(Socket socket) {
			events.add("closed");
		}

		public void connected(Socket socket) {
			events.add("connected");
		}

		public void received(Socket socket, byte[] data) {
			events.add(data);
		}

		public void received(Socket socket, Message message) {
			events.add(message);
		}

		Object next() throws InterruptedException {
			Object event = events.poll(10, TimeUnit.SECONDS);
			assertNotNull("no event in time", event);
			return event;
		}
	}

	/**
	 * Builds an Android-type Client whose uuid is the key the server uses in isOnLine and
	 * getClients.
	 */
	static Client client(String uuid) {
		Client client = new Client() {
		};
		client.setType(Client.TYPE_ANDROID);
		client.setName("test " + uuid);
		client.setUuid(uuid);
		return client;
	}

	static void waitOnline(Server server, String uuid) throws InterruptedException {
		for (int i = 0; i < 100 && !server.isOnLine(uuid); i++)
			Thread.sleep(50);
		assertTrue(server.isOnLine(uuid));
	}

	@Test
	public void messagesRoundTripThroughTheirFrames() throws Exception {
		// Every header field set here is expected back after getBytes and parse, including the
		// send time in milliseconds. An attribute set to null reads back as null.
		Message message = new Message("me", "you", "内容".getBytes("utf-8"), true);
		message.setMessageId("m1");
		message.setTitle("标题");
		message.setAttribute("a", "1");
		message.setAttribute("empty", null);
		message.setSendTime(new java.sql.Date(1700000000000L));
		Message back = Message.parse(message.getBytes());
		assertEquals("m1", back.getMessageId());
		assertEquals(Message.TYPE_DEFAULT, back.getType());
		assertEquals("me", back.getSender());
		assertEquals("you", back.getReceiver());
		assertEquals("标题", back.getTitle());
		assertEquals("内容", back.getContent("utf-8"));
		assertEquals(1700000000000L, back.getSendTime().getTime());
		assertTrue(back.isRequiredReply());
		assertEquals("1", back.getAttribute("a"));
		assertNull(back.getAttribute("empty"));
		byte[] bytes = message.getBytes();
		// Cutting off the last byte makes parse return null rather than a partial message.
		assertNull(Message.parse(java.util.Arrays.copyOf(bytes, bytes.length - 1)));
	}

	@Test
	public void theConfiguredServerDeliversToItsClients() throws Exception {
		// The default server must be a SocketServer with a notification service, while the
		// configurations named low and noport yield no server.
		Server server = Network.getServer();
		assertTrue(server instanceof SocketServer);
		assertTrue(server.getService("notification") instanceof NotificationService);
		assertNull(Network.getServer("low"));
		assertNull(Network.getServer("noport"));

		Inbox inbox = new Inbox();
		// The client connects when constructed, so "connected" is the first event.
		SocketClient socketClient = new SocketClient("127.0.0.1", 19000, client("phone-1"), inbox);
		assertEquals("connected", inbox.next());
		waitOnline(server, "phone-1");
		assertEquals(Client.TYPE_ANDROID, server.getClients().get("phone-1").getType());

		Message message = new Message("greeting", "phone-1", "hello", false);
		message.setTitle("hi");
		message.setAttribute("k", "v");
		// Sending to an online uuid succeeds, and the string content arrives JSON-quoted as
		// "hello". A receiver that is not online makes send fail.
		assertTrue(server.send(message).isSuccess());
		Message got = (Message) inbox.next();
		assertEquals("greeting", got.getType());
		assertEquals("hi", got.getTitle());
		assertEquals("\"hello\"", got.getContent("utf-8"));
		assertEquals("v", got.getAttribute("k"));
		assertFalse(server.send(new Message("greeting", "nobody", "x", false)).isSuccess());

		// A notification that another client sends reaches its receiver through the service.
		Inbox other = new Inbox();
		SocketClient sender = new SocketClient("127.0.0.1", 19000, client("phone-2"), other);
		waitOnline(server, "phone-2");
		Message notification = new Message(Message.TYPE_NOTIFICATION, "phone-1", "{\"title\":\"n\"}", false);
		// The raw frame is written on phone-2's socket, and the server passes the notification on
		// to phone-1.
		sender.getSocket().getOutputStream().write(notification.getBytes());
		assertEquals(Message.TYPE_NOTIFICATION, ((Message) inbox.next()).getType());

		// After stop, phone-1 sees "closed" and is offline. After start, the same SocketClient
		// still has a socket and is expected online again without being rebuilt.
		server.stop();
		assertEquals("closed", inbox.next());
		assertFalse(server.isOnLine("phone-1"));
		server.start();
		assertNotNull(socketClient.getSocket());
		waitOnline(server, "phone-1");
		socketClient.close();
		sender.close();
	}

	@Test
	public void reachabilityIsCheckedByPing() {
		// A loopback address must be reachable, while a name under the reserved .invalid domain
		// must not be.
		assertTrue(Network.isReachable("127.0.0.1"));
		assertFalse(Network.isReachable("no-such-host.invalid"));
		assertTrue(Network.isNetworkConnected());
	}
}
