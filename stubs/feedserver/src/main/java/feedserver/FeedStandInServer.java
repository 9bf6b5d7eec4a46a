/*
 * Stand-in for the NextBus public XML feed, Google's transit directions and MapQuest's
 * directions, which are unavailable here. For tests and the start launcher only: they set
 * http.proxyHost=127.0.0.1 and http.proxyPort=port() so the app's unchanged URLs arrive here as
 * absolute-URI proxy requests. Every answer is computed from the request, the current time and
 * the app's network data (res/raw/*.txt, read at start) plus the service messages in
 * stubs/feedserver/messages.txt. Times use the JVM default time zone, as the app's screens do.
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;

public final class FeedStandInServer {
	static final String AGENCY = "MBTA";
	static final int MAX_PREDICTIONS = 5;
	static final long LOOKAHEAD_SECS = 24 * 3600;   // predictions and trips are sought this far ahead
	static final double WALK_MPS = 1.34;

	record Stop(String tag, String title, double lat, double lon, String id) {}
	record Msg(String route, List<String> stops, String text) {}
	/** A departure (or arrival) of one trip at stop index idx, on a service day starting at base. */
	record Dep(Trip trip, int idx, Instant base) {
		Instant at() { return base.plusSeconds(trip.secs.get(idx)); }
	}
	static final class Dir { String tag, title, name; final List<String> stops = new ArrayList<>(); }
	static final class Trip {
		String sched, service, direction; int block; Dir dir;
		final List<String> stops = new ArrayList<>(), texts = new ArrayList<>();
		final List<Integer> secs = new ArrayList<>();   // seconds after the service day's midnight
	}
	static final class Route {
		String tag, title, color = "000000";
		final List<Dir> dirs = new ArrayList<>();
		final Map<String, List<double[]>> paths = new LinkedHashMap<>();
		final List<Trip> trips = new ArrayList<>();
	}

	final Map<String, Stop> stops = new LinkedHashMap<>();
	final Map<String, Route> routes = new LinkedHashMap<>();
	final List<Msg> messages = new ArrayList<>();
	private HttpServer server;
	private ExecutorService pool;
	private volatile Clock clock = Clock.systemUTC();

	// ---------------------------------------------------------------- life cycle

	/** Starts on 127.0.0.1:port (0 = a free port); messages come from the default messages.txt. */
	public static FeedStandInServer start(int port, File rawDir) throws IOException {
		return start(port, rawDir, defaultMessagesFile(rawDir));
	}

	public static FeedStandInServer start(int port, File rawDir, File messagesFile) throws IOException {
		FeedStandInServer s = new FeedStandInServer();
		s.load(rawDir, messagesFile);
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "feed-stand-in");
			t.setDaemon(true);
			return t;
		});
		s.server.setExecutor(s.pool);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public int port() { return server.getAddress().getPort(); }

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Fixes "now" (tests); the zone is always the JVM default. */
	public void setClock(Clock c) { clock = c; }

	/** System property feedserver.messages, else stubs/feedserver/messages.txt above rawDir or here. */
	static File defaultMessagesFile(File rawDir) {
		String p = System.getProperty("feedserver.messages");
		if (p != null) return new File(p);
		for (File d = rawDir.getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File f = new File(d, "stubs/feedserver/messages.txt");
			if (f.isFile()) return f;
		}
		return new File("stubs/feedserver/messages.txt");
	}

	/** Usage: FeedStandInServer [port [rawDir [messagesFile]]] */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File raw = new File(args.length > 1 ? args[1] : "src/main/res/raw");
		FeedStandInServer s = args.length > 2 ? start(port, raw, new File(args[2])) : start(port, raw);
		System.out.println("Feed stand-in listening on 127.0.0.1:" + s.port());
		new CountDownLatch(1).await();
	}

	// ---------------------------------------------------------------- data

	static List<String[]> rows(File f, int fields) throws IOException {
		List<String[]> out = new ArrayList<>();
		if (!f.isFile()) { System.err.println("feed stand-in: missing " + f); return out; }
		List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		for (int i = 1; i < lines.size(); i++) {
			String[] r = lines.get(i).split("\\|", fields);
			if (r.length == fields) out.add(r);
		}
		return out;
	}

	void load(File raw, File messagesFile) throws IOException {
		for (String[] r : rows(new File(raw, "stopsonly.txt"), 5))
			stops.put(r[0], new Stop(r[0], r[1], Double.parseDouble(r[2]), Double.parseDouble(r[3]), r[4].trim()));
		for (String[] r : rows(new File(raw, "routesonly.txt"), 8)) {
			Route rt = new Route();
			rt.tag = r[0]; rt.title = r[1]; rt.color = r[2];
			routes.put(rt.tag, rt);
		}
		Map<String, Dir> dirs = new HashMap<>();
		for (String[] r : rows(new File(raw, "routesdirection.txt"), 4)) {
			Route rt = routes.get(r[0]);
			if (rt == null) continue;
			Dir d = new Dir();
			d.tag = r[1]; d.title = r[2]; d.name = r[3];
			rt.dirs.add(d);
			dirs.put(r[0] + "|" + r[1], d);
		}
		for (String[] r : rows(new File(raw, "routesdirectionstop.txt"), 3)) {
			Dir d = dirs.get(r[0] + "|" + r[1]);
			if (d != null) d.stops.add(r[2]);
		}
		for (String[] r : rows(new File(raw, "routepath.txt"), 4)) {
			Route rt = routes.get(r[0]);
			if (rt != null) rt.paths.computeIfAbsent(r[1], k -> new ArrayList<>())
					.add(new double[] {Double.parseDouble(r[2]), Double.parseDouble(r[3])});
		}
		Map<String, Trip> trips = new LinkedHashMap<>();
		for (String[] r : rows(new File(raw, "routescheduledetails.txt"), 9)) {
			Route rt = routes.get(r[0]);
			if (rt == null) continue;
			Trip t = trips.computeIfAbsent(String.join("|", r[0], r[2], r[3], r[4], r[5]), k -> {
				Trip n = new Trip();
				n.sched = r[2]; n.service = r[3]; n.direction = r[4]; n.block = Integer.parseInt(r[5]);
				rt.trips.add(n);
				return n;
			});
			t.stops.add(r[6]); t.texts.add(r[8]); t.secs.add(secondsOfDay(r[7], r[8]));
		}
		for (Route rt : routes.values()) for (Trip t : rt.trips) t.dir = dirOf(rt, t);
		if (messagesFile != null) for (String[] r : rows(messagesFile, 3)) {
			List<String> st = new ArrayList<>();
			for (String s : r[1].split("[ ,]+")) if (stops.containsKey(s)) st.add(s);
			messages.add(new Msg(r[0], st, r[2]));
		}
	}

	/** epochtime is milliseconds after the service day's midnight (NextBus style); texttime HH:MM:SS backs it up. */
	static int secondsOfDay(String epoch, String text) {
		try {
			return (int) (Long.parseLong(epoch.trim()) / 1000);
		} catch (NumberFormatException e) {
			String[] p = text.trim().split(":");
			return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + (p.length > 2 ? Integer.parseInt(p[2]) : 0);
		}
	}

	/** The timetable's direction is a routesdirection tag, title or name; else the direction whose stops it follows. */
	static Dir dirOf(Route rt, Trip t) {
		for (Dir d : rt.dirs)
			if (t.direction.equalsIgnoreCase(d.tag) || t.direction.equalsIgnoreCase(d.title) || t.direction.equalsIgnoreCase(d.name)) return d;
		for (Dir d : rt.dirs) {
			int a = d.stops.indexOf(t.stops.get(0)), b = d.stops.indexOf(t.stops.get(t.stops.size() - 1));
			if (a >= 0 && b > a) return d;
		}
		return null;
	}

	/** Service classes: "sat*" Saturdays, "sun*" Sundays, others weekdays; a day without its own class runs the weekday one. */
	static int dayKind(String serviceClass) {
		String s = serviceClass.toLowerCase(Locale.ROOT);
		return s.startsWith("sat") ? 6 : s.startsWith("sun") ? 7 : 1;
	}

	static boolean runs(Route rt, Trip t, LocalDate day) {
		int k = day.getDayOfWeek().getValue() >= 6 ? day.getDayOfWeek().getValue() : 1;
		boolean own = false;
		for (Trip x : rt.trips) own |= dayKind(x.service) == k;
		return dayKind(t.service) == (own ? k : 1);
	}

	/** Calls at stop (by trips of dir, or any dir when null) after 'from' and up to 'to', earliest first. */
	List<Dep> calls(Route rt, Dir dir, String stop, Instant from, Instant to) {
		ZoneId z = ZoneId.systemDefault();
		List<Dep> out = new ArrayList<>();
		for (LocalDate day = LocalDate.ofInstant(from, z).minusDays(1); !day.isAfter(LocalDate.ofInstant(to, z)); day = day.plusDays(1))
			for (Trip t : rt.trips) {
				int i = t.stops.indexOf(stop);
				if (i < 0 || t.dir == null || (dir != null && t.dir != dir) || !runs(rt, t, day)) continue;
				Dep d = new Dep(t, i, day.atStartOfDay(z).toInstant());
				if (d.at().isAfter(from) && !d.at().isAfter(to)) out.add(d);
			}
		out.sort(Comparator.comparing(Dep::at));
		return out;
	}

	// ---------------------------------------------------------------- HTTP

	void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			String path = uri.getPath() == null ? "" : uri.getPath();
			Map<String, List<String>> q = query(uri.getRawQuery());
			String body;
			if (host.endsWith("nextbus.com") && path.equals("/service/publicXMLFeed")) body = nextbus(q);
			else if (host.equals("maps.googleapis.com") && path.equals("/maps/api/directions/xml")) body = google(q);
			else if (host.equals("open.mapquestapi.com") && path.equals("/directions/v2/route")) body = mapquest(q);
			else { send(ex, 404, "text/plain", "feed stand-in: no such feed " + host + path); return; }
			send(ex, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", "feed stand-in: " + e);
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(b); }
	}

	static Map<String, List<String>> query(String raw) {
		Map<String, List<String>> q = new HashMap<>();
		if (raw != null) for (String kv : raw.split("&")) {
			int e = kv.indexOf('=');
			String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
			q.computeIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), x -> new ArrayList<>())
					.add(URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	static String one(Map<String, List<String>> q, String k) {
		List<String> v = q.get(k);
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	static String esc(Object o) {
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	static String f(String fmt, Object... a) { return String.format(Locale.ROOT, fmt, a); }

	/** Builds attributes from name/value pairs, escaped. */
	static String at(Object... kv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) b.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
		return b.toString();
	}

	/** Element with escaped text content. */
	static String el(String name, Object text) { return "<" + name + ">" + esc(text) + "</" + name + ">"; }

	// ---------------------------------------------------------------- NextBus

	String nextbus(Map<String, List<String>> q) {
		String cmd = one(q, "command");
		if ("predictions".equals(cmd)) return predictions(q);
		if ("messages".equals(cmd)) return nbMessages(q);
		if ("vehicleLocations".equals(cmd)) return vehicles(q);
		if ("schedule".equals(cmd)) return schedule(q);
		// The public NextBus feed also answers commands such as routeList and routeConfig; this
		// stub only knows predictions, messages, vehicleLocations and schedule and returns an
		// Error body for the rest.
		return nbError("Command \"" + cmd + "\" is not supported by the stand-in.");
	}

	static String nbError(String text) { return "<body><Error shouldRetry=\"false\">" + esc(text) + "</Error></body>"; }

	String predictions(Map<String, List<String>> q) {
		Instant now = clock.instant();
		StringBuilder b = new StringBuilder("<body>");
		String r = one(q, "r"), s = one(q, "s"), stopId = one(q, "stopId");
		List<Object[]> pairs = new ArrayList<>();   // {Route, Stop}
		if (stopId != null) {
			for (Stop st : stops.values()) if (st.id().equals(stopId.trim()))
				for (Route rt : routes.values())
					if ((r == null || rt.tag.equals(r)) && rt.dirs.stream().anyMatch(d -> d.stops.contains(st.tag()))) pairs.add(new Object[] {rt, st});
			if (pairs.isEmpty()) return nbError("Stop with stopId=" + stopId + " is not served by any route.");
		} else {
			Route rt = r == null ? null : routes.get(r);
			if (rt == null) return nbError("Could not get route \"" + r + "\".");
			Stop st = s == null ? null : stops.get(s);
			if (st == null || rt.dirs.stream().noneMatch(d -> d.stops.contains(s)))
				return nbError("Stop s=" + s + " on route r=" + r + " is not currently active.");
			pairs.add(new Object[] {rt, st});
		}
		for (Object[] p : pairs) {
			Route rt = (Route) p[0];
			Stop st = (Stop) p[1];
			StringBuilder dirs = new StringBuilder();
			String firstDir = null;
			for (Dir d : rt.dirs) {
				if (!d.stops.contains(st.tag())) continue;
				if (firstDir == null) firstDir = d.title;
				List<Dep> deps = calls(rt, d, st.tag(), now, now.plusSeconds(LOOKAHEAD_SECS));
				if (deps.isEmpty()) continue;
				dirs.append("<direction").append(at("title", d.title)).append('>');
				for (Dep dep : deps.subList(0, Math.min(MAX_PREDICTIONS, deps.size()))) {
					long ms = dep.at().toEpochMilli() - now.toEpochMilli();
					// minutes rounded up, so now + minutes shows the timetable's clock minute
					dirs.append("<prediction").append(at("epochTime", dep.at().toEpochMilli(), "seconds", ms / 1000,
							"minutes", (ms + 59999) / 60000, "isDeparture", dep.idx() == 0 ? "true" : "false",
							"dirTag", d.tag, "vehicle", dep.trip().block, "block", dep.trip().block)).append("/>");
				}
				dirs.append("</direction>");
			}
			b.append("<predictions").append(at("agencyTitle", AGENCY, "routeTitle", rt.title, "routeTag", rt.tag,
					"stopTitle", st.title(), "stopTag", st.tag()));
			if (dirs.length() == 0 && firstDir != null) b.append(at("dirTitleBecauseNoPredictions", firstDir));
			b.append('>').append(dirs);
			for (Msg m : messages) if (m.route().equals(rt.tag)) b.append("<message").append(at("text", m.text(), "priority", "Normal")).append("/>");
			b.append("</predictions>");
		}
		return b.append("</body>").toString();
	}

	String nbMessages(Map<String, List<String>> q) {
		List<String> rs = q.getOrDefault("r", List.of());
		StringBuilder b = new StringBuilder("<body>");
		for (String r : rs) {
			Route rt = routes.get(r);
			if (rt == null) return nbError("Could not get route \"" + r + "\".");
			b.append("<route").append(at("tag", rt.tag)).append('>');
			int id = 0;
			for (Msg m : messages) {
				id++;
				if (!m.route().equals(rt.tag)) continue;
				b.append("<message").append(at("id", id, "creator", "stand-in", "sendToBuses", "false", "priority", "Normal")).append('>');
				b.append("<routeConfiguredForMessage").append(at("tag", rt.tag)).append('>');
				for (String st : m.stops()) b.append("<stop").append(at("tag", st, "title", stops.get(st).title())).append("/>");
				b.append("</routeConfiguredForMessage>").append(el("text", m.text())).append("</message>");
			}
			b.append("</route>");
		}
		return b.append("</body>").toString();
	}

	String vehicles(Map<String, List<String>> q) {
		Route rt = routes.get(String.valueOf(one(q, "r")));
		if (rt == null) return nbError("Could not get route \"" + one(q, "r") + "\".");
		String t = one(q, "t");
		try {
			// The public feed uses t to return only vehicles reported since that time; this stub
			// only checks that t parses and always lists every vehicle running now.
			if (t != null) Double.parseDouble(t);   // e.g. 1.4E12 from the app; every vehicle is listed anyway
		} catch (NumberFormatException e) {
			return nbError("Time parameter t=" + t + " is not a number.");
		}
		Instant now = clock.instant();
		ZoneId z = ZoneId.systemDefault();
		StringBuilder b = new StringBuilder("<body>");
		for (LocalDate day = LocalDate.ofInstant(now, z).minusDays(1); !day.isAfter(LocalDate.ofInstant(now, z)); day = day.plusDays(1))
			for (Trip trip : rt.trips) {
				if (trip.dir == null || !runs(rt, trip, day)) continue;
				long base = day.atStartOfDay(z).toEpochSecond();
				int secsSince = (int) Math.floorMod(now.getEpochSecond() + 7L * trip.block, 20L);   // reports every 20 s
				long tt = now.getEpochSecond() - secsSince - base;
				List<Integer> sc = trip.secs;
				if (tt < sc.get(0) || tt > sc.get(sc.size() - 1)) continue;
				int i = 0;
				while (i < sc.size() - 2 && tt > sc.get(i + 1)) i++;
				double[] v = place(rt, stops.get(trip.stops.get(i)), stops.get(trip.stops.get(Math.min(i + 1, sc.size() - 1))),
						sc.get(i), sc.get(Math.min(i + 1, sc.size() - 1)), tt);
				b.append("<vehicle").append(at("id", trip.block, "routeTag", rt.tag, "dirTag", trip.dir.tag,
						"lat", f("%.6f", v[0]), "lon", f("%.6f", v[1]), "secsSinceReport", secsSince, "predictable", "true",
						"heading", Math.round(v[2]), "speedKmHr", Math.round(v[3]))).append("/>");
			}
		return b.append("<lastTime").append(at("time", now.toEpochMilli())).append("/></body>").toString();
	}

	/** Position between stops a (time ta) and b (tb) at time t, along the route path nearest them: {lat, lon, heading, km/h}. */
	double[] place(Route rt, Stop a, Stop b, int ta, int tb, long t) {
		double frac = tb > ta ? Math.min(1, Math.max(0, (t - ta) / (double) (tb - ta))) : 0;
		List<double[]> best = null;
		double bestErr = Double.MAX_VALUE, sa = 0, sb = 0;
		for (List<double[]> p : rt.paths.values()) {
			double[] pa = project(p, a.lat(), a.lon()), pb = project(p, b.lat(), b.lon());
			if (pa[1] + pb[1] < bestErr) { bestErr = pa[1] + pb[1]; best = p; sa = pa[0]; sb = pb[0]; }
		}
		double hours = Math.max(tb - ta, 1) / 3600.0;
		if (best == null || bestErr > 0.5 || Math.abs(sb - sa) < 1e-6) {   // no usable path: straight between the stops
			double lat = a.lat() + frac * (b.lat() - a.lat()), lon = a.lon() + frac * (b.lon() - a.lon());
			return new double[] {lat, lon, bearing(a.lat(), a.lon(), b.lat(), b.lon()), km(a.lat(), a.lon(), b.lat(), b.lon()) / hours};
		}
		double s = sa + frac * (sb - sa), step = Math.signum(sb - sa) * 0.01;
		double[] p = pointAt(best, s), back = pointAt(best, s - step), ahead = pointAt(best, s + step);
		double heading = km(back[0], back[1], ahead[0], ahead[1]) < 1e-6 ? bearing(a.lat(), a.lon(), b.lat(), b.lon())
				: bearing(back[0], back[1], ahead[0], ahead[1]);
		return new double[] {p[0], p[1], heading, Math.abs(sb - sa) / hours};
	}

	/** Nearest point of a polyline: {km along it, km away}. */
	static double[] project(List<double[]> p, double lat, double lon) {
		double[] best = {0, Double.MAX_VALUE};
		double along = 0;
		for (int i = 0; i + 1 < p.size(); i++) {
			double[] a = p.get(i), b = p.get(i + 1);
			double k = Math.cos(Math.toRadians(lat)), dx = (b[1] - a[1]) * k, dy = b[0] - a[0];
			double len2 = dx * dx + dy * dy;
			double u = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((lon - a[1]) * k * dx + (lat - a[0]) * dy) / len2));
			double plat = a[0] + u * (b[0] - a[0]), plon = a[1] + u * (b[1] - a[1]), d = km(lat, lon, plat, plon);
			double seg = km(a[0], a[1], b[0], b[1]);
			if (d < best[1]) best = new double[] {along + u * seg, d};
			along += seg;
		}
		return best;
	}

	static double[] pointAt(List<double[]> p, double s) {
		for (int i = 0; i + 1 < p.size(); i++) {
			double[] a = p.get(i), b = p.get(i + 1);
			double seg = km(a[0], a[1], b[0], b[1]);
			if (s <= seg || i + 2 == p.size()) {
				double u = seg == 0 ? 0 : Math.max(0, Math.min(1, s / seg));
				return new double[] {a[0] + u * (b[0] - a[0]), a[1] + u * (b[1] - a[1])};
			}
			s -= seg;
		}
		return p.get(0);
	}

	String schedule(Map<String, List<String>> q) {
		Route rt = routes.get(String.valueOf(one(q, "r")));
		if (rt == null) return nbError("Could not get route \"" + one(q, "r") + "\".");
		Map<String, List<Trip>> groups = new LinkedHashMap<>();
		for (Trip t : rt.trips) groups.computeIfAbsent(t.sched + "|" + t.service + "|" + t.direction, k -> new ArrayList<>()).add(t);
		StringBuilder b = new StringBuilder("<body>");
		for (List<Trip> g : groups.values()) {
			Trip t0 = g.get(0), longest = g.stream().max(Comparator.comparingInt(t -> t.stops.size())).get();
			b.append("<route").append(at("tag", rt.tag, "title", rt.title, "scheduleClass", t0.sched,
					"serviceClass", t0.service, "direction", t0.direction)).append("><header>");
			for (String st : longest.stops) b.append("<stop").append(at("tag", st)).append('>').append(esc(stops.containsKey(st) ? stops.get(st).title() : st)).append("</stop>");
			b.append("</header>");
			for (Trip t : g) {
				b.append("<tr").append(at("blockID", t.block)).append('>');
				for (String st : longest.stops) {
					int i = t.stops.indexOf(st);
					b.append("<stop").append(at("tag", st, "epochTime", i < 0 ? -1 : t.secs.get(i) * 1000L)).append('>')
							.append(esc(i < 0 ? "--" : t.texts.get(i))).append("</stop>");
				}
				b.append("</tr>");
			}
			b.append("</route>");
		}
		return b.append("</body>").toString();
	}

	// ---------------------------------------------------------------- geometry

	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double bearing(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
		double y = Math.sin(dl) * Math.cos(p2), x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	static String compass(double b) {
		return new String[] {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"}[(int) Math.round(b / 45) % 8];
	}

	/** Turn from bearing b1 to b2: {MapQuest turnType, word}. */
	static Object[] turn(double b1, double b2) {
		double d = ((b2 - b1) % 360 + 540) % 360 - 180, a = Math.abs(d);
		boolean r = d > 0;
		if (a < 20) return new Object[] {0, "straight"};
		if (a < 60) return new Object[] {r ? 1 : 7, r ? "slight right" : "slight left"};
		if (a < 135) return new Object[] {r ? 2 : 6, r ? "right" : "left"};
		if (a < 170) return new Object[] {r ? 3 : 5, r ? "sharp right" : "sharp left"};
		return new Object[] {r ? 8 : 9, "U-turn"};
	}

	/** Street-grid way (north/south first, then east/west) or a straight line; legs under 5 m are dropped. */
	static List<double[]> way(double[] a, double[] b, boolean grid) {
		List<double[]> w = new ArrayList<>(List.of(a));
		double[] corner = {b[0], a[1]};
		if (grid && km(a[0], a[1], corner[0], corner[1]) > 0.005 && km(corner[0], corner[1], b[0], b[1]) > 0.005) w.add(corner);
		if (km(a[0], a[1], b[0], b[1]) > 0.005) w.add(b);
		return w;
	}

	static double wayKm(List<double[]> w) {
		double s = 0;
		for (int i = 0; i + 1 < w.size(); i++) s += km(w.get(i)[0], w.get(i)[1], w.get(i + 1)[0], w.get(i + 1)[1]);
		return s;
	}

	static double[] latlng(String v) {
		if (v == null) return null;
		try {
			String[] p = v.trim().split(",");
			return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
		} catch (RuntimeException e) {
			return null;
		}
	}

	Stop nearest(double[] p) {
		Stop best = null;
		for (Stop s : stops.values())
			if (best == null || km(p[0], p[1], s.lat(), s.lon()) < km(p[0], p[1], best.lat(), best.lon())) best = s;
		return best;
	}

	// ---------------------------------------------------------------- Google directions (transit)

	String google(Map<String, List<String>> q) {
		// Only origin, destination and departure_time are read, and each is used as given: mode,
		// key, alternatives and the rest are ignored, and at most one route comes back, unlike the
		// real Directions API.
		double[] o = latlng(one(q, "origin")), d = latlng(one(q, "destination"));
		if (o == null || d == null || stops.isEmpty()) return "<DirectionsResponse><status>INVALID_REQUEST</status></DirectionsResponse>";
		long t0;
		try {
			t0 = Long.parseLong(one(q, "departure_time"));
		} catch (RuntimeException e) {
			t0 = clock.instant().getEpochSecond();
		}
		Stop s = nearest(o), e = nearest(d);
		StringBuilder steps = new StringBuilder();
		long t = t0;
		if (s == e) {   // both ends by the same stop: just walk
			t = walk(steps, o, d, "destination", t);
		} else {
			List<double[]> w1 = way(o, new double[] {s.lat(), s.lon()}, true);
			long ready = t0 + Math.round(wayKm(w1) * 1000 / WALK_MPS);
			Dep best = null, bestOff = null;
			for (Route rt : routes.values())
				for (Dep dep : calls(rt, null, s.tag(), Instant.ofEpochSecond(ready - 1), Instant.ofEpochSecond(ready + LOOKAHEAD_SECS))) {
					int j = dep.trip().stops.indexOf(e.tag());
					if (j <= dep.idx()) continue;
					Dep off = new Dep(dep.trip(), j, dep.base());
					if (bestOff == null || off.at().isBefore(bestOff.at())) { best = dep; bestOff = off; }
				}
			if (best == null) return "<DirectionsResponse><status>ZERO_RESULTS</status></DirectionsResponse>";
			t = walk(steps, o, new double[] {s.lat(), s.lon()}, s.title(), t);
			transitStep(steps, best, bestOff, s, e);
			t = walk(steps, new double[] {e.lat(), e.lon()}, d, "destination", bestOff.at().getEpochSecond());
		}
		return "<DirectionsResponse><status>OK</status><route><leg>" + steps
				+ pair("duration", t - t0, mins(t - t0))
				+ timeEl("departure_time", t0) + timeEl("arrival_time", t) + loc("start_location", o) + loc("end_location", d)
				+ "</leg></route></DirectionsResponse>";
	}

	static String loc(String name, double[] p) {
		return "<" + name + ">" + el("lat", f("%.7f", p[0])) + el("lng", f("%.7f", p[1])) + "</" + name + ">";
	}

	static String pair(String name, Object value, String text) { return "<" + name + ">" + el("value", value) + el("text", text) + "</" + name + ">"; }

	static String mins(long secs) { long m = Math.max(1, Math.round(secs / 60.0)); return m + (m == 1 ? " min" : " mins"); }

	static String dist(double meters) { return meters < 1000 ? Math.round(meters) + " m" : f("%.1f km", meters / 1000); }

	static String timeEl(String name, long epochSec) {
		ZoneId z = ZoneId.systemDefault();
		String text = LocalTime.ofInstant(Instant.ofEpochSecond(epochSec), z).format(DateTimeFormatter.ofPattern("h:mma", Locale.US)).toLowerCase(Locale.ROOT);
		return "<" + name + ">" + el("value", epochSec) + el("text", text) + el("time_zone", z.getId()) + "</" + name + ">";
	}

	/** Appends a WALKING step with one sub-step per grid leg (none when the walk is under 5 m); returns the arrival time. */
	static long walk(StringBuilder b, double[] from, double[] to, String toName, long t) {
		List<double[]> w = way(from, to, true);
		if (w.size() < 2) return t;
		double m = wayKm(w) * 1000;
		long secs = Math.round(m / WALK_MPS);
		b.append("<step>").append(el("travel_mode", "WALKING")).append(loc("start_location", from)).append(loc("end_location", to))
				.append(pair("duration", secs, mins(secs)))
				.append(el("html_instructions", "Walk to " + toName))
				.append(pair("distance", Math.round(m), dist(m)));
		double prev = 0;
		for (int i = 0; i + 1 < w.size(); i++) {
			double[] a = w.get(i), c = w.get(i + 1);
			double sm = km(a[0], a[1], c[0], c[1]) * 1000, br = bearing(a[0], a[1], c[0], c[1]);
			String txt = i == 0 ? "Head <b>" + compass(br) + "</b>" : "Turn <b>" + turn(prev, br)[1] + "</b>";
			if (i + 2 == w.size()) txt += " toward <b>" + toName + "</b>";
			long ss = Math.round(sm / WALK_MPS);
			b.append("<step>").append(el("travel_mode", "WALKING")).append(loc("start_location", a)).append(loc("end_location", c))
					.append(pair("duration", ss, mins(ss)))
					.append(el("html_instructions", txt))
					.append(pair("distance", Math.round(sm), dist(sm))).append("</step>");
			prev = br;
		}
		b.append("</step>");
		return t + secs;
	}

	void transitStep(StringBuilder b, Dep on, Dep off, Stop s, Stop e) {
		Trip trip = on.trip();
		Route rt = null;
		for (Route r : routes.values()) if (r.trips.contains(trip)) rt = r;
		double m = 0;
		for (int i = on.idx(); i < off.idx(); i++) {
			Stop a = stops.get(trip.stops.get(i)), c = stops.get(trip.stops.get(i + 1));
			m += km(a.lat(), a.lon(), c.lat(), c.lon()) * 1000;
		}
		long secs = off.at().getEpochSecond() - on.at().getEpochSecond();
		String title = trip.dir.title, headsign = title.contains(" to ") ? title.substring(title.indexOf(" to ") + 4) : title;
		boolean rail = rt.title.contains("Line");
		String vehicle = rail ? "Subway" : "Bus";
		b.append("<step>").append(el("travel_mode", "TRANSIT"))
				.append(loc("start_location", new double[] {s.lat(), s.lon()})).append(loc("end_location", new double[] {e.lat(), e.lon()}))
				.append(pair("duration", secs, mins(secs)))
				.append(el("html_instructions", vehicle + " towards " + headsign))
				.append(pair("distance", Math.round(m), dist(m)))
				.append("<transit_details>")
				.append("<departure_stop>").append(loc("location", new double[] {s.lat(), s.lon()})).append(el("name", s.title())).append("</departure_stop>")
				.append("<arrival_stop>").append(loc("location", new double[] {e.lat(), e.lon()})).append(el("name", e.title())).append("</arrival_stop>")
				.append(timeEl("departure_time", on.at().getEpochSecond())).append(timeEl("arrival_time", off.at().getEpochSecond()))
				.append(el("headsign", headsign)).append(el("num_stops", off.idx() - on.idx()))
				.append("<line>").append(el("name", rt.title));
		if (!rt.tag.equalsIgnoreCase(rt.title)) b.append(el("short_name", rt.tag));
		b.append(el("color", "#" + rt.color))
				.append("<vehicle>").append(el("name", vehicle)).append(el("type", rail ? "SUBWAY" : "BUS")).append("</vehicle>")
				.append("<agency>").append(el("name", AGENCY)).append("</agency></line></transit_details></step>");
	}

	// ---------------------------------------------------------------- MapQuest directions

	String mapquest(Map<String, List<String>> q) {
		// Only routeType, from, to and unit are read and key is ignored; a missing routeType gives
		// a 400 answer here, whereas MapQuest falls back to fastest, and multimodal is refused.
		String type = String.valueOf(one(q, "routeType")).toLowerCase(Locale.ROOT);
		double[] a = latlng(one(q, "from")), z = latlng(one(q, "to"));
		double kmh = switch (type) { case "fastest" -> 48; case "shortest" -> 32; case "pedestrian" -> 5; case "bicycle" -> 16; default -> -1; };
		if (a == null || z == null || kmh < 0)
			return "<response><info><statusCode>400</statusCode><messages>" + el("message", "Bad from, to or routeType")
					+ "</messages></info><route><routeError><errorCode>2</errorCode><message/></routeError></route></response>";
		boolean miles = !"k".equalsIgnoreCase(one(q, "unit"));
		double unit = miles ? 0.621371 : 1;
		// fastest and bicycle keep to a street grid; shortest and pedestrian take the straight line
		List<double[]> w = way(a, z, type.equals("fastest") || type.equals("bicycle"));
		if (w.size() < 2) w.add(z);
		StringBuilder man = new StringBuilder(), shape = new StringBuilder();
		double total = 0, prev = 0;
		long totalSecs = 0;
		for (int i = 0; i + 1 < w.size(); i++) {
			double[] p = w.get(i), n = w.get(i + 1);
			double k = km(p[0], p[1], n[0], n[1]), br = bearing(p[0], p[1], n[0], n[1]);
			long secs = Math.round(k / kmh * 3600);
			Object[] tt = i == 0 ? new Object[] {0, ""} : turn(prev, br);
			String narr = i == 0 ? "Start out going <b>" + compass(br) + "</b> toward your destination."
					: ((int) tt[0] == 0 ? "Continue <b>" + compass(br) + "</b>." : "Turn <b>" + tt[1] + "</b> and go <b>" + compass(br) + "</b>.");
			man.append(maneuver(i, p, k * unit, secs, (int) tt[0], br, narr));
			int pieces = Math.max(1, (int) Math.ceil(k / 0.1));   // a shape point every 100 m
			for (int j = 0; j < pieces; j++)
				shape.append("<latLng>").append(el("lat", f("%.6f", p[0] + (n[0] - p[0]) * j / pieces)))
						.append(el("lng", f("%.6f", p[1] + (n[1] - p[1]) * j / pieces))).append("</latLng>");
			total += k; totalSecs += secs; prev = br;
		}
		man.append(maneuver(w.size() - 1, z, 0, 0, 0, prev, "Welcome to your destination."));
		shape.append("<latLng>").append(el("lat", f("%.6f", z[0]))).append(el("lng", f("%.6f", z[1]))).append("</latLng>");
		String dist = el("distance", f("%.3f", total * unit)), time = el("time", totalSecs);
		return "<response><info><statusCode>0</statusCode><messages/></info><route>" + el("routeType", type) + dist + time
				+ "<legs><leg>" + el("index", 0) + dist + time + "<maneuvers>" + man + "</maneuvers></leg></legs>"
				+ "<shape><shapePoints>" + shape + "</shapePoints></shape>"
				+ "<routeError><errorCode>-400</errorCode><message/></routeError></route></response>";
	}

	static String maneuver(int index, double[] p, double dist, long secs, int turnType, double br, String narrative) {
		return "<maneuver>" + el("index", index) + "<startPoint>" + el("lat", f("%.6f", p[0])) + el("lng", f("%.6f", p[1])) + "</startPoint>"
				+ el("distance", f("%.3f", dist)) + el("time", secs)
				+ el("turnType", turnType) + el("directionName", compass(br)) + el("narrative", narrative) + "<maneuverNotes/></maneuver>";
	}
}
