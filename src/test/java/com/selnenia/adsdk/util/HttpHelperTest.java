/*
 * Tests the SDK's HTTP helpers against a loopback HttpServer that is started fresh for every test.
 * setUp fakes the phone identity and a Wi-Fi connection through Robolectric shadows. The server
 * handler stores the last exchange and its body in fields, so each test calls a helper and then
 * asserts on what the server received. The path picks the reply: a .png path returns the png
 * field, /err and /blank answer 500, and any other path echoes "ok" plus the path.
 */
package com.selnenia.adsdk.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.selnenia.adsdk.AppGlobals;
import com.selnenia.adsdk.download.DownloadConfig;
import com.selnenia.adsdk.network.HttpClient2;
import com.selnenia.adsdk.network.RequestParams;
import com.selnenia.adsdk.network.RequestSpec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;
	private HttpExchange last;
	private String lastBody;
	/**
	 * Filled only by imageLoaderDecodesFetchedImage, before its fetch, and served by the handler
	 * for any path ending in .png.
	 */
	private byte[] png;

	@Before
	public void setUp() throws IOException {
		// The permission lets the SDK read the device and subscriber IDs set below. They show up
		// as the user and imsi query values and as the X-USER and X-IMSI headers.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("imei1");
		shadowOf(tm).setSubscriberId("imsi1");
		AppGlobals.context = app;
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as on a device
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				ByteArrayOutputStream in = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				// Drains the whole request body, stopping when read returns 0 or -1, so POST tests
				// can assert on it.
				for (int n; (n = ex.getRequestBody().read(buf)) > 0;) {
					in.write(buf, 0, n);
				}
				last = ex;
				lastBody = in.toString("UTF-8");
				String path = ex.getRequestURI().getPath();
				byte[] out = path.endsWith(".png") ? png : path.equals("/err") ? "boom".getBytes()
						: path.equals("/blank") ? " ".getBytes() : ("ok" + path).getBytes();
				ex.sendResponseHeaders(path.equals("/err") || path.equals("/blank") ? 500 : 200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// HttpClient2 reaches this base URL, so client "feed" answers "ok/feed". commit() writes
		// synchronously, so the value is stored before any test sends a request.
		app.getSharedPreferences(DownloadConfig.PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString("ad_base_url", base).commit();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void clientGetsWithCommonAndEncodedParams() throws Exception {
		HttpClient2 client = new HttpClient2(app, "feed");
		RequestParams params = new RequestParams();
		params.putString("q", "a b&c");
		params.putInt("n", 3);
		// Blank values and blank keys are dropped, as the printed map shows. A second put of an
		// existing key throws and keeps the first value, 3.
		params.putString("blank", " ");
		params.putString(" ", "x");
		try {
			params.putInt("n", 4);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		assertEquals("{n=3, q=a b&c}", params.getParams().toString());
		// The spec's format ends up in responseFormat, and the fmt param it adds joins the
		// caller's. The query puts the common params first, then the request params in sorted key
		// order (fmt, n, q), with q form-encoded: space as +, & as %26.
		String answer = client.request(app, new RequestSpec() {
			public String getFormat() {
				return "xml";
			}

			public TreeMap<String, String> buildParams(RequestParams rp) {
				rp.putString("fmt", "1");
				return rp.getParams();
			}
		}, params);
		assertEquals("ok/feed", answer);
		assertEquals("xml", client.responseFormat);
		String query = last.getRequestURI().getRawQuery();
		assertTrue(query, query.matches("user=0000imei1\\d+&imsi=imsi1&lang=\\w*&cpu=&system=35&resolution=\\d+x\\d+"
				+ "&sign=&v=2&fmt=1&n=3&q=a\\+b%26c"));

		// Even with an empty map, the common params are sent and the query ends with sign and v.
		HttpHelper.getWithParams(app, base + "plain", "k", new HashMap<String, String>());
		assertTrue(last.getRequestURI().getRawQuery().endsWith("&sign=&v=2"));
		assertEquals("ok/feed", client.fetch(app));
	}

	@Test
	public void postSendsBodyAndSignedHeaders() throws Exception {
		HttpClient2 client = new HttpClient2(app, "form");
		assertEquals("ok/form", client.requestForm(app, null, "a=1", null));
		// Cuts the body just after "&v=2" (its index plus 4 characters) to get the common prefix,
		// whatever the device values are.
		String common = lastBody.substring(0, lastBody.indexOf("&v=2") + 4);
		assertEquals(common + "&a=1", lastBody);
		assertEquals("POST", last.getRequestMethod());
		assertEquals("imei1", last.getRequestHeaders().getFirst("X-USER"));
		assertEquals("imsi1", last.getRequestHeaders().getFirst("X-IMSI"));
		// The signature is computed from the client name and the full posted body.
		assertEquals(Utils.sign("form", lastBody), last.getRequestHeaders().getFirst("X-SIGN"));
		assertNotNull(last.getRequestHeaders().getFirst("X-TIME"));

		// With a token, the form is sent as the p value after t=tk, not merged in as separate
		// params.
		assertEquals("ok/form", client.requestForm(app, null, "a=1", "tk"));
		assertEquals(common + "&t=tk&p=a=1", lastBody);
		// postRequest turns an error status into null. readResponse throws instead, with the error
		// body as the message, or with code and reason when the body is blank.
		assertNull(HttpHelper.postRequest(app, base + "err", "k", "a=1", null));
		try {
			HttpHelper.readResponse((HttpURLConnection) new URL(base + "err").openConnection());
			fail();
		} catch (IOException e) {
			assertEquals("boom", e.getMessage());
		}
		try {
			HttpHelper.readResponse((HttpURLConnection) new URL(base + "blank").openConnection());
			fail();
		} catch (IOException e) {
			assertEquals("500:Internal Server Error", e.getMessage());
		}
	}

	@Test
	public void imageLoaderDecodesFetchedImage() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The server returns this 3x2 PNG for i.png, so the width and height checks prove the
		// fetched bytes were decoded.
		Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		png = bytes.toByteArray();
		Bitmap bitmap = ImageLoader.loadBitmap(base + "i.png");
		assertEquals(3, bitmap.getWidth());
		assertEquals(2, bitmap.getHeight());
		assertNull(ImageLoader.loadBitmap(base + "err"));
	}
}
