/*
 * Stand-in for the app's own backend, which cannot be had: the business HTTP server (the pages
 * and actions of account.htm, code.htm, firend.htm, message.htm, feedback.htm, commend.htm), its
 * SMS gateway (an outbox) and its push side (XmppServer), all in memory, on the loopback address.
 * Every answer is computed from the stored state. The hidden-love rules are inferred from the
 * screens that read the answers and the pushes.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talnetra.aixun.utils.ApplicationUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class StandInServer {
	static final String SMS_SENDER = "106902299010";
	static final String PUSH_FROM = "10000@chatservice.example";
	/** update keys as the app sends them, and the account's names for them */
	private static final String[][] UPDATE_KEYS = { { "ismessage", "message" }, { "issound", "sound" },
			{ "disturbtime", "disturbTime" }, { "name", "name" }, { "sex", "sex" }, { "region", "region" },
			{ "mood", "mood" } };

	/** One side of a relation: what the owner calls the friend and the owner's state toward them. */
	private static final class Rel {
		String name, state, ismessage = "1";
	}

	private final int httpPort;
	private final XmppServer xmpp;
	private HttpServer http;
	private final Random random = new Random();
	// all guarded by this
	private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
	private final Map<String, Map<String, Rel>> rels = new HashMap<>(); // owner -> friend -> Rel
	private final Set<String> asked = new HashSet<>(); // "admirer>liked": the liked one asked for a hint/confession
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, byte[]> photos = new HashMap<>();
	private final List<String[]> sms = new ArrayList<>();
	private final List<String[]> feedbacks = new ArrayList<>();
	private final List<String[]> recommendations = new ArrayList<>();
	private final Map<String, String[]> referrers = new HashMap<>();
	private final List<String[]> pushes = new ArrayList<>(); // to send once the lock is released

	public StandInServer(int httpPort, int xmppPort) {
		this.httpPort = httpPort;
		this.xmpp = new XmppServer(xmppPort, (phone, pass) -> {
			synchronized (this) {
				Map<String, String> a = accounts.get(phone);
				return a != null && a.get("pass").equals(pass);
			}
		});
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = new StandInServer(8080, 5222);
		s.start();
		System.out.println("stand-in server: HTTP on " + s.http.getAddress() + ", XMPP on port " + s.xmpp.port()
				+ " (loopback); SMS codes and pushes are printed here");
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (RuntimeException e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		});
		http.start();
		xmpp.start();
	}

	public void stop() {
		http.stop(0);
		xmpp.stop();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public XmppServer xmpp() {
		return xmpp;
	}

	/** {number, text} of each SMS sent from 106902299010. */
	public synchronized List<String[]> smsOutbox() {
		return new ArrayList<>(sms);
	}

	/** The code in the last SMS sent to that phone, or null. */
	public synchronized String lastSmsCode(String phone) {
		for (int i = sms.size() - 1; i >= 0; i--)
			if (sms.get(i)[0].equals(phone))
				return sms.get(i)[1].substring(7, 11);
		return null;
	}

	/** A copy of the account (the keys login answers with), or null. */
	public synchronized Map<String, String> account(String phone) {
		Map<String, String> a = accounts.get(phone);
		return a == null ? null : new LinkedHashMap<>(a);
	}

	/** The state of a toward b ("0", "1", "2", ...), or null when a has no entry for b. */
	public synchronized String friendState(String a, String b) {
		Rel r = get(a, b);
		return r == null ? null : r.state;
	}

	/** The name a gives b, or null. */
	public synchronized String friendName(String a, String b) {
		Rel r = get(a, b);
		return r == null ? null : r.name;
	}

	/** {phone, name, content} per feedback. */
	public synchronized List<String[]> feedbacks() {
		return new ArrayList<>(feedbacks);
	}

	/** {phone, friend name, friend phone} per recommendation. */
	public synchronized List<String[]> recommendations() {
		return new ArrayList<>(recommendations);
	}

	/** {referrer phone, number} given by that phone, or null. */
	public synchronized String[] referrer(String phone) {
		return referrers.get(phone);
	}

	// ---------------------------------------------------------------- transport

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		if (path.startsWith("/photo/")) {
			synchronized (this) {
				out = photos.get(path.substring(7).replace(".jpg", ""));
			}
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "image/jpeg");
		} else {
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject q = null;
			try {
				q = JSON.parseObject(text);
			} catch (RuntimeException e) {
				// not JSON: answered as an empty request
			}
			if (q == null)
				q = new JSONObject();
			JSONObject res;
			List<String[]> toSend;
			synchronized (this) {
				res = answer(path.substring(1), q.getString("action"), q);
				toSend = new ArrayList<>(pushes);
				pushes.clear();
			}
			System.out.println("HTTP " + path + " " + q.getString("action") + " -> " + res);
			for (String[] p : toSend)
				xmpp.push(p[0], PUSH_FROM, p[1]);
			if (res == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			out = res.toJSONString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.getResponseHeaders().set("Server-TS", String.valueOf(System.currentTimeMillis()));
		}
		ex.getResponseHeaders().set("Server", "aixun-standin");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
	}

	private JSONObject answer(String page, String action, JSONObject q) {
		switch (page + "/" + action) {
		case "code.htm/code": return code(q);
		case "code.htm/check": return check(q);
		case "account.htm/reg": return reg(q);
		case "account.htm/login":
		case "account.htm/find": return login(q);
		case "account.htm/update": return update(q);
		case "account.htm/isUpdate": return res(auth(q.getString("phone"), q.getString("pass"), "1", "7", "8"));
		case "firend.htm/adds": return adds(q);
		case "firend.htm/recommends": return recommends(q);
		case "firend.htm/finds": return finds(q);
		case "firend.htm/ffind": return ffind(q);
		case "firend.htm/fupdate": return fupdate(q);
		case "message.htm/hidden":
		case "message.htm/love": return message(q);
		case "feedback.htm/feed": return feed(q);
		case "commend.htm/addc": return addc(q);
		default:
			return null;
		}
	}

	private static JSONObject res(String code) {
		JSONObject o = new JSONObject(true);
		o.put("resultCode", code == null ? "0" : code);
		return o;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/** The code paired with the first of the keys whose value is empty, or null. */
	private static String missing(JSONObject q, String... keyCode) {
		for (int i = 0; i < keyCode.length; i += 2)
			if (empty(q.getString(keyCode[i])))
				return keyCode[i + 1];
		return null;
	}

	/** null when phone and pass match an account, else the page's code for what is wrong. */
	private String auth(String phone, String pass, String emptyCode, String unknownCode, String wrongCode) {
		if (empty(phone))
			return emptyCode;
		Map<String, String> a = accounts.get(phone);
		if (a == null)
			return unknownCode;
		return a.get("pass").equals(pass) ? null : wrongCode;
	}

	// ---------------------------------------------------------------- code.htm, account.htm

	private JSONObject code(JSONObject q) {
		String phone = q.getString("phone"), type = q.getString("type"), e = missing(q, "phone", "1", "type", "2");
		if (e != null)
			return res(e);
		if ("1".equals(type) && accounts.containsKey(phone))
			return res("8");
		if ("2".equals(type) && !accounts.containsKey(phone))
			return res("9");
		String c = String.format("%04d", random.nextInt(10000));
		codes.put(phone, c);
		// BindPhoneAct and FindPassWordAct read the code at characters 7 to 10
		String text = "【爱讯】验证码" + c + "，请在页面中输入完成验证。";
		sms.add(new String[] { phone, text });
		System.out.println("SMS from " + SMS_SENDER + " to " + phone + ": " + text);
		return res("0");
	}

	private JSONObject check(JSONObject q) {
		String phone = q.getString("phone"), code = q.getString("code");
		String type = q.getString("type"), e = missing(q, "phone", "1", "type", "2", "code", "3");
		if (e != null)
			return res(e);
		if ("2".equals(type) && !accounts.containsKey(phone))
			return res("9");
		if (!code.equals(codes.get(phone)))
			return res("4");
		if ("2".equals(type)) // forgot password: the code becomes the password
			accounts.get(phone).put("pass", ApplicationUtil.encrypt(code));
		return res("0");
	}

	private JSONObject reg(JSONObject q) {
		String phone = q.getString("phone"), code = q.getString("pass");
		String e = missing(q, "phone", "1", "name", "4", "theme", "5", "sex", "11", "pass", "13");
		if (e != null || accounts.containsKey(phone))
			return res(e != null ? e : "3");
		if (!code.equals(codes.get(phone)))
			return res("10");
		codes.remove(phone);
		String now = String.valueOf(System.currentTimeMillis());
		String[] kv = { "uid", String.valueOf(accounts.size() + 1), "name", q.getString("name"), "pass",
				ApplicationUtil.encrypt(code), "phone", phone, "sex", q.getString("sex"), "theme", q.getString("theme"),
				"devicetoken", q.getString("devicetoken"), "registerTime", now, "lastLoginTime", now, "message", "1",
				"sound", "1", "disturbTime", "0", "isChange", "0" };
		Map<String, String> a = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			a.put(kv[i], kv[i + 1]);
		accounts.put(phone, a);
		// likes that waited for this phone to register
		for (Map.Entry<String, Map<String, Rel>> en : rels.entrySet()) {
			Rel r = en.getValue().get(phone);
			if (r != null && "0".equals(r.state)) {
				r.state = "1";
				push(phone, "2_1", en.getKey(), "TA", null, null);
			}
		}
		return res("0");
	}

	private JSONObject login(JSONObject q) {
		String phone = q.getString("phone"), pass = q.getString("pass");
		if (empty(pass) && !empty(phone) && accounts.containsKey(phone))
			return res("13");
		String err = auth(phone, pass, "1", "7", "8");
		if (err != null)
			return res(err);
		Map<String, String> a = accounts.get(phone);
		if ("login".equals(q.getString("action")))
			a.put("lastLoginTime", String.valueOf(System.currentTimeMillis()));
		JSONObject r = res("0");
		r.put("account", new JSONObject(new LinkedHashMap<String, Object>(a)));
		return r;
	}

	private JSONObject update(JSONObject q) {
		String phone = q.getString("phone");
		String err = auth(phone, q.getString("pass"), "1", "7", "8");
		if (err != null)
			return res(err);
		Map<String, String> a = accounts.get(phone);
		JSONObject r = res("0");
		String sign = q.getString("sign"), photo = q.getString("photo");
		if (sign != null) {
			if (sign.length() < 4)
				return res(sign.isEmpty() ? "13" : "14");
			a.put("pass", ApplicationUtil.encrypt(sign)); // the XMPP password follows
			a.put("isChange", "1");
			r.put("pass", a.get("pass"));
		}
		if (photo != null) {
			try {
				photos.put(phone, Base64.getMimeDecoder().decode(photo));
			} catch (IllegalArgumentException e) {
				return res("12");
			}
			String url = "http://messenger.example:" + httpPort() + "/photo/" + phone + ".jpg?v="
					+ System.currentTimeMillis();
			a.put("photo", url);
			r.put("photo", url);
		}
		for (String[] k : UPDATE_KEYS) {
			String v = q.getString(k[0]);
			if (v != null) {
				a.put(k[1], v);
				r.put(k[1], v);
			}
		}
		return r;
	}

	// ---------------------------------------------------------------- firend.htm

	private Rel get(String owner, String friend) {
		Map<String, Rel> m = rels.get(owner);
		return m == null ? null : m.get(friend);
	}

	/** The owner's entry for friend, made (named `name`, else the friend's own name) if missing. */
	private Rel rel(String owner, String friend, String name) {
		Rel r = get(owner, friend);
		if (r == null) {
			r = new Rel();
			r.name = !empty(name) ? name : nameOf(owner, friend);
			r.state = "0";
			rels.computeIfAbsent(owner, k -> new LinkedHashMap<>()).put(friend, r);
		}
		return r;
	}

	/** What owner calls other: the name in owner's list, else other's account name, else the phone. */
	private String nameOf(String owner, String other) {
		Rel r = get(owner, other);
		if (r != null)
			return r.name;
		Map<String, String> a = accounts.get(other);
		return a != null ? a.get("name") : other;
	}

	/** a likes b: "0" while b is unregistered, else "1" and b is told (2_1); a mutual like matches (9_1). */
	private void like(String a, String b, String name) {
		Rel r = rel(a, b, name);
		if (!empty(name))
			r.name = name;
		if ("2".equals(r.state))
			return;
		if (!accounts.containsKey(b)) {
			r.state = "0";
			return;
		}
		r.state = "1";
		Rel back = get(b, a);
		if (back != null && ("1".equals(back.state) || "2".equals(back.state))) {
			r.state = back.state = "2";
			push(a, "9_1", b, r.name, null, null);
			push(b, "9_1", a, back.name, null, null);
		} else {
			push(b, "2_1", a, "TA", null, null);
		}
	}

	private JSONObject adds(JSONObject q) {
		String me = q.getString("phone");
		if (empty(me) || !accounts.containsKey(me))
			return res(empty(me) ? "6" : "3");
		JSONArray fs = q.getJSONArray("firends");
		if (fs == null)
			return res("9");
		for (int i = 0; i < fs.size(); i++) {
			String e = missing(fs.getJSONObject(i), "phone", "1", "name", "4");
			if (e != null || me.equals(fs.getJSONObject(i).getString("phone")))
				return res(e != null ? e : "12");
		}
		for (int i = 0; i < fs.size(); i++) {
			String f = fs.getJSONObject(i).getString("phone"), name = fs.getJSONObject(i).getString("name");
			Rel r = get(me, f);
			if (r != null && "1".equals(r.state))
				r.name = name; // already liked and told: no second 2_1
			else
				like(me, f, name);
		}
		return res("0");
	}

	private JSONObject recommends(JSONObject q) {
		String me = q.getString("phone");
		if (empty(me) || !accounts.containsKey(me))
			return res(empty(me) ? "6" : "3");
		JSONArray fs = q.getJSONArray("firends");
		if (fs == null || fs.isEmpty())
			return res("9");
		for (int i = 0; i < fs.size(); i++)
			recommendations.add(new String[] { me, fs.getJSONObject(i).getString("name"),
					fs.getJSONObject(i).getString("phone") });
		return res("0");
	}

	/** A friend entry as UserFriendModel.parsJson reads it. */
	private JSONObject entry(String owner, String friend) {
		Rel r = get(owner, friend);
		JSONObject o = new JSONObject(true);
		o.put("name", nameOf(owner, friend));
		o.put("phone", friend);
		Map<String, String> a = accounts.get(friend);
		if (a != null)
			for (String k : new String[] { "sex", "photo", "region", "mood" })
				o.put(k, a.get(k));
		o.put("state", r != null ? r.state : "0");
		Rel back = get(friend, owner);
		if (back != null)
			o.put("mystatestate", back.state);
		o.put("ismessage", r != null ? r.ismessage : "1");
		return o;
	}

	private JSONObject finds(JSONObject q) {
		String me = q.getString("phone");
		String err = auth(me, q.getString("sign"), "6", "3", "11");
		if (err != null)
			return res(err);
		JSONArray list = new JSONArray();
		for (String f : rels.getOrDefault(me, Map.of()).keySet())
			list.add(entry(me, f));
		JSONObject r = res("0");
		r.put("firendList", list);
		return r;
	}

	private JSONObject ffind(JSONObject q) {
		String me = q.getString("phone"), f = q.getString("firend_phone");
		String err = auth(me, q.getString("sign"), "6", "3", "11");
		if (err != null)
			return res(err);
		if (empty(f))
			return res("1");
		if (!accounts.containsKey(f))
			return res("3");
		JSONObject r = res("0");
		r.putAll(entry(me, f));
		return r;
	}

	private JSONObject fupdate(JSONObject q) {
		String me = q.getString("phone"), f = q.getString("firend_phone"), e = missing(q, "phone", "6", "firend_phone", "1");
		if (e != null)
			return res(e);
		Rel r = get(me, f);
		if (r == null)
			return res("3");
		String state = q.getString("firend_state"), name = q.getString("firend_name"), msg = q.getString("ismessage");
		if (name != null && name.isEmpty())
			return res("4");
		if (name != null)
			r.name = name;
		if (msg != null)
			r.ismessage = msg;
		if (state != null) {
			r.state = state;
			push(f, "5", me, null, state, null);
		}
		return res("0");
	}

	// ---------------------------------------------------------------- message.htm

	private JSONObject message(JSONObject q) {
		String from = q.getString("from"), to = q.getString("to"), type = q.getString("type");
		String content = q.getString("content");
		String err = auth(from, q.getString("sign"), "1", "2", "8");
		if (err == null)
			err = missing(q, "to", "3", "type", "6");
		if (err != null)
			return res(err);
		if (!accounts.containsKey(to)) {
			if ("1_1".equals(type))
				like(from, to, null); // kept as "0" until TA registers
			return res("4");
		}
		switch (type) {
		case "1_1": // I like TA
			like(from, to, null);
			return res("0");
		case "1_2": // a hint, in answer to TA's request
			if (empty(content))
				return res("5");
			if (!asked.remove(from + ">" + to))
				return res("15");
			push(to, "2_5", from, "TA", content, null);
			return res("0");
		case "1_7": { // I confess: both friends
			asked.remove(from + ">" + to);
			rel(from, to, null).state = "2";
			Rel back = rel(to, from, null);
			back.state = "2";
			Map<String, String> a = accounts.get(from);
			JSONObject info = new JSONObject(true);
			info.put("name", back.name);
			info.put("phone", from);
			for (String k : new String[] { "photo", "region", "sex" })
				info.put(k, a.get(k) == null ? "" : a.get(k));
			info.put("state", "2");
			push(to, "9_3", from, back.name, null, info);
			return res("0");
		}
		case "2_2": { // I guess TA (to, who likes me) is `phone`
			String phone = q.getString("phone");
			if (empty(phone))
				return res("13");
			if (!phone.equals(to))
				return res("11");
			asked.remove(to + ">" + from);
			rel(to, from, null).state = "2";
			rel(from, to, q.getString("name")).state = "2";
			push(to, "9_2", from, nameOf(to, from), null, null);
			return res("10");
		}
		case "2_3": // TA, please confess
		case "2_4": // TA, give me a hint
		case "2_6": // TA, give me more hints
			if (!asked.add(to + ">" + from))
				return res("15"); // the last request is not answered yet
			push(to, "2_3".equals(type) ? "1_6" : "2_4".equals(type) ? "1_4" : "1_5", from, nameOf(to, from), null,
					null);
			return res("0");
		default:
			return res("7");
		}
	}

	/** Queues a push (JSON body as XmppMessageHand reads it); sent when the request's lock is released. */
	private void push(String to, String type, String from, String name, String content, JSONObject info) {
		JSONObject b = new JSONObject(true);
		b.put("type", type);
		b.put("from", from);
		b.put("name", name);
		b.put("sex", accounts.get(from).get("sex"));
		b.put("content", content);
		b.put("time", String.valueOf(System.currentTimeMillis()));
		if (info != null)
			b.put("firendInfo", info);
		System.out.println("push to " + to + ": " + b.toJSONString());
		pushes.add(new String[] { to, b.toJSONString() });
	}

	// ---------------------------------------------------------------- feedback.htm, commend.htm

	private JSONObject feed(JSONObject q) {
		String e = missing(q, "phone", "1", "pass", "2", "name", "3", "content", "4");
		if (e == null && auth(q.getString("phone"), q.getString("pass"), "1", "5", "5") != null)
			e = "5";
		if (e != null)
			return res(e);
		feedbacks.add(new String[] { q.getString("phone"), q.getString("name"), q.getString("content") });
		return res("0");
	}

	private JSONObject addc(JSONObject q) {
		String phone = q.getString("phone"), commend = q.getString("commend");
		String e = missing(q, "phone", "1", "commend", "2", "number", "3");
		if (e != null)
			return res(e);
		if (phone.equals(commend))
			return res("5");
		if (!accounts.containsKey(phone))
			return res("6");
		if (!accounts.containsKey(commend))
			return res("7");
		if (referrers.containsKey(phone))
			return res("4");
		referrers.put(phone, new String[] { commend, q.getString("number") });
		return res("0");
	}
}
