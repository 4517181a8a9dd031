// Stand-in for the app's backend: the catalogue it serves, read from stubs/data/catalog.txt.
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Resources, block pages, filters, hot words, courses and the app version, as the data file
 * lists them (its header describes the format). Read once; never changed while the server runs.
 */
public class Catalog {

	public static final int SERIES = 0x8000;

	/** One resource of the catalogue. */
	public static class Item {
		public int type;
		public String id;
		public String name;
		public String thumb = "-";
		public long mi;
		public int point;
		public int hot;
		public long ptime;
		public int minAge;
		public int maxAge;
		public int sprice;
		public String owner = "";
		public String brief = "";
		public long duration;
		public String series;
		public int od;
		public boolean member;
		public String[] keys = new String[0];
		public String tags = "";
		public String summary = "";
		public Map<String, Integer> filters = new LinkedHashMap<String, Integer>();
		public int playType;
		public int openType;
		public String link;
		public String pkg;
		public int oldPrice;
		public String topicType = "";
		public String qita;
		public String lrc;
		public String group = "";
		public String honor = "";
		public String payTime = "";
		public String listenNum = "";
		public String classKey = "";
		public int adType;
		public int size;
		/** Items of a series, in their order. */
		public final List<Item> children = new ArrayList<Item>();

		public boolean isSeries() {
			return (type & SERIES) != 0;
		}

		public int baseType() {
			return type & 0xFF0;
		}

		/** The picture name: the thumb, or the orid when it has none ("-"). */
		public String thumbOrId() {
			return thumb == null || thumb.length() == 0 || "-".equals(thumb) ? id : thumb;
		}
	}

	public static class Block {
		public String page;
		public String p;
		public List<String> items = new ArrayList<String>();
	}

	public static class Course {
		public String id;
		public String grade;
		public String gradeName;
		public String title;
		public String brief;
		public boolean teacher;
		/** bookOrid, topicOrid, groupOrid, baikeOrid per content, in order (od = index + 1). */
		public List<String[]> contents = new ArrayList<String[]>();
	}

	public static class Member {
		public int id;
		public String name;
		public int month;
		public int year;
		public String brief;
	}

	public final Map<String, Item> items = new LinkedHashMap<String, Item>();
	public final List<Block> blocks = new ArrayList<Block>();
	public final Map<Integer, String[]> filters = new LinkedHashMap<Integer, String[]>();
	public final List<String> hotKeys = new ArrayList<String>();
	public final Map<String, Course> courses = new LinkedHashMap<String, Course>();
	public final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
	public final Map<String, String> app = new LinkedHashMap<String, String>();
	public final Map<String, String> gift = new LinkedHashMap<String, String>();
	/** The boot advert of check-in (empty: none). */
	public final Map<String, String> ad = new LinkedHashMap<String, String>();
	/** The start-up notice of check-in (empty: none). */
	public final Map<String, String> notice = new LinkedHashMap<String, String>();

	public static Catalog load(File file) throws IOException {
		Catalog c = new Catalog();
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		try {
			String line;
			int n = 0;
			while ((line = r.readLine()) != null) {
				n++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split("\\|");
				Map<String, String> f = new LinkedHashMap<String, String>();
				for (int i = 1; i < parts.length; i++) {
					int eq = parts[i].indexOf('=');
					if (eq > 0) {
						f.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
					}
				}
				try {
					c.add(parts[0].trim(), f);
				} catch (RuntimeException e) {
					throw new IOException(file + ":" + n + ": " + e.getMessage(), e);
				}
			}
		} finally {
			r.close();
		}
		c.link();
		return c;
	}

	private void add(String kind, Map<String, String> f) {
		if ("res".equals(kind)) {
			Item it = new Item();
			it.type = toInt(req(f, "t"));
			it.id = req(f, "id");
			it.name = req(f, "name");
			if (f.containsKey("thumb")) it.thumb = f.get("thumb");
			it.mi = toLong(f.get("mi"), 0);
			it.point = (int) toLong(f.get("point"), 0);
			it.hot = (int) toLong(f.get("hot"), 0);
			it.ptime = toDate(f.get("ptime"));
			String age = f.get("age");
			if (age != null && age.contains("-")) {
				it.minAge = (int) toLong(age.substring(0, age.indexOf('-')), 0);
				it.maxAge = (int) toLong(age.substring(age.indexOf('-') + 1), 0);
			}
			it.sprice = (int) toLong(f.get("sprice"), 0);
			if (f.containsKey("owner")) it.owner = f.get("owner");
			if (f.containsKey("brief")) it.brief = f.get("brief");
			it.duration = toLong(f.get("duration"), 0);
			it.series = f.get("series");
			it.od = (int) toLong(f.get("od"), 0);
			it.member = "1".equals(f.get("member"));
			if (f.containsKey("keys")) it.keys = f.get("keys").split(",");
			if (f.containsKey("tags")) it.tags = f.get("tags");
			if (f.containsKey("summary")) it.summary = f.get("summary");
			if (f.containsKey("filter")) {
				for (String kv : f.get("filter").split(",")) {
					String[] p = kv.split(":");
					if (p.length == 2) {
						it.filters.put(p[0].trim(), (int) toLong(p[1].trim(), 0));
					}
				}
			}
			it.playType = (int) toLong(f.get("playType"), 0);
			it.openType = (int) toLong(f.get("openType"), 0);
			it.link = f.get("link");
			it.pkg = f.get("pkg");
			it.oldPrice = (int) toLong(f.get("oldPrice"), 0);
			if (f.containsKey("topicType")) it.topicType = f.get("topicType");
			it.qita = f.get("qita");
			it.lrc = f.get("lrc");
			if (f.containsKey("group")) it.group = f.get("group");
			if (f.containsKey("honor")) it.honor = f.get("honor");
			if (f.containsKey("payTime")) it.payTime = f.get("payTime");
			if (f.containsKey("listenNum")) it.listenNum = f.get("listenNum");
			if (f.containsKey("classKey")) it.classKey = f.get("classKey");
			it.adType = (int) toLong(f.get("adType"), 0);
			it.size = (int) toLong(f.get("size"), 0);
			items.put(it.id, it);
		} else if ("block".equals(kind)) {
			Block b = new Block();
			b.page = req(f, "page");
			b.p = req(f, "p");
			for (String id : f.containsKey("items") ? f.get("items").split(",") : new String[0]) {
				if (id.trim().length() > 0) {
					b.items.add(id.trim());
				}
			}
			blocks.add(b);
		} else if ("filter".equals(kind)) {
			// the file separates filter items with ";" because "|" separates its fields
			filters.put(toInt(req(f, "type")), new String[] { req(f, "text").replace(';', '|'), f.get("recursion") });
		} else if ("hotkey".equals(kind)) {
			hotKeys.add(req(f, "text"));
		} else if ("course".equals(kind)) {
			Course co = new Course();
			co.id = req(f, "id");
			co.grade = req(f, "grade");
			co.gradeName = f.containsKey("gradeName") ? f.get("gradeName") : "";
			co.title = f.containsKey("title") ? f.get("title") : "";
			co.brief = f.containsKey("brief") ? f.get("brief") : "";
			co.teacher = "1".equals(f.get("teacher"));
			if (f.containsKey("contents")) {
				for (String c : f.get("contents").split(";")) {
					String[] p = (c + ":::").split(":", -1);
					if (p[0].trim().length() > 0) {
						co.contents.add(new String[] { p[0].trim(), p[1].trim(), p[2].trim(), p[3].trim() });
					}
				}
			}
			courses.put(co.id, co);
		} else if ("member".equals(kind)) {
			Member m = new Member();
			m.id = toInt(req(f, "id"));
			m.name = f.containsKey("name") ? f.get("name") : "会员";
			m.month = (int) toLong(f.get("month"), 1000);
			m.year = (int) toLong(f.get("year"), 10000);
			m.brief = f.containsKey("brief") ? f.get("brief") : "";
			members.put(m.id, m);
		} else if ("app".equals(kind)) {
			app.putAll(f);
		} else if ("gift".equals(kind)) {
			gift.putAll(f);
		} else if ("ad".equals(kind) || "notice".equals(kind)) {
			("ad".equals(kind) ? ad : notice).putAll(f);
		} else {
			throw new IllegalArgumentException("unknown record " + kind);
		}
	}

	/** Fills the series' children (sorted by od) and checks that references resolve. */
	private void link() {
		for (Item it : items.values()) {
			if (it.series != null) {
				Item s = items.get(it.series);
				if (s == null) {
					throw new IllegalStateException("series " + it.series + " of " + it.id + " is not listed");
				}
				s.children.add(it);
			}
		}
		for (Item it : items.values()) {
			Collections.sort(it.children, new Comparator<Item>() {
				@Override
				public int compare(Item a, Item b) {
					return a.od - b.od;
				}
			});
		}
	}

	public Item item(String id) {
		return id == null ? null : items.get(id);
	}

	/** The blocks of a block page, in file order. */
	public List<Block> page(String page) {
		List<Block> l = new ArrayList<Block>();
		for (Block b : blocks) {
			if (b.page.equals(page)) {
				l.add(b);
			}
		}
		return l;
	}

	public String appValue(String key, String def) {
		String v = app.get(key);
		return v == null ? def : v;
	}

	private static String req(Map<String, String> f, String key) {
		String v = f.get(key);
		if (v == null || v.length() == 0) {
			throw new IllegalArgumentException("missing " + key);
		}
		return v;
	}

	/** Decimal or 0x hex. */
	public static int toInt(String s) {
		return (int) toLong(s, 0);
	}

	public static long toLong(String s, long def) {
		if (s == null || s.trim().length() == 0) {
			return def;
		}
		s = s.trim();
		try {
			if (s.startsWith("0x") || s.startsWith("0X")) {
				return Long.parseLong(s.substring(2), 16);
			}
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** yyyy-MM-dd (Beijing time) as ms; 0 when absent. */
	static long toDate(String s) {
		if (s == null || s.length() == 0) {
			return 0;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {
			return f.parse(s).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad date " + s);
		}
	}
}
