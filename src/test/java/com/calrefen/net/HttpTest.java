/*
 * Runs HttpRequest against an HttpServer in this JVM, bound to a loopback address. The /echo
 * handler replies with the method, raw query, Content-Type, X-Test header and body joined by |, so
 * each test splits the reply and checks one field. /file returns five fixed bytes, and /missing
 * answers 404 with an empty body. start runs once before the tests and builds base from the bound
 * port, and stop shuts the server down afterwards.
 */
package com.calrefen.net;

import static org.junit.Assert.*;

import com.calrefen.Path;
import com.calrefen.Result;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HTTP requests against a server on loopback. The tests' JVM runs with a default charset
 * other than UTF-8.
 */
public class HttpTest {
	static HttpServer server;
	static String base;

	/**
	 * Sends the status and exact body length before the body, then closes the exchange to finish
	 * the response.
	 */
	private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@BeforeClass
	public static void start() throws IOException {
		// Port 0 lets the system pick a free port, which is read back into base after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echoes the method, query, content type, X-Test header and body (read as UTF-8).
		server.createContext("/echo", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String text = exchange.getRequestMethod() + "|" + exchange.getRequestURI().getRawQuery() + "|"
					+ exchange.getRequestHeaders().getFirst("Content-Type") + "|" + exchange.getRequestHeaders().getFirst("X-Test") + "|" + body;
			answer(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/file", exchange -> answer(exchange, 200, new byte[] { 1, 2, 3, 0, (byte) 255 }));
		server.createContext("/missing", exchange -> answer(exchange, 404, new byte[0]));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void getTextWithAndWithoutParameters() throws Exception {
		// With no query, content type or header, those fields print as null and the body is empty.
		assertEquals("GET|null|null|null|", HttpRequest.getText(base + "/echo"));
		Map<String, Object> parameters = new LinkedHashMap<String, Object>();
		parameters.put("q", "中 文");
		parameters.put("n", 1);
		String text = HttpRequest.getText(base + "/echo", parameters, "utf-8", "utf-8");
		// Parameters are sent in map order and UTF-8 encoded, with the space becoming +. Field 1
		// of the echo is the raw query.
		assertEquals("q=%E4%B8%AD+%E6%96%87&n=1", text.split("\\|")[1]);
	}

	@Test
	public void postFormsMultipartAndText() throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("name", "张三");
		form.put("age", 20);
		Result<?> posted = HttpRequest.postData(base + "/echo", form, HttpRequest.ENCTYPE_APPLICATION_X_WWW_FORM_URLENCODED, "utf-8", "utf-8");
		assertTrue(posted.isSuccess());
		String[] parts = ((String) posted.getReturnValue()).split("\\|");
		assertEquals("POST", parts[0]);
		// Field 4 is the body; it is URL-decoded here to compare the form pairs in map order.
		assertEquals("name=张三&age=20", URLDecoder.decode(parts[4], "utf-8"));

		File file = new File(Path.getRealPath("~/http/upload.txt"));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "文件内容".getBytes(StandardCharsets.UTF_8));
		Map<String, Object> multipart = new LinkedHashMap<String, Object>();
		multipart.put("title", "标题");
		multipart.put("file", file);
		// With a File value and no explicit type, the echo shows multipart/form-data with a
		// boundary. The part's filename comes from the file's name.
		String body = (String) HttpRequest.postData(base + "/echo", multipart, "utf-8", "utf-8").getReturnValue();
		assertTrue(body.contains("multipart/form-data;boundary="));
		assertTrue(body.contains("name=\"title\""));
		assertTrue(body.contains("标题"));
		assertTrue(body.contains("filename=\"upload.txt\""));
		assertTrue(body.contains("文件内容"));

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Test", "yes");
		// The text is sent as the body together with the given headers, so the echo ends with the
		// X-Test value and the JSON.
		String echoed = (String) HttpRequest.postText(base + "/echo", "{\"名字\":\"值\"}", headers, "utf-8", "utf-8").getReturnValue();
		assertTrue(echoed.startsWith("POST|"));
		assertTrue(echoed.endsWith("|yes|{\"名字\":\"值\"}"));

		// A 404 fails the Result with a message that contains the status, and postData fails the
		// same way.
		Result<?> missing = HttpRequest.postText(base + "/missing", "x", headers, "utf-8", "utf-8");
		assertFalse(missing.isSuccess());
		assertTrue(missing.getMessage().contains("404"));
		assertFalse(HttpRequest.postData(base + "/missing", form, "utf-8", "utf-8").isSuccess());
	}

	@Test
	public void downloadsToAFile() throws Exception {
		String target = Path.getRealPath("~/http/download.bin");
		new File(target).getParentFile().mkdirs();
		// The downloaded bytes must match exactly, including 0 and 255. A 404 makes download
		// return false.
		assertTrue(HttpRequest.download(base + "/file", target));
		assertArrayEquals(new byte[] { 1, 2, 3, 0, (byte) 255 }, Files.readAllBytes(new File(target).toPath()));
		assertFalse(HttpRequest.download(base + "/missing", target + ".2"));
	}
}
