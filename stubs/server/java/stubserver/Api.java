// Stand-in for the app's back end (the /qqzq/rest REST server): the endpoints the app calls, each
// answering from the data kept in memory by Store (what the app sent before), with the JSON field
// names of the app's DAO classes. The acting user comes from the X-Token header only.
package stubserver;

import org.codehaus.jackson.JsonNode;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Req;
import stubserver.Store.Account;
import stubserver.Store.Activity;
import stubserver.Store.Album;
import stubserver.Store.Charge;
import stubserver.Store.Ledger;
import stubserver.Store.Member;
import stubserver.Store.Pending;
import stubserver.Store.Signup;
import stubserver.Store.Team;
import stubserver.Store.User;
import stubserver.Store.WalletEntry;

class Api {

	/** PKCS#8 private key matching the public key in src/main/assets/qqzq_pub.data. */
	private static final String PRIVATE_KEY =
			"MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBANMQkrrUBF6FiwQtVkQuum4Rx12kO7OXLYtgQKqyOcvkylLPiHRh" +
			"+T17jKbIlZRoQ6HE60XtIdpcOim3v70ETQyI2wSHNCINFG8pQuFWQ7zA78CHkdt+HOryO7ZzJA+PcFf4F6IWSIun+tKR8vKtCP87" +
			"kFjIIM0SmP1tt2l/RPNFAgMBAAECgYAGAMqrlawqJBI4JDH37nxO9SJ+f1VTXlFlTW+Ja1hJfFBk2pI+/SphnUn61Gmstup1h2xJ" +
			"qNz1oPnmhdtmPOEUFPQJspTjfZ8yKwHzH5s/Hu/0JVMK3V6zZvgqIbm/mvzDyWSixZVHZEPmFGtabdZfvtRcfuCWPXNgDR6oWLqu" +
			"YQJBAN5hJarrJkvLK1xltJUZQeZDCdgT9eBEsLxzYTK1ps91ewdRtOsSyIjCsVWKi5JLk86QPEM2KFwaCiPwd8FZYFMCQQDy+YGo" +
			"1vtpBSxsteC6zCpZJ1iR8CMWfO2exOK52v+4yZbgPAPv32Ef3bad/xWi3raFtPE5gZAbWwkxyGQXmUsHAkEArGCfozKuN9hgXzoT" +
			"VfQDKitTCSTH1jVIznudn4JBsNS/Ljg+xm2D9sb8UXOYpylghKE3pV3owSQKMjuniL/wMwJBANP6CbybkktVUCSnqKBPbsLJKORp" +
			"dLMx2r0hWAx9m4xDk3Wd5nFnmPyMGb5NxTqKwwJzkeBxwJ+dFLBx+6D7BBECQQDJklEOrkRzI/BhxaTxLYXcgfh3kmdC0mfEylSD" +
			"EgEkbZeViNAFQMMzGvBpXQP4m/em7CV6pSAnOkRG0nY28PNm";

	private final Store db;

	Api(Store db) {
		this.db = db;
	}

	void register(StubServer s) {
		s.route("POST", "/authc/login", this::login);
		s.route("POST", "/authc/register", this::register);
		s.route("GET", "/authc/check/{phone}", this::check);
		s.route("PUT", "/authc/password", this::resetPassword);
		s.route("PUT", "/authc/password/modification", this::changePassword);
		s.route("POST", "/authc/logout", this::logout);

		s.route("GET", "/user/userinfos/{user}", r -> personView(found(db.user(r.var("user")), "该用户不存在")));
		s.route("GET", "/user/users/{user}", r -> personView(found(db.user(r.var("user")), "该用户不存在")));
		s.route("PUT", "/user/users", this::updateUser);
		s.route("GET", "/user/users/balance", r -> moneyView(me(r)));
		s.route("GET", "/user/users/balancerunningaccount", this::walletList);

		s.route("GET", "/team/teams", this::teamList);
		s.route("POST", "/team/teams", this::createTeam);
		s.route("GET", "/team/teams/{id}", r -> teamView(team(r)));
		s.route("PUT", "/team/teams/{id}", this::modifyTeam);
		s.route("DELETE", "/team/teams/{id}", this::dismissTeam);
		s.route("GET", "/team/teams/members/{user}", this::teamsOfUser);
		s.route("GET", "/team/teams/{id}/members", this::memberList);
		s.route("DELETE", "/team/teams/{id}/members/{user}", this::fireMember);
		s.route("POST", "/team/teams/{id}/rule", this::teamRule);
		s.route("POST", "/team/teams/{id}/application", this::applyTeam);
		s.route("DELETE", "/team/teams/{id}/quit", this::quitTeam);
		s.route("POST", "/team/teams/{id}/invite", this::invite);
		s.route("POST", "/team/teams/{id}/agree", this::agree);
		s.route("POST", "/team/teams/{id}/confirm", this::confirm);
		s.route("GET", "/team/teams/{id}/runningaccout", r -> ledgerList(r, false));
		s.route("GET", "/team/teams/{id}/memberrunningaccout", r -> ledgerList(r, true));
		s.route("POST", "/team/teams/{id}/teambalance", r -> teamMoney(r, 1));
		s.route("POST", "/team/teams/{id}/teambalancededuction", r -> teamMoney(r, -1));
		s.route("POST", "/team/teams/{id}/memberbalance", this::memberIncome);
		s.route("POST", "/team/teams/{id}/memberbalancededuction", this::memberExpense);

		s.route("GET", "/activity/activities", this::activityList);
		s.route("POST", "/activity/activities", this::publish);
		s.route("GET", "/activity/activities/user", this::myActivities);
		s.route("GET", "/activity/history/activities", this::history);
		s.route("GET", "/activity/activities/{id}", r -> activityView(activity(r)));
		s.route("PUT", "/activity/activities/{id}/manalcancel", this::cancelActivity);
		s.route("POST", "/activity/activities/{id}/application", this::signUp);
		s.route("GET", "/activity/activities/{id}/signup_list", this::signupList);
		s.route("POST", "/activity/activities/{id}/attendance", this::attendance);

		s.route("GET", "/teamalbum/albums", this::albumList);
		s.route("POST", "/teamalbum/albums", this::albumUpload);
		s.route("DELETE", "/teamalbum/albums/{id}", this::albumDelete);
		s.route("POST", "/file/fastdfs", this::fileUpload);

		s.route("GET", "/order/bindaccounts", this::accountList);
		s.route("POST", "/order/bindaccounts", this::addAccount);
		s.route("PUT", "/order/bindaccounts/{id}", this::defaultAccount);
		s.route("DELETE", "/order/bindaccounts/{id}", this::deleteAccount);
		s.route("POST", "/order/cashrequest", this::cashRequest);
		s.route("POST", "/order/chargeapply", this::chargeApply);
		s.route("GET", "/offcial/shareinfo", this::shareInfo);
	}

	// ------------------------------------------------------------------ helpers

	static Map<String, Object> ok(String msg) {
		return StubServer.response(200, msg);
	}

	static <T> T found(T o, String msg) {
		if (o == null) throw new ApiError(404, msg);
		return o;
	}

	static void require(boolean cond, int status, String msg) {
		if (!cond) throw new ApiError(status, msg);
	}

	User me(Req r) {
		Integer id = r.token == null ? null : db.tokens.get(r.token);
		User u = id == null ? null : db.users.get(id);
		if (u == null) throw new ApiError(401, "请先登录");
		return u;
	}

	static int num(String s) {
		try {
			return s == null ? 0 : (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double dbl(String s) {
		try {
			return s == null ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	Team team(Req r) {
		return found(db.teams.get(num(r.var("id"))), "球队不存在");
	}

	Activity activity(Req r) {
		return found(db.activities.get(num(r.var("id"))), "活动不存在");
	}

	/** Item offset / limit paging; without them the whole list. */
	static <T> List<T> page(List<T> list, Req r) {
		int offset = Math.max(0, num(r.q("offset")));
		int limit = r.q("limit") == null ? Integer.MAX_VALUE : num(r.q("limit"));
		if (offset >= list.size()) return new ArrayList<T>();
		return new ArrayList<T>(list.subList(offset, (int) Math.min(list.size(), (long) offset + limit)));
	}

	// ------------------------------------------------------------------ views (fields of the app's DAOs)

	Map<String, Object> personView(User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", u.id);
		m.put("quanquanid", String.valueOf(u.id));
		m.put("username", u.username);
		m.put("phone", u.phone);
		m.put("nickname", nz(u.nickname));
		m.put("avatar", nz(u.avatar));
		m.put("bgimage", "");
		m.put("sex", u.sex);
		m.put("age", u.age);
		m.put("province", u.province);
		m.put("city", u.city);
		m.put("area", nz(u.area));
		m.put("autograph", nz(u.autograph));
		m.put("hxid", String.valueOf(u.id));
		m.put("personalscore", 0);
		m.put("status", 0);
		m.put("stat", "NORMAL");
		boolean leader = false;
		for (Team t : db.teams.values()) leader |= t.leaderId == u.id;
		m.put("isleader", leader);
		m.put("lastlogintime", u.lastlogintime == 0 ? null : u.lastlogintime);
		m.put("lastloginip", u.lastloginip);
		m.put("createdate", u.createdate);
		m.put("updatedate", u.updatedate);
		return m;
	}

	Map<String, Object> teamView(Team t) {
		User leader = db.users.get(t.leaderId);
		int actcount = 0;
		for (Activity a : db.activities.values()) if (a.teamId == t.id) actcount++;
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("flag", "SUCCESS");
		m.put("id", t.id);
		m.put("teamno", String.format("T%06d", t.id));
		m.put("teamname", t.teamname);
		m.put("teamrule", nz(t.teamrule));
		m.put("teambalance", t.teambalance);
		m.put("oftencity", t.oftencity);
		m.put("oftensoccerpernum", t.oftensoccerpernum);
		m.put("stat", "NORMAL");
		m.put("establishdate", t.createdate);
		m.put("teamleaderqqid", String.valueOf(t.leaderId));
		m.put("teamleadernm", leader == null ? "" : nz(leader.nickname));
		m.put("teamleaderusrrnm", leader == null ? "" : leader.username);
		m.put("teamlogo", nz(t.teamlogo));
		m.put("teamscore", "0");
		m.put("sumary", nz(t.sumary));
		m.put("huanxinid", String.valueOf(t.id));
		m.put("membernum", db.membersOf(t.id).size());
		m.put("joinconfig", t.joinconfig);
		m.put("actcount", actcount);
		m.put("updatedate", t.updatedate);
		m.put("createdate", t.createdate);
		return m;
	}

	/** TeamMemberListDao fields, or TeamMemberDao fields (no sign-up / late counts, rate as text). */
	Map<String, Object> memberView(Member mb, boolean listDao) {
		User u = db.users.get(mb.userId);
		Team t = db.teams.get(mb.teamId);
		int signed = 0, attended = 0, late = 0;
		for (Signup s : db.signups) {
			Activity a = db.activities.get(s.actId);
			if (s.userId != mb.userId || a == null || a.teamId != mb.teamId) continue;
			signed++;
			if (s.hasattendance) attended++;
			if (s.islate) late++;
		}
		double rate = signed == 0 ? 0 : Store.round2((double) attended / signed);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", mb.id);
		m.put("userid", mb.userId);
		m.put("username", u.username);
		m.put("usernickname", nz(u.nickname));
		m.put("userLogo", nz(u.avatar));
		m.put("teamid", mb.teamId);
		m.put("teamname", t.teamname);
		m.put("personalbalance", mb.personalbalance);
		m.put("joinway", mb.joinway);
		m.put("personalscore", 0);
		m.put("isleader", mb.isleader);
		m.put("attendancecount", attended);
		m.put("attendancerate", listDao ? (Object) rate : (Object) String.valueOf(rate));
		if (listDao) {
			m.put("signupcount", signed);
			m.put("latecount", late);
			m.put("laterate", signed == 0 ? 0.0 : Store.round2((double) late / signed));
		}
		m.put("flag", null);
		m.put("stat", "NORMAL");
		m.put("jointime", mb.jointime);
		m.put("createdate", mb.jointime);
		m.put("updatedate", mb.updatedate);
		return m;
	}

	Map<String, Object> ledgerView(Ledger l) {
		Team t = db.teams.get(l.teamId);
		User u = db.users.get(l.userId);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", l.id);
		m.put("amount", l.amount);
		m.put("flag", l.flag);
		m.put("stat", "NORMAL");
		m.put("creator", String.valueOf(l.creatorId));
		m.put("recordsummary", l.summary);
		m.put("recodetime", l.time);
		m.put("createdate", l.time);
		m.put("updatedate", l.time);
		m.put("teamid", l.teamId);
		m.put("teamname", t == null ? "" : t.teamname);
		m.put("userid", l.userId);
		m.put("username", u == null ? null : u.username);
		m.put("usernickname", u == null ? null : nz(u.nickname));
		return m;
	}

	Map<String, Object> activityView(Activity a) {
		Team t = db.teams.get(a.teamId);
		User p = db.users.get(a.publisherId);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("flag", null);
		m.put("id", a.id);
		m.put("acttitle", a.acttitle);
		m.put("teamid", a.teamId);
		m.put("teamname", t == null ? "" : t.teamname);
		m.put("acttype", a.acttype);
		m.put("actpaytype", a.actpaytype);
		m.put("cost", a.cost);
		m.put("personminlimit", a.personminlimit);
		m.put("personmaxlimit", a.personmaxlimit);
		m.put("publisherid", a.publisherId);
		m.put("publisher", p == null ? null : p.username);
		m.put("publishernickname", p == null ? "" : nz(p.nickname));
		m.put("actcity", a.actcity);
		m.put("actdistrict", a.actdistrict);
		m.put("actaddress", a.actaddress);
		m.put("actlogourl", nz(a.actlogourl));
		m.put("actsummary", nz(a.actsummary));
		m.put("latitude", a.latitude);
		m.put("longitude", a.longitude);
		m.put("publishdate", a.publishdate);
		m.put("acttime", a.acttime);
		m.put("payout", a.payout);
		m.put("actdate", a.actdatetime);
		m.put("actdatetime", a.actdatetime);
		m.put("exceptionmessage", a.exceptionmessage);
		m.put("isdinner", a.isdinner);
		m.put("isend", !Store.SIGNING_UP.equals(a.stat));
		m.put("soccerpersonnum", a.soccerpersonnum);
		m.put("signupcount", db.signupsOf(a.id).size());
		m.put("attendancecount", a.attendancecount);
		m.put("belatecount", a.belatecount);
		m.put("stat", a.stat);
		m.put("updatedate", a.updatedate);
		m.put("isrelatelist", false);
		m.put("createdate", a.publishdate);
		return m;
	}

	Map<String, Object> signupView(Signup s) {
		User u = db.users.get(s.userId);
		Activity a = db.activities.get(s.actId);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", s.id);
		m.put("actid", s.actId);
		m.put("teamid", a.teamId);
		m.put("userid", s.userId);
		m.put("username", u.username);
		m.put("usernickname", nz(u.nickname));
		m.put("userLogo", nz(u.avatar));
		m.put("islate", s.islate);
		m.put("cost", (int) s.deposit);
		m.put("flag", null);
		m.put("stat", "NORMAL");
		m.put("hasattendance", s.hasattendance);
		m.put("createdate", s.time);
		m.put("updatedate", s.updatedate);
		m.put("signuptime", s.time);
		return m;
	}

	Map<String, Object> albumView(Album al) {
		Team t = db.teams.get(al.teamId);
		User u = db.users.get(al.creatorId);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", al.id);
		m.put("teamid", al.teamId);
		m.put("createdate", al.time);
		m.put("updatedate", al.time);
		m.put("creator", String.valueOf(al.creatorId));
		m.put("phototitle", nz(al.title));
		m.put("photoinfo", "");
		m.put("photolocation", "");
		m.put("photourl", al.url);
		m.put("isvisible", true);
		m.put("stat", "NORMAL");
		m.put("flag", null);
		m.put("teamname", t == null ? "" : t.teamname);
		m.put("teamlogo", t == null ? "" : nz(t.teamlogo));
		m.put("creatoravatar", u == null ? "" : nz(u.avatar));
		m.put("creatornickname", u == null ? "" : nz(u.nickname));
		return m;
	}

	Map<String, Object> userFields(Map<String, Object> m, User u) {
		m.put("userid", String.valueOf(u.id));
		m.put("username", u.username);
		m.put("usernickname", nz(u.nickname));
		m.put("userphone", u.phone);
		m.put("userquanquanid", String.valueOf(u.id));
		return m;
	}

	Map<String, Object> moneyView(User u) {
		double frozen = 0;
		for (Signup s : db.signups) if (s.userId == u.id) frozen += s.deposit;
		Map<String, Object> m = userFields(new LinkedHashMap<String, Object>(), u);
		m.put("userid", u.id);
		m.put("id", u.id);
		m.put("balance", u.balance);
		m.put("sysbalance", Store.round2(frozen));
		m.put("createdate", u.createdate);
		m.put("updatedate", Store.now());
		return m;
	}

	Map<String, Object> walletView(WalletEntry w) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", w.id);
		m.put("createdate", w.time);
		m.put("updatedate", w.time);
		m.put("flag", w.amount >= 0 ? Store.INCOME : Store.EXPEND);
		userFields(m, db.users.get(w.userId));
		m.put("feetitle", w.title);
		m.put("feesummary", w.summary);
		m.put("amount", w.amount);
		return m;
	}

	Map<String, Object> accountView(Account a) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", a.id);
		m.put("createdate", a.time);
		m.put("updatedate", a.updatedate);
		m.put("creator", String.valueOf(a.userId));
		m.put("stat", "NORMAL");
		m.put("flag", null);
		userFields(m, db.users.get(a.userId));
		m.put("cashaccount", a.account);
		m.put("accounttype", a.type);
		m.put("cashaccountname", a.name);
		m.put("cashaccountidcard", a.idcard);
		m.put("cashorg", a.org);
		m.put("isdefualt", a.isdefault);
		return m;
	}

	// ------------------------------------------------------------------ authc

	private Object login(Req r) throws Exception {
		User u = db.user(r.s("username"));
		String pw = null;
		if (u != null && r.s("password") != null) {
			try {
				Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
						new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
				c.init(Cipher.DECRYPT_MODE, key);
				pw = new String(c.doFinal(Base64.getMimeDecoder().decode(r.s("password"))), StandardCharsets.UTF_8);
			} catch (Exception e) {
				pw = null;
			}
		}
		require(u != null && u.password.equals(pw), 400, "用户名或密码错误");
		String token = UUID.randomUUID().toString().replace("-", "");
		db.tokens.put(token, u.id);
		if (r.s("cid") != null) u.cid = r.s("cid");
		u.lastlogintime = Store.now();
		u.lastloginip = r.remote;
		Map<String, Object> m = ok("登录成功");
		m.put("moreInfo", token);
		m.put("innerMessage", String.valueOf(u.id));
		return m;
	}

	/** Errors answer HTTP 200 with code != 200: the register screen reads only code and customMessage. */
	private Object register(Req r) {
		String phone = r.s("username"), pw = r.s("password");
		if (phone == null || pw == null) return StubServer.response(400, "请输入手机号和密码");
		if (db.user(phone) != null && phone.equals(db.user(phone).username)) return StubServer.response(409, "该手机号已注册");
		if (!db.useSmsCode(phone, r.s("verifyCode"))) return StubServer.response(400, "验证码错误");
		User u = new User();
		u.id = db.nextId();
		u.username = u.phone = phone;
		u.password = pw;
		u.province = r.s("province");
		u.city = r.s("city");
		u.cid = r.s("cid");
		u.createdate = u.updatedate = Store.now();
		db.users.put(u.id, u);
		return ok("注册成功");
	}

	/** 2xx = already registered; 404 = not registered. */
	private Object check(Req r) {
		String phone = r.var("phone");
		for (User u : db.users.values()) if (u.username.equals(phone)) return ok("该手机号已注册");
		throw new ApiError(404, "该账号未注册");
	}

	private Object resetPassword(Req r) {
		String phone = r.s("subject"), pw = r.s("password");
		User u = db.user(phone);
		require(u != null && u.username.equals(phone), 404, "该账号未注册");
		require(pw != null, 400, "请输入新密码");
		require(db.useSmsCode(phone, r.s("verifyCode")), 400, "验证码错误");
		u.password = pw;
		u.updatedate = Store.now();
		return ok("修改密码成功");
	}

	private Object changePassword(Req r) {
		User u = me(r);
		require(u.password.equals(r.s("oldPassword")), 400, "原密码错误");
		require(r.s("password") != null, 400, "请输入新密码");
		u.password = r.s("password");
		u.updatedate = Store.now();
		return ok("修改密码成功");
	}

	private Object logout(Req r) {
		User u = me(r);
		db.tokens.remove(r.token);
		String cid = r.s("cid");
		if (cid == null || cid.equals(u.cid)) u.cid = null;
		return ok("已退出登录");
	}

	// ------------------------------------------------------------------ user

	private Object updateUser(Req r) {
		User u = me(r);
		if (r.has("nickname")) u.nickname = r.s("nickname");
		if (r.has("avatar")) u.avatar = r.s("avatar");
		if (r.has("province") && r.s("province") != null) u.province = r.s("province");
		if (r.has("city") && r.s("city") != null) u.city = r.s("city");
		if (r.has("area")) u.area = r.s("area");
		if (r.has("autograph")) u.autograph = r.s("autograph");
		if (r.has("sex")) u.sex = num(r.s("sex"));
		if (r.has("age")) u.age = num(r.s("age"));
		u.updatedate = Store.now();
		return ok("资料已保存");
	}

	private Object walletList(Req r) {
		User u = me(r);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = db.wallet.size() - 1; i >= 0; i--) if (db.wallet.get(i).userId == u.id) out.add(walletView(db.wallet.get(i)));
		return page(out, r);
	}

	// ------------------------------------------------------------------ team

	private Object teamList(Req r) {
		me(r);
		String name = r.q("teamName"), city = r.q("oftenCity");
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Team t : db.teams.values()) {
			if (name != null && !t.teamname.contains(name)) continue;
			if (city != null && t.oftencity != num(city)) continue;
			out.add(teamView(t));
		}
		return page(out, r);
	}

	private void readTeam(Team t, Req r) {
		if (r.s("teamname") != null) t.teamname = r.s("teamname");
		if (r.has("sumary")) t.sumary = r.s("sumary");
		if (r.has("teamlogo")) t.teamlogo = r.s("teamlogo");
		if (r.has("oftencity")) t.oftencity = num(r.s("oftencity"));
		if (r.has("oftensoccerpernum")) t.oftensoccerpernum = num(r.s("oftensoccerpernum"));
		if (r.has("joinconfig")) t.joinconfig = num(r.s("joinconfig"));
		t.updatedate = Store.now();
	}

	private Object createTeam(Req r) {
		User u = me(r);
		require(r.s("teamname") != null, 400, "请输入球队名称");
		Team t = new Team();
		t.id = db.nextId();
		t.leaderId = u.id;
		t.createdate = Store.now();
		readTeam(t, r);
		db.teams.put(t.id, t);
		db.addMember(t, u, true, 0);
		return ok("创建球队成功");
	}

	private Team ledTeam(Req r, User u) {
		Team t = team(r);
		require(t.leaderId == u.id, 403, "只有队长可以进行此操作");
		return t;
	}

	private Object modifyTeam(Req r) {
		readTeam(ledTeam(r, me(r)), r);
		return ok("修改成功");
	}

	private Object dismissTeam(Req r) {
		Team t = ledTeam(r, me(r));
		db.teams.remove(t.id);
		for (Iterator<Member> it = db.members.iterator(); it.hasNext(); ) if (it.next().teamId == t.id) it.remove();
		for (Iterator<Pending> it = db.pendings.iterator(); it.hasNext(); ) if (it.next().teamId == t.id) it.remove();
		return ok("球队已解散");
	}

	private Object teamsOfUser(Req r) {
		me(r);
		User u = db.user(r.var("user"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (u != null) for (Member m : db.members) if (m.userId == u.id) out.add(teamView(db.teams.get(m.teamId)));
		return out;
	}

	private Object memberList(Req r) {
		me(r);
		Team t = team(r);
		boolean listDao = r.query.containsKey("offset") || r.query.containsKey("limit");
		List<Member> ms = db.membersOf(t.id);
		Collections.sort(ms, new Comparator<Member>() {
			public int compare(Member a, Member b) {
				if (a.userId == t.leaderId || b.userId == t.leaderId) return a.userId == t.leaderId ? -1 : 1;
				return Long.compare(a.jointime, b.jointime);
			}
		});
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Member m : page(ms, r)) out.add(memberView(m, listDao));
		return out;
	}

	private Object fireMember(Req r) {
		Team t = ledTeam(r, me(r));
		User target = found(db.user(r.var("user")), "该用户不存在");
		require(target.id != t.leaderId, 400, "不能开除队长");
		Member m = found(db.member(t.id, target.id), "该用户不是球队成员");
		db.members.remove(m);
		return ok("已移出球队");
	}

	private Object teamRule(Req r) {
		Team t = ledTeam(r, me(r));
		t.teamrule = r.s("teamrule");
		t.updatedate = Store.now();
		return ok("修改成功");
	}

	private Map<String, Object> event(int type, Team t) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("eventType", type);
		m.put("teamId", t.id);
		m.put("teamName", t.teamname);
		m.put("eventDate", Store.eventDate());
		return m;
	}

	private void notice(User to, String text) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("eventType", 5);
		m.put("pushContent", text);
		db.push(to, m);
	}

	private Object applyTeam(Req r) {
		User u = me(r);
		Team t = team(r);
		require(db.member(t.id, u.id) == null, 400, "您已是球队成员");
		if (t.joinconfig == 0) {
			db.addMember(t, u, false, 1);
			return ok("加入球队成功");
		}
		for (Pending p : db.pendings) if (p.teamId == t.id && p.userId == u.id && !p.invitation) return ok("申请已提交，等待队长审核");
		Pending p = new Pending();
		p.teamId = t.id;
		p.userId = u.id;
		p.date = Store.now();
		db.pendings.add(p);
		Map<String, Object> e = event(2, t);
		e.put("applyerId", u.id);
		e.put("applyerLogo", nz(u.avatar));
		e.put("applyerNickName", nz(u.nickname));
		db.push(db.users.get(t.leaderId), e);
		return ok("申请已提交，等待队长审核");
	}

	private Object quitTeam(Req r) {
		User u = me(r);
		Team t = team(r);
		Member m = found(db.member(t.id, u.id), "您不是球队成员");
		require(t.leaderId != u.id, 400, "队长不能退出球队");
		db.members.remove(m);
		Map<String, Object> e = event(4, t);
		e.put("quiterId", u.id);
		e.put("quiterNickName", nz(u.nickname));
		db.push(db.users.get(t.leaderId), e);
		return ok("退出球队成功");
	}

	private Object invite(Req r) {
		User u = me(r);
		Team t = team(r);
		require(db.member(t.id, u.id) != null, 403, "您不是球队成员");
		String ids = r.q("invitedQqids");
		int sent = 0;
		for (String id : ids == null ? new String[0] : ids.split(",")) {
			User to = db.user(id.trim());
			if (to == null || db.member(t.id, to.id) != null) continue;
			boolean open = false;
			for (Pending p : db.pendings) open |= p.teamId == t.id && p.userId == to.id && p.invitation;
			if (!open) {
				Pending p = new Pending();
				p.teamId = t.id;
				p.userId = to.id;
				p.inviterId = u.id;
				p.invitation = true;
				p.date = Store.now();
				db.pendings.add(p);
			}
			Map<String, Object> e = event(3, t);
			e.put("inviterId", u.id);
			e.put("inviterNickName", nz(u.nickname));
			e.put("teamLogo", nz(t.teamlogo));
			db.push(to, e);
			sent++;
		}
		return ok(sent == 0 ? "没有可邀请的用户" : "邀请已发送");
	}

	private Object agree(Req r) {
		User u = me(r);
		Team t = team(r);
		if (db.member(t.id, u.id) != null) return ok("您已是球队成员");
		Pending inv = null;
		for (Pending p : db.pendings) if (p.teamId == t.id && p.userId == u.id && p.invitation) inv = p;
		require(inv != null, 400, "没有该球队的邀请");
		db.addMember(t, u, false, 2);
		notice(db.users.get(inv.inviterId), "用户\"" + (u.nickname == null || u.nickname.isEmpty() ? u.id + "" : u.nickname)
				+ "\"已接受邀请加入球队\"" + t.teamname + "\"");
		return ok("已加入球队" + t.teamname);
	}

	private Object confirm(Req r) {
		Team t = ledTeam(r, me(r));
		User a = found(db.user(r.q("applyerQqid")), "该用户不存在");
		if (db.member(t.id, a.id) != null) return ok("该用户已是球队成员");
		Pending app = null;
		for (Pending p : db.pendings) if (p.teamId == t.id && p.userId == a.id && !p.invitation) app = p;
		require(app != null, 400, "没有该用户的入队申请");
		db.addMember(t, a, false, 1);
		notice(a, "队长已同意您加入球队\"" + t.teamname + "\"");
		return ok("已同意加入");
	}

	private Object ledgerList(Req r, boolean member) {
		User u = me(r);
		Team t = team(r);
		int only = 0;
		if (member && r.query.containsKey("userId")) only = num(r.q("userId")) > 0 ? num(r.q("userId")) : u.id;
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = db.ledger.size() - 1; i >= 0; i--) {
			Ledger l = db.ledger.get(i);
			if (l.teamId == t.id && l.member == member && (only == 0 || l.userId == only)) out.add(ledgerView(l));
		}
		return page(out, r);
	}

	private Object teamMoney(Req r, int sign) {
		User u = me(r);
		Team t = ledTeam(r, u);
		double amount = Store.round2(dbl(r.s("teambalance")));
		require(amount > 0, 400, "请输入金额");
		db.teamEntry(t, u.id, sign * amount, r.s("sumary"));
		return ok(sign > 0 ? "收入已入账" : "支出已记录");
	}

	private List<Member> listedMembers(Req r, Team t) {
		List<Member> out = new ArrayList<Member>();
		JsonNode list = r.json().get("memberBalances");
		if (list != null) for (JsonNode n : list) {
			Member m = db.member(t.id, n.path("userid").asInt());
			require(m != null, 400, "成员不在球队中");
			out.add(m);
		}
		return out;
	}

	private Object memberIncome(Req r) {
		User u = me(r);
		Team t = ledTeam(r, u);
		List<Member> ms = listedMembers(r, t);
		JsonNode list = r.json().get("memberBalances");
		for (int i = 0; i < ms.size(); i++) {
			double amount = Store.round2(list.get(i).path("personalbalance").asDouble());
			if (amount > 0) db.memberEntry(ms.get(i), u.id, amount, r.s("summary"));
		}
		return ok("队费已入账");
	}

	/** totalReduction is shared by the listed members, the odd cents on the first ones. */
	private Object memberExpense(Req r) {
		User u = me(r);
		Team t = ledTeam(r, u);
		List<Member> ms = listedMembers(r, t);
		double total = Store.round2(dbl(r.s("totalReduction")));
		require(total > 0 && !ms.isEmpty(), 400, "请输入金额并选择成员");
		double[] shares = Store.split(total, ms.size());
		for (int i = 0; i < ms.size(); i++) db.memberEntry(ms.get(i), u.id, -shares[i], r.s("summary"));
		return ok("扣费成功");
	}

	// ------------------------------------------------------------------ activity

	private List<Map<String, Object>> activityViews(List<Activity> list, Req r) {
		Collections.sort(list, new Comparator<Activity>() {
			public int compare(Activity a, Activity b) {
				return Long.compare(b.actdatetime, a.actdatetime);
			}
		});
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Activity a : page(list, r)) out.add(activityView(a));
		return out;
	}

	private Object activityList(Req r) {
		me(r);
		String type = r.q("actType"), city = r.q("actCity"), team = r.q("teamId"), stat = r.q("stat");
		User publisher = db.user(r.q("publisher"));
		List<Activity> list = new ArrayList<Activity>();
		for (Activity a : db.activities.values()) {
			if (type != null && a.acttype != num(type)) continue;
			if (city != null && a.actcity != num(city)) continue;
			if (team != null && a.teamId != num(team)) continue;
			if (stat != null && !stat.equals(a.stat)) continue;
			if (r.q("publisher") != null && (publisher == null || a.publisherId != publisher.id)) continue;
			list.add(a);
		}
		return activityViews(list, r);
	}

	private Object publish(Req r) {
		User u = me(r);
		Activity a = new Activity();
		a.teamId = num(r.s("teamid"));
		if (a.teamId > 0) {
			Team t = found(db.teams.get(a.teamId), "球队不存在");
			require(t.leaderId == u.id, 403, "只有队长可以发布球队活动");
		}
		a.actdatetime = (long) dbl(r.s("actdatetime"));
		require(a.actdatetime > 0, 400, "请选择活动时间");
		a.id = db.nextId();
		a.publisherId = u.id;
		a.acttype = num(r.s("acttype"));
		a.actpaytype = num(r.s("actpaytype"));
		a.cost = Store.round2(dbl(r.s("cost")));
		a.personminlimit = num(r.s("personminlimit"));
		a.personmaxlimit = num(r.s("personmaxlimit"));
		a.soccerpersonnum = num(r.s("soccerpersonnum"));
		a.actcity = num(r.s("actcity"));
		if (a.actcity == 0) a.actcity = a.teamId > 0 ? db.teams.get(a.teamId).oftencity : num(u.city);
		a.actdistrict = num(r.s("actdistrict"));
		a.actaddress = r.s("actaddress");
		a.acttitle = r.s("acttitle") == null ? a.actaddress : r.s("acttitle");
		a.actsummary = r.s("actsummary");
		a.actlogourl = r.s("actlogourl");
		a.acttime = r.s("acttime");
		a.payout = r.s("payout");
		a.isdinner = r.json().path("isdinner").asBoolean();
		a.latitude = dbl(r.s("latitude"));
		a.longitude = dbl(r.s("longitude"));
		a.stat = Store.SIGNING_UP;
		a.publishdate = a.updatedate = Store.now();
		db.activities.put(a.id, a);
		return ok("发布成功");
	}

	/** Activities of the user's teams, or published or signed up for by the user. */
	private List<Activity> mine(User u) {
		List<Activity> list = new ArrayList<Activity>();
		for (Activity a : db.activities.values()) {
			if (a.publisherId == u.id || db.signup(a.id, u.id) != null || (a.teamId > 0 && db.member(a.teamId, u.id) != null))
				list.add(a);
		}
		return list;
	}

	private Object myActivities(Req r) {
		return activityViews(mine(me(r)), r);
	}

	private Object history(Req r) {
		List<Activity> list = mine(me(r));
		for (Iterator<Activity> it = list.iterator(); it.hasNext(); ) if (Store.SIGNING_UP.equals(it.next().stat)) it.remove();
		return activityViews(list, r);
	}

	private Object cancelActivity(Req r) {
		User u = me(r);
		Activity a = activity(r);
		require(a.publisherId == u.id, 403, "只有发布人可以取消活动");
		require(Store.SIGNING_UP.equals(a.stat), 400, "活动已结束或已取消");
		a.stat = Store.MANAL_CANCEL;
		a.updatedate = Store.now();
		db.refundAll(a, "活动取消退款");
		return ok("活动已取消");
	}

	private Object signUp(Req r) {
		User u = me(r);
		Activity a = activity(r);
		require(Store.SIGNING_UP.equals(a.stat), 400, "活动已停止报名");
		require(db.signup(a.id, u.id) == null, 400, "您已报名该活动");
		require(a.personmaxlimit <= 0 || db.signupsOf(a.id).size() < a.personmaxlimit, 400, "报名人数已满");
		require(a.teamId <= 0 || a.acttype == 1 || db.member(a.teamId, u.id) != null, 403, "只有球队成员可以报名");
		double deposit = Store.deposit(a);
		require(u.balance >= deposit, 400, "余额不足，请先充值");
		Signup s = new Signup();
		s.id = db.nextId();
		s.actId = a.id;
		s.userId = u.id;
		s.time = s.updatedate = Store.now();
		s.deposit = deposit;
		if (deposit > 0) db.walletEntry(u, "活动报名冻结", a.actaddress, -deposit);
		db.signups.add(s);
		return ok(deposit > 0 ? "报名成功，已冻结" + String.format("%.2f", deposit) + "元" : "报名成功");
	}

	private Object signupList(Req r) {
		me(r);
		Activity a = activity(r);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Signup s : page(db.signupsOf(a.id), r)) out.add(signupView(s));
		return out;
	}

	/** Body {"attendances":[{"userid":..,"hasattendance":..,"islate":..}]}; the publisher records it. */
	private Object attendance(Req r) {
		User u = me(r);
		Activity a = activity(r);
		require(a.publisherId == u.id, 403, "只有发布人可以记录出勤");
		JsonNode list = r.json().get("attendances");
		if (list != null) for (JsonNode n : list) {
			Signup s = db.signup(a.id, n.path("userid").asInt());
			if (s == null) continue; // members listed on the screen who did not sign up
			s.hasattendance = n.path("hasattendance").asBoolean();
			s.islate = n.path("islate").asBoolean();
			s.updatedate = Store.now();
		}
		int attended = 0, late = 0;
		for (Signup s : db.signupsOf(a.id)) {
			if (s.hasattendance) attended++;
			if (s.islate) late++;
		}
		a.attendancecount = attended;
		a.belatecount = late;
		a.updatedate = Store.now();
		return ok("出勤已保存");
	}

	// ------------------------------------------------------------------ album and files

	/** multipart/form-data parts by name (the file part has no filename= and a JSON content type). */
	static Map<String, byte[]> multipart(Req r) {
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		String ct = r.contentType == null ? "" : r.contentType;
		int b = ct.indexOf("boundary=");
		require(b >= 0, 400, "请上传文件");
		String boundary = "--" + ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, head));
			if (!m.find()) continue;
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			parts.put(m.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	static String text(byte[] b) {
		return b == null ? null : StubServer.present(new String(b, StandardCharsets.UTF_8));
	}

	/** Keeps the file part and answers its host-relative path. */
	private String storeFile(Map<String, byte[]> parts, String dir) {
		byte[] data = parts.get("file");
		require(data != null && data.length > 0, 400, "请上传文件");
		String ext = "png";
		if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) ext = "jpg";
		else if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') ext = "gif";
		String path = "/" + dir + "/" + db.nextId() + "." + ext;
		db.files.put(path, data);
		return path;
	}

	private Object fileUpload(Req r) {
		me(r);
		String path = storeFile(multipart(r), "group1/M00/00/00");
		Raw raw = new Raw(201, "application/json; charset=utf-8", StubServer.json(ok("上传成功")));
		raw.headers.put("Location", path);
		return raw;
	}

	private Object albumUpload(Req r) {
		User u = me(r);
		Map<String, byte[]> parts = multipart(r);
		Team t = found(db.teams.get(num(text(parts.get("teamId")))), "球队不存在");
		require(db.member(t.id, u.id) != null, 403, "只有球队成员可以上传照片");
		Album al = new Album();
		al.url = storeFile(parts, "album");
		al.id = db.nextId();
		al.teamId = t.id;
		al.creatorId = u.id;
		al.title = text(parts.get("photoTitle"));
		al.time = Store.now();
		db.albums.put(al.id, al);
		return albumView(al);
	}

	private Object albumList(Req r) {
		me(r);
		String team = r.q("teamId");
		String creator = r.q("publisherQuanquanId");
		User cu = db.user(creator);
		List<Album> list = new ArrayList<Album>(db.albums.values());
		Collections.reverse(list);
		List<Album> picked = new ArrayList<Album>();
		for (Album al : list) {
			if (team != null && al.teamId != num(team)) continue;
			if (creator != null && (cu == null || al.creatorId != cu.id)) continue;
			picked.add(al);
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Album al : page(picked, r)) out.add(albumView(al));
		return out;
	}

	private Object albumDelete(Req r) {
		User u = me(r);
		Album al = found(db.albums.get(num(r.var("id"))), "照片不存在");
		Team t = db.teams.get(al.teamId);
		require(al.creatorId == u.id || (t != null && t.leaderId == u.id), 403, "只能删除自己上传的照片");
		db.albums.remove(al.id);
		db.files.remove(al.url);
		return ok("删除成功");
	}

	// ------------------------------------------------------------------ order and wallet

	private Object accountList(Req r) {
		User u = me(r);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Account a : db.accounts.values()) if (a.userId == u.id) out.add(accountView(a));
		return out;
	}

	private Object addAccount(Req r) {
		User u = me(r);
		require(r.s("account") != null && r.s("accountType") != null, 400, "添加提现账户失败");
		Account a = new Account();
		a.id = db.nextId();
		a.userId = u.id;
		a.type = r.s("accountType");
		a.account = r.s("account");
		a.org = r.s("accountOrg");
		a.name = r.s("accountName");
		a.idcard = r.s("accountIdCard");
		a.time = a.updatedate = Store.now();
		boolean first = true;
		for (Account o : db.accounts.values()) first &= o.userId != u.id;
		a.isdefault = first;
		db.accounts.put(a.id, a);
		return ok("添加成功");
	}

	private Account ownAccount(Req r, User u) {
		Account a = db.accounts.get(num(r.var("id")));
		require(a != null && a.userId == u.id, 404, "提现账户不存在");
		return a;
	}

	private Object defaultAccount(Req r) {
		User u = me(r);
		Account a = ownAccount(r, u);
		for (Account o : db.accounts.values()) if (o.userId == u.id) o.isdefault = o == a;
		a.updatedate = Store.now();
		return ok("已设为默认提现账户");
	}

	private Object deleteAccount(Req r) {
		db.accounts.remove(ownAccount(r, me(r)).id);
		return ok("删除成功");
	}

	private Object cashRequest(Req r) {
		User u = me(r);
		Account def = null;
		for (Account a : db.accounts.values()) if (a.userId == u.id && a.isdefault) def = a;
		require(def != null, 400, "请设置默认提现账户");
		double amount = Store.round2(dbl(r.s("amount")));
		require(amount > 0, 400, "请输入提现金额");
		require(amount <= u.balance, 400, "余额不足");
		db.walletEntry(u, "提现", nz(r.s("cashtype")) + " " + def.account, -amount); // the type the app asks for
		return ok("提现申请已提交");
	}

	/** Creates a charge (Ping++ charge JSON, string field "id"); /stub/pay settles it. */
	private Object chargeApply(Req r) {
		User u = me(r);
		double amount = Store.round2(dbl(r.s("amount")));
		require(amount >= 0.01, 400, "请输入充值金额");
		Charge c = new Charge();
		c.id = "ch_" + db.nextId() + Long.toString(Store.now(), 36);
		c.userId = u.id;
		c.amount = amount;
		c.channel = r.s("channel") == null ? "alipay" : r.s("channel");
		c.created = Store.now();
		db.charges.put(c.id, c);
		return new Raw(200, "application/json; charset=utf-8", StubServer.json(db.chargeJson(c)));
	}

	private Object shareInfo(Req r) {
		User u = me(r);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", 1);
		m.put("title", "圈圈足球");
		m.put("linkurl", "http://" + r.host + "/");
		m.put("infomation", (u.nickname == null || u.nickname.isEmpty() ? u.username : u.nickname) + "邀请你一起来圈圈足球踢球");
		m.put("picurl", nz(u.avatar));
		m.put("creator", String.valueOf(u.id));
		m.put("isvisible", true);
		m.put("createdate", u.createdate);
		m.put("updatedate", u.updatedate);
		return m;
	}
}
