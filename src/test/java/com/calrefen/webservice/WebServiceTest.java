/*
 * Hosts Greeter through Axis2's SimpleHTTPServer on a free loopback port, then calls it with both
 * WebService.invoke forms: RPC with typed results, and a map of named parameters answered by an
 * element. start fills url and namespace for every test, and stop shuts the server after the last
 * one.
 */
package com.calrefen.webservice;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.TransportOutDescription;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SOAP 1.2 calls to a service that Axis2 itself hosts on loopback.
 */
public class WebServiceTest {
	/**
	 * The service the tests call.
	 */
	public static class Greeter {
		public String greet(String name, int times) {
			return "你好 " + name + " x" + times;
		}
	}

	/**
	 * Typed Object because the server class is reached only by reflection.
	 */
	static Object server;
	static String url;
	static String namespace;

	@BeforeClass
	public static void start() throws Exception {
		int port;
		// Port 0 lets the system pick a free port, and closing the socket hands that port to the
		// server.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ConfigurationContext context = ConfigurationContextFactory.createDefaultConfigurationContext();
		// Axis2 builds the service from Greeter by reflection, so greet becomes an operation.
		AxisService service = AxisService.createService(Greeter.class.getName(), context.getAxisConfiguration());
		// The name becomes the last segment of the service URL built below.
		service.setName("Greeter");
		context.getAxisConfiguration().addService(service);
		namespace = service.getTargetNamespace();
		// The server answers through the transport senders, which a bare context leaves unstarted.
		for (TransportOutDescription out : context.getAxisConfiguration().getTransportsOut().values())
			out.getSender().init(context, out);
		// axis2-transport-http is on the run-time class path only.
		server = Class.forName("org.apache.axis2.transport.http.SimpleHTTPServer")
				.getConstructor(ConfigurationContext.class, int.class).newInstance(context, port);
		server.getClass().getMethod("start").invoke(server);
		url = "http://127.0.0.1:" + port + "/axis2/services/" + service.getName();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.getClass().getMethod("stop").invoke(server);
	}

	@Test
	public void rpcCallsReturnTypedValues() {
		// Arguments go in greet's order, and the one return type makes result[0] a String.
		Object[] result = WebService.invoke(url, "urn:greet", "greet", namespace, new Object[] { "张三", 2 }, new Class<?>[] { String.class });
		assertNotNull(result);
		assertEquals("你好 张三 x2", result[0]);
	}

	@Test
	public void elementCallsReturnTheAnswerElement() {
		// Insertion order keeps name before times, matching greet's parameters.
		Map<String, Object> parameters = new LinkedHashMap<String, Object>();
		parameters.put("name", "李四");
		parameters.put("times", 3);
		OMElement answer = WebService.invoke(url, "urn:greet", "greet", namespace, parameters);
		assertNotNull(answer);
		// The answer is the greetResponse wrapper, and its first child carries the returned text.
		assertEquals("greetResponse", answer.getLocalName());
		assertEquals("你好 李四 x3", answer.getFirstElement().getText());
	}
}
