// Stand-in for the app's backend: a small HTTP server (com.sun.net.httpserver) on 127.0.0.1 that
// answers every path the app calls, computing each reply from the request, its catalogue and state.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in backend. XML replies are <res result uid did sid>...</res> as the app's
 * parsers read them (see /work/shared/SERVER.md and the service classes of the app). Requests
 * carry the caller's identity (sid, or did with key = MD5(did + "lM(0%")) as parameters or
 * headers; a caller without a known session gets a new one for its device, and every reply
 * names it. Accounts start with no coins and no membership; SMS codes are logged, not sent.
 *
 * Start: java stubserver.StubServer [port] [dataDir] (port 8765, data from
 * stubs/data) or start(int) (port 0 takes a free port).
 */
public class StubServer {

	public static final int DEFAULT_PORT = 8765;

	/** The salt of the content address code (XbResource.getDownUrl). */
	public static final String CONTENT_SALT = "http://app2.reader.example/";
	/** The salt of the order page signature (XbResourceType goods). */
	public static final String ORDER_SALT = "YOUR_APP_ID`";

	static final int OK = 0;
	static final int UNAUTHORIZED = 103;
	static final int PARAM_INVALID = 1006;
	static final int UNLOGIN = 2004;
	static final int UNREG = 2024;
	static final int INSUFFICIENT = 2030;
	static final int HAS_BOOK = 4006;
	static final int NO_BOOK = 4007;
	static final int GIFT_CLAIMED = 14007;
	static final int MIGU_USER = 30120;
	static final int ORDER_EXISTS = 25901;
	static final int ORDER_CODE_EXPIRED = 22902;
	static final int ORDER_CODE_EMPTY = 22905;
	static final int ORDER_CODE_WRONG = 800204;
	static final int ORDER_UNAUTHORIZED = 33903;
	static final int ORDER_BILLING_FAILED = 34999;

	static final long CODE_VALID_MS = 10 * 60 * 1000L;
	static final long DAY_MS = 24L * 60 * 60 * 1000;
	static final int SEARCH_ALL_GROUP = 24;

	private static final Pattern SSO_TOKEN = Pattern.compile("^mgsso\\.(1\\d{10})\\.[0-9a-f]{8}$");
	private static final Pattern MDN = Pattern.compile("^1\\d{10}$");

	private final HttpServer server;
	private final ExecutorService executor;
	private final Catalog catalog;
	private final State state = new State();
	private final long startTime = System.currentTimeMillis();

	private StubServer(int port, File dataDir) throws IOException {
		this.catalog = Catalog.load(new File(dataDir, "catalog.txt"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 32);
		executor = Executors.newFixedThreadPool(8);
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File data = args.length > 1 ? new File(args[1]) : findDataDir();
		StubServer s = new StubServer(port, data);
		System.out.println("[stubserver] serving " + data.getAbsolutePath() + " on http://127.0.0.1:" + s.getPort() + "/");
	}

	/** Starts on 127.0.0.1:port (0: any free port) with the data of stubs/data. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port, findDataDir());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The address the app's setting migu.server takes, e.g. http://127.0.0.1:8765/. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** The server's state, for tests to look at and set up (lock it while using it). */
	public State state() {
		return state;
	}

	/** The last SMS code "sent" to the number (for tests); null when none. */
	public String lastSmsCode(String msisdn) {
		synchronized (state) {
			State.Code c = state.codes.get(msisdn);
			return c == null ? null : c.code;
		}
	}

	/** Looks for stubs/data from the property stubserver.data, then up from the working directory. */
	static File findDataDir() {
		String p = System.getProperty("stubserver.data");
		if (p != null && new File(p, "catalog.txt").isFile()) {
			return new File(p);
		}
		File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
		while (dir != null) {
			File d = new File(dir, "stubs/data");
			if (new File(d, "catalog.txt").isFile()) {
				return d;
			}
			d = new File(dir, "data");
			if (new File(d, "catalog.txt").isFile() && dir.getName().equals("stubs")) {
				return d;
			}
			dir = dir.getParentFile();
		}
		throw new IllegalStateException("stubs/data/catalog.txt not found (set -Dstubserver.data=DIR)");
	}

	/** One request: path without the leading '/', its parameters and the caller. */
	class Req {
		String method;
		String path;
		Map<String, String> params = new LinkedHashMap<String, String>();
		Headers headers;
		String base;
		State.Session session;
		State.User user;

		String param(String name) {
			String v = params.get(name);
			return v == null || v.length() == 0 ? null : v;
		}

		int paramInt(String name, int def) {
			return (int) Catalog.toLong(param(name), def);
		}

		/** Identity value from the parameters or the request headers. */
		String id(String name) {
			String v = param(name);
			if (v == null && headers != null) {
				v = headers.getFirst(name);
			}
			return v == null || v.length() == 0 ? null : v;
		}

		boolean registered() {
			return user != null && user.registered;
		}
	}

	/** A reply. */
	static class Resp {
		int status = 200;
		String type = "text/xml; charset=utf-8";
		byte[] body = new byte[0];
		Map<String, String> headers = new LinkedHashMap<String, String>();

		static Resp of(int status, String type, String text) {
			Resp r = new Resp();
			r.status = status;
			r.type = type;
			r.body = text.getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Resp bytes(String type, byte[] data) {
			Resp r = new Resp();
			r.type = type;
			r.body = data;
			return r;
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		Resp resp;
		Req req = new Req();
		try {
			req.method = ex.getRequestMethod();
			req.headers = ex.getRequestHeaders();
			String host = req.headers.getFirst("Host");
			req.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
			String path = ex.getRequestURI().getRawPath();
			while (path.startsWith("/")) {
				path = path.substring(1);
			}
			req.path = URLDecoder.decode(path, "UTF-8");
			parseQuery(ex.getRequestURI().getRawQuery(), req.params);
			if ("POST".equalsIgnoreCase(req.method)) {
				String ct = req.headers.getFirst("Content-Type");
				byte[] body = readAll(ex.getRequestBody());
				if (ct == null || ct.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")) {
					parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
				}
			}
			if (req.path.startsWith("r/xz.do")) {
				resp = content(req);
			} else {
				synchronized (state) {
					resolveIdentity(req);
					resp = route(req);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			resp = Resp.of(500, "text/plain; charset=utf-8", "server error: " + e);
		}
		if (Boolean.getBoolean("stubserver.log")) {
			System.out.println("[stubserver] " + req.method + " /" + req.path + " " + req.params + " -> " + resp.status);
		}
		send(ex, resp);
	}

	private void send(HttpExchange ex, Resp resp) throws IOException {
		Headers h = ex.getResponseHeaders();
		h.set("Content-Type", resp.type);
		for (Map.Entry<String, String> e : resp.headers.entrySet()) {
			h.set(e.getKey(), e.getValue());
		}
		ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
		if (resp.body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(resp.body);
			os.close();
		}
		ex.close();
	}

	private static void parseQuery(String q, Map<String, String> into) throws IOException {
		if (q == null || q.length() == 0) {
			return;
		}
		for (String kv : q.split("&")) {
			if (kv.length() == 0) {
				continue;
			}
			int eq = kv.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
			if (!into.containsKey(k)) {
				into.put(k, v);
			}
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/**
	 * Finds the caller's session by sid, or opens one for its device when did and key match.
	 */
	private void resolveIdentity(Req req) {
		String sid = req.id("sid");
		State.Session s = sid == null ? null : state.sessions.get(sid);
		if (s == null) {
			String did = req.id("did");
			String key = req.id("key");
			if (did != null && key != null && key.equalsIgnoreCase(Media.md5(did + State.KEY_SALT))) {
				s = state.newSession(state.device(did));
			}
		}
		req.session = s;
		req.user = s == null ? null : state.user(s.uid);
	}

	private Resp route(Req req) throws IOException {
		String p = req.path;
		// static content and pages need no identity
		if (p.equals("sx.xml")) return filters();
		if (p.startsWith("sto/")) return sto(req);
		if (p.equals("apk.do")) return apkRedirect(req);
		if (p.startsWith("apk/")) return apkFile(req);
		if (p.endsWith(".html") || p.equals("r/sp.do") || p.equals("r/gm.do") && req.param("from") != null) return page(req);

		if (!p.endsWith(".do")) {
			return notFound(req);
		}
		if (req.session == null) {
			return xml(req, UNAUTHORIZED, "缺少设备标识或校验失败", null);
		}
		if (p.equals("init.do")) return init(req);
		if (p.equals("updateLog.do")) return updateLog(req);
		if (p.equals("gift/get.do")) return giftGet(req);
		if (p.equals("gift/show.do")) return giftShow(req);
		if (p.equals("store/collectAudioContent.do")) return collect(req, req.param("contentId"), true);
		if (p.equals("store/cancelAudioContentCollect.do")) return collect(req, req.param("contentId"), false);
		if (p.equals("store/getOutTradeNo.do")) return order(req);
		if (p.equals("migu/payNotice.do")) return payNotice(req);
		if (p.equals("validate.do")) return validate(req);
		if (p.equals("r/xl.do")) return series(req);
		if (p.equals("r/xq.do")) return detail(req);
		if (p.equals("r/ss.do")) return search(req);
		if (p.equals("r/gm.do")) return buy(req);
		if (p.equals("r/wd.do")) return mine(req);
		if (p.equals("r/mc.do")) return collectedIds(req);
		if (p.equals("r/sc.do")) return collect(req, req.param("i"), "1".equals(req.param("c")));
		if (p.equals("r/dz.do")) return like(req);
		if (p.equals("r/sy.do")) return studyLog(req);
		if (p.equals("r/ptopic.do")) return special(req);
		if (p.equals("r/bookDetailOpenClassroom.do")) return classPackage(req);
		if (p.equals("r/moreLink.do")) return moreLink(req);
		if (p.equals("r/classroomList.do")) return classList(req);
		if (p.equals("r/jx.do")) return selected(req);
		if (p.equals("r/ph.do")) return ranking(req);
		if (p.equals("tpackage/getOrderList.do")) return orders(req);
		if (p.startsWith("r/")) return blockPage(req, p.substring(2, p.length() - 3));
		if (p.equals("v2/getAllLikes.do")) return likes(req);
		if (p.equals("v2/hotKeys.do")) return hotKeys(req);
		if (p.equals("v2/getSuberMutilIntel.do")) return intel(req);
		if (p.equals("u/sso.do")) return sso(req);
		if (p.equals("u/login.do")) return login(req);
		if (p.equals("u/logout.do")) return logout(req);
		if (p.equals("u/reg.do")) return register(req);
		if (p.equals("u/vcode.do")) return verifyCode(req);
		if (p.equals("u/info.do")) return accountReply(req, OK, null, null);
		if (p.equals("u/update.do")) return updateAccount(req);
		if (p.equals("u/readLog.do")) return readLog(req);
		if (p.equals("u/version.do")) return version(req);
		if (p.equals("u/exchange.do")) return exchange(req);
		if (p.equals("u/members.do")) return members(req);
		if (p.equals("u/purchased.do")) return purchased(req);
		if (p.equals("u/activate.do")) return activate(req);
		if (p.equals("c/grade.do")) return grades(req);
		if (p.equals("c/course.do")) return course(req);
		if (p.equals("c/state.do")) return courseState(req);
		return notFound(req);
	}

	private Resp notFound(Req req) {
		return Resp.of(404, "text/plain; charset=utf-8", "no such path: /" + req.path);
	}

	/** Builds the body inside <res>. */
	static class Xml {
		final StringBuilder sb = new StringBuilder();

		Xml el(String name, Object text) {
			sb.append('<').append(name).append('>').append(esc(String.valueOf(text))).append("</").append(name).append('>');
			return this;
		}

		Xml open(String name, String... attrs) {
			sb.append('<').append(name);
			attrs(attrs);
			sb.append('>');
			return this;
		}

		Xml close(String name) {
			sb.append("</").append(name).append('>');
			return this;
		}

		Xml empty(String name, String... attrs) {
			sb.append('<').append(name);
			attrs(attrs);
			sb.append("/>");
			return this;
		}

		Xml text(String text) {
			sb.append(esc(text));
			return this;
		}

		private void attrs(String... attrs) {
			for (int i = 0; i + 1 < attrs.length; i += 2) {
				if (attrs[i + 1] != null) {
					sb.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
				}
			}
		}

		static String esc(String s) {
			if (s == null) {
				return "";
			}
			StringBuilder b = new StringBuilder(s.length());
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '"': b.append("&quot;"); break;
				default: b.append(c);
				}
			}
			return b.toString();
		}
	}

	private Resp xml(Req req, int result, String message, Xml body) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<res result=\"");
		sb.append(result).append('"');
		if (req.session != null) {
			sb.append(" uid=\"").append(req.session.uid).append('"');
			sb.append(" did=\"").append(Xml.esc(req.session.did)).append('"');
			sb.append(" sid=\"").append(req.session.sid).append('"');
		}
		sb.append("><message>").append(Xml.esc(message == null ? (result == OK ? "成功" : "失败") : message))
				.append("</message>");
		if (body != null) {
			sb.append(body.sb);
		}
		sb.append("</res>\n");
		return Resp.of(200, "text/xml; charset=utf-8", sb.toString());
	}

	/** The index-12 fields (with 13 and 14) of an item for this user. */
	String l12(Catalog.Item it, State.User u) {
		String[] f = new String[] { it.id, it.name, it.thumb, String.valueOf(it.mi), String.valueOf(it.point),
				String.valueOf(it.hot + state.counts(it.id)[3]), String.valueOf(it.ptime), String.valueOf(it.minAge),
				String.valueOf(it.maxAge), String.valueOf(price(it)), it.owner, it.brief, String.valueOf(it.duration),
				l13(it, u), "" };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < f.length; i++) {
			if (i > 0) {
				sb.append('`');
			}
			sb.append(f[i] == null ? "" : f[i].replace('`', '\''));
		}
		return sb.toString();
	}

	private String l13(Catalog.Item it, State.User u) {
		if (it.isSeries()) {
			return String.valueOf(it.children.size());
		}
		int t = it.type & 0xFFF;
		int base = it.baseType();
		if (base == 0x30) {
			Catalog.Item pkg = catalog.item(it.pkg);
			return (owns(u, it) ? "1" : "0") + "," + (pkg != null ? pkg.id + "," + pkg.name : ",");
		}
		if (t == 0x42 || base == 0x60) {
			return it.playType + ",";
		}
		if (base == 0xE0) {
			return String.valueOf(it.openType);
		}
		if (t == 0x110) {
			return it.adType + "," + (it.pkg != null ? it.pkg : it.id);
		}
		if (t == 0x120) {
			return it.oldPrice + "," + packageState(u, it) + "," + it.topicType;
		}
		if (t == 0x130) {
			Catalog.Item pkg = catalog.item(it.pkg);
			StringBuilder sb = new StringBuilder();
			sb.append(it.honor).append(',').append(it.payTime).append(',').append(it.listenNum);
			if (pkg != null) {
				sb.append(',').append(pkg.id).append(',').append(pkg.oldPrice).append(',').append(price(pkg))
						.append(',').append(pkg.name).append(',').append(packageState(u, pkg)).append(',')
						.append(it.classKey);
			}
			return sb.toString();
		}
		if (base == 0xC0) {
			return "0,0," + it.group;
		}
		return "";
	}

	/** 0 not bought, 1 bought, 2 free. */
	private int packageState(State.User u, Catalog.Item pkg) {
		return owns(u, pkg) ? 1 : price(pkg) == 0 ? 2 : 0;
	}

	private boolean allFree() {
		return "1".equals(catalog.appValue("price", "0"));
	}

	/** Price in coins as shown (0 when the whole catalogue is free). */
	private int price(Catalog.Item it) {
		return allFree() ? 0 : it.sprice;
	}

	private boolean owns(State.User u, Catalog.Item it) {
		return u != null && u.owned.containsKey(it.id);
	}

	/**
	 * Whether the user may read, hear or see the item: free, bought, a member title while a
	 * member, in a bought package, or part of a bought series (the claimed gift unlocks nothing priced).
	 */
	boolean canUse(State.User u, Catalog.Item it) {
		if (price(it) == 0 && !it.member) {
			return true;
		}
		if (u == null) {
			return false;
		}
		if (owns(u, it)) {
			return true;
		}
		if (it.member && u.isMember()) {
			return true;
		}
		if (price(it) == 0 && it.member) {
			return false;
		}
		if (it.pkg != null) {
			if (u.owned.containsKey(it.pkg)) {
				return true;
			}
		}
		return it.series != null && u.owned.containsKey(it.series);
	}

	private boolean giftValid(State.User u) {
		long days = Catalog.toLong(catalog.gift.get("days"), 30);
		return u.giftClaimed > 0 && System.currentTimeMillis() < u.giftClaimed + days * DAY_MS;
	}

	/** A signed content address (r/xz.do) of the item. */
	String contentUrl(Req req, Catalog.Item it, int fs) {
		long tm = System.currentTimeMillis();
		return req.base + "r/xz.do?fs=" + fs + "&t=" + it.type + "&i=" + it.id + "&tm=" + tm + "&code="
				+ Media.md5(tm + it.id + it.type + CONTENT_SALT);
	}

	private void item(Xml x, Catalog.Item it, State.User u) {
		x.open("i", "t", String.valueOf(it.type)).text(l12(it, u)).close("i");
	}

	/** A block: p header and items. */
	private void block(Xml x, String p, List<Catalog.Item> items, State.User u) {
		x.open("b", "p", p);
		for (Catalog.Item it : items) {
			item(x, it, u);
		}
		x.close("b");
	}

	/** A block of the items of series s, typed after its first child. */
	private void seriesBlock(Xml x, Catalog.Item s, List<Catalog.Item> items, State.User u) {
		int type = s.children.isEmpty() ? s.type & 0xFFF : s.children.get(0).type;
		block(x, header(type, s.name, 2, thumbSize(type), null, null), items, u);
	}

	private static String header(int type, String title, int style, String size, String more, String layout) {
		return type + "`" + title + "`" + style + "`0`" + (size == null ? "" : size) + "`" + (more != null ? "1" : "0")
				+ "`" + (more == null ? "" : more) + "`" + (layout == null ? "" : layout);
	}

	private static String typeName(int type) {
		int base = type & 0xFF0;
		boolean series = (type & Catalog.SERIES) != 0;
		switch (base) {
		case 0x30: return series ? "故事书系列" : "故事书";
		case 0x40: return series ? "儿歌专辑" : "儿歌";
		case 0x50: return series ? "故事专辑" : "故事";
		case 0x60: return series ? "动画剧集" : "动画视频";
		case 0x70: return "绘本";
		case 0xB0: return "圈子";
		case 0xC0: return "话题";
		case 0xD0: return "百科";
		case 0xE0: return "网页";
		case 0xF0: return "活动";
		case 0x120: return "包月包";
		case 0x130: return "父母课堂";
		default: return "资源";
		}
	}

	private static String thumbSize(int type) {
		int base = type & 0xFF0;
		if (base == 0x60) return "348x200";
		if (base == 0x40 || base == 0x50 || base == 0xD0) return "224x224";
		return "224x300";
	}

	/** Items a search or list may show (not goods, ads or plain series parents of classes). */
	private boolean listable(Catalog.Item it) {
		int base = it.baseType();
		return base != 0xA0 && base != 0x110;
	}

	private List<Catalog.Item> itemsOf(List<String> ids) {
		List<Catalog.Item> l = new ArrayList<Catalog.Item>();
		for (String id : ids) {
			Catalog.Item it = catalog.item(id);
			if (it != null) {
				l.add(it);
			}
		}
		return l;
	}

	private static void sortByHot(List<Catalog.Item> l) {
		Collections.sort(l, new Comparator<Catalog.Item>() {
			@Override
			public int compare(Catalog.Item a, Catalog.Item b) {
				return b.hot - a.hot;
			}
		});
	}

	private Resp init(Req req) {
		State.Device d = state.device(req.session.did);
		State.User signedIn = d.uid == d.anonUid ? null : state.user(d.uid);
		// the account was signed in on another device since: this one is signed out, with a new identity
		boolean unbind = signedIn != null && signedIn.signedInDid != null && !signedIn.signedInDid.equals(d.did);
		if (unbind) {
			state.unbind(d);
			req.user = state.user(d.uid);
		}
		State.User u = req.user;
		d.checkIns++;
		Xml x = new Xml();
		versionElements(x, req);
		x.el("mid", d.mid);
		if (unbind) {
			x.el("unbind", 1);
		}
		String ad = bootAd(req, d);
		if (ad != null) {
			x.el("ad", ad);
		}
		String notice = notice(d);
		if (notice != null) {
			x.el("dialog", notice);
		}
		x.el("price", allFree() ? 1 : 0);
		x.el("members", memberIds(u));
		x.el("gift", catalog.gift.isEmpty() ? -1 : 1);
		x.el("icon", "p" + u.uid + ",c" + u.uid);
		String pkg = giftPackage(u);
		if (pkg != null) {
			x.el("getPackage", pkg);
		}
		return xml(req, OK, "欢迎使用", x);
	}

	/** The boot advert (bootADInfo "pic_orid=,t=,url=,frequency="); null when none is due for the device. */
	private String bootAd(Req req, State.Device d) {
		Map<String, String> ad = catalog.ad;
		if (ad.isEmpty() || d.checkIns <= Catalog.toLong(ad.get("after"), 0)) {
			return null;
		}
		Catalog.Item it = catalog.item(ad.get("res"));
		StringBuilder sb = new StringBuilder("pic_orid=").append(it != null ? it.thumbOrId() : ad.get("res"));
		sb.append(",t=").append(Catalog.toLong(ad.get("t"), 3));
		if (it != null && it.link != null && !it.link.contains(",")) {
			sb.append(",url=").append(it.link.startsWith("http") ? it.link : req.base + it.link);
		}
		return sb.append(",frequency=").append(ad.getOrDefault("frequency", "0")).toString();
	}

	/** The start-up notice (FirstDialogBean "k=v,...", t and i: the resource it opens); null when none is due for the device. */
	private String notice(State.Device d) {
		Map<String, String> n = catalog.notice;
		if (n.isEmpty() || d.checkIns <= Catalog.toLong(n.get("after"), 0)) {
			return null;
		}
		String res = n.get("res");
		Catalog.Item it = catalog.item(res);
		String pic = n.containsKey("pic") ? n.get("pic") : it != null ? it.thumbOrId() : res;
		return "t=" + (it != null ? it.type : 0) + ",i=" + res + ",g=0,pic_orid=" + pic + ",frequency=" + n.getOrDefault("frequency", "0")
				+ ",button_text=" + n.getOrDefault("button", "") + ",width=" + Catalog.toLong(n.get("width"), 542)
				+ ",length=" + Catalog.toLong(n.get("length"), 685);
	}

	/** update (and package, info) elements for the caller's version "versionId/code/mini". */
	private void versionElements(Xml x, Req req) {
		int latestCode = (int) Catalog.toLong(catalog.appValue("versionCode", "1"), 1);
		long latestMini = Catalog.toLong(catalog.appValue("versionMini", "20160811"), 20160811L);
		String name = catalog.appValue("versionName", "1.0");
		String ver = req.id("ver");
		int code = latestCode;
		long mini = latestMini;
		if (ver != null) {
			String[] v = ver.split("/");
			if (v.length >= 3) {
				code = (int) Catalog.toLong(v[1], latestCode);
				mini = Catalog.toLong(v[2], latestMini);
			}
		}
		int need = 0;
		if (code < latestCode) {
			need = "1".equals(catalog.appValue("force", "0")) ? 3 : 2;
		} else if (mini < latestMini) {
			need = 1;
		}
		x.empty("update", "versionId", catalog.appValue("versionId", "130"), "versionName", name, "versionCode",
				String.valueOf(latestCode), "versionMini", String.valueOf(latestMini), "needUpdate", String.valueOf(need));
		if (need >= 2) {
			x.empty("package", "url", req.base + apkPath());
		}
		if (need > 0) {
			x.el("info", catalog.appValue("info", ""));
		}
	}

	private String apkPath() {
		byte[] apk = apkBytes();
		return "apk/xingbook_" + Media.md5(apk) + ".apk";
	}

	private byte[] apkBytes() {
		return Media.apk(catalog.appValue("versionName", "1.0"),
				(int) Catalog.toLong(catalog.appValue("versionCode", "1"), 1));
	}

	private String memberIds(State.User u) {
		StringBuilder sb = new StringBuilder();
		long now = System.currentTimeMillis();
		if (u != null) {
			for (Map.Entry<Integer, Long> e : new java.util.TreeMap<Integer, Long>(u.memberships).entrySet()) {
				if (e.getValue() > now) {
					if (sb.length() > 0) {
						sb.append(',');
					}
					sb.append(e.getKey());
				}
			}
		}
		return sb.toString();
	}

	/** "k=v,..." of the gift package for the user (AdBean); null when there is none. */
	private String giftPackage(State.User u) {
		if (catalog.gift.isEmpty()) {
			return null;
		}
		String topic = catalog.gift.get("topic");
		Catalog.Item pkg = catalog.item(topic);
		long days = Catalog.toLong(catalog.gift.get("days"), 30);
		String st;
		String end = "";
		boolean ordered = pkg != null && u != null && u.owned.containsKey(pkg.id);
		if (ordered) {
			st = "3";
		} else if (u == null || u.giftClaimed == 0) {
			st = "0";
		} else if (giftValid(u)) {
			st = "1";
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
			f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			end = f.format(new Date(u.giftClaimed + days * DAY_MS));
		} else {
			st = "2";
		}
		return "topic_orid=" + topic + ",interval_time=0,state=" + st + ",end_time=" + end + ",topic_state="
				+ (ordered ? "1" : "0") + ",isPopUp=" + catalog.gift.getOrDefault("isPopUp", "0") + ",isDisplay="
				+ catalog.gift.getOrDefault("isDisplay", "1") + ",get_interval_time=0,order_interval_time=0,get_isPopUp="
				+ ("0".equals(st) ? catalog.gift.getOrDefault("getPopUp", "0") : "0") + ",order_isPopUp="
				+ ("1".equals(st) || "2".equals(st) ? catalog.gift.getOrDefault("orderPopUp", "0") : "0");
	}

	private Resp updateLog(Req req) {
		Map<String, String> log = new LinkedHashMap<String, String>(req.params);
		log.remove("key");
		state.updateLogs.add(log);
		return xml(req, OK, "已记录", null);
	}

	private Resp giftGet(Req req) {
		if (catalog.gift.isEmpty()) {
			return xml(req, PARAM_INVALID, "暂时没有礼包", null);
		}
		if (!req.registered()) {
			return xml(req, UNLOGIN, "请先登录", null);
		}
		if (req.user.giftClaimed > 0) {
			return xml(req, GIFT_CLAIMED, "礼包已经领取过了", new Xml().el("getPackage", giftPackage(req.user)));
		}
		req.user.giftClaimed = System.currentTimeMillis();
		return xml(req, OK, "礼包领取成功", new Xml().el("getPackage", giftPackage(req.user)));
	}

	private Resp giftShow(Req req) {
		Map<String, String> log = new LinkedHashMap<String, String>();
		log.put("show", req.param("state"));
		log.put("type", req.param("type"));
		log.put("uid", String.valueOf(req.session.uid));
		state.updateLogs.add(log);
		return xml(req, OK, null, null);
	}

	private Resp filters() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sx>\n");
		for (Map.Entry<Integer, String[]> e : catalog.filters.entrySet()) {
			sb.append("  <resource type=\"").append(e.getKey()).append('"');
			if (e.getValue()[1] != null) {
				sb.append(" recursion=\"").append(Xml.esc(e.getValue()[1])).append('"');
			}
			sb.append('>').append(Xml.esc(e.getValue()[0])).append("</resource>\n");
		}
		sb.append("</sx>\n");
		return Resp.of(200, "text/xml; charset=utf-8", sb.toString());
	}

	private Resp hotKeys(Req req) {
		List<String> keys = new ArrayList<String>(catalog.hotKeys);
		final Map<String, Integer> n = state.searches;
		final List<String> order = new ArrayList<String>(catalog.hotKeys);
		for (String k : n.keySet()) {
			if (!keys.contains(k) && n.get(k) >= 3) {
				keys.add(k);
			}
		}
		Collections.sort(keys, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				int na = n.containsKey(a) ? n.get(a) : 0;
				int nb = n.containsKey(b) ? n.get(b) : 0;
				if (na != nb) {
					return nb - na;
				}
				int ia = order.indexOf(a), ib = order.indexOf(b);
				return (ia < 0 ? 999 : ia) - (ib < 0 ? 999 : ib);
			}
		});
		Xml x = new Xml();
		for (int i = 0; i < keys.size() && i < 10; i++) {
			x.el("key", keys.get(i));
		}
		return xml(req, OK, null, x);
	}

	private static final String[] INTEL_NAMES = { "自我认知", "人际交往", "身体运动", "语言能力", "数学逻辑", "音乐智能", "艺术空间",
			"自然探索" };

	private Resp intel(Req req) {
		long[] counts = new long[8];
		Set<String> studied = new LinkedHashSet<String>();
		long ms = 0;
		for (Object[] e : req.user.studyLog) {
			studied.add((String) e[1]);
			ms += (Integer) e[3];
		}
		for (String id : studied) {
			Catalog.Item it = catalog.item(id);
			if (it == null) {
				continue;
			}
			for (int k = 0; k < 8; k++) {
				if (((it.mi >> ((7 - k) * 4)) & 0xF) > 0) {
					counts[k]++;
				}
			}
		}
		long index = 0;
		for (int k = 0; k < 8; k++) {
			index |= Math.min(5, counts[k]) << ((7 - k) * 4);
		}
		Xml x = new Xml().el("mi", "0x" + Long.toHexString(index)).el("num", studied.size()).el("time", ms / 1000);
		return xml(req, OK, null, x);
	}

	private Resp series(Req req) {
		Catalog.Item s = catalog.item(req.param("i"));
		if (s == null || !s.isSeries()) {
			return xml(req, NO_BOOK, "该专辑不存在", null);
		}
		int page = req.paramInt("p", 0);
		int limit = req.paramInt("l", 20);
		List<Catalog.Item> items = s.children;
		if (page > 0 && limit > 0) {
			int from = Math.min((page - 1) * limit, items.size());
			items = items.subList(from, Math.min(from + limit, items.size()));
		}
		Xml x = new Xml();
		item(x, s, req.user);
		x.el("jj", s.summary);
		seriesBlock(x, s, items, req.user);
		x.el("total", s.children.size());
		return xml(req, OK, null, x);
	}

	private Resp detail(Req req) {
		Catalog.Item it = catalog.item(req.param("i"));
		if (it == null) {
			return xml(req, NO_BOOK, "该资源不存在", null);
		}
		State.User u = req.user;
		int[] c = state.counts(it.id);
		long[] t = u.times(it.id);
		Xml x = new Xml();
		item(x, it, u);
		x.el("ext", "zh`0`" + price(it) + "`" + (it.member ? 1 : 0) + "`" + it.tags + "`"
				+ it.owner + "`" + (it.member ? 1 : 0));
		x.el("jj", it.summary.length() > 0 ? it.summary : it.brief);
		x.el("gl", related(it));
		x.el("tj", c[0] + "`" + c[1] + "`" + c[2] + "`" + c[3]);
		x.el("wd", t[0] + "`" + t[1] + "`" + t[2] + "`" + t[3] + "`" + t[4]);
		if (it.qita != null && canUse(u, it)) {
			// a picture book's pages and narration, like the content addresses, only to those who may use it
			x.el("qt", it.qita);
		}
		if (it.isSeries() && !it.children.isEmpty()) {
			seriesBlock(x, it, it.children, u);
		}
		return xml(req, OK, null, x);
	}

	/** "type,orid;..." of items in the same series or package. */
	private String related(Catalog.Item it) {
		StringBuilder sb = new StringBuilder();
		for (Catalog.Item o : catalog.items.values()) {
			if (o == it) {
				continue;
			}
			boolean rel = (it.series != null && it.series.equals(o.series)) || (it.pkg != null && it.pkg.equals(o.pkg))
					|| it.id.equals(o.series) || it.id.equals(o.pkg);
			if (rel) {
				if (sb.length() > 0) {
					sb.append(';');
				}
				sb.append(o.type).append(',').append(o.id);
			}
		}
		return sb.toString();
	}

	private Resp search(Req req) {
		String key = req.param("k");
		int type = req.paramInt("t", 0);
		if (type == Integer.MAX_VALUE) {
			type = 0;
		}
		int start = Math.max(0, req.paramInt("s", 0));
		int limit = req.paramInt("l", 24);
		if (limit <= 0) {
			limit = 24;
		}
		boolean intel = "1".equals(req.param("intel"));
		Map<String, Integer> filter = new LinkedHashMap<String, Integer>();
		if (req.param("f") != null) {
			for (String kv : req.param("f").split(",")) {
				String[] p = kv.split(":");
				if (p.length == 2) {
					filter.put(p[0], (int) Catalog.toLong(p[1], 0));
				}
			}
		}
		int intelK = -1;
		if (intel && key != null) {
			for (int k = 0; k < 8; k++) {
				if (INTEL_NAMES[k].equals(key) || String.valueOf(k + 1).equals(key)) {
					intelK = k;
				}
			}
		}
		if (key != null && !intel && start == 0) {
			Integer n = state.searches.get(key);
			state.searches.put(key, n == null ? 1 : n + 1);
		}
		List<Catalog.Item> hits = new ArrayList<Catalog.Item>();
		for (Catalog.Item it : catalog.items.values()) {
			if (!listable(it)) {
				continue;
			}
			if (type != 0 && it.baseType() != (type & 0xFF0)) {
				continue;
			}
			if (intelK >= 0) {
				if (((it.mi >> ((7 - intelK) * 4)) & 0xF) == 0) {
					continue;
				}
			} else if (key != null && !matches(it, key)) {
				continue;
			}
			boolean ok = true;
			for (Map.Entry<String, Integer> e : filter.entrySet()) {
				if (e.getValue() != 0 && !e.getValue().equals(it.filters.get(e.getKey()))) {
					ok = false;
				}
			}
			if (ok) {
				hits.add(it);
			}
		}
		sortByHot(hits);
		Xml x = new Xml();
		if (type == 0) {
			// one block per kind of resource, at most SEARCH_ALL_GROUP each
			LinkedHashMap<Integer, List<Catalog.Item>> groups = new LinkedHashMap<Integer, List<Catalog.Item>>();
			for (Catalog.Item it : hits) {
				int g = it.baseType();
				if (!groups.containsKey(g)) {
					groups.put(g, new ArrayList<Catalog.Item>());
				}
				if (groups.get(g).size() < SEARCH_ALL_GROUP) {
					groups.get(g).add(it);
				}
			}
			for (Map.Entry<Integer, List<Catalog.Item>> e : groups.entrySet()) {
				int g = e.getKey();
				block(x, header(g, typeName(g), 2, thumbSize(g), "t=" + g + (key != null ? "&k=" + key : ""), null),
						e.getValue(), req.user);
			}
		} else if (start < hits.size()) {
			List<Catalog.Item> page = hits.subList(start, Math.min(start + limit, hits.size()));
			int g = type & 0xFF0;
			block(x, header(g, typeName(g), 2, thumbSize(g), null, null), page, req.user);
		}
		x.el("total", hits.size());
		return xml(req, OK, null, x);
	}

	private static boolean matches(Catalog.Item it, String key) {
		String k = key.toLowerCase(Locale.ROOT).trim();
		if (k.length() == 0) {
			return true;
		}
		if (it.name.toLowerCase(Locale.ROOT).contains(k) || it.brief.toLowerCase(Locale.ROOT).contains(k)
				|| it.owner.toLowerCase(Locale.ROOT).contains(k)) {
			return true;
		}
		for (String w : it.keys) {
			if (w.toLowerCase(Locale.ROOT).contains(k) || k.contains(w.toLowerCase(Locale.ROOT))) {
				return true;
			}
		}
		return false;
	}

	private Resp validate(Req req) {
		Catalog.Item it = catalog.item(req.param("i"));
		if (it == null) {
			return xml(req, NO_BOOK, "该资源不存在", null);
		}
		if (canUse(req.user, it)) {
			return xml(req, OK, null, null);
		}
		if (it.member && !req.user.isMember()) {
			return xml(req, UNAUTHORIZED, "会员专享内容，开通会员后可以阅读", null);
		}
		return xml(req, UNAUTHORIZED, "购买后才能阅读", null);
	}

	private Resp buy(Req req) {
		Catalog.Item it = catalog.item(req.param("orfId") != null ? req.param("orfId") : req.param("i"));
		if (it == null) {
			return xml(req, NO_BOOK, "该资源不存在", null);
		}
		State.User u = req.user;
		Xml x = new Xml();
		if (owns(u, it)) {
			x.el("url", contentUrl(req, it, 0)).el("balance", u.balance);
			return xml(req, HAS_BOOK, "已经购买过了", x);
		}
		int payType = req.paramInt("payType", 0);
		int price = req.paramInt("price", 0);
		if (canUse(u, it)) {
			// free, member or package title: nothing to pay
			if (price(it) == 0) {
				u.owned.put(it.id, System.currentTimeMillis());
				u.times(it.id)[4] = System.currentTimeMillis();
			}
			x.el("url", contentUrl(req, it, 0)).el("balance", u.balance);
			return xml(req, OK, "获取成功", x);
		}
		if (!u.registered) {
			return xml(req, UNLOGIN, "请先登录", null);
		}
		if (payType == 1 || price != price(it)) {
			return xml(req, PARAM_INVALID, "价格已变动，请刷新后再试", null);
		}
		if (u.balance < price) {
			return xml(req, INSUFFICIENT, "星币余额不足", new Xml().el("balance", u.balance));
		}
		u.balance -= price;
		u.owned.put(it.id, System.currentTimeMillis());
		u.times(it.id)[4] = System.currentTimeMillis();
		x.el("url", contentUrl(req, it, 0)).el("balance", u.balance);
		return xml(req, OK, "购买成功", x);
	}

	private Resp order(Req req) {
		if (!req.registered()) {
			return xml(req, ORDER_UNAUTHORIZED, "鉴权失败，请重新登录", null);
		}
		Catalog.Item it = catalog.item(req.param("i"));
		if (it == null) {
			return xml(req, NO_BOOK, "该包月包不存在", null);
		}
		if (owns(req.user, it)) {
			return xml(req, ORDER_EXISTS, "已订购该包月，无需重复订购", null);
		}
		String code = req.param("code");
		if (code == null) {
			return xml(req, ORDER_CODE_EMPTY, "验证码为空", null);
		}
		String msisdn = req.param("msisdn") != null ? req.param("msisdn") : req.user.mdn;
		State.Code sent = msisdn == null ? null : state.codes.get(msisdn);
		if (sent == null || sent.type != 24 || System.currentTimeMillis() - sent.time > CODE_VALID_MS) {
			return xml(req, ORDER_CODE_EXPIRED, "请重新获取验证码", null);
		}
		if (!sent.code.equals(code)) {
			return xml(req, ORDER_CODE_WRONG, "请输入正确的验证码", null);
		}
		// no phone-bill charging service exists here: the order is never paid
		state.codes.remove(msisdn);
		return xml(req, ORDER_BILLING_FAILED, "计费失败", null);
	}

	private Resp payNotice(Req req) {
		Catalog.Item it = catalog.item(req.param("i"));
		if (it == null) {
			return xml(req, NO_BOOK, "该资源不存在", null);
		}
		if (owns(req.user, it)) {
			return xml(req, OK, "已支付", null);
		}
		// no payment service reports payments here: nothing is paid
		return xml(req, ORDER_BILLING_FAILED, "未查询到支付结果", null);
	}

	private Resp orders(Req req) {
		if (!req.registered()) {
			return xml(req, UNLOGIN, "请先登录", null);
		}
		List<Catalog.Item> pkgs = new ArrayList<Catalog.Item>();
		List<Catalog.Item> books = new ArrayList<Catalog.Item>();
		List<Catalog.Item> others = new ArrayList<Catalog.Item>();
		List<String> ids = new ArrayList<String>(req.user.owned.keySet());
		Collections.reverse(ids);
		for (Catalog.Item it : itemsOf(ids)) {
			if (price(it) == 0) {
				continue;
			}
			int base = it.baseType();
			(base == 0x120 ? pkgs : base == 0x30 ? books : others).add(it);
		}
		Xml x = new Xml();
		if (!pkgs.isEmpty()) block(x, header(0x120, "包月订购", 2, "224x300", null, null), pkgs, req.user);
		if (!books.isEmpty()) block(x, header(0x30, "单本订购", 2, "224x300", null, null), books, req.user);
		if (!others.isEmpty()) block(x, header(0, "其他订购", 2, "224x300", null, null), others, req.user);
		return xml(req, OK, null, x);
	}

	private Resp collect(Req req, String orid, boolean on) {
		Catalog.Item it = catalog.item(orid);
		if (it == null) {
			return xml(req, NO_BOOK, "该资源不存在", null);
		}
		State.User u = req.user;
		if (on) {
			if (!u.collected.containsKey(it.id)) {
				u.collected.put(it.id, it.type);
				state.counts(it.id)[1]++;
			}
			u.times(it.id)[1] = System.currentTimeMillis();
			return xml(req, OK, "收藏成功", null);
		}
		if (u.collected.remove(it.id) != null) {
			state.counts(it.id)[1]--;
		}
		return xml(req, OK, "已取消收藏", null);
	}

	private Resp collectedIds(Req req) {
		int type = req.paramInt("t", 0);
		LinkedHashMap<Integer, List<String>> byType = new LinkedHashMap<Integer, List<String>>();
		for (Map.Entry<String, Integer> e : req.user.collected.entrySet()) {
			if (type != 0 && (e.getValue() & 0xFF0) != (type & 0xFF0)) {
				continue;
			}
			if (!byType.containsKey(e.getValue())) {
				byType.put(e.getValue(), new ArrayList<String>());
			}
			byType.get(e.getValue()).add(e.getKey());
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, List<String>> e : byType.entrySet()) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(e.getKey()).append(':');
			for (int i = 0; i < e.getValue().size(); i++) {
				sb.append(i > 0 ? "," : "").append(e.getValue().get(i));
			}
		}
		return xml(req, OK, null, new Xml().el("mc", sb.toString()));
	}

	private Resp mine(Req req) {
		int base = req.paramInt("t", 0) & 0xFF0;
		List<Catalog.Item> singles = new ArrayList<Catalog.Item>();
		List<Catalog.Item> series = new ArrayList<Catalog.Item>();
		List<String> ids = new ArrayList<String>(req.user.collected.keySet());
		Collections.reverse(ids);
		for (Catalog.Item it : itemsOf(ids)) {
			if (it.baseType() != base) {
				continue;
			}
			(it.isSeries() ? series : singles).add(it);
		}
		String[] titles;
		int singleType = base;
		switch (base) {
		case 0x40: titles = new String[] { "儿歌单曲", "儿歌专辑" }; singleType = 0x41; break;
		case 0x50: titles = new String[] { "听听单曲", "听听专辑" }; break;
		case 0x60: titles = new String[] { "收藏的视频", "收藏的剧集" }; break;
		case 0x30: titles = new String[] { "收藏的故事书", "收藏的系列" }; break;
		case 0x70: titles = new String[] { "收藏的绘本", "绘本系列" }; break;
		default: titles = new String[] { "我的收藏", "我的专辑" };
		}
		Xml x = new Xml();
		if (!singles.isEmpty()) {
			block(x, header(singleType, titles[0], 2, thumbSize(base), null, null), singles, req.user);
		}
		if (!series.isEmpty()) {
			int st = (base == 0x40 ? 0x41 : base) | Catalog.SERIES;
			block(x, header(st, titles[1], 2, thumbSize(base), null, null), series, req.user);
		}
		return xml(req, OK, null, x);
	}

	private Resp like(Req req) {
		Catalog.Item it = catalog.item(req.param("i"));
		if (it == null) {
			return xml(req, NO_BOOK, "该资源不存在", null);
		}
		State.User u = req.user;
		if ("1".equals(req.param("d"))) {
			if (u.likes.add(it.id)) {
				state.counts(it.id)[0]++;
			}
			u.times(it.id)[0] = System.currentTimeMillis();
			return xml(req, OK, "推荐成功", null);
		}
		if (u.likes.remove(it.id)) {
			state.counts(it.id)[0]--;
		}
		return xml(req, OK, "已取消推荐", null);
	}

	private Resp likes(Req req) {
		StringBuilder sb = new StringBuilder();
		for (String id : req.user.likes) {
			sb.append(sb.length() > 0 ? "," : "").append(id);
		}
		return xml(req, OK, null, new Xml().el("ids", sb.toString()));
	}

	private Resp studyLog(Req req) {
		Catalog.Item it = catalog.item(req.param("i"));
		if (it == null) {
			return xml(req, NO_BOOK, "该资源不存在", null);
		}
		int ms = Math.max(0, req.paramInt("ms", 0));
		req.user.studyLog.add(new Object[] { it.type, it.id, req.paramInt("nc", 0), ms, System.currentTimeMillis() });
		return xml(req, OK, null, null);
	}

	private Resp special(Req req) {
		Catalog.Item s = catalog.item(req.param("i"));
		if (s == null || (s.type & 0xFFF) != 0x120) {
			return xml(req, NO_BOOK, "该包月包不存在", null);
		}
		Xml x = new Xml();
		x.open("b", "p", header(0x120, s.name, 5, "1080x460", null, "1x1,rect,1080x460"));
		item(x, s, req.user);
		x.el("content_jj", s.summary.length() > 0 ? s.summary : s.brief);
		x.el("month_jj", s.brief + " 每月" + price(s) + "星币（原价" + s.oldPrice + "星币）。");
		x.close("b");
		LinkedHashMap<Integer, List<Catalog.Item>> groups = new LinkedHashMap<Integer, List<Catalog.Item>>();
		for (Catalog.Item it : catalog.items.values()) {
			if (s.id.equals(it.pkg) && listable(it)) {
				int g = it.baseType();
				if (!groups.containsKey(g)) {
					groups.put(g, new ArrayList<Catalog.Item>());
				}
				groups.get(g).add(it);
			}
		}
		for (Map.Entry<Integer, List<Catalog.Item>> e : groups.entrySet()) {
			int g = e.getKey();
			block(x, header(g, "包内" + typeName(g), 0, thumbSize(g), null, "1x3,rect," + thumbSize(g)), e.getValue(), req.user);
		}
		return xml(req, OK, null, x);
	}

	private Resp classPackage(Req req) {
		Catalog.Item cls = catalog.item(req.param("i"));
		String pkgId = cls != null && cls.pkg != null ? cls.pkg : req.param("sp");
		Catalog.Item pkg = catalog.item(pkgId);
		if (pkg == null) {
			return xml(req, NO_BOOK, "该课程不属于任何课包", null);
		}
		Xml x = new Xml();
		item(x, pkg, req.user);
		return xml(req, OK, null, x);
	}

	private Resp moreLink(Req req) {
		Catalog.Item it = catalog.item(req.param("i"));
		if (it == null) {
			return xml(req, NO_BOOK, "该资源不存在", null);
		}
		if (it.link == null) {
			return xml(req, PARAM_INVALID, "该资源没有外部链接", null);
		}
		String url = absolute(req, it.link);
		Xml x = new Xml();
		x.el("linkUrl", url);
		x.el("shareTitle", it.name);
		x.el("isShare", "1");
		x.el("shareIcon", req.base + "sto/i/" + it.thumbOrId() + ".jpg");
		x.el("shareUrl", req.base + "r/sp.do?t=" + it.type + "&i=" + it.id);
		x.el("shareDes", it.brief);
		x.el("orid", it.id);
		x.el("head", "from=xingbook&uid=" + req.session.uid);
		x.el("urlParams", "yhc=" + req.session.uid);
		return xml(req, OK, null, x);
	}

	private String absolute(Req req, String link) {
		return link.startsWith("http://") || link.startsWith("https://") ? link : req.base + link;
	}

	private Resp classList(Req req) {
		Catalog.Item s = catalog.item(req.param("orid") != null ? req.param("orid") : req.param("i"));
		if (s == null || !s.isSeries()) {
			return xml(req, NO_BOOK, "该课程系列不存在", null);
		}
		Xml x = new Xml();
		block(x, header(0x130, s.name, 10, null, null, null), s.children, req.user);
		return xml(req, OK, null, x);
	}

	private Resp selected(Req req) {
		int base = req.paramInt("t", 0) & 0xFF0;
		List<Catalog.Item> series = new ArrayList<Catalog.Item>();
		List<Catalog.Item> singles = new ArrayList<Catalog.Item>();
		for (Catalog.Item it : catalog.items.values()) {
			if (listable(it) && it.baseType() == base) {
				(it.isSeries() ? series : singles).add(it);
			}
		}
		Collections.sort(singles, new Comparator<Catalog.Item>() {
			@Override
			public int compare(Catalog.Item a, Catalog.Item b) {
				return a.point != b.point ? b.point - a.point : b.hot - a.hot;
			}
		});
		sortByHot(series);
		Xml x = new Xml();
		String size = thumbSize(base);
		if (!series.isEmpty()) {
			block(x, header(base | Catalog.SERIES, "精选" + typeName(base | Catalog.SERIES), 0, size, null,
					"1x3,rect," + size), series, req.user);
		}
		if (!singles.isEmpty()) {
			block(x, header(base, "精选" + typeName(base), 2, size, "t=" + base, "2x3,rect," + size), singles, req.user);
		}
		return xml(req, OK, null, x);
	}

	private Resp ranking(Req req) {
		int base = req.paramInt("t", 0) & 0xFF0;
		List<Catalog.Item> all = new ArrayList<Catalog.Item>();
		for (Catalog.Item it : catalog.items.values()) {
			if (listable(it) && (base == 0 || it.baseType() == base)) {
				all.add(it);
			}
		}
		List<Catalog.Item> hot = new ArrayList<Catalog.Item>(all);
		final Map<String, int[]> counts = state.counts;
		Collections.sort(hot, new Comparator<Catalog.Item>() {
			@Override
			public int compare(Catalog.Item a, Catalog.Item b) {
				return score(b, counts) - score(a, counts);
			}
		});
		List<Catalog.Item> fresh = new ArrayList<Catalog.Item>(all);
		Collections.sort(fresh, new Comparator<Catalog.Item>() {
			@Override
			public int compare(Catalog.Item a, Catalog.Item b) {
				return Long.compare(b.ptime, a.ptime);
			}
		});
		String size = thumbSize(base);
		Xml x = new Xml();
		block(x, header(base, "热播榜", 2, size, null, null), hot.subList(0, Math.min(10, hot.size())), req.user);
		block(x, header(base, "新品榜", 2, size, null, null), fresh.subList(0, Math.min(10, fresh.size())), req.user);
		return xml(req, OK, null, x);
	}

	private static int score(Catalog.Item it, Map<String, int[]> counts) {
		int[] c = counts.get(it.id);
		return it.hot + (c == null ? 0 : c[0] * 10 + c[1] * 10 + c[2] * 5 + c[3]);
	}

	/**
	 * A page of blocks: the blocks the catalogue lists for it, else every item of type t (or the
	 * items of series i).
	 */
	private Resp blockPage(Req req, String page) {
		List<Catalog.Block> defined = catalog.page(page);
		if (!defined.isEmpty()) {
			return blocks(req, defined);
		}
		Catalog.Item s = catalog.item(req.param("i"));
		int type = req.paramInt("t", -1);
		if (s != null && s.isSeries()) {
			Xml x = new Xml();
			seriesBlock(x, s, s.children, req.user);
			return xml(req, OK, null, x);
		}
		if (type < 0) {
			return xml(req, PARAM_INVALID, "缺少参数", null);
		}
		List<Catalog.Item> l = new ArrayList<Catalog.Item>();
		for (Catalog.Item it : catalog.items.values()) {
			if (listable(it) && (type == 0 || it.baseType() == (type & 0xFF0))) {
				l.add(it);
			}
		}
		sortByHot(l);
		Xml x = new Xml();
		block(x, header(type & 0xFF0, typeName(type), 2, thumbSize(type), null, null), l, req.user);
		return xml(req, OK, null, x);
	}

	private Resp blocks(Req req, List<Catalog.Block> blocks) {
		Xml x = new Xml();
		for (Catalog.Block b : blocks) {
			block(x, b.p, itemsOf(b.items), req.user);
		}
		return xml(req, OK, null, x);
	}

	/** The account element (and members, passid) of a user. */
	private Xml account(State.User u) {
		Xml x = new Xml();
		x.empty("account", "suberId", String.valueOf(u.uid), "userName", u.userName == null ? "" : u.userName,
				"userState", u.registered ? "1" : "0", "mdn", u.mdn == null ? "" : u.mdn, "mdnState",
				u.mdn != null ? "1" : "0", "email", u.email == null ? "" : u.email, "emailState", u.email != null ? "1" : "0",
				"balance", String.valueOf(u.balance), "point", "0", "grade", "0",
				"birthday", String.valueOf(u.birthday), "parentGender", String.valueOf(u.parentGender), "childGender",
				String.valueOf(u.childGender), "childName", u.childName == null ? "" : u.childName, "memberOverdue",
				String.valueOf(u.memberUntil(1)), "inviterId", String.valueOf(u.inviterId), "inviterName",
				inviterName(u), "icon", "p" + u.uid + ",c" + u.uid, "payMsisdn", u.payMsisdn != null ? u.payMsisdn : u.mdn == null ? "" : u.mdn, "bookNum",
				String.valueOf(u.owned.size()));
		x.el("members", memberIds(u));
		if (u.registered) {
			x.el("passid", u.passid);
		}
		return x;
	}

	private String inviterName(State.User u) {
		State.User i = u.inviterId == 0 ? null : state.user(u.inviterId);
		return i == null || i.userName == null ? "" : i.userName;
	}

	private Resp accountReply(Req req, int result, String message, Xml extra) {
		Xml x = account(req.user);
		if (extra != null) {
			x.sb.append(extra.sb);
		}
		return xml(req, result, message, x);
	}

	/** Signs the session and its device in to the account. */
	private void signIn(Req req, State.User u) {
		req.session.uid = u.uid;
		state.device(req.session.did).uid = u.uid;
		u.signedInDid = req.session.did;
		req.user = u;
	}

	private Resp sso(Req req) {
		String token = req.param("token");
		Matcher m = token == null ? null : SSO_TOKEN.matcher(token);
		if (m == null || !m.matches()) {
			return xml(req, UNAUTHORIZED, "登录凭证无效", null);
		}
		if (!state.usedTokens.add(token)) {
			return xml(req, UNAUTHORIZED, "登录凭证已失效，请重新登录", null);
		}
		String mdn = m.group(1);
		State.User u = state.userByMdn(mdn);
		if (u == null) {
			u = state.newUser(true);
			u.mdn = mdn;
			u.userName = "mg#" + mdn.substring(0, 3) + "****" + mdn.substring(7);
		}
		signIn(req, u);
		return accountReply(req, OK, "登录成功", null);
	}

	private Resp login(Req req) {
		String name = req.param("uname") != null ? req.param("uname") : req.param("userName");
		String mdn = req.param("mdn");
		State.User u = mdn != null ? state.userByMdn(mdn) : state.userByName(name);
		if (u == null && name != null && MDN.matcher(name).matches()) {
			u = state.userByMdn(name);
		}
		if (u == null) {
			return xml(req, UNREG, "该账号还没有注册", null);
		}
		String pwd = req.param("pwd");
		if (u.pwd == null || pwd == null || !u.pwd.equalsIgnoreCase(pwd)) {
			return xml(req, PARAM_INVALID, "密码错误", null);
		}
		signIn(req, u);
		return accountReply(req, OK, "登录成功", null);
	}

	private Resp logout(Req req) {
		State.Device d = state.device(req.session.did);
		d.uid = d.anonUid;
		req.session.uid = d.anonUid;
		req.user = state.user(d.anonUid);
		return accountReply(req, OK, "已退出登录", null);
	}

	private Resp verifyCode(Req req) {
		String mdn = req.param("mdn");
		int type = req.paramInt("type", 21);
		if (mdn == null || !MDN.matcher(mdn).matches()) {
			return xml(req, PARAM_INVALID, "请输入正确的手机号", null);
		}
		if (type == 21 && state.userByMdn(mdn) != null) {
			return xml(req, MIGU_USER, "您已经是咪咕用户", null);
		}
		State.Code c = new State.Code();
		c.code = state.newCode();
		c.type = type;
		c.time = System.currentTimeMillis();
		state.codes.put(mdn, c);
		System.out.println("[stubserver] SMS to " + mdn + ": 验证码 " + c.code + " (type " + type + ", 10 分钟内有效)");
		return xml(req, OK, "验证码已发送", null);
	}

	private Resp register(Req req) {
		String name = req.param("userName");
		String mdn = req.param("mdn");
		String code = req.param("code");
		String pwd = req.param("pwd");
		if (name == null || name.length() < 2 || name.length() > 16 || name.contains("@") || name.contains("#")) {
			return xml(req, PARAM_INVALID, "昵称不符合要求", null);
		}
		if (mdn == null || !MDN.matcher(mdn).matches()) {
			return xml(req, PARAM_INVALID, "请输入正确的手机号", null);
		}
		if (pwd == null || !pwd.matches("[0-9a-fA-F]{32}")) {
			return xml(req, PARAM_INVALID, "密码格式错误", null);
		}
		if (state.userByMdn(mdn) != null) {
			return xml(req, MIGU_USER, "该手机号已经注册", null);
		}
		State.Code sent = state.codes.get(mdn);
		if (sent == null || sent.type != 21 || System.currentTimeMillis() - sent.time > CODE_VALID_MS) {
			return xml(req, PARAM_INVALID, "验证码已失效，请重新获取", null);
		}
		if (!sent.code.equals(code)) {
			return xml(req, PARAM_INVALID, "验证码错误", null);
		}
		if (state.userByName(name) != null) {
			return xml(req, PARAM_INVALID, "该昵称已被使用", null);
		}
		long inviter = Catalog.toLong(req.param("inviterId"), 0);
		if (inviter != 0 && (state.user(inviter) == null || !state.user(inviter).registered)) {
			return xml(req, PARAM_INVALID, "邀请人不存在", null);
		}
		state.codes.remove(mdn);
		State.User u = state.newUser(true);
		u.userName = name;
		u.mdn = mdn;
		u.pwd = pwd.toLowerCase(Locale.ROOT);
		u.inviterId = inviter;
		signIn(req, u);
		return accountReply(req, OK, "注册成功",
				new Xml().el("info", "注册成功！您的故事ID是" + u.uid + "，可以邀请好朋友时填写。"));
	}

	private Resp updateAccount(Req req) {
		if (!req.registered()) {
			return xml(req, UNLOGIN, "请先登录", null);
		}
		String f = req.param("f");
		String v = req.params.get("v");
		State.User u = req.user;
		if ("gender".equals(f)) {
			int g = (int) Catalog.toLong(v, -1);
			if (g < 0 || (g >> 2) > 2 || (g & 3) > 2) {
				return xml(req, PARAM_INVALID, "性别参数错误", null);
			}
			u.parentGender = g >> 2;
			u.childGender = g & 3;
		} else if ("birthday".equals(f)) {
			int b = (int) Catalog.toLong(v, -1);
			if (!validDate(b)) {
				return xml(req, PARAM_INVALID, "生日格式错误", null);
			}
			u.birthday = b;
		} else if ("childName".equals(f)) {
			if (v == null || v.length() > 16) {
				return xml(req, PARAM_INVALID, "名字长度为1~16个字", null);
			}
			u.childName = v;
		} else if ("userName".equals(f)) {
			if (v == null || v.length() < 2 || v.length() > 16) {
				return xml(req, PARAM_INVALID, "昵称长度为2~16个字", null);
			}
			State.User o = state.userByName(v);
			if (o != null && o != u) {
				return xml(req, PARAM_INVALID, "该昵称已被使用", null);
			}
			u.userName = v;
		} else if ("payMsisdn".equals(f) && v != null && MDN.matcher(v).matches()) {
			u.payMsisdn = v;
		} else if ("email".equals(f) && v != null && v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			u.email = v;
		} else {
			return xml(req, PARAM_INVALID, "不能修改该项", null);
		}
		return accountReply(req, OK, "修改成功", null);
	}

	private static boolean validDate(int yyyymmdd) {
		int y = yyyymmdd / 10000, m = yyyymmdd / 100 % 100, d = yyyymmdd % 100;
		if (y < 1900 || m < 1 || m > 12 || d < 1) {
			return false;
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, 1);
		return d <= c.getActualMaximum(Calendar.DAY_OF_MONTH) && yyyymmdd <= todayInt();
	}

	private static int todayInt() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	private static final Pattern READ_ENTRY = Pattern.compile("\\{[^}]*\"orfId\"\\s*:\\s*\"([^\"]*)\"[^}]*\"time\"\\s*:\\s*(\\d+)[^}]*\\}");

	private Resp readLog(Req req) {
		String log = req.param("log");
		if (log == null || !log.trim().startsWith("[")) {
			return xml(req, PARAM_INVALID, "阅读记录格式错误", null);
		}
		Matcher m = READ_ENTRY.matcher(log);
		int n = 0;
		while (m.find()) {
			req.user.readLog.add(new Object[] { m.group(1), Long.parseLong(m.group(2)), System.currentTimeMillis() });
			n++;
		}
		return xml(req, OK, "已记录" + n + "条", null);
	}

	private Resp version(Req req) {
		Xml x = new Xml();
		versionElements(x, req);
		return xml(req, OK, null, x);
	}

	private Resp exchange(Req req) {
		if (!req.registered()) {
			return xml(req, UNLOGIN, "请先登录", null);
		}
		Catalog.Member m = catalog.members.get(1);
		if (m == null) {
			return xml(req, PARAM_INVALID, "暂无可兑换的会员", null);
		}
		int etype = req.paramInt("etype", -1);
		if (etype != 0 && etype != 1) {
			return xml(req, PARAM_INVALID, "兑换类型错误", null);
		}
		int cost = etype == 1 ? m.year : m.month;
		State.User u = req.user;
		if (u.balance < cost) {
			return xml(req, INSUFFICIENT, "星币余额不足", null);
		}
		u.balance -= cost;
		extendMember(u, m.id, etype == 1 ? 12 : 1);
		return accountReply(req, OK, "兑换成功", null);
	}

	private static void extendMember(State.User u, int memberId, int months) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Math.max(System.currentTimeMillis(), u.memberUntil(memberId)));
		c.add(Calendar.MONTH, months);
		u.memberships.put(memberId, c.getTimeInMillis());
	}

	private Resp members(Req req) {
		Xml x = new Xml();
		for (Catalog.Member m : catalog.members.values()) {
			x.open("member", "id", String.valueOf(m.id), "name", m.name, "price", String.valueOf(m.month), "expiration",
					String.valueOf(req.user.memberUntil(m.id))).text(m.brief).close("member");
		}
		return xml(req, OK, null, x);
	}

	private Resp purchased(Req req) {
		StringBuilder sb = new StringBuilder();
		for (String id : req.user.owned.keySet()) {
			Catalog.Item it = catalog.item(id);
			if (it != null && it.baseType() == 0x30) {
				sb.append(sb.length() > 0 ? "," : "").append(id);
			}
		}
		return xml(req, OK, null, new Xml().el("ids", sb.toString()));
	}

	private Resp activate(Req req) {
		if (!req.registered()) {
			return xml(req, UNLOGIN, "请先登录", null);
		}
		String no = req.param("cardNo") == null ? "" : req.param("cardNo").trim().toUpperCase(Locale.ROOT);
		State.Card card = state.cards.get(no);
		if (card == null) {
			return xml(req, PARAM_INVALID, "卡号不存在，请检查后重新输入", null);
		}
		if ("course".equals(card.kind)) {
			return xml(req, PARAM_INVALID, "·您输入的卡号为“课程卡”卡号，请返回主界面，依次进入>>『乐园（顶部中间选项）』>>『故事课』>>『兑换』，进行课程兑换！", null);
		}
		if (!state.usedCards.add(no)) {
			return xml(req, PARAM_INVALID, "该卡已被使用", null);
		}
		extendMember(req.user, 1, card.months);
		Xml x = new Xml().el("memberOverdue", req.user.memberUntil(1)).el("members", memberIds(req.user));
		return xml(req, OK, "激活成功", x);
	}

	private Resp grades(Req req) {
		int start = Math.max(0, req.paramInt("start", 0));
		int limit = req.paramInt("limit", 20);
		List<Catalog.Course> all = new ArrayList<Catalog.Course>(catalog.courses.values());
		Xml x = new Xml();
		for (int i = start; i < all.size() && i < start + limit; i++) {
			Catalog.Course c = all.get(i);
			Set<Integer> done = req.user.courseDone.get(c.id);
			x.empty("course", "grade", c.grade, "gradeName", c.gradeName, "teacher", c.teacher ? "1" : "0", "id", c.id,
					"title", c.title, "total", String.valueOf(c.contents.size()), "done",
					String.valueOf(done == null ? 0 : done.size()));
		}
		return xml(req, OK, null, x);
	}

	private Resp course(Req req) {
		Catalog.Course c = catalog.courses.get(req.param("id"));
		if (c == null || (req.param("grade") != null && !c.grade.equals(req.param("grade")))) {
			return xml(req, NO_BOOK, "该课程不存在", null);
		}
		Set<Integer> done = req.user.courseDone.get(c.id);
		Xml x = new Xml();
		x.open("course", "id", c.id, "grade", c.grade, "title", c.title).text(c.brief).close("course");
		for (int i = 0; i < c.contents.size(); i++) {
			String[] ct = c.contents.get(i);
			Catalog.Item book = catalog.item(ct[0]);
			if (book == null) {
				continue;
			}
			int od = i + 1;
			x.open("content", "od", String.valueOf(od), "complete", done != null && done.contains(od) ? "1" : "0",
					"topic", ct[1].length() > 0 ? ct[1] : null, "group", ct[2].length() > 0 ? ct[2] : null, "baike",
					ct[3].length() > 0 ? ct[3] : null, "url", canUse(req.user, book) ? contentUrl(req, book, 0) : null)
					.text(l12(book, req.user)).close("content");
		}
		return xml(req, OK, null, x);
	}

	private Resp courseState(Req req) {
		Catalog.Course c = catalog.courses.get(req.param("id"));
		if (c == null) {
			return xml(req, NO_BOOK, "该课程不存在", null);
		}
		int od = req.paramInt("od", -1);
		if (od < 1 || od > c.contents.size()) {
			return xml(req, PARAM_INVALID, "课程内容不存在", null);
		}
		Set<Integer> done = req.user.courseDone.get(c.id);
		if (done == null) {
			done = new TreeSet<Integer>();
			req.user.courseDone.put(c.id, done);
		}
		if (req.paramInt("state", 0) == 1) {
			done.add(od);
		} else {
			done.remove(od);
		}
		return xml(req, OK, "已标记", null);
	}

	private Resp content(Req req) throws IOException {
		Catalog.Item it;
		synchronized (state) {
			resolveIdentity(req);
			it = catalog.item(req.param("i"));
			String code = req.param("code");
			String expect = Media.md5(req.param("tm") + req.param("i") + req.param("t") + CONTENT_SALT);
			if (it == null) {
				return Resp.of(404, "text/plain; charset=utf-8", "no such resource");
			}
			if (code == null || !code.equalsIgnoreCase(expect)) {
				return Resp.of(403, "text/plain; charset=utf-8", "bad code");
			}
			int fs = req.paramInt("fs", 0);
			int base = it.baseType();
			boolean media = base == 0x30 || base == 0x40 || base == 0x50 || base == 0x60 || base == 0x70;
			if (!media || (fs == 1 && base == 0x30)) {
				// a page to open: web items, ads, packages, classes, activities
				String target = it.link != null ? absolute(req, it.link)
						: req.base + (base == 0x120 ? "popbuy/index.html?orid=" + it.id : "r/sp.do?t=" + it.type + "&i=" + it.id);
				Resp r = Resp.of(302, "text/plain; charset=utf-8", "");
				r.headers.put("Location", target);
				return r;
			}
			if (!canUse(req.user, it)) {
				return Resp.of(403, "text/plain; charset=utf-8", "not bought");
			}
			if (req.headers.getFirst("Range") == null) {
				state.counts(it.id)[fs == 0 ? 2 : 3]++;
				if (req.user != null) {
					req.user.times(it.id)[fs == 0 ? 2 : 3] = System.currentTimeMillis();
				}
			}
		}
		boolean book = it.baseType() == 0x30;
		byte[] data = book ? Media.book(it, it.size > 0 ? it.size : 32768) : Media.wav(it.id, it.size > 0 ? it.size : 16000);
		return ranged(req, book ? "application/octet-stream" : "audio/wav", data, it.ptime > 0 ? it.ptime : startTime);
	}

	/** 200 with the whole data, or 206 with the part a Range header asks for. */
	private static Resp ranged(Req req, String type, byte[] data, long lastModified) {
		Resp r = new Resp();
		r.type = type;
		r.headers.put("Accept-Ranges", "bytes");
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		r.headers.put("Last-Modified", f.format(new Date(lastModified / 1000 * 1000)));
		String range = req.headers.getFirst("Range");
		if (range != null && range.trim().toLowerCase(Locale.ROOT).startsWith("bytes=")) {
			String spec = range.trim().substring(6).split(",")[0].trim();
			int dash = spec.indexOf('-');
			long from, to;
			try {
				from = Long.parseLong(spec.substring(0, dash));
				to = dash == spec.length() - 1 ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(spec.substring(dash + 1)));
			} catch (RuntimeException e) {
				from = -1;
				to = -1;
			}
			if (from < 0 || from >= data.length || to < from) {
				Resp bad = Resp.of(416, "text/plain; charset=utf-8", "range not satisfiable");
				bad.headers.put("Content-Range", "bytes */" + data.length);
				return bad;
			}
			byte[] part = new byte[(int) (to - from + 1)];
			System.arraycopy(data, (int) from, part, 0, part.length);
			r.status = 206;
			r.body = part;
			r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
			return r;
		}
		r.body = data;
		return r;
	}

	private Resp sto(Req req) throws IOException {
		String p = req.path.substring(4);
		if (p.startsWith("audiocontent/lrc/") && p.endsWith(".lrc")) {
			String id = p.substring("audiocontent/lrc/".length(), p.length() - 4);
			Catalog.Item it = catalog.item(id);
			if (it == null || it.lrc == null) {
				return notFound(req);
			}
			StringBuilder sb = new StringBuilder();
			sb.append("[ti:").append(it.name).append("]\n[ar:").append(it.owner).append("]\n");
			for (String line : it.lrc.split(";")) {
				sb.append(line.trim()).append('\n');
			}
			// the app reads a lyric file as gzip-compressed LRC (LrcParseTool)
			ByteArrayOutputStream gz = new ByteArrayOutputStream();
			java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(gz);
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			return Resp.bytes("application/octet-stream", gz.toByteArray());
		}
		if (p.startsWith("i/") || p.startsWith("icon/") || p.startsWith("audiocontent/images/")) {
			String lower = p.toLowerCase(Locale.ROOT);
			if (!(lower.endsWith(".jpg") || lower.endsWith(".png") || lower.endsWith(".jpeg"))) {
				return notFound(req);
			}
			int[] size = Media.pictureSize(p);
			Resp r = Resp.bytes("image/png", Media.png(p, size[0], size[1]));
			r.headers.put("Cache-Control", "max-age=86400");
			return r;
		}
		return notFound(req);
	}

	private Resp apkRedirect(Req req) {
		Resp r = Resp.of(302, "text/plain; charset=utf-8", "");
		r.headers.put("Location", req.base + apkPath());
		return r;
	}

	private Resp apkFile(Req req) {
		if (!req.path.equals(apkPath())) {
			return notFound(req);
		}
		return ranged(req, "application/vnd.android.package-archive", apkBytes(), startTime);
	}

	private Resp page(Req req) {
		String p = req.path;
		State.User u = req.user;
		StringBuilder b = new StringBuilder();
		String title;
		if (p.equals("cs/index.html")) {
			title = "客户服务";
			b.append("<p>您好").append(req.param("mdn") != null ? "，" + Xml.esc(req.param("mdn")) : "").append("！客服QQ：10001000，电话：400-000-0000。</p>");
			b.append("<p>常见问题：购买的故事书可以在『我的订购』里找到；星币兑换会员在『会员』页面。</p>");
		} else if (p.equals("indexpop.html")) {
			title = "礼包";
			String st = req.param("state") != null ? req.param("state") : "0";
			b.append("<p>").append("0".equals(st) ? "送您一个爱学包体验礼包！" : "您的礼包已领取，开通爱学包继续畅享。").append("</p>");
			b.append("<button onclick=\"kf.isShow('1');kf.getGift();\">").append("0".equals(st) ? "立即领取" : "去看看").append("</button>");
		} else if (p.equals("webnews/mypkgs.html")) {
			title = "我的礼包";
			String pkg = u == null ? null : giftPackage(u);
			b.append("<p>").append(pkg == null ? "暂时没有礼包" : Xml.esc(pkg.replace(",", "，"))).append("</p>");
		} else if (p.equals("order/list.html")) {
			title = "我的订单";
			String uid = req.param("u"), t = req.param("t"), c = req.param("c");
			if (uid == null || t == null || c == null || !c.equalsIgnoreCase(Media.md5(ORDER_SALT + uid + "*" + t))) {
				return Resp.of(403, "text/html; charset=utf-8", html("我的订单", "<p>签名错误</p>"));
			}
			State.User ou = state.user(Catalog.toLong(uid, 0));
			b.append("<ul>");
			if (ou != null) {
				for (Map.Entry<String, Long> e : ou.owned.entrySet()) {
					Catalog.Item it = catalog.item(e.getKey());
					if (it != null) {
						b.append("<li>").append(Xml.esc(it.name)).append(" — ").append(price(it)).append("星币</li>");
					}
				}
			}
			b.append("</ul>");
		} else if (p.startsWith("member/")) {
			Catalog.Member m = catalog.members.get((int) Catalog.toLong(p.substring(7, p.length() - 5), -1));
			if (m == null) {
				return notFound(req);
			}
			title = m.name;
			b.append("<p>").append(Xml.esc(m.brief)).append("</p><p>1个月：").append(m.month).append("星币；12个月：")
					.append(m.year).append("星币</p>");
			if (u != null && u.memberUntil(m.id) > System.currentTimeMillis()) {
				b.append("<p>您的会员有效期至 ").append(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(u.memberUntil(m.id)))).append("</p>");
			}
		} else if (p.equals("popbuy/index.html") || p.equals("topicShare/share.html") || p.startsWith("r/")) {
			// r/sp.do (share page) and r/gm.do?from= (purchase page)
			Catalog.Item it = catalog.item(req.param("orid") != null ? req.param("orid") : req.param("orfId") != null ? req.param("orfId") : req.param("i"));
			if (it == null) {
				return notFound(req);
			}
			title = it.name;
			b.append("<img src=\"").append(req.base).append("sto/i/").append(it.thumbOrId()).append(".jpg\"/>");
			b.append("<p>").append(Xml.esc(it.brief)).append("</p>");
			if (p.startsWith("popbuy")) {
				b.append("<p>").append(price(it)).append("星币/月（原价").append(it.oldPrice).append("星币）</p>");
				b.append(owns(u, it) ? "<p>您已订购</p>" : "<button onclick=\"kf.buyThePkg('{}')\">立即开通</button>");
			} else if (p.equals("r/gm.do")) {
				b.append("<p>价格：").append(price(it)).append("星币</p>");
			}
		} else {
			String id = p.substring(p.lastIndexOf('/') + 1, p.length() - 5);
			Catalog.Item it = catalog.item(id);
			if (it == null) {
				return notFound(req);
			}
			title = it.name;
			b.append("<p>").append(Xml.esc(it.brief)).append("</p>");
			if (it.summary.length() > 0) {
				b.append("<p>").append(Xml.esc(it.summary)).append("</p>");
			}
			if (it.baseType() == 0xA0) {
				b.append("<p>价格：").append(price(it)).append("星币</p>");
			}
		}
		return Resp.of(200, "text/html; charset=utf-8", html(title, b.toString()));
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Xml.esc(title)
				+ "</title></head><body><h1>" + Xml.esc(title) + "</h1>" + body + "</body></html>\n";
	}

}
