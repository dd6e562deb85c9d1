/*
 * Starts a loopback HTTP server that records each request's headers and body and answers every
 * call with 200, the body "ok" and a session cookie. The upload test first sends a login, then
 * checks three things about the second request: it carries that cookie, it carries the caller's
 * extra header, and its multipart body ends with the file's bytes and the closing boundary. The
 * static cookie in BaseConnect is cleared before and after each test so that no test sees
 * another's session.
 */
package com.dalrorix.android.network.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's GET and POST connections against a bare server that answers with a plain session cookie. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectTest {

	private HttpServer server;
	private String url;
	/**
	 * These are copy-on-write lists because the server handler adds to them on its own thread
	 * while the test thread reads them.
	 */
	private final List<Headers> heads = new CopyOnWriteArrayList<Headers>();
	private final List<String> bodies = new CopyOnWriteArrayList<String>();
	private final HashMap<String, String> head = new HashMap<String, String>();

	@Before
	public void start() throws Exception {
		BaseConnect.setCookie("");
		head.put("X-Mail", "test@chemist.cn");
		// Port 0 lets the system choose a free port, which is read back to build url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			heads.add(exchange.getRequestHeaders());
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.getResponseHeaders().add("Set-Cookie", "sid=abc");
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		server.stop(0);
		BaseConnect.setCookie("");
	}

	@Test
	public void uploadAfterALoginCarriesItsCookieHeadersAndExactFile() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", "test@chemist.cn");
		new HttpPostConnect().requestData(url, null, params).close();
		File file = File.createTempFile("box", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "abc".getBytes());
		new HttpPostConnect().uploadData(url, head, null, Arrays.asList(file.getPath())).close();

		Headers upload = heads.get(1);
		assertEquals("sid=abc", upload.getFirst("Cookie"));
		assertEquals("test@chemist.cn", upload.getFirst("X-Mail"));
		// The boundary is read from the request's own Content-Type, so the check does not depend
		// on how the boundary is generated.
		String boundary = upload.getFirst("Content-Type").split("boundary=")[1];
		assertTrue(bodies.get(1), bodies.get(1).endsWith("\r\n\r\nabc\r\n--" + boundary + "--\r\n"));
	}

	@Test
	public void getSendsItsHeaders() throws Exception {
		new HttpGetConnect().requestData(url, head, new HashMap<String, String>()).close();
		assertEquals("test@chemist.cn", heads.get(0).getFirst("X-Mail"));
	}
}
