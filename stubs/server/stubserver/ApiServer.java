/* Stand-in for the app's backend API (HTTP.BASE_URL, test.api.travel.example) and its image host (img.travel.example), reached through the JVM proxy setting; seed data: stubserver/seed.json. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class ApiServer {

	public static final String API_HOST = "test.api.travel.example";
	public static final String IMG_HOST = "img.travel.example";
	static final String SIGN_KEY = "YOUR_SIGN_KEY";
	static final String PACKAGE = "tehuiAndroid";
	static final int PAGE_SIZE = 10, MAX_ORDERS = 10, CODE_TIMEOUT = 600, CODE_INTERVAL = 60;
	static final long DAY = 86400;
	static final Pattern EMAIL = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	static final Pattern MOBILE = Pattern.compile("^1[358][0-9]{9}$");
	static final Pattern HASH = Pattern.compile("^[0-9a-fA-F]{32}$");
	static final Set<String> UNION_TYPES = new HashSet<String>(Arrays.asList("sina", "youpuappqq", "weixin"));
	static final Set<String> ROUTES = new HashSet<String>(Arrays.asList("discounttrip/updateandroidapp",
			"discounttrip/getline", "discounttrip/getseachcity", "discounttrip/getbaokuannew", "discounttrip/baokuandetail",
			"discounttrip/getbaokuanlist", "discounttrip/orderlinelist", "user/favoritelist", "user/addfavorite",
			"user/removefavorite", "ypsearch/searchdiscount", "discounttrip/indexslideshow", "discounttrip/filtercaselist",
			"user/getusername", "user/login", "user/unionlogin", "user/regedit", "user/forgetpassemail",
			"discounttrip/saveorder", "user/customizecount", "discounttrip/myorderlist", "discounttrip/deleteorder",
			"user/setusericon", "user/changeuserinfo", "user/checkmobileandsendcode", "user/checkmobilecode",
			"user/feedback", "user/resetpass"));
	/** Keys the client may put into the sign as Java null ("null") while leaving them off the wire. */
	static final Map<String, String[]> NULLABLE = new HashMap<String, String[]>();
	static {
		NULLABLE.put("discounttrip/saveorder", new String[] { "toCity" });
		NULLABLE.put("user/unionlogin", new String[] { "nickName", "userIcon" });
		NULLABLE.put("user/favoritelist", new String[] { "loginToken" });
	}
	static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	static final class ApiError extends Exception {
		final int code;

		ApiError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static final class Place {
		String id, type, name, enName;
		Place parent;
		Map<String, Object> raw;

		Place root() {
			return parent == null ? this : parent.root();
		}

		boolean within(Place p) {
			for (Place x = this; x != null; x = x.parent) {
				if (x == p) {
					return true;
				}
			}
			return false;
		}
	}

	static final class Line {
		int id, from, tripType, price, basePrice, days, nights, star, status, bit, rec;
		boolean direct, hot;
		Place to;
		List<Integer> prefs, spots;
		List<LocalDate> dates = new ArrayList<LocalDate>();
		Map<String, Object> raw;
	}

	static final class User {
		int id, cityId, gender = 2;
		String username = "", email = "", password = "", nick = "", icon = "", birthday = "", sign = "", mobile = "";
		String unionType = "", unionId = "";
		List<Integer> types = new ArrayList<Integer>();
		LinkedHashMap<Integer, Long> favs = new LinkedHashMap<Integer, Long>();
		List<Order> orders = new ArrayList<Order>();
	}

	static final class Order {
		int id, fromCity, price, days, times, together;
		String toCity, date = "0", dateEnd = "0";
		List<Integer> types = new ArrayList<Integer>();
	}

	/** A search: null fields mean "any". */
	static final class Filter {
		int from;
		Place dest;
		int[] price, days;
		LocalDate[] date;
		Set<Integer> stars, direct, trips;
		List<Integer> spots;

		boolean test(Line l) {
			if (from > 0 && l.from != from || dest != null && !l.to.within(dest)) {
				return false;
			}
			if (price != null && (l.price < price[0] || l.price > price[1]) || days != null && (l.days < days[0] || l.days > days[1])) {
				return false;
			}
			if (date != null) {
				boolean any = false;
				for (LocalDate d : l.dates) {
					any |= !d.isBefore(date[0]) && !d.isAfter(date[1]);
				}
				if (!any) {
					return false;
				}
			}
			if (stars != null && !stars.contains(l.star) || direct != null && !direct.contains(l.direct ? 1 : 0)
					|| trips != null && !trips.contains(l.tripType)) {
				return false;
			}
			return spots == null || l.spots.containsAll(spots);
		}
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final SecureRandom random = new SecureRandom();
	private final LocalDate today = LocalDate.now();

	private final Map<String, Object> seed;
	private final Map<Integer, Map<String, Object>> fromCities = new LinkedHashMap<Integer, Map<String, Object>>();
	private final Map<String, Place> places = new LinkedHashMap<String, Place>();
	private final Map<Integer, Line> lines = new LinkedHashMap<Integer, Line>();
	private final Map<String, LocalDate[]> dateOptions = new HashMap<String, LocalDate[]>();
	private final Map<String, Object> months = new LinkedHashMap<String, Object>();
	private final Set<String> images = new HashSet<String>();
	private final Map<String, byte[]> imageCache = new HashMap<String, byte[]>();
	private String version, apk;
	private boolean historyShown = true;
	private int pageSize = PAGE_SIZE;
	private String heldRoute;
	private long heldMillis;

	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	private final Map<String, Long> verified = new HashMap<String, Long>();
	private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	private int nextUser = 1, nextOrder = 1, nextAvatar = 1;

	private ApiServer(int port) throws IOException {
		InputStream in = ApiServer.class.getResourceAsStream("seed.json");
		if (in == null) {
			throw new IOException("stubserver/seed.json is not on the class path");
		}
		try {
			seed = obj(Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} finally {
			in.close();
		}
		load();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-api");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Starts the server on the loopback interface; port 0 picks a free port. */
	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The version that updateAndroidApp advertises, "x.y.z". */
	public synchronized void setLatestVersion(String v) {
		version = v;
	}

	/** Whether getBaokuanList answers with the seed's past deals (the default) or with none. */
	public synchronized void setHistoryShown(boolean shown) {
		historyShown = shown;
	}

	/** Rows per page of the paged lists; 0 goes back to PAGE_SIZE. */
	public synchronized void setPageSize(int rows) {
		pageSize = rows > 0 ? rows : PAGE_SIZE;
	}

	/** Holds back each reply to route (e.g. "discounttrip/myorderlist") by millis; a null route ends it. */
	public synchronized void holdBack(String route, long millis) {
		heldRoute = route;
		heldMillis = millis;
	}

	/** The code that checkMobileAndSendCode last "sent" to this number, or null. */
	public synchronized String phoneCode(String mobile) {
		String[] c = codes.get(mobile);
		return c == null ? null : c[0];
	}

	/** Makes every issued token unknown (the next authenticated call answers code 10). */
	public synchronized void forgetTokens() {
		tokens.clear();
	}

	/** Feedback texts received so far, oldest first. */
	public synchronized List<String> feedback() {
		List<String> l = new ArrayList<String>();
		for (Map<String, Object> f : feedback) {
			l.add((String) f.get("value"));
		}
		return l;
	}

	public static void main(String[] args) throws InterruptedException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.port());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- seed

	private void load() {
		Map<String, Object> v = obj(seed.get("version"));
		version = str(v, "version");
		apk = str(v, "apk");
		for (Object o : list(seed.get("fromCity"))) {
			fromCities.put(num(obj(o), "id"), obj(o));
		}
		for (Object o : list(seed.get("places"))) {
			Map<String, Object> m = obj(o);
			Place p = new Place();
			p.id = str(m, "id");
			p.type = p.id.substring(0, p.id.indexOf('-'));
			p.name = str(m, "name");
			p.enName = str(m, "enName");
			p.parent = places.get(str(m, "parent"));
			p.raw = m;
			places.put(p.id, p);
			images.add("/dest/" + p.id + ".png");
		}
		for (Object o : list(seed.get("lines"))) {
			Map<String, Object> m = obj(o);
			Line l = new Line();
			l.raw = m;
			l.id = num(m, "id");
			l.from = num(m, "from");
			l.to = places.get(str(m, "to"));
			l.tripType = num(m, "tripType");
			l.price = num(m, "price");
			l.basePrice = num(m, "basePrice");
			l.days = num(m, "days");
			l.nights = num(m, "nights");
			l.star = num(m, "hotelStar");
			l.status = num(m, "status");
			l.bit = num(m, "bit");
			l.rec = num(m, "recommended");
			l.direct = num(m, "direct") == 1;
			l.hot = num(m, "hot") == 1;
			l.prefs = ints(m.get("prefs"));
			l.spots = ints(m.get("spots"));
			for (Object d : list(m.get("dates"))) {
				l.dates.add(d instanceof Number ? today.plusDays(((Number) d).longValue()) : next((String) d)[0]);
			}
			Collections.sort(l.dates);
			lines.put(l.id, l);
			images.add("/line/" + l.id + ".png");
			images.add("/line/" + l.id + "_s.png");
		}
		List<Object> fest = new ArrayList<Object>();
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object o : list(seed.get("festivals"))) {
			Map<String, Object> m = obj(o);
			LocalDate[] r = next(str(m, "from"), str(m, "to"));
			dateOptions.put(str(m, "id"), r);
			found.add(new Object[] { r[0], map("id", str(m, "id"), "value", str(m, "name") + " " + r[0].getMonthValue() + "."
					+ r[0].getDayOfMonth() + "-" + r[1].getMonthValue() + "." + r[1].getDayOfMonth(), "shortValue", str(m, "name")) });
		}
		found.sort((a, b) -> ((LocalDate) a[0]).compareTo((LocalDate) b[0]));
		for (Object[] f : found) {
			fest.add(f[1]);
		}
		List<Object> month = new ArrayList<Object>();
		for (int k = 0; k < num(seed, "monthCount"); k++) {
			YearMonth ym = YearMonth.from(today).plusMonths(k);
			String id = ym.format(DateTimeFormatter.ofPattern("yyyyMM"));
			dateOptions.put(id, new LocalDate[] { ym.atDay(1), ym.atEndOfMonth() });
			month.add(map("id", id, "value", ym.getYear() + "年" + ym.getMonthValue() + "月", "shortValue", ym.getMonthValue() + "月"));
		}
		months.put("all", map("id", "0", "value", "不限"));
		months.put("festival", fest);
		months.put("month", month);
		Map<String, Object> deals = obj(seed.get("deals"));
		images.add("/" + str(obj(deals.get("today")), "pic"));
		Map<String, Object> banners = obj(seed.get("banners"));
		images.add("/" + str(obj(banners.get("baokuan")), "pic"));
		for (Object o : list(banners.get("topics"))) {
			images.add("/" + str(obj(o), "pic"));
		}
	}

	/** The next occurrence (today or later) of a "MM-dd" to "MM-dd" window. */
	private LocalDate[] next(String from, String... to) {
		String end = to.length > 0 ? to[0] : from;
		for (int year = today.getYear();; year++) {
			LocalDate a = LocalDate.parse(year + "-" + from), b = LocalDate.parse(year + "-" + end);
			if (b.isBefore(a)) {
				b = b.plusYears(1);
			}
			if (!b.isBefore(today)) {
				return new LocalDate[] { a, b };
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			String path = uri.getPath() == null ? "/" : uri.getPath();
			if (host != null && IMG_HOST.equalsIgnoreCase(host)) {
				byte[] img = image(path);
				if (img == null) {
					reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					reply(ex, 200, img[0] == (byte) 0x89 ? "image/png" : img[0] == (byte) 0xff ? "image/jpeg" : "application/octet-stream", img);
				}
				return;
			}
			String route = path.toLowerCase(Locale.ROOT).replaceAll("^/+|/+$", "");
			if (host != null && !API_HOST.equalsIgnoreCase(host) || !ROUTES.contains(route)) {
				reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			form(uri.getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
				multipart(body, type, p, files);
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			long hold;
			synchronized (this) {
				hold = route.equals(heldRoute) ? heldMillis : 0;
			}
			Thread.sleep(hold);
			Object out;
			synchronized (this) {
				out = respond(route, p, files);
			}
			reply(ex, 200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	private static void form(String raw, Map<String, String> p) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			if (!k.isEmpty()) {
				p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
	}

	/** Text parts go to p, file parts to files; a file's name stands in for a missing text field of the same name. */
	private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!m.find()) {
			return;
		}
		String all = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + m.group(1);
		String[] parts = all.split(Pattern.quote(sep));
		for (int k = 1; k < parts.length; k++) {
			String part = parts[k];
			int head = part.indexOf("\r\n\r\n");
			if (part.startsWith("--") || head < 0) {
				continue;
			}
			String headers = part.substring(0, head), content = part.substring(head + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (file.find()) {
				files.put(name.group(1), bytes);
				String fn = new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				if (!p.containsKey(name.group(1))) {
					p.put(name.group(1), fn);
				}
			} else {
				p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private Map<String, Object> respond(String route, Map<String, String> p, Map<String, byte[]> files) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		try {
			if (!"discounttrip/updateandroidapp".equals(route)) {
				checkSign(route, p);
			}
			Object data = call(route, p, files);
			r.put("code", 0);
			r.put("data", data);
			r.put("msg", "成功");
		} catch (ApiError e) {
			r.put("code", e.code);
			r.put("data", new ArrayList<Object>());
			r.put("msg", e.getMessage());
			r.put("debugInfo", route);
		}
		return r;
	}

	private void checkSign(String route, Map<String, String> p) throws ApiError {
		String sign = p.get("sign");
		TreeMap<String, String> m = new TreeMap<String, String>(p);
		m.remove("sign");
		m.remove("paramType");
		if (sign == null) {
			throw new ApiError(3, "签名错误");
		}
		if (!sign.equalsIgnoreCase(sign(m))) {
			for (Map.Entry<String, String> e : m.entrySet()) {
				if (e.getValue().isEmpty()) {
					e.setValue("null");
				}
			}
			for (String k : NULLABLE.containsKey(route) ? NULLABLE.get(route) : new String[0]) {
				if (!m.containsKey(k)) {
					m.put(k, "null");
				}
			}
			if (!sign.equalsIgnoreCase(sign(m))) {
				throw new ApiError(3, "签名错误");
			}
		}
		if (p.containsKey("package") && !PACKAGE.equals(p.get("package"))) {
			throw new ApiError(3, "非法请求");
		}
		long ts;
		try {
			ts = Long.parseLong(p.get("timestamp"));
		} catch (NumberFormatException e) {
			throw new ApiError(3, "请求时间无效");
		}
		if (Math.abs(System.currentTimeMillis() / 1000 - ts) > DAY) {
			throw new ApiError(3, "请求已过期，请校准手机时间");
		}
	}

	/** HTTP.createRequestSign: md5(KEY + md5(values in key order + KEY)). */
	static String sign(TreeMap<String, String> m) {
		StringBuilder b = new StringBuilder();
		for (String v : m.values()) {
			b.append(v);
		}
		return md5(SIGN_KEY + md5(b + SIGN_KEY));
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d) {
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Object call(String route, Map<String, String> p, Map<String, byte[]> files) throws ApiError {
		switch (route) {
		case "discounttrip/updateandroidapp":
			return map("apk", apk, "version", version);
		case "discounttrip/getline":
			return getLine(p);
		case "discounttrip/getseachcity":
			return destination(p);
		case "discounttrip/getbaokuannew":
			return baokuan();
		case "discounttrip/baokuandetail":
			return today();
		case "discounttrip/getbaokuanlist": {
			List<Line> h = new ArrayList<Line>();
			for (Object id : historyShown ? list(obj(seed.get("deals")).get("history")) : new ArrayList<Object>()) {
				h.add(lines.get(((Number) id).intValue()));
			}
			return page(h, null, p);
		}
		case "discounttrip/orderlinelist":
			return orderLines(p);
		case "user/favoritelist": {
			User u = auth(p);
			thLine(p);
			List<Line> f = new ArrayList<Line>();
			for (Integer id : u.favs.keySet()) {
				f.add(0, lines.get(id));
			}
			return page(f, null, p);
		}
		case "user/addfavorite": {
			User u = auth(p);
			thLine(p);
			Line l = line(p.get("lineId"));
			if (!u.favs.containsKey(l.id)) {
				u.favs.put(l.id, System.currentTimeMillis());
			}
			return new ArrayList<Object>();
		}
		case "user/removefavorite": {
			User u = auth(p);
			thLine(p);
			u.favs.remove(intOf(p.get("lineId"), -1));
			return new ArrayList<Object>();
		}
		case "ypsearch/searchdiscount":
			return search(p);
		case "discounttrip/indexslideshow": {
			Map<String, Object> b = obj(seed.get("banners"));
			List<Object> topics = new ArrayList<Object>();
			for (Object o : list(b.get("topics"))) {
				topics.add(picture(obj(o)));
			}
			return map("baokuan", picture(obj(b.get("baokuan"))), "topicList", topics);
		}
		case "discounttrip/filtercaselist":
			return filters();
		case "user/getusername":
			return Collections.singletonList(account(p.get("userInput")).username);
		case "user/login": {
			User u = account(p.get("username"));
			refuse(!u.password.equalsIgnoreCase(String.valueOf(p.get("password"))), "密码错误");
			return userJson(u, issue(u));
		}
		case "user/unionlogin":
			return unionLogin(p);
		case "user/regedit":
			return register(p);
		case "user/forgetpassemail": {
			String email = String.valueOf(p.get("email")).trim();
			refuse(!EMAIL.matcher(email).matches(), "邮箱格式不正确");
			for (User u : users.values()) {
				if (!u.password.isEmpty() && u.email.equalsIgnoreCase(email)) {
					return new ArrayList<Object>();
				}
			}
			throw new ApiError(1, "该邮箱未注册");
		}
		case "discounttrip/saveorder":
			return saveOrder(p);
		case "user/customizecount":
			return Collections.singletonList(String.valueOf(auth(p).orders.size()));
		case "discounttrip/myorderlist": {
			List<Object> l = new ArrayList<Object>();
			for (Order o : auth(p).orders) {
				l.add(customJson(o));
			}
			return l;
		}
		case "discounttrip/deleteorder": {
			User u = auth(p);
			u.orders.remove(order(u, p.get("orderId")));
			return new ArrayList<Object>();
		}
		case "user/setusericon":
			return avatar(p, files);
		case "user/changeuserinfo":
			return changeUserInfo(p);
		case "user/checkmobileandsendcode":
			return sendCode(p);
		case "user/checkmobilecode": {
			String mobile = p.get("mobile");
			String[] c = codes.get(mobile);
			refuse(c == null, "请先获取验证码");
			refuse(System.currentTimeMillis() / 1000 - Long.parseLong(c[1]) > CODE_TIMEOUT, "验证码已过期，请重新获取");
			refuse(!c[0].equals(String.valueOf(p.get("code")).trim()), "验证码错误");
			codes.remove(mobile);
			verified.put(mobile, System.currentTimeMillis() / 1000 + CODE_TIMEOUT);
			return new ArrayList<Object>();
		}
		case "user/feedback": {
			String value = String.valueOf(p.get("value")).trim(), email = p.containsKey("email") ? p.get("email").trim() : "";
			refuse(value.isEmpty() || "null".equals(value), "请填写反馈内容");
			refuse(!email.isEmpty() && !EMAIL.matcher(email).matches(), "邮箱格式不正确");
			feedback.add(map("value", value, "email", email, "time", System.currentTimeMillis()));
			return new ArrayList<Object>();
		}
		case "user/resetpass": {
			User u = auth(p);
			refuse(u.password.isEmpty(), "第三方登录账号不能修改密码");
			refuse(!u.password.equalsIgnoreCase(String.valueOf(p.get("oldPass"))), "原密码错误");
			u.password = hash(p.get("newPass"));
			return new ArrayList<Object>();
		}
		default:
			throw new ApiError(1, "接口不存在");
		}
	}

	// ---------------------------------------------------------------- journeys

	private Line line(String id) throws ApiError {
		Line l = lines.get(intOf(id, -1));
		refuse(l == null, "线路不存在");
		return l;
	}

	private Object getLine(Map<String, String> p) throws ApiError {
		User u = p.containsKey("loginToken") && !p.get("loginToken").isEmpty() ? auth(p) : null;
		Line l = line(p.get("lineId"));
		Map<String, Object> raw = l.raw, dest = l.to.raw;
		List<String> dates = new ArrayList<String>();
		for (LocalDate d : l.dates) {
			if (l.status != 1 || !d.isBefore(today)) {
				dates.add(d.format(YMD));
			}
		}
		List<Line> others = new ArrayList<Line>();
		Line hot = null;
		for (Line o : lines.values()) {
			if (o != l && o.status == 1 && o.to.root() == l.to.root()) {
				others.add(o);
			}
		}
		others.sort(Comparator.comparingInt((Line o) -> o.to.parent == l.to.parent ? 0 : 1).thenComparingInt(o -> o.price));
		for (Line o : others) {
			if (hot == null || score(o) > score(hot)) {
				hot = o;
			}
		}
		List<Object> browse = new ArrayList<Object>();
		for (Line o : others.subList(0, Math.min(4, others.size()))) {
			browse.add(row(o, "1"));
		}
		List<Object> hotels = list(raw.get("hotels"));
		Map<String, Object> m = map("lineId", s(l.id), "title", str(raw, "title"), "titleAll", str(raw, "title") + " " + str(raw, "summary"),
				"picPath", img("/line/" + l.id + ".png"), "fromCity", cityName(l.from), "fromCityCode", s(l.from),
				"toCityNameForOrder", l.to.name, "toCityForOrder", l.to.id, "travelType", optValue("tripType", l.tripType),
				"travelDepTimeShow", String.join(",", dates), "dataFromName", str(raw, "dataFromName"));
		for (String k : new String[] { "schedule", "teamTrip", "costInclude", "notes", "dataFromPhone" }) {
			m.put(k, str(raw, k));
		}
		m.put("desc", str(dest, "desc"));
		m.put("desHot", str(dest, "hotSights"));
		m.put("fromUrl", l.status == 1 ? "http://deals.travel.example/book/" + l.id + "/" : "");
		m.put("shareUrl", "http://deals.travel.example/line/" + l.id + "/");
		m.put("days", s(l.days));
		m.put("daysShow", l.days + "天" + l.nights + "晚");
		m.put("hotelStar", s(l.star));
		m.put("price", s(l.price));
		m.put("priceAnalysis", s(priceAnalysis(l)));
		m.put("bit", s(l.bit));
		m.put("recommended", s(l.rec));
		m.put("status", s(l.status));
		m.put("isDirect", l.direct ? "1" : "0");
		m.put("isFavorite", u != null && u.favs.containsKey(l.id));
		m.put("visa", raw.get("visa"));
		m.put("hotel", hotels.isEmpty() ? map() : map("hotelNum", s(l.nights), "list", hotels));
		m.put("airport", raw.get("airport"));
		m.put("brightSpotTag", list(raw.get("sights")));
		m.put("hotPlace", list(dest.get("hot")));
		m.put("browseLine", browse);
		m.put("hotLine", hot == null ? map() : map("lineId", s(hot.id), "title", str(hot.raw, "title"), "spot", str(hot.raw, "summary"),
				"picPath", img("/line/" + hot.id + ".png")));
		return m;
	}

	private int score(Line l) {
		return (l.hot ? 1000 : 0) + favCount(l) * 10 + l.rec;
	}

	/** This price minus the average price of the other lines on sale to the same city; 0 when there are none. */
	private int priceAnalysis(Line l) {
		int n = 0, sum = 0;
		for (Line o : lines.values()) {
			if (o != l && o.status == 1 && o.to == l.to) {
				n++;
				sum += o.price;
			}
		}
		return n == 0 ? 0 : (int) Math.round(l.price - (double) sum / n);
	}

	private int favCount(Line l) {
		int n = 0;
		for (User u : users.values()) {
			n += u.favs.containsKey(l.id) ? 1 : 0;
		}
		return n;
	}

	/** The cheapest line on sale to its city, when there are at least two. */
	private boolean lowest(Line l) {
		int n = 0;
		boolean min = l.status == 1;
		for (Line o : lines.values()) {
			if (o.status == 1 && o.to == l.to) {
				n++;
				min &= o.price >= l.price;
			}
		}
		return min && n > 1;
	}

	/** SimpleJourney. */
	private Map<String, Object> row(Line l, String rn) {
		Map<String, Object> raw = l.raw;
		return map("lineId", s(l.id), "titleDescribe", str(raw, "summary"), "title", str(raw, "title"), "thumbPath",
				img("/line/" + l.id + "_s.png"), "fromCity", cityName(l.from), "toCity", l.to.name, "travelType",
				optValue("tripType", l.tripType), "dataFrom", str(raw, "dataFrom"), "dataFromName", str(raw, "dataFromName"), "days",
				s(l.days), "daysShow", l.days + "天" + l.nights + "晚", "hotelStar", s(l.star), "lowline", lowest(l) ? "1" : "0", "popular",
				favCount(l) >= 2 ? "1" : "0", "price", s(l.price), "basePrice", s(l.basePrice), "bit", s(l.bit), "rn", rn, "hot",
				l.hot ? "1" : "0", "isDirect", l.direct ? "1" : "0");
	}

	private Map<String, Object> page(List<Line> all, List<String> ranks, Map<String, String> p) {
		int page = Math.max(1, intOf(p.get("page"), 1)), from = (page - 1) * pageSize;
		List<Object> rows = new ArrayList<Object>();
		for (int k = from; k < Math.min(all.size(), from + pageSize); k++) {
			rows.add(row(all.get(k), ranks == null ? "1" : ranks.get(k)));
		}
		return map("nextPage", s(from + pageSize < all.size() ? page + 1 : -1), "line", rows);
	}

	private Object search(Map<String, String> p) throws ApiError {
		Filter f = new Filter();
		f.from = intOf(p.get("fromCityId"), 0);
		f.dest = place(p.get("toCitySelect"));
		f.price = range(p.get("priceSelect"), "price");
		f.days = range(p.get("daysSelect"), "travelDays");
		f.date = dates(p.get("travelDateSelect"));
		f.stars = multi(p.get("hotelStar"), "hotelStar");
		f.direct = multi(p.get("flightType"), "flightType");
		f.trips = multi(p.get("tripType"), "tripType");
		Set<Integer> spots = multi(p.get("brightSpot"), "brightSpot");
		f.spots = spots == null ? null : new ArrayList<Integer>(spots);
		Comparator<Line> order = order(p.get("sortColumn"));
		List<Line> strict = new ArrayList<Line>(), relaxed = new ArrayList<Line>();
		int area = intOf(p.get("fromCityAreaId"), 0);
		boolean condition = f.dest != null || f.price != null || f.days != null || f.date != null;
		for (Line l : lines.values()) {
			if (l.status != 1) {
				continue;
			}
			if (f.test(l)) {
				strict.add(l);
			} else if (condition && (f.dest == null || l.to.within(f.dest))
					&& (area <= 0 || num(fromCities.get(l.from), "areaId") == area)) {
				relaxed.add(l);
			}
		}
		strict.sort(order);
		relaxed.sort(order);
		List<String> ranks = new ArrayList<String>(Collections.nCopies(strict.size(), "1"));
		ranks.addAll(Collections.nCopies(relaxed.size(), "2"));
		strict.addAll(relaxed);
		return page(strict, ranks, p);
	}

	private Comparator<Line> order(String id) throws ApiError {
		Comparator<Line> c = Comparator.comparingInt((Line l) -> -l.rec).thenComparingInt(l -> l.hot ? 0 : 1).thenComparingInt(l -> l.price);
		if (id != null && !id.isEmpty() && !"0".equals(id)) {
			Map<String, Object> o = null;
			for (Object x : list(seed.get("sortColumn"))) {
				o = id.equals(str(obj(x), "id")) ? obj(x) : o;
			}
			refuse(o == null, "排序参数错误");
			if ("price".equals(str(o, "type"))) {
				c = Comparator.comparingInt(l -> l.price);
			} else if ("days".equals(str(o, "type"))) {
				c = Comparator.comparingInt(l -> l.days);
			}
			c = "desc".equals(str(o, "order")) ? c.reversed() : c;
		}
		return c.thenComparingInt(l -> l.id);
	}

	private Place place(String v) throws ApiError {
		if (v == null || v.isEmpty() || "0".equals(v) || "null".equals(v) || "areaId-0".equals(v.replace('_', '-'))) {
			return null;
		}
		Place p = places.get(v.replace('_', '-'));
		refuse(p == null, "目的地不存在");
		return p;
	}

	/** "0" any, "a-b" / "a-" / "-b" literal bounds, or an option id of the list with its min/max. */
	private int[] range(String v, String list) throws ApiError {
		if (v == null || v.isEmpty() || "0".equals(v) || "null".equals(v)) {
			return null;
		}
		try {
			if (v.contains("-")) {
				String a = v.substring(0, v.indexOf('-')).trim(), b = v.substring(v.indexOf('-') + 1).trim();
				return new int[] { a.isEmpty() ? Integer.MIN_VALUE : Integer.parseInt(a), b.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(b) };
			}
			return optRange(list, Integer.parseInt(v));
		} catch (NumberFormatException e) {
			throw new ApiError(1, "参数错误");
		}
	}

	private int[] optRange(String list, int id) throws ApiError {
		if (id == 0) {
			return null;
		}
		Map<String, Object> o = opt(list, id);
		return new int[] { o.containsKey("min") ? num(o, "min") : Integer.MIN_VALUE, o.containsKey("max") ? num(o, "max") : Integer.MAX_VALUE };
	}

	/** "0" any, "start-end" epoch seconds (either side open), or a festival/month option id. */
	private LocalDate[] dates(String v) throws ApiError {
		if (v == null || v.isEmpty() || "0".equals(v)) {
			return null;
		}
		if (!v.contains("-")) {
			LocalDate[] r = dateOptions.get(v);
			refuse(r == null, "出行时间参数错误");
			return r;
		}
		try {
			String a = v.substring(0, v.indexOf('-')), b = v.substring(v.indexOf('-') + 1);
			return new LocalDate[] { a.isEmpty() ? LocalDate.MIN : day(Long.parseLong(a)), b.isEmpty() ? LocalDate.MAX : day(Long.parseLong(b)) };
		} catch (NumberFormatException e) {
			throw new ApiError(1, "出行时间参数错误");
		}
	}

	private static LocalDate day(long epochSeconds) {
		return Instant.ofEpochSecond(epochSeconds).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** Comma ids of a multi-choice list: the union of their "match" values (or the ids); "0" any. */
	private Set<Integer> multi(String v, String list) throws ApiError {
		if (v == null || v.isEmpty() || "0".equals(v)) {
			return null;
		}
		Set<Integer> out = new HashSet<Integer>();
		for (Integer id : ids(v, list, true)) {
			if (id == 0) {
				return null;
			}
			Map<String, Object> o = opt(list, id);
			out.addAll(o.containsKey("match") ? ints(o.get("match")) : Collections.singletonList(id));
		}
		return out;
	}

	private Object destination(Map<String, String> p) throws ApiError {
		int from = intOf(p.get("depplaceid"), 0);
		Place d = place(p.get("desplaceid"));
		Line cheapest = null;
		int max = 0, minDays = Integer.MAX_VALUE, maxDays = 0;
		boolean direct = false;
		for (Line l : lines.values()) {
			if (l.status == 1 && (from <= 0 || l.from == from) && (d == null || l.to.within(d))) {
				cheapest = cheapest == null || l.price < cheapest.price ? l : cheapest;
				max = Math.max(max, l.price);
				minDays = Math.min(minDays, l.days);
				maxDays = Math.max(maxDays, l.days);
				direct |= l.direct;
			}
		}
		Map<String, Object> raw = d == null ? map() : d.raw;
		String visa = "";
		for (Place x = d; x != null; x = x.parent) {
			visa = visa.isEmpty() ? str(x.raw, "visaDays") : visa;
		}
		List<String> hot = new ArrayList<String>();
		for (Object o : list(raw.get("hot"))) {
			hot.add((String) o);
		}
		String first = "";
		if (cheapest != null) {
			LocalDate at = cheapest.dates.get(cheapest.dates.size() - 1);
			for (LocalDate x : cheapest.dates) {
				at = !x.isBefore(today) && x.isBefore(at) ? x : at;
			}
			first = at.getMonthValue() + "月" + at.getDayOfMonth() + "日";
		}
		return map("cnName", d == null ? "不限" : d.name, "enName", d == null ? "" : d.enName, "desc", str(raw, "desc"), "picPath",
				d == null ? "" : img("/dest/" + d.id + ".png"), "trip", cheapest == null ? "" : minDays == maxDays ? minDays + "天" : minDays + "-" + maxDays + "天",
				"visa", visa, "priceRange", cheapest == null ? "" : cheapest.price == max ? max + "元" : cheapest.price + "-" + max + "元",
				"flightType", cheapest == null ? "" : direct ? "直飞" : "转机", "flightTime", cheapest == null ? "" : str(raw, "flightTime"),
				"hotCity", String.join("、", hot), "hotSights", str(raw, "hotSights"), "bestLiveRegional", str(raw, "bestLiveRegional"),
				"lowestPrice", cheapest == null ? "暂无" : cheapest.price + "元", "lowestPriceDate", first);
	}

	// ---------------------------------------------------------------- deals, banners, options

	private Object baokuan() {
		Map<String, Object> deals = obj(seed.get("deals")), today = obj(deals.get("today")), groups = new LinkedHashMap<String, Object>();
		List<Line> dealLines = new ArrayList<Line>();
		int k = 1;
		for (Object g : list(deals.get("groups"))) {
			List<Object> items = new ArrayList<Object>();
			for (Object o : list(obj(g).get("items"))) {
				Map<String, Object> it = obj(o);
				Line l = lines.get(num(it, "line"));
				if (l.status != 1) {
					continue;
				}
				dealLines.add(l);
				String month = "0", monthName = "不限";
				for (LocalDate d : l.dates) {
					String id = d.format(DateTimeFormatter.ofPattern("yyyyMM"));
					if (!d.isBefore(this.today) && "0".equals(month) && dateOptions.containsKey(id)) {
						month = id;
						monthName = d.getMonthValue() + "月";
					}
				}
				items.add(map("dataId", s(l.id), "title", str(it, "title"), "description", str(it, "description"), "lineTitleDescribe",
						str(l.raw, "summary"), "linePic", img("/line/" + l.id + ".png"), "price", s(l.price), "urlToCity", l.to.id,
						"urlToCityName", l.to.name, "urlTravelDate", month, "urlTravelDateName", monthName));
			}
			groups.put("g" + k++, map("tag", str(obj(g), "tag"), "title", str(obj(g), "title"), "description", str(obj(g), "description"), "list", items));
		}
		Map<String, Object> top = new LinkedHashMap<String, Object>(obj(deals.get("top")));
		Line cheap = null, sell = null;
		for (Line l : dealLines) {
			cheap = cheap == null || l.price < cheap.price ? l : cheap;
			sell = sell == null || favCount(l) > favCount(sell) || favCount(l) == favCount(sell) && l.bit < sell.bit ? l : sell;
		}
		if (cheap != null) {
			top.put("minPrice", topPick(1, cheap));
			top.put("bestSell", topPick(2, sell));
		}
		return map("baokuanHeader", map("url", str(today, "url"), "pic", img("/" + str(today, "pic"))), "baokuanTop", top, "baokuan", groups);
	}

	private Map<String, Object> topPick(int id, Line l) {
		return map("id", s(id), "dataId", s(l.id), "titleDescribe", str(l.raw, "summary"), "fromcity", cityName(l.from), "tocity", l.to.name,
				"middlePath", img("/line/" + l.id + ".png"), "price", s(l.price));
	}

	private Object today() {
		Line l = lines.get(num(obj(obj(seed.get("deals")).get("today")), "line"));
		return map("lineId", s(l.id), "titleDescribe", str(l.raw, "summary"), "thumbPath", img("/line/" + l.id + "_s.png"), "hot",
				l.hot ? "1" : "0", "days", s(l.days), "travelType", optValue("tripType", l.tripType), "hotelStar", s(l.star), "isDirect",
				l.direct ? "1" : "0", "price", s(l.price), "bit", s(l.bit));
	}

	private Map<String, Object> picture(Map<String, Object> o) {
		return map("pic", img("/" + str(o, "pic")), "url", str(o, "url"));
	}

	private Object filters() {
		List<Object> from = new ArrayList<Object>(), to = new ArrayList<Object>();
		for (Map<String, Object> c : fromCities.values()) {
			from.add(map("id", s(num(c, "id")), "areaId", s(num(c, "areaId")), "cityName", str(c, "cityName")));
		}
		to.add(map("name", "不限", "enName", "", "mainId", "areaId-0", "mainType", "areaId"));
		for (Place a : places.values()) {
			if (a.parent == null) {
				List<Object> items = new ArrayList<Object>();
				for (Place x : places.values()) {
					if (x != a && x.within(a)) {
						items.add(map("id", x.id, "name", x.name, "enName", x.enName, "type", x.type));
					}
				}
				to.add(map("name", a.name, "enName", a.enName, "mainId", a.id, "mainType", a.type, "value", items));
			}
		}
		Map<String, Object> m = map("fromCity", from, "toCity", to);
		for (String k : new String[] { "price", "travelDays", "times", "together", "travelType", "flightType", "hotelStar", "brightSpot", "tripType" }) {
			List<Object> l = new ArrayList<Object>();
			for (Object o : list(seed.get(k))) {
				l.add(map("id", num(obj(o), "id"), "value", str(obj(o), "value")));
			}
			m.put(k, l);
		}
		m.put("sortColumn", seed.get("sortColumn"));
		m.put("months", months);
		return m;
	}

	private Map<String, Object> opt(String list, int id) throws ApiError {
		for (Object o : list(seed.get(list))) {
			if (num(obj(o), "id") == id) {
				return obj(o);
			}
		}
		throw new ApiError(1, "参数错误");
	}

	private String optValue(String list, int id) {
		try {
			return str(opt(list, id), "value");
		} catch (ApiError e) {
			return "";
		}
	}

	/** Comma ids, each an option of the list; "0" or empty gives none. */
	private List<Integer> ids(String v, String list, boolean zero) throws ApiError {
		List<Integer> out = new ArrayList<Integer>();
		if (v == null || v.trim().isEmpty() || "0".equals(v.trim())) {
			return out;
		}
		for (String x : v.split(",")) {
			int id = intOf(x.trim(), -1);
			if (!(zero && id == 0)) {
				opt(list, id);
			}
			if (!out.contains(id)) {
				out.add(id);
			}
		}
		return out;
	}

	private String names(List<Integer> ids, String sep) {
		List<String> l = new ArrayList<String>();
		for (Integer id : ids) {
			l.add(optValue("travelType", id));
		}
		return String.join(sep, l);
	}

	private String cityName(int id) {
		Map<String, Object> c = fromCities.get(id);
		return c == null ? "" : str(c, "cityName");
	}

	// ---------------------------------------------------------------- users

	private User auth(Map<String, String> p) throws ApiError {
		Integer id = tokens.get(p.get("loginToken"));
		if (id == null) {
			throw new ApiError(10, "登录已失效，请重新登录");
		}
		return users.get(id);
	}

	private String issue(User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.id);
		return t;
	}

	private static void thLine(Map<String, String> p) throws ApiError {
		refuse(!"th_line".equals(p.get("type")), "不支持的收藏类型");
	}

	/** A password account by username (email) or bound mobile. */
	private User account(String input) throws ApiError {
		String in = input == null ? "" : input.trim();
		for (User u : users.values()) {
			if (!in.isEmpty() && !u.password.isEmpty() && (u.username.equalsIgnoreCase(in) || in.equals(u.mobile))) {
				return u;
			}
		}
		throw new ApiError(1, "用户不存在");
	}

	private boolean nickTaken(String nick, User self) {
		for (User u : users.values()) {
			if (u != self && u.nick.equalsIgnoreCase(nick)) {
				return true;
			}
		}
		return false;
	}

	private static String hash(String h) throws ApiError {
		refuse(h == null || !HASH.matcher(h).matches(), "参数错误");
		return h.toLowerCase(Locale.ROOT);
	}

	private Map<String, Object> userJson(User u, String token) {
		List<String> ids = new ArrayList<String>();
		for (Integer id : u.types) {
			ids.add(String.valueOf(id));
		}
		return map("id", u.id, "memberId", u.id, "loginToken", token, "username", u.username, "email", u.email, "nickName", u.nick,
				"userIcon", u.icon, "memberBrithday", u.birthday, "cityId", u.cityId, "cityName", cityName(u.cityId), "gender", u.gender,
				"qualification", u.sign, "mobile", u.mobile, "travelType", String.join(",", ids), "travelTypeName", names(u.types, " "));
	}

	private Object register(Map<String, String> p) throws ApiError {
		String username = String.valueOf(p.get("username")).trim(), nick = String.valueOf(p.get("nickName")).trim();
		refuse(!EMAIL.matcher(username).matches(), "邮箱格式不正确");
		refuse(nick.isEmpty() || nick.length() > 16, "昵称长度为1-16个字符");
		String password = hash(p.get("password"));
		for (User u : users.values()) {
			refuse(u.username.equalsIgnoreCase(username), "该邮箱已注册");
		}
		refuse(nickTaken(nick, null), "该昵称已被使用");
		User u = newUser(nick);
		u.username = username;
		u.email = username;
		u.password = password;
		return userJson(u, issue(u));
	}

	private User newUser(String nick) {
		User u = new User();
		u.id = nextUser++;
		u.nick = nick;
		users.put(u.id, u);
		return u;
	}

	private Object unionLogin(Map<String, String> p) throws ApiError {
		String type = String.valueOf(p.get("unionType")), uid = p.get("unionUserId");
		refuse(!UNION_TYPES.contains(type), "不支持的登录方式");
		refuse(uid == null || uid.isEmpty() || "null".equals(uid), "参数错误");
		for (User u : users.values()) {
			if (type.equals(u.unionType) && uid.equals(u.unionId)) {
				return userJson(u, issue(u));
			}
		}
		String nick = p.get("nickName") == null || "null".equals(p.get("nickName")) ? "" : p.get("nickName").trim();
		if (nick.isEmpty() || nick.length() > 16 || nickTaken(nick, null)) {
			throw new ApiError(2, "昵称已被使用，请重新输入");
		}
		User u = newUser(nick);
		u.unionType = type;
		u.unionId = uid;
		u.gender = "0".equals(p.get("gender")) ? 0 : "1".equals(p.get("gender")) ? 1 : 2;
		u.icon = p.get("userIcon") == null || "null".equals(p.get("userIcon")) ? "" : p.get("userIcon");
		return userJson(u, issue(u));
	}

	private Object changeUserInfo(Map<String, String> p) throws ApiError {
		User u = auth(p);
		String type = String.valueOf(p.get("type")), value = p.get("value") == null ? "" : p.get("value");
		if ("nickName".equals(type)) {
			value = value.trim();
			refuse(value.isEmpty() || value.length() > 16, "昵称长度为1-16个字符");
			refuse(nickTaken(value, u), "该昵称已被使用");
			u.nick = value;
		} else if ("qualification".equals(type)) {
			refuse(value.length() > 140, "个性签名不能超过140个字");
			u.sign = value;
		} else if ("memberBrithday".equals(type)) {
			String[] ymd = value.split("-");
			try {
				refuse(ymd.length != 3 || LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])).isAfter(today), "生日格式不正确");
			} catch (RuntimeException e) {
				throw new ApiError(1, "生日格式不正确");
			}
			u.birthday = value;
		} else if ("cityId".equals(type)) {
			int id = intOf(value, -1);
			refuse(!fromCities.containsKey(id), "城市不存在");
			u.cityId = id;
		} else if ("gender".equals(type)) {
			refuse(!value.matches("[012]"), "参数错误");
			u.gender = Integer.parseInt(value);
		} else if ("travelType".equals(type)) {
			List<Integer> ids = ids(value, "travelType", false);
			refuse(ids.isEmpty(), "请至少选择一个旅行偏好");
			u.types = ids;
		} else if ("mobile".equals(type)) {
			Long until = verified.get(value);
			refuse(until == null || until < System.currentTimeMillis() / 1000, "手机号未验证");
			for (User o : users.values()) {
				refuse(o != u && value.equals(o.mobile), "该手机号已被绑定");
			}
			verified.remove(value);
			u.mobile = value;
		} else {
			throw new ApiError(1, "参数错误");
		}
		return userJson(u, p.get("loginToken"));
	}

	private Object sendCode(Map<String, String> p) throws ApiError {
		String mobile = String.valueOf(p.get("mobile"));
		refuse(!MOBILE.matcher(mobile).matches(), "手机号格式不正确");
		for (User u : users.values()) {
			refuse(mobile.equals(u.mobile), "该手机号已被绑定");
		}
		long now = System.currentTimeMillis() / 1000;
		String[] old = codes.get(mobile);
		refuse(old != null && now - Long.parseLong(old[1]) < CODE_INTERVAL, "验证码已发送，请稍后再试");
		codes.put(mobile, new String[] { String.format("%06d", random.nextInt(1000000)), String.valueOf(now) });
		return new ArrayList<Object>();
	}

	private Object avatar(Map<String, String> p, Map<String, byte[]> files) throws ApiError {
		User u = auth(p);
		byte[] f = files.get("userIcon");
		refuse(f == null || f.length == 0, "请选择头像图片");
		String path = "/avatar/" + u.id + "_" + nextAvatar++ + (f[0] == (byte) 0x89 ? ".png" : ".jpg");
		avatars.remove(u.icon.replace("http://" + IMG_HOST, ""));
		avatars.put(path, f);
		u.icon = img(path);
		return userJson(u, p.get("loginToken"));
	}

	// ---------------------------------------------------------------- custom orders

	private Order order(User u, String id) throws ApiError {
		int n = intOf(id, -1);
		for (Order o : u.orders) {
			if (o.id == n) {
				return o;
			}
		}
		throw new ApiError(1, "定制不存在");
	}

	private Object saveOrder(Map<String, String> p) throws ApiError {
		User u = auth(p);
		int id = intOf(p.get("orderId"), 0);
		refuse(id <= 0 && u.orders.size() >= MAX_ORDERS, "最多只能保存" + MAX_ORDERS + "个定制");
		Order o = id > 0 ? order(u, p.get("orderId")) : new Order();
		int from = intOf(p.get("fromCity"), -1);
		refuse(!fromCities.containsKey(from), "请选择出发城市");
		Place dest = place(p.get("toCity"));
		int price = option("price", p.get("price")), days = option("travelDays", p.get("travelDays"));
		int times = option("times", p.get("times")), together = option("together", p.get("together"));
		refuse(dest == null && price == 0, "请选择目的地或预算");
		String d0 = ymd(p.get("travelDate")), d1 = ymd(p.get("travelDateEnd"));
		refuse(!"0".equals(d0) && !"0".equals(d1) && d1.compareTo(d0) < 0, "结束日期不能早于开始日期");
		o.types = ids(p.get("travelType"), "travelType", false);
		o.fromCity = from;
		o.toCity = dest == null ? null : dest.id;
		o.price = price;
		o.days = days;
		o.times = times;
		o.together = together;
		o.date = d0;
		o.dateEnd = d1;
		if (id <= 0) {
			o.id = nextOrder++;
			u.orders.add(o);
		}
		return Collections.singletonList(o.id);
	}

	private int option(String list, String v) throws ApiError {
		int id = intOf(v, -1);
		if (id != 0) {
			opt(list, id);
		}
		return id;
	}

	private static String ymd(String v) throws ApiError {
		if (v == null || v.isEmpty() || "0".equals(v)) {
			return "0";
		}
		try {
			return LocalDate.parse(v, YMD).format(YMD);
		} catch (RuntimeException e) {
			throw new ApiError(1, "出行日期格式不正确");
		}
	}

	private Map<String, Object> customJson(Order o) {
		Place dest = places.get(o.toCity);
		List<String> ids = new ArrayList<String>();
		for (Integer id : o.types) {
			ids.add(String.valueOf(id));
		}
		return map("id", s(o.id), "fromCityId", s(o.fromCity), "fromCityName", cityName(o.fromCity), "toCityCode", dest == null ? "" : dest.id,
				"toCityName", dest == null ? "不限" : dest.name, "travelDate", o.date, "travelDateEnd", o.dateEnd, "days", o.days, "daysValue",
				optValue("travelDays", o.days), "budget", o.price, "budgetValue", optValue("price", o.price), "times", o.times, "timesValue",
				optValue("times", o.times), "together", o.together, "togetherValue", optValue("together", o.together), "travelType",
				ids.isEmpty() ? "0" : String.join(",", ids), "travelTypeValue", names(o.types, ","));
	}

	/** Lines on sale that match the order; those sharing its travel preferences first, then by price. */
	private Object orderLines(Map<String, String> p) throws ApiError {
		Order o = order(auth(p), p.get("orderId"));
		Filter f = new Filter();
		f.from = o.fromCity;
		f.dest = places.get(o.toCity);
		f.price = optRange("price", o.price);
		f.days = optRange("travelDays", o.days);
		if (!"0".equals(o.date) || !"0".equals(o.dateEnd)) {
			f.date = new LocalDate[] { "0".equals(o.date) ? LocalDate.MIN : LocalDate.parse(o.date), "0".equals(o.dateEnd) ? LocalDate.MAX : LocalDate.parse(o.dateEnd) };
		}
		List<Line> l = new ArrayList<Line>();
		for (Line x : lines.values()) {
			if (x.status == 1 && f.test(x)) {
				l.add(x);
			}
		}
		l.sort(Comparator.comparingInt((Line x) -> Collections.disjoint(x.prefs, o.types) ? 1 : 0).thenComparingInt(x -> x.price).thenComparingInt(x -> x.id));
		return page(l, null, p);
	}

	// ---------------------------------------------------------------- images

	private String img(String path) {
		return "http://" + IMG_HOST + path;
	}

	private synchronized byte[] image(String path) throws IOException {
		if (avatars.containsKey(path)) {
			return avatars.get(path);
		}
		if (!images.contains(path)) {
			return null;
		}
		if (!imageCache.containsKey(path)) {
			imageCache.put(path, png(path));
		}
		return imageCache.get(path);
	}

	/** A small striped PNG whose colour follows the path. */
	static byte[] png(String path) throws IOException {
		boolean wide = path.startsWith("/banner/") || path.startsWith("/baokuan/");
		int w = wide ? 320 : 96, h = wide ? 128 : 96, c = path.hashCode();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int shade = (x + y) / 16 % 2 == 0 ? 0 : 40;
				raw.write(Math.min(255, 60 + (c & 0x7f) + shade));
				raw.write(Math.min(255, 60 + (c >> 8 & 0x7f) + shade));
				raw.write(Math.min(255, 60 + (c >> 16 & 0x7f) + shade));
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		raw.writeTo(d);
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(ihdr);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	// ---------------------------------------------------------------- small helpers

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> obj(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	static List<Integer> ints(Object o) {
		List<Integer> l = new ArrayList<Integer>();
		for (Object x : list(o)) {
			l.add(((Number) x).intValue());
		}
		return l;
	}

	static String str(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v == null ? "" : v.toString();
	}

	static int num(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v instanceof Number ? ((Number) v).intValue() : intOf((String) v, 0);
	}

	static int intOf(String v, int fallback) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** Answers the business error msg (code 1) when bad holds. */
	static void refuse(boolean bad, String msg) throws ApiError {
		if (bad) {
			throw new ApiError(1, msg);
		}
	}

	static String s(int v) {
		return String.valueOf(v);
	}
}
