// Stand-in for the app's back end (the /qqzq/rest REST server): the data it keeps in memory (users,
// sessions, teams, memberships, ledgers, activities, sign-ups, album photos, wallets, bound accounts,
// charges, uploaded files, issued SMS codes and queued push messages) and the money rules that move it.
package stubserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds every record in in-memory maps and lists, and nextId gives the records made here ids from
 * one shared counter. Look-ups scan those lists in order by team, user or activity. In this class,
 * money moves through walletEntry, teamEntry and memberEntry. Each of them adds a row with the
 * amount rounded to cents and moves the matching balance by the same amount. tick ends activities
 * whose time has come. An activity with too few sign-ups is cancelled and its deposits are
 * refunded. Otherwise the cost is split in cents across the sign-ups, then excess deposits are
 * returned, or members or the team are charged, depending on the pay type. settleCharge credits a
 * charge only on its first call and afterwards just returns its JSON.
 */
class Store {

	static class User {
		int id;
		String username, phone, password, nickname, avatar, province, city, area, autograph, cid, lastloginip;
		int sex, age;
		long createdate, updatedate, lastlogintime;
		double balance;
	}

	static class Team {
		int id, oftencity, oftensoccerpernum, joinconfig, leaderId;
		String teamname, teamrule, teamlogo, sumary;
		double teambalance;
		long createdate, updatedate;
	}

	static class Member {
		int id, teamId, userId, joinway;
		boolean isleader;
		double personalbalance;
		long jointime, updatedate;
	}

	/** A join application (applicant → leader) or an invitation (inviter → invitee). */
	static class Pending {
		int teamId, userId, inviterId;
		boolean invitation;
		long date;
	}

	/** Team ledger entry (userId 0) or member-dues ledger entry. */
	static class Ledger {
		int id, teamId, userId, creatorId;
		boolean member;
		double amount;
		String flag, summary;
		long time;
	}

	static class Activity {
		int id, teamId, acttype, actpaytype, personminlimit, personmaxlimit, publisherId, actcity, actdistrict,
				soccerpersonnum, belatecount, attendancecount;
		String acttitle, actaddress, actlogourl, actsummary, acttime, payout, stat, exceptionmessage;
		double cost, latitude, longitude;
		long actdatetime, publishdate, updatedate;
		boolean isdinner;
	}

	static class Signup {
		int id, actId, userId;
		double deposit;
		boolean hasattendance, islate;
		long time, updatedate;
	}

	static class Album {
		int id, teamId, creatorId;
		String title, url;
		long time;
	}

	static class WalletEntry {
		int id, userId;
		String title, summary;
		double amount;
		long time;
	}

	static class Account {
		int id, userId;
		String type, account, org, name, idcard;
		boolean isdefault;
		long time, updatedate;
	}

	static class Charge {
		String id, channel;
		int userId;
		double amount;
		boolean paid;
		long created;
	}

	static final String INCOME = "INCOME", EXPEND = "EXPEND";
	static final String SIGNING_UP = "SIGNING_UP", AUTO_CANCEL = "AUTO_CANCEL", MANAL_CANCEL = "MANAL_CANCEL",
			NORMAL_END = "NORMAL_END";

	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<String, Integer> tokens = new HashMap<String, Integer>();
	final Map<Integer, Team> teams = new LinkedHashMap<Integer, Team>();
	final List<Member> members = new ArrayList<Member>();
	final List<Pending> pendings = new ArrayList<Pending>();
	final List<Ledger> ledger = new ArrayList<Ledger>();
	final Map<Integer, Activity> activities = new LinkedHashMap<Integer, Activity>();
	final List<Signup> signups = new ArrayList<Signup>();
	final Map<Integer, Album> albums = new LinkedHashMap<Integer, Album>();
	final List<WalletEntry> wallet = new ArrayList<WalletEntry>();
	final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	final Map<String, Charge> charges = new HashMap<String, Charge>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<String, List<String>> pushes = new HashMap<String, List<String>>();

	private int seq = 0;
	private final SecureRandom random = new SecureRandom();

	int nextId() {
		return ++seq;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** total split into n shares in cents, the odd cents going to the first shares. */
	static double[] split(double total, int n) {
		long cents = Math.round(total * 100);
		double[] out = new double[n];
		for (int i = 0; i < n; i++) out[i] = (cents / n + (i < cents % n ? 1 : 0)) / 100.0;
		return out;
	}

	// ------------------------------------------------------------------ look-ups

	/** A user reference: user name (phone) first, then the id (= quanquanid). */
	User user(String ref) {
		if (ref == null) return null;
		for (User u : users.values()) if (ref.equals(u.username)) return u;
		try {
			return users.get(Integer.parseInt(ref.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	Member member(int teamId, int userId) {
		for (Member m : members) if (m.teamId == teamId && m.userId == userId) return m;
		return null;
	}

	List<Member> membersOf(int teamId) {
		List<Member> out = new ArrayList<Member>();
		for (Member m : members) if (m.teamId == teamId) out.add(m);
		return out;
	}

	Member addMember(Team t, User u, boolean leader, int joinway) {
		Member m = new Member();
		m.id = nextId();
		m.teamId = t.id;
		m.userId = u.id;
		m.isleader = leader;
		m.joinway = joinway;
		m.jointime = m.updatedate = now();
		members.add(m);
		for (Iterator<Pending> it = pendings.iterator(); it.hasNext(); ) {
			Pending p = it.next();
			if (p.teamId == t.id && p.userId == u.id) it.remove();
		}
		return m;
	}

	List<Signup> signupsOf(int actId) {
		List<Signup> out = new ArrayList<Signup>();
		for (Signup s : signups) if (s.actId == actId) out.add(s);
		return out;
	}

	Signup signup(int actId, int userId) {
		for (Signup s : signups) if (s.actId == actId && s.userId == userId) return s;
		return null;
	}

	// ------------------------------------------------------------------ money

	void walletEntry(User u, String title, String summary, double amount) {
		WalletEntry w = new WalletEntry();
		w.id = nextId();
		w.userId = u.id;
		w.title = title;
		w.summary = summary;
		w.amount = round2(amount);
		w.time = now();
		wallet.add(w);
		u.balance = round2(u.balance + amount);
	}

	void teamEntry(Team t, int creatorId, double amount, String summary) {
		Ledger l = new Ledger();
		l.id = nextId();
		l.teamId = t.id;
		l.creatorId = creatorId;
		l.amount = round2(amount);
		l.flag = amount >= 0 ? INCOME : EXPEND;
		l.summary = summary;
		l.time = now();
		ledger.add(l);
		t.teambalance = round2(t.teambalance + amount);
	}

	void memberEntry(Member m, int creatorId, double amount, String summary) {
		Ledger l = new Ledger();
		l.id = nextId();
		l.teamId = m.teamId;
		l.userId = m.userId;
		l.member = true;
		l.creatorId = creatorId;
		l.amount = round2(amount);
		l.flag = amount >= 0 ? INCOME : EXPEND;
		l.summary = summary;
		l.time = now();
		ledger.add(l);
		m.personalbalance = round2(m.personalbalance + amount);
		m.updatedate = l.time;
	}

	/** The deposit frozen at sign-up, as ApplyPayActivity computes and shows it ("冻结X元"). */
	static double deposit(Activity a) {
		if (a.actpaytype == 2) return round2(a.cost);
		if (a.actpaytype != 1) return 0;
		double each = a.personminlimit <= 0 ? a.cost
				: (a.cost * 100) % a.personminlimit != 0 ? a.cost / a.personminlimit + 0.01 : a.cost / a.personminlimit;
		return Double.parseDouble(new java.text.DecimalFormat("#0.00").format(each));
	}

	/** Gives every frozen deposit of the activity back to the wallets. */
	void refundAll(Activity a, String title) {
		for (Signup s : signupsOf(a.id)) {
			User u = users.get(s.userId);
			if (s.deposit > 0 && u != null) walletEntry(u, title, a.actaddress, s.deposit);
			s.deposit = 0;
		}
	}

	/** Activities whose time has come end: too few sign-ups cancels them, otherwise the cost is settled. */
	void tick() {
		long now = now();
		for (Activity a : activities.values()) {
			if (!SIGNING_UP.equals(a.stat) || a.actdatetime > now) continue;
			List<Signup> ss = signupsOf(a.id);
			a.updatedate = now;
			if (ss.size() < a.personminlimit) {
				a.stat = AUTO_CANCEL;
				refundAll(a, "活动取消退款");
				continue;
			}
			a.stat = NORMAL_END;
			if (ss.isEmpty()) continue;
			Team t = teams.get(a.teamId);
			double[] shares = split(a.cost, ss.size());
			for (int i = 0; i < ss.size(); i++) {
				Signup s = ss.get(i);
				User u = users.get(s.userId);
				if (a.actpaytype == 1 && u != null && s.deposit > shares[i]) {
					walletEntry(u, "活动结算退款", a.actaddress, s.deposit - shares[i]);
				} else if (a.actpaytype == 3 && t != null) {
					Member m = member(t.id, s.userId);
					if (m != null) memberEntry(m, a.publisherId, -shares[i], "活动费用 " + a.actaddress);
				}
			}
			if (a.actpaytype == 4 && t != null) teamEntry(t, a.publisherId, -a.cost, "活动费用 " + a.actaddress);
		}
	}

	// ------------------------------------------------------------------ stand-in paths

	String issueSmsCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		return code;
	}

	/** Checks the code issued for the phone; a matching code is used up. */
	boolean useSmsCode(String phone, String code) {
		if (phone == null || code == null || !code.equals(smsCodes.get(phone))) return false;
		smsCodes.remove(phone);
		return true;
	}

	/** Queues a push payload (JSON text) for the device the user last logged in on. */
	void push(User to, Map<String, Object> payload) {
		if (to == null || to.cid == null) return;
		List<String> q = pushes.get(to.cid);
		if (q == null) pushes.put(to.cid, q = new ArrayList<String>());
		q.add(new String(StubServer.json(payload), java.nio.charset.StandardCharsets.UTF_8));
	}

	List<String> takePushes(String cid) {
		List<String> q = cid == null ? null : pushes.remove(cid);
		return q == null ? new ArrayList<String>() : q;
	}

	static String eventDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	Map<String, Object> chargeJson(Charge c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", c.id);
		m.put("object", "charge");
		m.put("created", c.created / 1000);
		m.put("livemode", false);
		m.put("paid", c.paid);
		m.put("channel", c.channel);
		m.put("order_no", c.id.substring(3));
		m.put("amount", Math.round(c.amount * 100));
		m.put("currency", "cny");
		m.put("subject", "圈圈钱包充值");
		m.put("body", "圈圈钱包充值" + String.format("%.2f", c.amount) + "元");
		return m;
	}

	/** Payment settlement: credits the wallet once for a charge chargeapply created. */
	Map<String, Object> settleCharge(String id) {
		Charge c = id == null ? null : charges.get(id);
		if (c == null) return null;
		if (!c.paid) {
			c.paid = true;
			User u = users.get(c.userId);
			if (u != null) walletEntry(u, "充值", "alipay".equals(c.channel) ? "支付宝充值" : "微信充值", c.amount);
		}
		return chargeJson(c);
	}

	static String mimeOf(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".gif")) return "image/gif";
		return "application/octet-stream";
	}
}
