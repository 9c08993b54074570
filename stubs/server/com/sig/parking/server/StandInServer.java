// Stand-in for the app's servers, which can't be had here: the live parking server, the parking
// lots server, a YOURS routing server, and the report and log servers, all on loopback. Every
// answer is computed from the request, the data file and the parking histories that a run gives
// it; reports and logs are recorded.
package com.sig.parking.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data file has one entry a line (blank lines and lines starting with # are skipped):
 * <pre>
 * lot   LAT LON NAME ACCESS SURFACE
 * spot  SERVICE_NO TYPE LAT LON ACCURACY SECONDS_BEFORE_START RESIDENTIAL BUS_STATION PARKING_LOT UNDERGROUND
 * aging DAYS HOURS THRESHOLDS EVENT
 * </pre>
 * Names use '_' for spaces; the flags are 0 or 1; TYPE is 0 approach, 1 depart, 2 parked.
 */
public class StandInServer {

	/** Live spots within this distance of the asked point are answered. */
	static final double NEAR_METERS = 3000;
	/** Walking speed for the routing answer, in meters per second. */
	static final double WALKING_SPEED = 5000.0 / 3600.0;

	/** One recorded request: a report or a log. */
	public static class Request {
		public final String method;
		public final String uri;
		public final String body;

		Request(String method, String uri, String body) {
			this.method = method;
			this.uri = uri;
			this.body = body;
		}

		/** The report text that the request's URL carries encoded at its end, or null. */
		public String report() {
			Matcher m = Pattern.compile("[A-Za-z0-9_-]+$").matcher(uri);
			if (!m.find())
				return null;
			try {
				return new String(Base64.getUrlDecoder().decode(m.group()), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
	}

	private final HttpServer http;
	private final long startMillis = System.currentTimeMillis();
	private final List<String[]> lots = new ArrayList<String[]>();
	private final List<String[]> spots = new ArrayList<String[]>();
	private final List<String[]> agings = new ArrayList<String[]>();
	private final List<Request> recorded = Collections.synchronizedList(new ArrayList<Request>());
	private final Map<String, String> histories = new ConcurrentHashMap<String, String>();

	public StandInServer(int port, String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] fields = line.trim().split("\\s+");
			if (line.trim().isEmpty() || fields[0].startsWith("#"))
				continue;
			if (fields[0].equals("lot"))
				lots.add(fields);
			else if (fields[0].equals("spot"))
				spots.add(fields);
			else if (fields[0].equals("aging"))
				agings.add(fields);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** host:port, as the app's address setters take it. */
	public String hostAndPort() {
		return "127.0.0.1:" + http.getAddress().getPort();
	}

	public String url() {
		return "http://" + hostAndPort() + "/";
	}

	public List<Request> recorded() {
		synchronized (recorded) {
			return new ArrayList<Request>(recorded);
		}
	}

	/** The parking history to answer a history request for this user id with. */
	public void setHistory(String userId, String history) {
		histories.put(userId, history);
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String uri = exchange.getRequestURI().getRawPath()
				+ (exchange.getRequestURI().getRawQuery() != null ? "?" + exchange.getRequestURI().getRawQuery() : "");
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		List<Double> numbers = numbersOf(query);
		Request request = new Request(exchange.getRequestMethod(), uri, body);
		String history = historyFor(request.report());
		String answer = "";
		String type = "text/plain";
		if ("GET".equals(exchange.getRequestMethod()) && "getNew".equals(query.get("task"))) {
			boolean xml = "xml".equals(query.get("format"));
			answer = liveSpots(number(query, "lat1"), number(query, "long1"),
					query.containsKey("lastIndex") ? Long.parseLong(query.get("lastIndex")) : -1, xml);
			type = xml ? "text/xml" : "text/plain";
		} else if (query.containsKey("flat") && query.containsKey("tlat")) {
			answer = route(number(query, "flat"), number(query, "flon"), number(query, "tlat"), number(query, "tlon"));
			type = "application/vnd.google-earth.kml+xml";
		} else if ("GET".equals(exchange.getRequestMethod()) && numbers.size() == 4) {
			answer = lotsWithin(numbers.get(0), numbers.get(1), numbers.get(2), numbers.get(3));
			type = "application/json";
		} else if ("GET".equals(exchange.getRequestMethod()) && history != null) {
			answer = history;
		} else {
			recorded.add(request);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * The prop format: one "parking=" line a spot (service number, type, lat, lng, accuracy, age
	 * in seconds, residential, bus station, parking lot, underground) and one "aging=" line an
	 * aging rule (days, hours, thresholds, event). The xml format has one parking element a spot
	 * with the same values as attributes.
	 */
	String liveSpots(double lat, double lon, long lastIndex, boolean xml) {
		StringBuilder out = new StringBuilder(xml ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<parkings>\n" : "");
		long now = System.currentTimeMillis();
		for (String[] s : spots) {
			long serviceNo = Long.parseLong(s[1]);
			if (serviceNo <= lastIndex || distance(lat, lon, Double.parseDouble(s[3]), Double.parseDouble(s[4])) > NEAR_METERS)
				continue;
			long age = (now - (startMillis - Long.parseLong(s[6]) * 1000)) / 1000;
			if (xml)
				out.append(String.format(Locale.US, "<parking serviceNo=\"%s\" type=\"%s\" lat=\"%s\" lng=\"%s\""
						+ " accuracy=\"%s\" age=\"%d\" residential=\"%s\" busStation=\"%s\" parkingLot=\"%s\""
						+ " underground=\"%s\"/>\n", s[1], s[2], s[3], s[4], s[5], age, s[7], s[8], s[9], s[10]));
			else
				out.append(String.format(Locale.US, "parking=%s,%s,%s,%s,%s,%d,%s,%s,%s,%s\n", s[1], s[2], s[3], s[4],
						s[5], age, s[7], s[8], s[9], s[10]));
		}
		if (xml)
			return out.append("</parkings>\n").toString();
		for (String[] a : agings)
			out.append("aging=").append(a[1]).append(';').append(a[2]).append(';').append(a[3]).append(';')
					.append(a[4]).append('\n');
		return out.toString();
	}

	/** The history of the user id that a request's encoded text ends with, or null. */
	private String historyFor(String report) {
		if (report != null)
			for (Map.Entry<String, String> history : histories.entrySet())
				if (report.endsWith(history.getKey()))
					return history.getValue();
		return null;
	}

	/** The lots inside south, north, west, east, as a JSON array. */
	String lotsWithin(double south, double north, double west, double east) {
		StringBuilder out = new StringBuilder("[");
		for (String[] l : lots) {
			double lat = Double.parseDouble(l[1]);
			double lon = Double.parseDouble(l[2]);
			if (lat < south || lat > north || lon < west || lon > east)
				continue;
			if (out.length() > 1)
				out.append(',');
			out.append(String.format(Locale.US,
					"{\"parking_lot_center\":\"%s %s\",\"name\":\"%s\",\"access\":\"%s\",\"surface\":\"%s\"}", l[2], l[1],
					l[3].replace('_', ' '), l[4], l[5]));
		}
		return out.append(']').toString();
	}

	/** A walking route as YOURS answers it: KML with distance (km), traveltime (s) and coordinates. */
	String route(double flat, double flon, double tlat, double tlon) {
		// A YOURS server routes along the road network, but this one always answers a straight
		// line between the two points, with its great-circle length and the time at a fixed
		// walking speed.
		double meters = distance(flat, flon, tlat, tlon);
		return String.format(Locale.US, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<kml xmlns=\"http://earth.google.com/kml/2.0\">\n<Document>\n<name>KML Samples</name>\n<open>1</open>\n"
				+ "<distance>%.6f</distance>\n<traveltime>%d</traveltime>\n<Folder>\n<Placemark>\n<LineString>\n"
				+ "<tessellate>1</tessellate>\n<coordinates>\n%.6f,%.6f\n%.6f,%.6f\n</coordinates>\n</LineString>\n"
				+ "</Placemark>\n</Folder>\n</Document>\n</kml>\n", meters / 1000, Math.round(meters / WALKING_SPEED), flon,
				flat, tlon, tlat);
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (raw == null)
			return query;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return query;
	}

	private static List<Double> numbersOf(Map<String, String> query) {
		List<Double> numbers = new ArrayList<Double>();
		for (String value : query.values()) {
			try {
				numbers.add(Double.parseDouble(value));
			} catch (NumberFormatException e) {
				// not a number
			}
		}
		return numbers;
	}

	private static double number(Map<String, String> query, String name) {
		return Double.parseDouble(query.get(name));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer))
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** Starts the server on the given port (0 for any) with the given data file. */
	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("Stand-in server at " + server.url());
	}
}
