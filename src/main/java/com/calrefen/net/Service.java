package com.calrefen.net;

import org.dom4j.Node;

/**
 * 服务器上的服务：按名称处理客户端发来的同类型消息
 */
public class Service {
	private String name;
	private Server server;

	public Service() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Server getServer() {
		return server;
	}

	public void setServer(Server server) {
		this.server = server;
	}

	/**
	 * Reads the settings of the service element beyond its attributes; there are none here.
	 */
	public void initConfig(Node node) {
	}

	/**
	 * A message whose type is this service's name, sent by a client.
	 */
	public void received(Client client, Message message) {
	}
}
