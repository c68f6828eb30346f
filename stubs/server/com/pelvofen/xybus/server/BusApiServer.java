// Stand-in for the company's bus API (the xybus-ws web service behind AppClient): a small in-memory
// server on the JDK's HTTP server, seeded from seed.json beside this class. POST /xybus-ws/m/api/<path>
// with a form body answers {"resultStatus":{"code","message"},"resultValue"}; GET /xybus-ws/files/<name>
// serves pictures and the update package.
package com.pelvofen.xybus.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BusApiServer {

	private static final String CONTEXT = "/xybus-ws";
	private static final String API = CONTEXT + "/m/api/";
	private static final String FILES = CONTEXT + "/files/";
	/** 无需登录的接口（登录、注册、注册时选站点、版本、关于、错误上报） */
	private static final Set<String> OPEN = Set.of("account/Login", "account/Register", "loc/ListByLatLng",
			"loc/ListByName", "version/Get", "about/Get", "error/Report");
	/** 附近站点的半径（公里） */
	private static final double RADIUS_KM = 30;
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Seed data;
	private final HttpServer http;
	/** sessionid -> 工号 */
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final List<String> errorReports = new ArrayList<>();
	private int nextId = 1000;

	private BusApiServer(int port) throws IOException {
		try (Reader in = new InputStreamReader(BusApiServer.class.getResourceAsStream("seed.json"), UTF_8)) {
			data = gson.fromJson(in, Seed.class);
		}
		for (Reservation r : data.reservations) {
			r.date = LocalDate.now().plusDays(r.dayoffset);
		}
		for (Route r : data.routes) {
			if (!r.stopimage.isEmpty()) {
				files.put(r.stopimage, picture());
			}
		}
		// The update package served here is a short fixed text, so a client that downloads it gets
		// bytes that are not an installable Android package, unlike the real update service, whose
		// package is meant to be installed.
		files.put("xybus.apk", "xybus update package stand-in".getBytes(UTF_8));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext(API, this::api);
		http.createContext(FILES, this::file);
		http.start();
	}

	/** 启动服务，port 为 0 时取空闲端口 */
	public static BusApiServer start(int port) {
		try {
			return new BusApiServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** 收到的错误报告内容 */
	public synchronized List<String> getErrorReports() {
		return new ArrayList<>(errorReports);
	}

	/** 改服务端版本号（测试用） */
	public synchronized void setVersionCode(String versionCode) {
		data.version.put("versionCode", versionCode);
	}

	public static void main(String[] args) {
		BusApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("xybus.host=127.0.0.1:" + server.getPort() + CONTEXT);
	}

	private synchronized void api(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(API.length());
		Form p = new Form(new String(ex.getRequestBody().readAllBytes(), UTF_8));
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + FILES;
		User me = user(sessions.get(p.s("sessionid")));
		Object answer;
		try {
			answer = me == null && !OPEN.contains(path) ? answer(-2, "未登录或登录已超时，请重新登录", null) : call(path, p, me, base);
		} catch (RuntimeException e) {
			answer = answer(998, "请求有误：" + e, null);
		}
		if (answer == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			send(ex, 200, "application/json;charset=UTF-8", gson.toJson(answer).getBytes(UTF_8));
		}
	}

	private synchronized void file(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(FILES.length());
		byte[] bytes = files.get(name);
		if (bytes == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
					: bytes.length > 1 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' ? "image/png" : "image/jpeg";
			send(ex, 200, type, bytes);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, Object> answer(int code, String message, Object value) {
		Map<String, Object> status = new LinkedHashMap<>();
		status.put("code", code);
		status.put("message", message);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("resultStatus", status);
		m.put("resultValue", value);
		return m;
	}

	private static Map<String, Object> ok(Object value) {
		return answer(0, "成功", value);
	}

	private static Map<String, Object> fail(int code, String message) {
		return answer(code, message, null);
	}

	private Object call(String path, Form p, User me, String base) {
		switch (path) {
		case "account/Login": {
			User u = user(p.s("name"));
			if (u == null || !u.pwd.equals(p.s("pwd"))) {
				return fail(1, "账户不存在或密码错误");
			}
			String sid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sid, u.employeeno);
			return ok(Map.of("sessionid", sid));
		}
		case "account/Register": {
			if (user(p.s("employeeno")) != null) {
				return fail(4, "账户已存在");
			}
			User u = new User();
			u.employeeno = p.s("employeeno");
			u.pwd = p.s("pwd");
			u.realname = p.s("realname");
			u.rolename = "user";
			u.icon = "";
			profile(u, p, "nickname");
			data.users.add(u);
			return ok(null);
		}
		case "account/MyInfo":
			return ok(info(me));
		case "account/Update":
			profile(me, p, "name");
			return ok(null);
		case "account/ChangePassword":
			if (!me.pwd.equals(p.s("oldpwd"))) {
				return fail(2, "原密码不正确");
			}
			me.pwd = p.s("newpwd");
			return ok(null);
		case "bus/List":
			return ok(busList(p.s("locid"), p.s("key"), day(p.s("datetime"))));
		case "bus/Detail": {
			Route r = route(p.i("routeid"));
			if (r == null) {
				return fail(998, "线路不存在");
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("loc", stations(r));
			m.put("stopimage", r.stopimage.isEmpty() ? "" : base + r.stopimage);
			return ok(m);
		}
		case "reserve/MyList":
			return ok(data.reservations.stream().filter(r -> r.employeeno.equals(me.employeeno))
					.sorted(Comparator.comparing((Reservation r) -> at(r.date, shift(r.shiftid).starttime)).reversed())
					.map(this::reservation).collect(Collectors.toList()));
		case "reserve/Add":
			return reserve(me, p.i("routeid"), p.i("shiftid"), day(p.s("datetime")));
		case "reserve/Cancel":
			return data.reservations.removeIf(r -> r.id == p.i("routeid") && r.employeeno.equals(me.employeeno))
					? ok(null) : fail(998, "预约不存在");
		case "loc/ListByLatLng": {
			double lat = Double.parseDouble(p.s("lat")), lng = Double.parseDouble(p.s("lng"));
			return ok(data.stations.stream().filter(s -> km(s, lat, lng) <= RADIUS_KM)
					.sorted(Comparator.comparingDouble(s -> km(s, lat, lng))).collect(Collectors.toList()));
		}
		case "loc/ListByName":
			return ok(data.stations.stream().filter(s -> s.locname.contains(p.s("locname"))).collect(Collectors.toList()));
		case "notice/List": {
			int before = p.i("id");
			return ok(data.notices.stream().filter(n -> before == 0 || n.id < before)
					.sorted(Comparator.comparingInt((Notice n) -> n.id).reversed()).limit(10)
					.map(n -> notice(n, base)).collect(Collectors.toList()));
		}
		case "notice/MyList":
			if (!"manager".equals(me.rolename)) {
				return fail(998, "无权限操作");
			}
			return ok(data.notices.stream().filter(n -> n.employeeno.equals(me.employeeno))
					.sorted(Comparator.comparingInt((Notice n) -> n.id).reversed())
					.map(n -> notice(n, base)).collect(Collectors.toList()));
		case "notice/Add": {
			if (!"manager".equals(me.rolename)) {
				return fail(998, "无权限操作");
			}
			Notice n;
			if (p.s("id").isEmpty()) {
				n = new Notice();
				n.id = nextId++;
				n.employeeno = me.employeeno;
				n.publishdate = LocalDateTime.now().format(SECOND);
				n.image = "";
				data.notices.add(n);
			} else {
				n = own(me, p.i("id"));
				if (n == null) {
					return fail(998, "通知不存在");
				}
			}
			n.title = p.s("title");
			n.content = p.s("content");
			if (!p.s("image").isEmpty()) {
				byte[] bytes = Base64.getMimeDecoder().decode(p.s("image"));
				n.image = "notice" + n.id + "_" + nextId++ + (bytes.length > 0 && bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
				files.put(n.image, bytes);
			}
			return ok(null);
		}
		case "notice/Delete": {
			if (!"manager".equals(me.rolename)) {
				return fail(998, "无权限操作");
			}
			Notice n = own(me, p.i("id"));
			if (n == null) {
				return fail(998, "通知不存在");
			}
			data.notices.remove(n);
			return ok(null);
		}
		case "dict/List":
			return ok(data.dicts.getOrDefault(p.s("code"), List.of()));
		case "feedback/Add": {
			Feedback f = new Feedback();
			if (!p.s("id").isEmpty()) {
				f.parent = p.i("id");
				if (data.feedbacks.stream().noneMatch(t -> t.id == f.parent && t.parent == 0)) {
					return fail(998, "反馈不存在");
				}
			}
			f.id = nextId++;
			f.employeeno = me.employeeno;
			f.title = p.s("title");
			// 类型存名称（列表里直接显示），传来的不是字典代码时原样保存
			f.type = data.dicts.getOrDefault("1004", List.of()).stream().filter(d -> d.get("code").equals(p.s("type")))
					.map(d -> d.get("name")).findFirst().orElse(p.s("type"));
			f.content = p.s("content");
			f.publishdate = LocalDateTime.now().format(SECOND);
			data.feedbacks.add(f);
			return ok(null);
		}
		case "feedback/MyList":
			return ok(data.feedbacks.stream().filter(f -> f.parent == 0 && f.employeeno.equals(me.employeeno))
					.sorted(Comparator.comparingInt((Feedback f) -> f.id).reversed())
					.map(this::feedback).collect(Collectors.toList()));
		case "feedback/MyListDetail":
			return ok(data.feedbacks.stream().filter(f -> f.parent != 0 && f.parent == p.i("id"))
					.sorted(Comparator.comparingInt(f -> f.id)).map(this::feedback).collect(Collectors.toList()));
		case "about/Get":
			return ok(Map.of("content", data.about));
		case "version/Get": {
			Map<String, Object> m = new LinkedHashMap<>(data.version);
			m.put("downloadURL", base + "xybus.apk");
			return ok(m);
		}
		case "error/Report":
			errorReports.add(p.s("content"));
			return ok(null);
		default:
			return null;
		}
	}

	/** 预约：间隔班车、过截止时间、同班次重复不可约；当天已约同类型的其他班次时回 -3 和那条预约的 id */
	private Object reserve(User me, int routeid, int shiftid, LocalDate day) {
		Route r = route(routeid);
		Shift s = shift(shiftid);
		if (r == null || s == null || !r.shifts.contains(s)) {
			return fail(998, "班次不存在");
		}
		if ("1".equals(r.routetype)) {
			return fail(998, "间隔班车无需预约");
		}
		if (at(day, s.closetime).isBefore(LocalDateTime.now())) {
			return fail(998, "已过预约截止时间");
		}
		for (Reservation x : data.reservations) {
			if (!x.employeeno.equals(me.employeeno) || !x.date.equals(day)) {
				continue;
			}
			if (x.shiftid == s.id) {
				return fail(998, "您已预约该班次");
			}
			Shift held = shift(x.shiftid);
			if (held.shifttypecode.equals(s.shifttypecode)) {
				return answer(-3, "您当天已预约" + routeOf(held).routename + " " + held.shiftname + "，是否取消该预约并预约此班次？",
						Map.of("reserveid", x.id));
			}
		}
		Reservation x = new Reservation();
		x.id = nextId++;
		x.employeeno = me.employeeno;
		x.shiftid = s.id;
		x.date = day;
		data.reservations.add(x);
		return ok(null);
	}

	private List<Map<String, Object>> busList(String locid, String key, LocalDate day) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Route r : data.routes) {
			boolean hit = key.isEmpty() ? r.locs.contains(locid.isEmpty() ? 0 : Integer.parseInt(locid))
					: r.routename.contains(key) || stations(r).stream().anyMatch(s -> s.locname.contains(key));
			if (!hit) {
				continue;
			}
			for (Shift s : r.shifts) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("routeid", r.id);
				m.put("routename", r.routename);
				m.put("routetype", r.routetype);
				m.put("shiftid", s.id);
				m.put("shiftcode", s.shiftcode);
				m.put("shiftname", s.shiftname);
				m.put("shifttypecode", s.shifttypecode);
				m.put("shifttypename", s.shifttypename);
				m.put("tablename", s.tablename);
				m.put("startloc", startloc(r, s));
				m.put("starttime", s.starttime);
				m.put("closetime", s.closetime);
				m.put("plannum", s.plannum);
				m.put("reservationnum", data.reservations.stream().filter(x -> x.shiftid == s.id && x.date.equals(day)).count());
				list.add(m);
			}
		}
		return list;
	}

	private Map<String, Object> reservation(Reservation x) {
		Shift s = shift(x.shiftid);
		Route r = routeOf(s);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", x.id);
		m.put("routeid", r.id);
		m.put("shiftid", s.id);
		m.put("routename", r.routename);
		m.put("shiftname", s.shiftname);
		m.put("startloc", startloc(r, s));
		m.put("shifttypecode", s.shifttypecode);
		m.put("tablename", s.tablename);
		m.put("datetime", at(x.date, s.starttime).format(MINUTE));
		m.put("closetime", at(x.date, s.closetime).format(MINUTE));
		return m;
	}

	private Map<String, Object> info(User u) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("employeeno", u.employeeno);
		m.put("name", u.name);
		m.put("realname", u.realname);
		m.put("department", u.department);
		m.put("company", u.company);
		m.put("mobile", u.mobile);
		m.put("email", u.email);
		m.put("icon", u.icon);
		m.put("firstloc", u.firstloc);
		m.put("firstlocname", locname(u.firstloc));
		m.put("secondloc", u.secondloc == 0 ? "" : "" + u.secondloc);
		m.put("secondlocname", locname(u.secondloc));
		m.put("rolename", u.rolename);
		return m;
	}

	private Map<String, Object> notice(Notice n, String base) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", n.id);
		m.put("title", n.title);
		m.put("content", n.content);
		m.put("publisher", user(n.employeeno).realname);
		m.put("publishdate", n.publishdate);
		m.put("image", n.image.isEmpty() ? "" : base + n.image);
		return m;
	}

	private Map<String, Object> feedback(Feedback f) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", f.id);
		m.put("title", f.title);
		m.put("type", f.type);
		m.put("content", f.content);
		m.put("publishdate", f.publishdate);
		m.put("publisher", user(f.employeeno).realname);
		m.put("replynum", data.feedbacks.stream().filter(x -> x.parent == f.id).count());
		return m;
	}

	private static void profile(User u, Form p, String nameKey) {
		u.name = p.s(nameKey);
		u.department = p.s("department");
		u.company = p.s("company");
		u.mobile = p.s("mobile");
		u.email = p.s("email");
		u.firstloc = p.i("firstloc");
		u.secondloc = p.i("secondloc");
		if (!p.s("icon").isEmpty()) {
			u.icon = p.s("icon");
		}
	}

	private User user(String employeeno) {
		return data.users.stream().filter(u -> u.employeeno.equals(employeeno)).findFirst().orElse(null);
	}

	private Route route(int id) {
		return data.routes.stream().filter(r -> r.id == id).findFirst().orElse(null);
	}

	private Shift shift(int id) {
		return data.routes.stream().flatMap(r -> r.shifts.stream()).filter(s -> s.id == id).findFirst().orElse(null);
	}

	private Route routeOf(Shift s) {
		return data.routes.stream().filter(r -> r.shifts.contains(s)).findFirst().orElse(null);
	}

	private Notice own(User me, int id) {
		return data.notices.stream().filter(n -> n.id == id && n.employeeno.equals(me.employeeno)).findFirst().orElse(null);
	}

	private List<Station> stations(Route r) {
		return r.locs.stream().map(id -> data.stations.stream().filter(s -> s.id == id).findFirst().orElse(null))
				.collect(Collectors.toList());
	}

	private String locname(int id) {
		return data.stations.stream().filter(s -> s.id == id).map(s -> s.locname).findFirst().orElse("");
	}

	/** 100301 从起点站发车，显示起点站；100302 开往终点站，显示终点站 */
	private String startloc(Route r, Shift s) {
		List<Station> list = stations(r);
		return list.get("100302".equals(s.shifttypecode) ? list.size() - 1 : 0).locname;
	}

	private static LocalDate day(String datetime) {
		return LocalDate.parse(datetime.substring(0, 10));
	}

	private static LocalDateTime at(LocalDate day, String hhmm) {
		return LocalDateTime.of(day, LocalTime.parse(hhmm));
	}

	private static double km(Station s, double lat, double lng) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(s.lat));
		double dLng = Math.toRadians(Double.parseDouble(s.lng) - lng);
		double c = Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLng);
		return 6371 * Math.acos(Math.min(1, c));
	}

	/** 站点停靠示意图：一张小 PNG */
	private static byte[] picture() throws IOException {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xE8F0FF));
		g.fillRect(0, 0, 160, 120);
		g.setColor(new Color(0x2F6FD0));
		g.fillRoundRect(30, 45, 100, 40, 10, 10);
		g.setColor(Color.DARK_GRAY);
		g.fillOval(45, 78, 16, 16);
		g.fillOval(100, 78, 16, 16);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** 表单参数，缺的参数当作 "" */
	private static class Form extends HashMap<String, String> {
		Form(String body) {
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
				}
			}
		}

		String s(String key) {
			return getOrDefault(key, "");
		}

		int i(String key) {
			return s(key).isEmpty() ? 0 : Integer.parseInt(s(key));
		}
	}

	// 种子数据（seed.json）的结构，运行时的状态也存在这里
	static class Seed {
		List<Station> stations;
		List<Route> routes;
		List<User> users;
		List<Reservation> reservations;
		List<Notice> notices;
		List<Feedback> feedbacks;
		Map<String, List<Map<String, String>>> dicts;
		String about;
		Map<String, String> version;
	}

	static class Station {
		int id;
		String locname, lat, lng;
	}

	static class Route {
		int id;
		String routename, routetype, stopimage;
		List<Integer> locs;
		List<Shift> shifts;
	}

	static class Shift {
		int id, plannum;
		String shiftcode, shiftname, tablename, shifttypecode, shifttypename, starttime, closetime;
	}

	static class User {
		String employeeno, pwd, name, realname, department, company, mobile, email, icon, rolename;
		int firstloc, secondloc;
	}

	static class Reservation {
		int id, shiftid, dayoffset;
		String employeeno;
		transient LocalDate date;
	}

	static class Notice {
		int id;
		String employeeno, title, content, publishdate, image;
	}

	static class Feedback {
		int id, parent;
		String employeeno, title, type, content, publishdate;
	}
}
