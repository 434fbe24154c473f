/*
 * Stand-in for the app's own XMPP server, which cannot be had. A small in-memory XMPP c2s
 * server (plain java.net/java.io) for tests and local runs, listening on the loopback address:
 * SASL PLAIN against the given check, resource bind, session, presence; messages are routed by
 * the local part of the JID whatever the domain; a message to an offline user is kept and sent
 * on their next available presence with an urn:xmpp:delay stamp; a second login of a user ends
 * the first with a conflict stream error; other IQs get an error reply. "8_1" chat bodies
 * without "time" get it on the way, "8_2" receipts to 10000 are taken in (receipts()), and the
 * business side sends notifications with push(...).
 */
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmppServer {
	private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
	private static final String BIND = "urn:ietf:params:xml:ns:xmpp-bind";
	private static final String SESSION = "urn:ietf:params:xml:ns:xmpp-session";
	private static final DateTimeFormatter STAMP = DateTimeFormatter
			.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	/** A message on its way: kept until its receiver is online. */
	private record Msg(String from, String id, String body, String thread, String stamp) { }

	private final int wantedPort;
	private final BiPredicate<String, String> auth;
	private final Map<String, Session> bound = new HashMap<>(); // by local part; guarded by this
	private final Map<String, List<Msg>> offline = new HashMap<>(); // guarded by this
	private final List<String> receipts = new ArrayList<>(); // guarded by itself
	private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
	private final String idPrefix = "sv" + Long.toString(System.currentTimeMillis(), 36);
	private final AtomicLong ids = new AtomicLong();
	private ServerSocket server;

	public XmppServer(int port, BiPredicate<String, String> auth) {
		this.wantedPort = port;
		this.auth = auth;
	}

	public void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort));
		daemon("xmpp-accept", () -> {
			while (!server.isClosed()) {
				try {
					Session s = new Session(server.accept());
					sessions.add(s);
					daemon("xmpp-session", s);
				} catch (IOException e) {
					// closed by stop(), or one failed accept
				}
			}
		});
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		quietClose(server);
		for (Session s : sessions)
			s.close();
	}

	public int port() {
		return server.getLocalPort();
	}

	public synchronized boolean isOnline(String local) {
		Session s = bound.get(local);
		return s != null && s.available;
	}

	/** Sends a chat message with the given JSON body to user `local`, from `fromJid`, with a unique id; kept offline if the user is not online (delivered on their next available presence with <delay xmlns='urn:xmpp:delay' stamp='...'/>). */
	public void push(String local, String fromJid, String body) {
		deliver(local, new Msg(fromJid, newId(), body, null, STAMP.format(Instant.now())));
	}

	/** Bodies of the 8_2 receipts received at 10000@..., in order. */
	public List<String> receipts() {
		synchronized (receipts) {
			return new ArrayList<>(receipts);
		}
	}

	private String newId() {
		return idPrefix + "-" + ids.incrementAndGet();
	}

	private synchronized void deliver(String local, Msg m) {
		Session s = bound.get(local);
		if (s != null && s.available)
			s.send(s.xml(m, false));
		else
			offline.computeIfAbsent(local, k -> new ArrayList<>()).add(m);
	}

	/** One client connection, read on its own thread. */
	private class Session implements Runnable {
		private final Socket socket;
		private final XmlIn in;
		private final Writer out;
		private String domain = "localhost";
		private String user; // local part, once SASL succeeded
		private String jid; // full JID, once bound
		private volatile boolean available;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			in = new XmlIn(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)));
			out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
		}

		public void run() {
			try {
				for (El e; (e = in.next()) != null;) {
					switch (e.name) {
					case "stream:stream": header(e); break;
					case "auth": auth(e); break;
					case "iq": iq(e); break;
					case "presence": presence(e); break;
					case "message": message(e); break;
					}
				}
				send("</stream:stream>");
			} catch (IOException | RuntimeException e) {
				// connection lost or garbage: just end the session
			} finally {
				close();
			}
		}

		private void header(El e) {
			if (e.attr("to") != null)
				domain = e.attr("to");
			String features = user == null
					? "<mechanisms xmlns='" + SASL + "'><mechanism>PLAIN</mechanism></mechanisms>"
					: "<bind xmlns='" + BIND + "'/><session xmlns='" + SESSION + "'/>";
			send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
					+ " id='" + newId() + "' from='" + esc(domain) + "' version='1.0'>"
					+ "<stream:features>" + features + "</stream:features>");
		}

		/** SASL PLAIN: base64 of authzid NUL authcid NUL password; authcid is the local part. */
		private void auth(El e) {
			String[] p = {};
			try {
				p = new String(Base64.getMimeDecoder().decode(e.text.toString().trim()), StandardCharsets.UTF_8).split("\0", -1);
			} catch (IllegalArgumentException ex) {
				// bad base64: fails below
			}
			if (user == null && "PLAIN".equals(e.attr("mechanism")) && p.length == 3) {
				String local = p[1].contains("@") ? p[1].substring(0, p[1].indexOf('@')) : p[1];
				if (auth.test(local, p[2])) {
					user = local;
					send("<success xmlns='" + SASL + "'/>");
					return;
				}
			}
			send("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
		}

		private void iq(El e) {
			String type = e.attr("type");
			if (!"get".equals(type) && !"set".equals(type))
				return;
			String head = "<iq id='" + esc(String.valueOf(e.attr("id"))) + "'"
					+ (e.attr("to") != null ? " from='" + esc(e.attr("to")) + "'" : "");
			El q = e.kids.isEmpty() ? null : e.kids.get(0);
			String ns = q == null ? "" : String.valueOf(q.attr("xmlns"));
			if (user != null && "set".equals(type) && ns.equals(BIND)) {
				bind(q.kidText("resource"));
				send(head + " type='result'><bind xmlns='" + BIND + "'><jid>" + esc(jid) + "</jid></bind></iq>");
			} else if (user != null && ns.equals(SESSION)) {
				send(head + " type='result'/>");
			} else if (jid != null && "get".equals(type) && ns.equals("jabber:iq:roster")) {
				send(head + " type='result'><query xmlns='jabber:iq:roster'/></iq>");
			} else {
				send(head + " type='error'><error type='cancel' code='503'>"
						+ "<service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
			}
		}

		/** Binds this session as the user's one session; an earlier session of the user is ended with a conflict. */
		private void bind(String resource) {
			if (resource == null || resource.trim().isEmpty())
				resource = newId();
			Session old;
			synchronized (XmppServer.this) {
				jid = user + "@" + domain + "/" + resource.trim();
				old = bound.put(user, this);
			}
			if (old != null && old != this) {
				old.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
				old.close();
			}
		}

		private void presence(El e) {
			if (jid == null || e.attr("to") != null)
				return;
			String type = e.attr("type");
			if ("unavailable".equals(type)) {
				available = false;
			} else if (type == null || "available".equals(type)) {
				synchronized (XmppServer.this) {
					available = true;
					List<Msg> kept = offline.remove(user);
					if (kept != null)
						for (Msg m : kept)
							send(xml(m, true));
				}
			}
		}

		private void message(El e) {
			String to = e.attr("to"), type = e.attr("type"), body = e.kidText("body");
			if (jid == null || to == null || body == null || "error".equals(type) || "groupchat".equals(type) || to.indexOf('@') <= 0)
				return;
			String local = to.substring(0, to.indexOf('@'));
			Map<String, String> json = jsonKeys(body);
			if ("10000".equals(local) && "8_2".equals(json.get("type"))) {
				synchronized (receipts) {
					receipts.add(body);
				}
				return;
			}
			if ("8_1".equals(json.get("type")) && !json.containsKey("time")) {
				int end = body.lastIndexOf('}');
				body = body.substring(0, end) + ",\"time\":\"" + System.currentTimeMillis() + "\"" + body.substring(end);
			}
			String id = e.attr("id") != null ? e.attr("id") : newId();
			deliver(local, new Msg(jid, id, body, e.kidText("thread"), STAMP.format(Instant.now())));
		}

		String xml(Msg m, boolean delayed) {
			return "<message to='" + esc(jid) + "' from='" + esc(m.from()) + "' type='chat' id='" + esc(m.id()) + "'>"
					+ "<body>" + esc(m.body()) + "</body>"
					+ (m.thread() != null ? "<thread>" + esc(m.thread()) + "</thread>" : "")
					+ (delayed ? "<delay xmlns='urn:xmpp:delay' from='" + esc(domain) + "' stamp='" + m.stamp() + "'/>" : "")
					+ "</message>";
		}

		synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				quietClose(socket); // the reading thread then ends the session
			}
		}

		void close() {
			synchronized (XmppServer.this) {
				if (user != null)
					bound.remove(user, this);
			}
			sessions.remove(this);
			quietClose(socket);
		}
	}

	/** An XML element read from a client: name as written (with prefix), attributes, children, text. */
	private static final class El {
		final String name;
		final Map<String, String> attrs = new HashMap<>();
		final List<El> kids = new ArrayList<>();
		final StringBuilder text = new StringBuilder();

		El(String name) { this.name = name; }

		String attr(String k) { return attrs.get(k); }

		String kidText(String n) {
			for (El k : kids)
				if (k.name.equals(n))
					return k.text.toString();
			return null;
		}
	}

	/** Reads an XMPP stream one top-level element at a time; the stream header comes as an element without children. */
	private static final class XmlIn {
		private static final Pattern ATTR = Pattern.compile("([^\\s=/<>]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
		private final Reader r;
		private int ahead = -2;

		XmlIn(Reader r) { this.r = r; }

		/** The next stanza or stream header, or null at </stream:stream>; EOFException when the peer goes away. */
		El next() throws IOException {
			while (true) {
				String t = token();
				if (t.startsWith("</")) {
					if (t.substring(2, t.length() - 1).trim().equals("stream:stream"))
						return null;
				} else if (t.startsWith("<") && !t.startsWith("<?") && !t.startsWith("<!")) {
					El e = open(t);
					if (!e.name.equals("stream:stream") && !t.endsWith("/>"))
						fill(e);
					return e;
				}
			}
		}

		private void fill(El e) throws IOException {
			for (String t; !(t = token()).startsWith("</");) {
				if (!t.startsWith("<")) {
					e.text.append(unescape(t));
				} else if (!t.startsWith("<?") && !t.startsWith("<!")) {
					El k = open(t);
					e.kids.add(k);
					if (!t.endsWith("/>"))
						fill(k);
				}
			}
		}

		private El open(String t) {
			String inner = t.substring(1, t.length() - (t.endsWith("/>") ? 2 : 1));
			int sp = 0;
			while (sp < inner.length() && !Character.isWhitespace(inner.charAt(sp)))
				sp++;
			El e = new El(inner.substring(0, sp));
			Matcher m = ATTR.matcher(inner.substring(sp));
			while (m.find())
				e.attrs.put(m.group(1), unescape(m.group(2) != null ? m.group(2) : m.group(3)));
			return e;
		}

		/** A tag "<...>" (quotes respected) or a run of text up to the next '<'. */
		private String token() throws IOException {
			int c = read();
			if (c < 0)
				throw new EOFException();
			StringBuilder b = new StringBuilder().append((char) c);
			if (c != '<') {
				while ((ahead = r.read()) >= 0 && ahead != '<')
					b.append((char) ahead);
				return b.toString();
			}
			for (char quote = 0; c != '>' || quote != 0; b.append((char) c)) {
				if ((c = read()) < 0)
					throw new EOFException();
				if (quote == 0 && (c == '"' || c == '\''))
					quote = (char) c;
				else if (c == quote)
					quote = 0;
			}
			return b.toString();
		}

		private int read() throws IOException {
			int c = ahead != -2 ? ahead : r.read();
			ahead = -2;
			return c;
		}
	}

	private static void quietClose(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	static String unescape(String s) {
		if (s.indexOf('&') < 0)
			return s;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			int semi = s.indexOf(';', i);
			if (s.charAt(i) != '&' || semi < 0) {
				b.append(s.charAt(i));
				continue;
			}
			String ent = s.substring(i + 1, semi);
			i = semi;
			switch (ent) {
			case "lt": b.append('<'); break;
			case "gt": b.append('>'); break;
			case "amp": b.append('&'); break;
			case "quot": b.append('"'); break;
			case "apos": b.append('\''); break;
			default:
				if (ent.startsWith("#x"))
					b.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
				else if (ent.startsWith("#"))
					b.appendCodePoint(Integer.parseInt(ent.substring(1)));
				else
					b.append('&').append(ent).append(';');
			}
		}
		return b.toString();
	}

	/** The top-level keys of a JSON object, with their values when those are strings ("" otherwise). */
	static Map<String, String> jsonKeys(String s) {
		Map<String, String> keys = new LinkedHashMap<>();
		int depth = 0;
		boolean wantKey = false;
		String key = null;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; i < s.length() && s.charAt(i) != '"'; i++) {
					if (s.charAt(i) == '\\' && ++i < s.length() && s.charAt(i) == 'u' && i + 4 < s.length()) {
						b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
						i += 4;
					} else if (i < s.length()) {
						b.append(s.charAt(i));
					}
				}
				if (depth == 1 && wantKey) {
					key = b.toString();
					keys.put(key, "");
					wantKey = false;
				} else if (depth == 1 && key != null) {
					keys.put(key, b.toString());
				}
			} else if (c == '{' || c == '[') {
				wantKey = ++depth == 1 && c == '{';
			} else if (c == '}' || c == ']') {
				depth--;
			} else if (c == ',' && depth == 1) {
				wantKey = true;
			}
		}
		return keys;
	}
}
