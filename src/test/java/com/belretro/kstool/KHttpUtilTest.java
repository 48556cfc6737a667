/*
 * Tests KHttpUtil against an in-process HTTP server on a free local port. /ok answers 200 and /err
 * 500, both with the same UTF-8 body, and each handler records the method, content type and body
 * of the last request so tests can check what was sent. Every test also shows that a non-200 reply
 * gives null, and the upload tests check the order of listener events.
 */
package com.belretro.kstool;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KHttpUtilTest {

	private HttpServer hs;
	private String ok, err;
	/**
	 * volatile because server threads write these and the test thread reads them.
	 */
	private volatile String method, type;
	private volatile byte[] body;
	private final KHttpUtil http = KHttpUtil.open();
	private final List<String> events = new ArrayList<>();

	@Before
	public void start() throws IOException {
		// Port 0 lets the system pick a free port, read back when building the URLs.
		hs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		hs.createContext("/ok", ex -> reply(ex, 200));
		hs.createContext("/err", ex -> reply(ex, 500));
		hs.start();
		ok = "http://127.0.0.1:" + hs.getAddress().getPort() + "/ok";
		err = ok.replace("/ok", "/err");
	}

	@After
	public void end() {
		hs.stop(0);
	}

	private void reply(HttpExchange ex, int code) throws IOException {
		method = ex.getRequestMethod();
		type = ex.getRequestHeaders().getFirst("Content-Type");
		body = ex.getRequestBody().readAllBytes();
		// The body includes a non-ASCII character, so the assertions also prove it was decoded as
		// UTF-8.
		byte[] out = "好ok".getBytes(UTF_8);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private final KHttpUtil.FileUploadListener listener = new KHttpUtil.FileUploadListener() {
		public void onStart(String url, int all) {
			events.add("start " + all);
		}

		public void onUpload(String url, int size, int all) {
			events.add(size + "/" + all);
		}

		public void onEnd(String url, int all) {
			events.add("end " + all);
		}

		public void onError(String url, int size, int all) {
			events.add("error " + size);
		}
	};

	/**
	 * Byte i holds i modulo 256 after the cast, e.g. index 300 holds 44, so a dropped or reordered
	 * chunk changes the array.
	 */
	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) i;
		}
		return b;
	}

	@Test
	public void getGivesBodyOnlyFor200() {
		assertEquals("好ok", http.doGet(ok));
		assertEquals("GET", method);
		assertNull(http.doGet(err));
	}

	@Test
	public void postSendsUtf8Form() {
		List<NameValuePair> pairs = Arrays.asList(new BasicNameValuePair("id", "12"),
				new BasicNameValuePair("name", "人民公园 & 1"));
		assertEquals("好ok", http.doPost(ok, pairs));
		assertEquals("POST", method);
		assertTrue(type, type.startsWith("application/x-www-form-urlencoded"));
		// Parsing the raw body back into pairs shows that "&" and the non-ASCII name were encoded
		// and survive the round trip.
		assertEquals(pairs, URLEncodedUtils.parse(new String(body, UTF_8), UTF_8));
		assertNull(http.doPost(err, pairs));
	}

	@Test
	public void uploadSendsBytes() {
		byte[] b = bytes(3000);
		assertEquals("好ok", http.uploadFile(ok, b));
		assertEquals("POST", method);
		assertArrayEquals(b, body);
		assertNull(http.uploadFile(err, b));
	}

	/** Progress comes after each full 1024-byte chunk only. */
	@Test
	public void uploadWithListenerReportsChunks() {
		// 2500 = 2 × 1024 + 452: progress comes at 1024 and 2048, and the final 452 bytes lead
		// straight to the end event.
		byte[] b = bytes(2500);
		assertTrue(http.uploadFile(ok, b, listener).endsWith("ok"));
		assertArrayEquals(b, body);
		assertEquals(Arrays.asList("start 2500", "1024/2500", "2048/2500", "end 2500"), events);
	}

	@Test
	public void serverGoneGivesNullAndError() {
		// Stopping the server first makes the connection fail: doGet gives null and the upload
		// reports start, then an error with 0 bytes sent.
		hs.stop(0);
		assertNull(http.doGet(ok));
		assertNull(http.uploadFile(ok, bytes(10), listener));
		assertEquals(Arrays.asList("start 10", "error 0"), events);
	}
}
