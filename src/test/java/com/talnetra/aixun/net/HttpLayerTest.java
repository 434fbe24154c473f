package com.talnetra.aixun.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.talnetra.aixun.AppTest;
import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.models.BizAddFriendsModel;
import com.talnetra.aixun.models.BizFeedBackModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.net.biz.BizAddFriends;
import com.talnetra.aixun.net.biz.BizFeedBack;
import com.talnetra.aixun.net.biz.BizLogin;
import com.talnetra.aixun.net.connection.ConnectionConfig;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.utils.ApplicationUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;

/** The HTTP layer (AbsCommunicator, BizHandler, HttpConn, BaseConnection), driven
 * through real Biz calls: which callback a kind of answer reaches, and what travels on the wire. */
public class HttpLayerTest extends AppTest {

	/** Records the callbacks in order; bizStarted throws, as a careless screen might, and BizHandler
	 * must swallow that without losing the result that follows. */
	static class Rec implements BizResultReceiver {
		final List<String> seen = new CopyOnWriteArrayList<>();
		BizModel model;
		BizErrorModel error;

		public void bizStarted(int id) {
			seen.add("started " + id);
			throw new IllegalStateException("receiver slip");
		}

		public void bizSuccess(int id, BizModel m) { model = m; seen.add("success " + id); }

		public void bizFailed(int id, BizErrorModel e) { error = e; seen.add("failed " + id); }

		public void connectError(int id, ConnectionError e) { seen.add("connectError " + id); }

		Rec await(int id, String result) {
			waitFor(result + " " + id, () -> seen.size() == 2);
			assertEquals(Arrays.asList("started " + id, result + " " + id), seen);
			return this;
		}
	}

	// a server of our own for answers the stand-in never gives
	private HttpServer own;
	private volatile int status, requests;
	private volatile boolean gzip;
	private volatile String reply, heardPath, heardBody;
	private volatile com.sun.net.httpserver.Headers heard;

	private void serve(int status, boolean gzip, String reply) throws IOException {
		this.status = status;
		this.gzip = gzip;
		this.reply = reply;
		requests = 0;
		if (own != null) return;
		own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		own.createContext("/", ex -> {
			requests++;
			heardPath = ex.getRequestMethod() + " " + ex.getRequestURI();
			heard = ex.getRequestHeaders();
			heardBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] out = this.reply.getBytes(StandardCharsets.UTF_8);
			if (this.gzip) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				try (GZIPOutputStream z = new GZIPOutputStream(b)) {
					z.write(out);
				}
				out = b.toByteArray();
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.getResponseHeaders().set("Server", "own");
			ex.getResponseHeaders().set("Server-TS", "1700000000000");
			ex.getResponseHeaders().set("Location", "/elsewhere.htm");
			ex.sendResponseHeaders(this.status, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		own.start();
		ConnectionConfig.useSpecialAdd("http://messenger.example:" + own.getAddress().getPort() + "/");
	}

	@After
	public void restoreRoot() {
		if (own != null) own.stop(0);
		ConnectionConfig.useSpecialAdd(Constants.ADDRESS);
		ConnectionConfig.SESSION = "";
	}

	/** 200 from the stand-in: bizSuccess with the parsed model, after bizStarted, under the call's bizId. */
	@Test
	public void okAnswerReachesBizSuccessWithTheParsedModel() {
		String phone = newPhone(), pass = registerOther("小明", phone, "1");
		Rec r = new Rec();
		new BizFeedBack(r, 7, null).doFeedBack("feed", phone, "小明", pass, "很好用，谢谢");
		BizFeedBackModel m = (BizFeedBackModel) r.await(7, "success").model;
		assertEquals("0", m.getResultCode());
		assertTrue("Server-TS header", m.getServerTimeStamp().matches("\\d+"));
		assertTrue(server.feedbacks().stream().anyMatch(f -> f[0].equals(phone) && f[2].equals("很好用，谢谢")));
	}

	/** The request as the server receives it (POST of one JSON object with the nested "firends"
	 * array, the default headers and the session cookie), and a gzip answer decoded into the model. */
	@Test
	public void requestOnTheWireAndGzipAnswer() throws Exception {
		serve(200, true, "{\"resultCode\":\"0\",\"resultMap\":\"已添加\"}");
		String me = newPhone();
		CurrentUserInfo.getUserInfo().setPhoneNum(me);
		List<org.json.JSONObject> friends = Arrays.asList(new org.json.JSONObject().put("name", "小红").put("phone", "13900000001"),
				new org.json.JSONObject().put("name", "Bob").put("phone", "13900000002"));
		Rec r = new Rec();
		new BizAddFriends(r, 3, "JSESSIONID=abc").addFriends("adds", me, friends);
		BizAddFriendsModel m = (BizAddFriendsModel) r.await(3, "success").model;

		assertEquals("POST /firend.htm", heardPath);
		assertEquals("gzip", heard.getFirst("Accept-Encoding"));
		assertEquals("JSESSIONID=abc", heard.getFirst("Cookie"));
		assertEquals("application/json;charset=UTF-8", heard.getFirst("Content-Type"));
		JSONObject q = JSON.parseObject(heardBody);
		assertEquals("adds", q.getString("action"));
		assertEquals(me, q.getString("phone"));
		assertEquals(2, q.getJSONArray("firends").size());
		JSONObject f = q.getJSONArray("firends").getJSONObject(0);
		assertEquals("小红", f.getString("name"));
		assertEquals("13900000001", f.getString("phone"));
		assertEquals(ApplicationUtil.getInstance().makeSign(me, "小红", "13900000001"), f.getString("sign"));

		assertEquals("0", m.getResultCode());
		assertEquals("已添加", m.getResultMap());
		assertEquals("own", m.getServer());
		assertEquals("application/json;charset=UTF-8", m.getContentType());
		assertEquals("1700000000000", m.getServerTimeStamp());
	}

	/** Any other status is bizFailed with that status and the body: a 500 (its gzip JSON body
	 * parsed), a 410 (for which BizLogin builds no error model itself), a 302 (not followed). */
	@Test
	public void otherStatusReachesBizFailed() throws Exception {
		serve(500, true, "{\"resultCode\":\"9\"}");
		Rec r = new Rec();
		new BizLogin(r, 1, null).doLogin("login", newPhone(), "x");
		BizErrorModel e = r.await(1, "failed").error;
		assertEquals(500, e.getStatusCode());
		assertEquals("9", e.getResultCode());
		assertEquals("{\"resultCode\":\"9\"}", e.getMsg());

		serve(410, false, "gone");
		r = new Rec();
		new BizLogin(r, 2, null).doLogin("login", newPhone(), "x");
		e = r.await(2, "failed").error;
		assertEquals(410, e.getStatusCode());
		assertEquals("gone", e.getMsg());
		assertNull(e.getResultCode());

		serve(302, false, "");
		r = new Rec();
		new BizLogin(r, 3, null).doLogin("login", newPhone(), "x");
		assertEquals(302, r.await(3, "failed").error.getStatusCode());
		assertEquals("the redirect is not followed", 1, requests);
	}

	/** No usable answer is connectError: nothing listening, or a 200 whose body is no JSON. */
	@Test
	public void noUsableAnswerReachesConnectError() throws Exception {
		ConnectionConfig.useSpecialAdd("http://messenger.example:1/");
		Rec r = new Rec();
		new BizFeedBack(r, 4, null).doFeedBack("feed", "13800000000", "a", "p", "c");
		r.await(4, "connectError");

		serve(200, false, "<html>portal</html>");
		r = new Rec();
		new BizFeedBack(r, 5, null).doFeedBack("feed", "13800000000", "a", "p", "c");
		r.await(5, "connectError");
		assertEquals(1, requests);
	}
}
