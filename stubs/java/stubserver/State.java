// Stand-in for the app's backend: what it remembers while it runs (devices, sessions, accounts and
// everything the users did). Nothing is written to disk.
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory state. Not thread-safe by itself: StubServer holds its lock while a request reads or
 * changes it.
 */
public class State {

	/** Salt of the device key: key = MD5(did + KEY_SALT). */
	public static final String KEY_SALT = "lM(0%";

	public static class User {
		public long uid;
		public boolean registered;
		public String userName;
		public String pwd;
		public String mdn;
		/** Number phone-bill payments use; the account's mdn when null. */
		public String payMsisdn;
		public String email;
		public int balance;
		public int birthday;
		public int parentGender;
		public int childGender;
		public String childName;
		public long inviterId;
		public String passid;
		/** member id to the end of that membership (ms). */
		public final Map<Integer, Long> memberships = new HashMap<Integer, Long>();
		/** orid to type, in collecting order. */
		public final LinkedHashMap<String, Integer> collected = new LinkedHashMap<String, Integer>();
		public final LinkedHashSet<String> likes = new LinkedHashSet<String>();
		/** orid to time of purchase, in buying order. */
		public final LinkedHashMap<String, Long> owned = new LinkedHashMap<String, Long>();
		/** orid to the last like, collect, download, play and buy time. */
		public final Map<String, long[]> myTimes = new HashMap<String, long[]>();
		public final List<Object[]> studyLog = new ArrayList<Object[]>();
		public final List<Object[]> readLog = new ArrayList<Object[]>();
		/** course id to the od of the contents marked done. */
		public final Map<String, Set<Integer>> courseDone = new HashMap<String, Set<Integer>>();
		/** 0: gift not claimed; time of claiming otherwise. */
		public long giftClaimed;
		/** Device of the latest sign-in to the account (null: never signed in); others are unbound. */
		public String signedInDid;

		public long memberUntil(int memberId) {
			Long l = memberships.get(memberId);
			return l == null ? 0L : l;
		}

		public boolean isMember() {
			long now = System.currentTimeMillis();
			for (Long l : memberships.values()) {
				if (l > now) {
					return true;
				}
			}
			return false;
		}

		public long[] times(String orid) {
			long[] t = myTimes.get(orid);
			if (t == null) {
				t = new long[5];
				myTimes.put(orid, t);
			}
			return t;
		}
	}

	public static class Device {
		public String did;
		public int mid;
		public long anonUid;
		/** Account the device is signed in to (the anonymous one when signed out). */
		public long uid;
		/** Check-ins (init.do) the device has made. */
		public int checkIns;
	}

	public static class Session {
		public String sid;
		public String did;
		public long uid;
	}

	public static class Code {
		public String code;
		public int type;
		public long time;
	}

	public static class Card {
		/** member or course */
		public final String kind;
		public final int months;

		public Card(String kind, int months) {
			this.kind = kind;
			this.months = months;
		}
	}

	public final Map<String, Device> devices = new HashMap<String, Device>();
	public final Map<String, Session> sessions = new HashMap<String, Session>();
	public final Map<Long, User> users = new LinkedHashMap<Long, User>();
	/** msisdn to the last SMS code sent to it. */
	public final Map<String, Code> codes = new HashMap<String, Code>();
	public final Set<String> usedTokens = new HashSet<String>();
	/** orid to counts of likes, collects, downloads and plays. */
	public final Map<String, int[]> counts = new HashMap<String, int[]>();
	public final List<Map<String, String>> updateLogs = new ArrayList<Map<String, String>>();
	/** Cards u/activate.do takes, by number (upper case). None ship; tests add them. */
	public final Map<String, Card> cards = new HashMap<String, Card>();
	/** Card numbers already activated (each card works once). */
	public final Set<String> usedCards = new HashSet<String>();
	/** Search word to the number of searches for it. */
	public final Map<String, Integer> searches = new HashMap<String, Integer>();

	private final SecureRandom random = new SecureRandom();
	private long nextUid = 100001L;
	private int nextMid = 1;

	public User newUser(boolean registered) {
		User u = new User();
		u.uid = nextUid++;
		u.registered = registered;
		u.passid = String.format("%016d", 3000000000000000L + u.uid * 7919L);
		users.put(u.uid, u);
		return u;
	}

	public User user(long uid) {
		return users.get(uid);
	}

	public User userByMdn(String mdn) {
		for (User u : users.values()) {
			if (u.registered && mdn != null && mdn.equals(u.mdn)) {
				return u;
			}
		}
		return null;
	}

	public User userByName(String name) {
		for (User u : users.values()) {
			if (u.registered && name != null && name.equals(u.userName)) {
				return u;
			}
		}
		return null;
	}

	public Device device(String did) {
		Device d = devices.get(did);
		if (d == null) {
			d = new Device();
			d.did = did;
			d.mid = nextMid++;
			d.anonUid = newUser(false).uid;
			d.uid = d.anonUid;
			devices.put(did, d);
		}
		return d;
	}

	/**
	 * Signs the device out of an account that has since been signed in on another device: it gets
	 * a new anonymous identity (mid and account), and its sessions move to that account.
	 */
	public void unbind(Device d) {
		d.mid = nextMid++;
		d.anonUid = newUser(false).uid;
		d.uid = d.anonUid;
		for (Session s : sessions.values()) {
			if (d.did.equals(s.did)) {
				s.uid = d.uid;
			}
		}
	}

	public Session newSession(Device d) {
		Session s = new Session();
		s.sid = hex(16);
		s.did = d.did;
		s.uid = d.uid;
		sessions.put(s.sid, s);
		return s;
	}

	public int[] counts(String orid) {
		int[] c = counts.get(orid);
		if (c == null) {
			c = new int[4];
			counts.put(orid, c);
		}
		return c;
	}

	public String newCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	public String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xFF));
		}
		return sb.toString();
	}
}
