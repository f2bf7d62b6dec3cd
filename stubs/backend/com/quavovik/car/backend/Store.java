// Working replacement of the app's server, for tests and the start command: the in-memory store and the
// endpoint rules. Seeded from seed.json beside it (times in the seed are relative to today); every
// /api/<Name> call of the app is answered here from and into this store. Pictures are generated
// solid-colour PNG placeholders plus the uploaded avatars.
package com.quavovik.car.backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

final class Store {

	/** A refused request: a non-zero code with its Chinese message. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String msg) {
			super(msg, null, false, false);
			this.code = code;
		}
	}

	private static final String[] WEEK = { "mon", "tue", "wed", "thu", "fri", "sat", "sun" };
	private static final SecureRandom RND = new SecureRandom();

	private JSONObject version, config;
	private List<JSONObject> coaches, services, comments, users, addresses, coupons, gifts, orders, schools,
			schoolorders, messages, feedbacks;
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	private final Set<String> revoked = new HashSet<String>();
	private final Map<String, String[]> codes = new HashMap<String, String[]>(); // mobile -> {code, uniqid}
	private final Map<String, String> sms = new HashMap<String, String>(); // the SMS stand-in: last code sent
	private String msg;

	Store() {
		reset();
	}

	synchronized void reset() {
		try {
			InputStream in = Store.class.getResourceAsStream("seed.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONObject seed = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
			version = seed.getJSONObject("version");
			config = seed.getJSONObject("config");
			coaches = list(seed, "coaches");
			services = list(seed, "services");
			comments = list(seed, "comments");
			users = list(seed, "users");
			addresses = list(seed, "addresses");
			coupons = list(seed, "coupons");
			gifts = list(seed, "gifts");
			orders = list(seed, "orders");
			schools = list(seed, "schools");
			schoolorders = list(seed, "schoolorders");
			messages = list(seed, "messages");
			feedbacks = new ArrayList<JSONObject>();
			tokens.clear();
			revoked.clear();
			codes.clear();
			sms.clear();
			images.clear();
			long now = now();
			for (List<JSONObject> l : java.util.Arrays.asList(comments, orders, schoolorders, messages)) {
				for (JSONObject o : l) {
					o.put("datetime", now - o.optInt("daysago") * 86400L - 3600);
				}
			}
			for (JSONObject c : coupons) {
				c.put("validity", midnight(LocalDate.now(zone()).plusDays(c.getInt("validdays"))) + 86399);
			}
			for (JSONObject o : orders) {
				JSONObject s = find(services, "sid", o.getInt("sid"));
				long day = midnight(LocalDate.now(zone()).plusDays(o.getInt("day")));
				o.put("appointment", day).put("ordernumber", number("QV", o.getLong("datetime"), o.getInt("oid")));
				double money = s.getDouble("price") * o.getJSONArray("hours").length();
				o.put("money", money).put("realmoney", money).put("coid", 0);
				if (o.has("comment")) {
					JSONObject u = find(users, "uid", o.getInt("uid"));
					JSONObject cm = o.getJSONObject("comment");
					cm.put("cid", s.getInt("cid")).put("uid", u.getInt("uid")).put("name", u.getString("name"))
							.put("avatar", u.getString("avatar")).put("datetime", day + 86400).put("oid", o.getInt("oid"));
					comments.add(cm);
				}
			}
			for (JSONObject a : schoolorders) {
				JSONObject d = find(schools, "did", a.getInt("did"));
				a.put("code", number("DV", a.getLong("datetime"), a.getInt("aid"))).put("price", d.getDouble("price"));
			}
			placeholders(seed);
			placeholder("avatar/default.png");
		} catch (Exception e) {
			throw new IllegalStateException("seed.json did not load", e);
		}
	}

	synchronized void version(int ver, String verchar, String description) throws Exception {
		version.put("ver", ver).put("verchar", verchar).put("description", description);
	}

	synchronized String lastCode(String mobile) {
		return sms.get(mobile);
	}

	synchronized String login(String mobile) {
		try {
			sendcode(mobile);
			Map<String, String> p = new HashMap<String, String>();
			p.put("mobile", mobile);
			p.put("verify", codes.get(mobile)[0]);
			p.put("uniqid", codes.get(mobile)[1]);
			return ((JSONObject) run("Login", p, null)).getString("token");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized byte[] image(String name) {
		return images.get(name);
	}

	/** Answers the reply of one endpoint, or null when there is no such endpoint. */
	synchronized JSONObject call(String name, Map<String, String> p, byte[] file) {
		try {
			msg = "成功";
			Object data;
			try {
				String t = str(p, "token");
				if (!t.isEmpty() && revoked.contains(t)) {
					throw new Fail(10018, "账号已在其他地方登陆");
				}
				data = run(name, p, file);
			} catch (Fail f) {
				return new JSONObject().put("code", f.code).put("codeMsg", f.getMessage());
			}
			if (data == null) {
				return null;
			}
			return new JSONObject().put("code", 0).put("codeMsg", msg).put("data", data);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return new JSONObject().put("code", 500).put("codeMsg", "服务器错误");
			} catch (Exception never) {
				throw new IllegalStateException(never);
			}
		}
	}

	private Object run(String name, Map<String, String> p, byte[] file) throws Exception {
		switch (name) {
		case "Sendcode": {
			String uniqid = sendcode(str(p, "mobile"));
			msg = "验证码已发送";
			return new JSONObject().put("uniqid", uniqid);
		}
		case "Login": {
			String mobile = str(p, "mobile");
			checkCode(mobile, str(p, "verify"), str(p, "uniqid"));
			codes.remove(mobile);
			JSONObject u = null;
			for (JSONObject x : users) {
				if (x.getString("mobile").equals(mobile)) {
					u = x;
				}
			}
			if (u == null) {
				u = new JSONObject().put("uid", next(users, "uid")).put("mobile", mobile)
						.put("name", "用户" + mobile.substring(7)).put("sex", 0).put("avatar", "avatar/default.png")
						.put("favs", new JSONArray());
				users.add(u);
			}
			String old = u.optString("token", "");
			if (!old.isEmpty()) {
				tokens.remove(old);
				revoked.add(old);
			}
			String token = hex(16);
			tokens.put(token, u.getInt("uid"));
			u.put("token", token);
			msg = "登录成功";
			return userJson(u).put("token", token);
		}
		case "HandleUpdate":
			return new JSONObject(version.toString());
		case "HandleCommonConf":
			return new JSONObject(config.toString());
		case "HandleFeedback": {
			int uid = uid(p);
			String content = need(p, "content", "请输入内容");
			feedbacks.add(new JSONObject().put("uid", uid).put("content", content).put("datetime", now()));
			msg = "感谢您的反馈";
			return new JSONObject();
		}
		case "HandleUpload": {
			int uid = uid(p);
			if (file == null || file.length == 0) {
				throw new Fail(1, "请选择图片");
			}
			int n = 1;
			while (images.containsKey("avatar/u" + uid + "_" + n + ".png")) {
				n++;
			}
			String stored = "avatar/u" + uid + "_" + n + ".png";
			images.put(stored, file);
			msg = "上传成功";
			return new JSONObject().put("name", stored);
		}
		case "GiftLists":
			return array(gifts);
		case "AcquireService": {
			int type = integer(p, "type", 2);
			final double lat = dbl(p, "latitude"), lon = dbl(p, "longitude");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject s : services) {
				if (s.getInt("type") == type) {
					l.add(s);
				}
			}
			Collections.sort(l, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(distance(lat, lon, a), distance(lat, lon, b));
				}
			});
			JSONArray out = new JSONArray();
			for (JSONObject s : page(l, integer(p, "offset", 0), integer(p, "limit", 10))) {
				out.put(serviceJson(s).put("distance", Math.round(distance(lat, lon, s))));
			}
			return out;
		}
		case "ServiceLists": {
			int cid = integer(p, "cid", -1);
			JSONArray out = new JSONArray();
			for (JSONObject s : services) {
				if (s.getInt("cid") == cid) {
					out.put(serviceJson(s));
				}
			}
			return out;
		}
		case "ServiceInfo":
			return serviceJson(service(p));
		case "CoachInfo": {
			JSONObject c = coach(integer(p, "cid", -1));
			Integer uid = tokens.get(str(p, "token"));
			JSONObject cj = coachJson(c);
			cj.put("isfav", uid != null && favs(uid).contains(c.getInt("cid")) ? 1 : 0);
			return new JSONObject().put("year", c.getInt("year")).put("native", c.getString("native")).put("coach", cj);
		}
		case "CoachComment": {
			int cid = coach(integer(p, "cid", -1)).getInt("cid");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject c : comments) {
				if (c.getInt("cid") == cid) {
					l.add(c);
				}
			}
			newestFirst(l);
			JSONArray out = new JSONArray();
			for (JSONObject c : page(l, integer(p, "offset", 0), integer(p, "limit", 10))) {
				out.put(new JSONObject().put("uid", c.getInt("uid")).put("name", c.getString("name"))
						.put("comment", c.getString("comment")).put("grade", c.getInt("grade"))
						.put("datetime", c.getLong("datetime")).put("avatar", avatar(c.getString("avatar"))));
			}
			return out;
		}
		case "CoachFav": {
			JSONObject u = user(p);
			int cid = coach(integer(p, "cid", -1)).getInt("cid");
			if (!favs(u.getInt("uid")).contains(cid)) {
				u.getJSONArray("favs").put(cid);
			}
			msg = "收藏成功";
			return new JSONObject();
		}
		case "CoachUnfav": {
			JSONObject u = user(p);
			int cid = integer(p, "cid", -1);
			JSONArray favs = u.getJSONArray("favs");
			for (int i = favs.length() - 1; i >= 0; i--) {
				if (favs.getInt(i) == cid) {
					favs.remove(i);
				}
			}
			msg = "已取消收藏";
			return new JSONObject();
		}
		case "CoachFavLists": {
			JSONObject u = user(p);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (int cid : favs(u.getInt("uid"))) {
				l.add(coach(cid));
			}
			JSONArray out = new JSONArray();
			for (JSONObject c : page(l, integer(p, "offset", 0), integer(p, "limit", 10))) {
				out.put(coachJson(c));
			}
			return out;
		}
		case "OrderTimeInterval": {
			JSONObject s = service(p);
			JSONArray out = new JSONArray();
			for (int d = 0; d < 7; d++) {
				LocalDate day = LocalDate.now(zone()).plusDays(d);
				int status = 0;
				if (works(s, day)) {
					status = 2;
					for (int h = s.getInt("start"); h < s.getInt("end"); h++) {
						if (slot(s, day, h) == 1) {
							status = 1;
						}
					}
				}
				out.put(new JSONObject().put("time", midnight(day)).put("status", status));
			}
			return out;
		}
		case "OrderAppointment": {
			JSONObject s = service(p);
			LocalDate day;
			try {
				day = LocalDate.of(integer(p, "year", 0), integer(p, "month", 0), integer(p, "day", 0));
			} catch (Exception e) {
				throw new Fail(1, "日期不正确");
			}
			int m = s.getInt("minute");
			JSONArray out = new JSONArray();
			for (int h = s.getInt("start"); h < s.getInt("end"); h++) {
				out.put(new JSONObject().put("hour", h).put("status", slot(s, day, h))
						.put("time", String.format("%02d:%02d-%02d:%02d", h, m, h + 1, m)));
			}
			return out;
		}
		case "OrderCreate": {
			JSONObject u = user(p);
			JSONObject s = service(p);
			LocalDate day = Instant.ofEpochSecond(integer(p, "appointment", 0)).atZone(zone()).toLocalDate();
			LocalDate today = LocalDate.now(zone());
			if (day.isBefore(today) || day.isAfter(today.plusDays(6))) {
				throw new Fail(1, "只能预约7天内的时间");
			}
			JSONArray hours = new JSONArray();
			Set<Integer> seen = new HashSet<Integer>();
			for (String h : jsonArray(str(p, "stage"))) {
				int hour;
				try {
					hour = Integer.parseInt(h.trim());
				} catch (NumberFormatException e) {
					throw new Fail(1, "预约时间不正确");
				}
				if (!seen.add(hour) || hour < s.getInt("start") || hour >= s.getInt("end")) {
					throw new Fail(1, "预约时间不正确");
				}
				if (slot(s, day, hour) != 1) {
					throw new Fail(1, String.format("%02d:00 已被预约或不可预约", hour));
				}
				hours.put(hour);
			}
			if (hours.length() == 0) {
				throw new Fail(1, "请选择预约时间");
			}
			double total = s.getDouble("price") * hours.length();
			JSONObject coupon = null;
			String cp = str(p, "coupon");
			if (!cp.isEmpty()) {
				JSONArray arr = new JSONArray(cp);
				if (arr.length() > 1) {
					throw new Fail(1, "每个订单只能使用一张优惠劵");
				}
				if (arr.length() == 1) {
					JSONObject want = arr.getJSONObject(0);
					coupon = find(coupons, "coid", want.optInt("coid", -1));
					if (coupon == null || coupon.getInt("uid") != u.getInt("uid")
							|| !coupon.getString("key").equals(want.optString("key"))) {
						throw new Fail(1, "优惠劵不存在");
					}
					if (coupon.getInt("status") != 1) {
						throw new Fail(1, "优惠劵已使用");
					}
					if (coupon.getLong("validity") < now()) {
						throw new Fail(1, "优惠劵已过期");
					}
					if (coupon.getInt("cid") != 0 && coupon.getInt("cid") != s.getInt("cid")) {
						throw new Fail(1, "该优惠劵不能用于此教练");
					}
				}
			}
			double money = Math.max(0, total - (coupon == null ? 0 : coupon.getInt("money")));
			int oid = next(orders, "oid");
			long now = now();
			JSONObject o = new JSONObject().put("oid", oid).put("uid", u.getInt("uid")).put("sid", s.getInt("sid"))
					.put("appointment", midnight(day)).put("hours", hours).put("status", money > 0 ? 0 : 10)
					.put("datetime", now).put("ordernumber", number("QV", now, oid)).put("money", money)
					.put("realmoney", total).put("coid", coupon == null ? 0 : coupon.getInt("coid"));
			orders.add(o);
			if (coupon != null) {
				coupon.put("status", 0);
			}
			message(u.getInt("uid"), "order_info", "" + oid, "您已成功预约" + coach(s.getInt("cid")).getString("name")
					+ "教练 " + timestr(o) + "，订单号" + o.getString("ordernumber") + "。", "msg/order.png");
			msg = "预约成功";
			return new JSONObject().put("oid", oid);
		}
		case "OrderLists": {
			int uid = uid(p);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject o : orders) {
				if (o.getInt("uid") == uid) {
					l.add(o);
				}
			}
			newestFirst(l);
			JSONArray out = new JSONArray();
			for (JSONObject o : page(l, integer(p, "offset", 0), integer(p, "limit", 10))) {
				out.put(orderJson(o));
			}
			return out;
		}
		case "OrderDetail":
			return orderJson(order(p));
		case "OrderCancel": {
			JSONObject o = order(p);
			int st = o.getInt("status");
			if (st != 0 && st != 10) {
				throw new Fail(1, "该订单不能取消");
			}
			String why = str(p, "describe");
			o.put("status", -10).put("status_describe", why.isEmpty() ? "用户取消" : why);
			JSONObject c = find(coupons, "coid", o.getInt("coid"));
			if (c != null) {
				c.put("status", 1);
			}
			msg = "订单已取消";
			return new JSONObject();
		}
		case "OrderComplaint": {
			JSONObject o = order(p);
			String content = need(p, "content", "请输入投诉内容");
			if (!o.has("complaints")) {
				o.put("complaints", new JSONArray());
			}
			o.getJSONArray("complaints").put(new JSONObject().put("content", content).put("datetime", now()));
			msg = "投诉已提交";
			return new JSONObject();
		}
		case "OrderComment": {
			JSONObject u = user(p);
			JSONObject o = order(p);
			if (o.getInt("status") != 30) {
				throw new Fail(1, "该订单不能评价");
			}
			int grade = integer(p, "grade", -1);
			if (grade < 0 || grade > 10) {
				throw new Fail(1, "评分不正确");
			}
			String text = need(p, "comment", "请输入评价内容");
			JSONObject s = find(services, "sid", o.getInt("sid"));
			JSONObject cm = new JSONObject().put("cid", s.getInt("cid")).put("uid", u.getInt("uid"))
					.put("name", u.getString("name")).put("avatar", u.getString("avatar")).put("grade", grade)
					.put("comment", text).put("datetime", now()).put("oid", o.getInt("oid"));
			comments.add(cm);
			o.put("comment", cm).put("status", 40);
			msg = "评价成功";
			return new JSONObject();
		}
		case "OrderPayparam": {
			JSONObject o = order(p);
			if (o.getInt("status") != 0) {
				throw new Fail(1, "该订单无需支付");
			}
			JSONObject s = find(services, "sid", o.getInt("sid"));
			return payparam(integer(p, "type", 0), o.getString("ordernumber"), o.getDouble("money"),
					(s.getInt("type") == 2 ? "科目二" : "科目三") + "培训" + o.getJSONArray("hours").length() + "小时");
		}
		case "DVSchoolPayparam": {
			int uid = uid(p);
			JSONObject a = find(schoolorders, "aid", integer(p, "aid", -1));
			if (a == null || a.getInt("uid") != uid) {
				throw new Fail(1, "订单不存在");
			}
			if (a.getInt("status") != 0) {
				throw new Fail(1, "该订单无需支付");
			}
			return payparam(integer(p, "type", 0), a.getString("code"), a.getDouble("price"),
					find(schools, "did", a.getInt("did")).getString("name") + "报名费");
		}
		case "CouponLists": {
			int uid = uid(p);
			JSONObject s = find(services, "sid", integer(p, "sid", 0));
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject c : coupons) {
				if (c.getInt("uid") == uid && c.getInt("status") == 1
						&& (s == null || c.getInt("cid") == 0 || c.getInt("cid") == s.getInt("cid"))) {
					l.add(c);
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject c : page(l, integer(p, "offset", 0), integer(p, "limit", 10))) {
				out.put(new JSONObject().put("coid", c.getInt("coid")).put("key", c.getString("key"))
						.put("money", c.getInt("money")).put("validity", c.getLong("validity"))
						.put("coach_name", c.getInt("cid") == 0 ? "" : coach(c.getInt("cid")).getString("name"))
						.put("cid", c.getInt("cid")).put("is_dated", c.getLong("validity") < now() ? 1 : 0)
						.put("status", c.getInt("status")));
			}
			return out;
		}
		case "UserInfo":
			return userJson(user(p));
		case "UserEditInfo": {
			JSONObject u = user(p);
			boolean any = false;
			if (p.containsKey("name")) {
				String n = str(p, "name").trim();
				if (n.isEmpty() || n.length() > 20) {
					throw new Fail(1, "请输入1-20个字的名字");
				}
				u.put("name", n);
				any = true;
			}
			if (p.containsKey("sex")) {
				int sex = integer(p, "sex", 0);
				if (sex != 1 && sex != 2) {
					throw new Fail(1, "性别不正确");
				}
				u.put("sex", sex);
				any = true;
			}
			if (p.containsKey("avatar")) {
				String a = str(p, "avatar");
				if (!a.startsWith("avatar/") || !images.containsKey(a)) {
					throw new Fail(1, "头像不存在，请重新上传");
				}
				u.put("avatar", a);
				any = true;
			}
			if (!any) {
				throw new Fail(1, "没有要修改的内容");
			}
			msg = "修改成功";
			return userJson(u);
		}
		case "UserEditMobile1": {
			JSONObject u = user(p);
			checkCode(u.getString("mobile"), str(p, "verify"), str(p, "uniqid"));
			msg = "验证成功";
			return new JSONObject();
		}
		case "UserEditMobile2": {
			JSONObject u = user(p);
			String old = u.getString("mobile"), mobile = str(p, "new_mobile");
			checkCode(old, str(p, "old_verify"), str(p, "old_uniqid"));
			checkMobile(mobile);
			for (JSONObject x : users) {
				if (x.getString("mobile").equals(mobile)) {
					throw new Fail(1, "该手机号已被使用");
				}
			}
			checkCode(mobile, str(p, "verify"), str(p, "uniqid"));
			codes.remove(old);
			codes.remove(mobile);
			u.put("mobile", mobile);
			tokens.remove(str(p, "token"));
			u.remove("token");
			msg = "手机号修改成功，请重新登录";
			return new JSONObject();
		}
		case "UserLogout": {
			JSONObject u = user(p);
			tokens.remove(str(p, "token"));
			u.remove("token");
			msg = "退出成功";
			return new JSONObject();
		}
		case "AddressLists": {
			int uid = uid(p);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject a : addresses) {
				if (a.getInt("uid") == uid) {
					l.add(a);
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject a : page(l, integer(p, "offset", 0), integer(p, "limit", 10))) {
				out.put(new JSONObject(a.toString()));
			}
			return out;
		}
		case "AddressAdd": {
			int uid = uid(p);
			String address = need(p, "address", "请选择地址");
			int said = next(addresses, "said");
			addresses.add(new JSONObject().put("said", said).put("uid", uid).put("address", address)
					.put("latitude", dbl(p, "latitude")).put("longitude", dbl(p, "longitude")));
			msg = "添加成功";
			return new JSONObject().put("said", said);
		}
		case "AddressDelete": {
			int uid = uid(p);
			JSONObject a = find(addresses, "said", integer(p, "said", -1));
			if (a == null || a.getInt("uid") != uid) {
				throw new Fail(1, "地址不存在");
			}
			addresses.remove(a);
			msg = "删除成功";
			return new JSONObject();
		}
		case "DVSchoolProvinces": {
			Set<String> set = new LinkedHashSet<String>();
			for (JSONObject d : schools) {
				set.add(d.getString("province"));
			}
			return new JSONArray(set);
		}
		case "DVSchoolCitys": {
			String province = place(str(p, "province"));
			Set<String> set = new LinkedHashSet<String>();
			for (JSONObject d : schools) {
				if (place(d.getString("province")).equals(province)) {
					set.add(d.getString("city"));
				}
			}
			return new JSONArray(set);
		}
		case "DVSchooLists": {
			String province = place(str(p, "province")), city = place(str(p, "city"));
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject d : schools) {
				if ((province.isEmpty() || place(d.getString("province")).equals(province))
						&& (city.isEmpty() || place(d.getString("city")).equals(city))) {
					l.add(d);
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject d : page(l, integer(p, "offset", 0), 10)) {
				out.put(schoolJson(d));
			}
			return out;
		}
		case "DVSchoolInfo": {
			JSONObject d = find(schools, "did", integer(p, "did", -1));
			if (d == null) {
				throw new Fail(1, "驾校不存在");
			}
			return schoolJson(d);
		}
		case "DVSchoolApply": {
			JSONObject u = user(p);
			JSONObject d = find(schools, "did", integer(p, "did", -1));
			if (d == null) {
				throw new Fail(1, "驾校不存在");
			}
			if (d.getInt("applynum") >= d.getInt("maxapplynum")) {
				throw new Fail(1, "该驾校报名人数已满");
			}
			String who = need(p, "name", "请输入姓名");
			String mobile = str(p, "mobile");
			checkMobile(mobile);
			int sex = integer(p, "sex", 1) == 2 ? 2 : 1;
			int aid = next(schoolorders, "aid");
			long now = now();
			schoolorders.add(new JSONObject().put("aid", aid).put("uid", u.getInt("uid")).put("did", d.getInt("did"))
					.put("name", who).put("mobile", mobile).put("sex", sex).put("status", 0).put("datetime", now)
					.put("code", number("DV", now, aid)).put("price", d.getDouble("price")));
			d.put("applynum", d.getInt("applynum") + 1);
			message(u.getInt("uid"), "school_order", "" + aid, "您已成功报名" + d.getString("name") + "，请尽快支付报名费。",
					"msg/school.png");
			msg = "报名成功";
			return new JSONObject().put("aid", aid);
		}
		case "DVSchoolOrderLists": {
			int uid = uid(p);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject a : schoolorders) {
				if (a.getInt("uid") == uid) {
					l.add(a);
				}
			}
			newestFirst(l);
			JSONArray out = new JSONArray();
			for (JSONObject a : page(l, integer(p, "offset", 0), 10)) {
				JSONObject d = find(schools, "did", a.getInt("did"));
				out.put(new JSONObject().put("aid", a.getInt("aid")).put("did", d.getInt("did"))
						.put("code", a.getString("code")).put("dvpic", d.getString("coverpic"))
						.put("dvname", d.getString("name")).put("dvprovince", d.getString("province"))
						.put("dvcity", d.getString("city")).put("sex", a.getInt("sex")).put("price", a.getDouble("price"))
						.put("name", a.getString("name")).put("mobile", a.getString("mobile"))
						.put("status", a.getInt("status")).put("datetime", a.getLong("datetime")));
			}
			return out;
		}
		case "MessageLists": {
			int uid = uid(p);
			JSONArray out = new JSONArray();
			for (JSONObject m : messages) { // an inbox: each message is handed out once
				if (m.getInt("uid") == uid && !m.optBoolean("handedout")) {
					m.put("handedout", true);
					out.put(new JSONObject().put("mgid", m.getInt("mgid")).put("uid", "" + uid)
							.put("type", m.getString("type")).put("value", m.getString("value"))
							.put("message", m.getString("message")).put("datetime", m.getLong("datetime"))
							.put("type_img", m.getString("type_img")));
				}
			}
			return out;
		}
		default:
			return null;
		}
	}

	// ---- accounts, codes and tokens

	private String sendcode(String mobile) {
		checkMobile(mobile);
		String code = String.valueOf(1000 + RND.nextInt(9000));
		String uniqid = hex(8);
		codes.put(mobile, new String[] { code, uniqid });
		sms.put(mobile, code);
		System.out.println("[SMS stand-in] " + mobile + " 验证码 " + code);
		return uniqid;
	}

	private void checkCode(String mobile, String verify, String uniqid) {
		checkMobile(mobile);
		String[] c = codes.get(mobile);
		if (verify.isEmpty()) {
			throw new Fail(1, "请输入验证码");
		}
		if (c == null || !c[1].equals(uniqid)) {
			throw new Fail(1, "请先获取验证码");
		}
		if (!c[0].equals(verify)) {
			throw new Fail(1, "验证码错误");
		}
	}

	private static void checkMobile(String mobile) {
		if (!mobile.matches("1\\d{10}")) {
			throw new Fail(1, "手机号码格式不正确");
		}
	}

	private int uid(Map<String, String> p) {
		Integer uid = tokens.get(str(p, "token"));
		if (uid == null) {
			throw new Fail(10017, "请先登录");
		}
		return uid;
	}

	private JSONObject user(Map<String, String> p) {
		return find(users, "uid", uid(p));
	}

	private List<Integer> favs(int uid) throws Exception {
		JSONArray a = find(users, "uid", uid).getJSONArray("favs");
		List<Integer> l = new ArrayList<Integer>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getInt(i));
		}
		return l;
	}

	private JSONObject userJson(JSONObject u) throws Exception {
		return new JSONObject().put("uid", u.getInt("uid")).put("mobile", u.getString("mobile"))
				.put("name", u.getString("name")).put("sex", u.getInt("sex")).put("avatar", avatar(u.getString("avatar")));
	}

	private void message(int uid, String type, String value, String text, String img) throws Exception {
		placeholder(img);
		messages.add(new JSONObject().put("mgid", next(messages, "mgid")).put("uid", uid).put("type", type)
				.put("value", value).put("message", text).put("datetime", now()).put("type_img", img));
	}

	// ---- coaches, services, orders, schools

	private JSONObject coach(int cid) {
		JSONObject c = find(coaches, "cid", cid);
		if (c == null) {
			throw new Fail(1, "教练不存在");
		}
		return c;
	}

	private JSONObject service(Map<String, String> p) {
		JSONObject s = find(services, "sid", integer(p, "sid", -1));
		if (s == null) {
			throw new Fail(1, "服务不存在");
		}
		return s;
	}

	private JSONObject order(Map<String, String> p) throws Exception {
		int uid = uid(p);
		JSONObject o = find(orders, "oid", integer(p, "oid", -1));
		if (o == null || o.getInt("uid") != uid) {
			throw new Fail(1, "订单不存在");
		}
		return o;
	}

	private JSONObject coachJson(JSONObject c) throws Exception {
		JSONObject j = new JSONObject(c.toString());
		j.put("avatar", avatar(c.getString("avatar")));
		return j;
	}

	private JSONObject serviceJson(JSONObject s) throws Exception {
		JSONObject j = new JSONObject(s.toString());
		j.put("servicenumber", String.format("S%06d", s.getInt("sid")));
		j.put("coach", coachJson(coach(s.getInt("cid"))));
		return j;
	}

	private JSONObject orderJson(JSONObject o) throws Exception {
		JSONObject s = find(services, "sid", o.getInt("sid"));
		JSONObject j = new JSONObject().put("oid", o.getInt("oid")).put("uid", o.getInt("uid"))
				.put("sid", s.getInt("sid")).put("cid", s.getInt("cid")).put("type", s.getInt("type"))
				.put("course", s.getInt("course")).put("explain", s.getString("explain"))
				.put("address", s.getString("address")).put("latitude", s.getDouble("latitude"))
				.put("longitude", s.getDouble("longitude")).put("ordernumber", o.getString("ordernumber"))
				.put("datetime", o.getLong("datetime")).put("appointment", o.getLong("appointment"))
				.put("timestr", timestr(o)).put("duration", o.getJSONArray("hours").length())
				.put("stage", o.getJSONArray("hours")).put("money", o.getDouble("money"))
				.put("realmoney", o.getDouble("realmoney")).put("status", o.getInt("status"))
				.put("status_describe", o.optString("status_describe", ""))
				.put("qrcode", "QVORDER:" + o.getString("ordernumber")).put("coach", coachJson(coach(s.getInt("cid"))));
		JSONObject cm = o.optJSONObject("comment");
		if (cm != null) {
			j.put("comment", new JSONObject().put("name", cm.getString("name")).put("datetime", cm.getLong("datetime"))
					.put("comment", cm.getString("comment")).put("grade", cm.getInt("grade"))
					.put("avatar", avatar(cm.getString("avatar"))));
		}
		return j;
	}

	private String timestr(JSONObject o) throws Exception {
		JSONObject s = find(services, "sid", o.getInt("sid"));
		JSONArray h = o.getJSONArray("hours");
		int first = 24, last = 0, m = s.getInt("minute");
		for (int i = 0; i < h.length(); i++) {
			first = Math.min(first, h.getInt(i));
			last = Math.max(last, h.getInt(i));
		}
		LocalDate day = Instant.ofEpochSecond(o.getLong("appointment")).atZone(zone()).toLocalDate();
		return String.format("%s %02d:%02d-%02d:%02d", day, first, m, last + 1, m);
	}

	private boolean works(JSONObject s, LocalDate day) {
		return s.optInt(WEEK[day.getDayOfWeek().getValue() - 1]) == 1;
	}

	/** 1 bookable, -1 booked, -2 past or not a working day. */
	private int slot(JSONObject s, LocalDate day, int hour) throws Exception {
		if (!works(s, day) || day.atTime(hour, s.getInt("minute")).atZone(zone()).toEpochSecond() <= now()) {
			return -2;
		}
		long midnight = midnight(day);
		for (JSONObject o : orders) {
			if (o.getInt("sid") == s.getInt("sid") && o.getLong("appointment") == midnight && o.getInt("status") >= 0) {
				JSONArray h = o.getJSONArray("hours");
				for (int i = 0; i < h.length(); i++) {
					if (h.getInt(i) == hour) {
						return -1;
					}
				}
			}
		}
		return 1;
	}

	private JSONObject schoolJson(JSONObject d) throws Exception {
		JSONObject j = new JSONObject(d.toString());
		j.put("isfullapply", d.getInt("applynum") >= d.getInt("maxapplynum"));
		return j;
	}

	/** Province or city name without its 省/市 suffix, so "广东省" and "广东" match. */
	private static String place(String s) {
		s = s.trim();
		return s.endsWith("省") || s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
	}

	/** WeChat prepay fields (type 1) as an object, or the Alipay order string (type 2); nothing is paid. */
	private JSONObject payparam(int type, String number, double money, String subject) throws Exception {
		String amount = String.format("%.2f", money);
		if (type == 1) {
			TreeMap<String, String> f = new TreeMap<String, String>();
			f.put("appid", "wxquavovik0000001");
			f.put("partnerid", "1900000109");
			// The prepayid here is built locally from an MD5 of the order number and amount, so
			// the same order and amount always give the same id. WeChat Pay instead issues prepay
			// ids from its unified-order call.
			f.put("prepayid", "wx" + hash("MD5", number + amount).substring(0, 28));
			f.put("package", "Sign=WXPay");
			f.put("noncestr", hex(16));
			f.put("timestamp", String.valueOf(now()));
			StringBuilder b = new StringBuilder();
			for (Map.Entry<String, String> e : f.entrySet()) {
				b.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
			JSONObject param = new JSONObject(f);
			param.put("sign", hash("MD5", b + "key=QUAVOVIKSTANDIN").toUpperCase());
			return new JSONObject().put("param", param);
		}
		if (type == 2) {
			String biz = new JSONObject().put("out_trade_no", number).put("total_amount", amount).put("subject", subject)
					.put("product_code", "QUICK_MSECURITY_PAY").toString();
			String ts = ZonedDateTime.now(zone()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
			String s = "app_id=2021000000000000&biz_content=" + enc(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
					+ "&sign_type=RSA2&timestamp=" + enc(ts) + "&version=1.0";
			// The order string declares sign_type=RSA2, which for Alipay means an RSA signature
			// over SHA-256 made with the merchant's private key. The sign here is only a keyless
			// Base64 SHA-256 digest of the string, so Alipay cannot verify it.
			byte[] sig = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
			return new JSONObject().put("param", s + "&sign=" + enc(Base64.getEncoder().encodeToString(sig)));
		}
		throw new Fail(1, "支付方式不正确");
	}

	// ---- pictures

	private void placeholders(Object v) throws Exception {
		if (v instanceof JSONObject) {
			Iterator<String> keys = ((JSONObject) v).keys();
			while (keys.hasNext()) {
				placeholders(((JSONObject) v).get(keys.next()));
			}
		} else if (v instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) v).length(); i++) {
				placeholders(((JSONArray) v).get(i));
			}
		} else if (v instanceof String && ((String) v).endsWith(".png")) {
			placeholder((String) v);
		}
	}

	private void placeholder(String name) {
		if (!images.containsKey(name)) {
			images.put(name, png(0x404040 | (name.hashCode() & 0xBFBFBF)));
		}
	}

	/** A 32x32 solid-colour PNG. */
	static byte[] png(int rgb) {
		int w = 32;
		byte[] raw = new byte[w * (1 + 3 * w)];
		for (int y = 0; y < w; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * (1 + 3 * w) + 1 + 3 * x;
				raw[i] = (byte) (rgb >> 16);
				raw[i + 1] = (byte) (rgb >> 8);
				raw[i + 2] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] buf = new byte[raw.length + 64];
		byte[] idat = java.util.Arrays.copyOf(buf, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int4(out, data.length);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		int4(out, (int) crc.getValue());
	}

	private static void int4(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	// ---- small helpers

	private static ZoneId zone() {
		return ZoneId.systemDefault();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static long midnight(LocalDate day) {
		return day.atStartOfDay(zone()).toEpochSecond();
	}

	private static String number(String prefix, long time, int id) {
		return prefix + Instant.ofEpochSecond(time).atZone(zone()).format(DateTimeFormatter.ofPattern("yyyyMMdd"))
				+ String.format("%06d", id);
	}

	private static double distance(double lat, double lon, JSONObject s) {
		double la = Math.toRadians(s.optDouble("latitude")), lo = Math.toRadians(s.optDouble("longitude"));
		double a = Math.pow(Math.sin((la - Math.toRadians(lat)) / 2), 2) + Math.cos(la) * Math.cos(Math.toRadians(lat))
				* Math.pow(Math.sin((lo - Math.toRadians(lon)) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static List<JSONObject> list(JSONObject seed, String key) throws Exception {
		JSONArray a = seed.getJSONArray(key);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	private static JSONArray array(List<JSONObject> l) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : l) {
			a.put(new JSONObject(o.toString()));
		}
		return a;
	}

	private static JSONObject find(List<JSONObject> l, String key, int id) {
		for (JSONObject o : l) {
			if (o.optInt(key) == id) {
				return o;
			}
		}
		return null;
	}

	private static int next(List<JSONObject> l, String key) {
		int max = 0;
		for (JSONObject o : l) {
			max = Math.max(max, o.optInt(key));
		}
		return max + 1;
	}

	private static void newestFirst(List<JSONObject> l) {
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("datetime"), a.optLong("datetime"));
			}
		});
	}

	private static List<JSONObject> page(List<JSONObject> l, int offset, int limit) {
		int from = Math.max(0, Math.min(offset, l.size()));
		return l.subList(from, Math.max(from, Math.min(l.size(), from + Math.max(0, limit))));
	}

	/** A form value; "" when absent (the app skips nulls). */
	private static String str(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null || v.equals("null") ? "" : v;
	}

	private static String need(Map<String, String> p, String k, String msg) {
		String v = str(p, k).trim();
		if (v.isEmpty()) {
			throw new Fail(1, msg);
		}
		return v;
	}

	private static int integer(Map<String, String> p, String k, int def) {
		try {
			String v = str(p, k).trim();
			return v.isEmpty() ? def : (int) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			throw new Fail(1, "参数错误: " + k);
		}
	}

	private static double dbl(Map<String, String> p, String k) {
		try {
			String v = str(p, k).trim();
			return v.isEmpty() ? 0 : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			throw new Fail(1, "参数错误: " + k);
		}
	}

	/** Strings of a JSON array form value (["9","10"]), or of a comma list. */
	private static List<String> jsonArray(String v) {
		List<String> l = new ArrayList<String>();
		if (v.isEmpty()) {
			return l;
		}
		try {
			JSONArray a = new JSONArray(v);
			for (int i = 0; i < a.length(); i++) {
				l.add(a.get(i).toString());
			}
		} catch (Exception e) {
			for (String s : v.split(",")) {
				l.add(s);
			}
		}
		return l;
	}

	private static JSONObject avatar(String path) throws Exception {
		return new JSONObject().put("normal", path).put("small", path);
	}

	private static String hex(int bytes) {
		byte[] b = new byte[bytes];
		RND.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	private static String hash(String alg, String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8))) {
			b.append(String.format("%02x", x));
		}
		return b.toString();
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
