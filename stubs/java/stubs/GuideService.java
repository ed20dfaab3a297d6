/*
 * Stand-in for the guide web service (the Gracenote XML API that com.welderia.vsgracenoteparser posts to, address
 * setting milatia.gn.url) and for the channel, program and people images its answers name. It answers REGISTER,
 * TVCHANNEL_LOOKUP, TVGRID_LOOKUP, TVPROGRAM_FETCH, SERIES_FETCH and CONTRIBUTOR_FETCH from stubs/data/epg/listings.txt:
 * channels are found by any of their DVB ids, the grid holds the airings of the requested known channels (paged by RANGE)
 * that overlap the requested window, laid out each UTC day from the channel's day schedule, from the start of the
 * request's day up to three days after the request. The user id REGISTER gives is derived from the client id, and
 * every other query must carry that pair.
 */
package stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuideService {

	public static final String PATH = "/gn/xml/1.0/";
	static final String IMAGES = "/epg/img/";
	private static final long MINUTE = 60000L, DAY = 24 * 60 * MINUTE;

	private final Map<String, String[]> channels = new LinkedHashMap<String, String[]>();
	private final Map<String, String[]> programs = new LinkedHashMap<String, String[]>();
	private final Map<String, String[]> series = new LinkedHashMap<String, String[]>();
	private final Map<String, String[]> persons = new LinkedHashMap<String, String[]>();
	private final String imageBase;

	GuideService(String listings, String imageBase) {
		this.imageBase = imageBase;
		for (String line : listings.split("\n")) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			Map<String, String[]> table = f[0].equals("channel") ? channels : f[0].equals("program") ? programs
					: f[0].equals("series") ? series : persons;
			table.put(f[1], f);
		}
	}

	public static void install(WebStandIn web) {
		final GuideService guide = new GuideService(WebStandIn.data("epg/listings.txt"), web.url(IMAGES));
		web.add(PATH, exchange -> WebStandIn.reply(exchange, 200, "text/xml; charset=utf-8",
				guide.answer(WebStandIn.body(exchange), System.currentTimeMillis())));
		web.add(IMAGES, exchange -> {
			String name = exchange.getRequestURI().getPath().substring(IMAGES.length());
			Path file = Paths.get("stubs", "data", "epg", "img", name);
			if (name.matches("[a-z0-9_]+\\.png") && Files.isRegularFile(file)) {
				WebStandIn.reply(exchange, 200, "image/png", Files.readAllBytes(file));
			} else {
				WebStandIn.reply(exchange, 404, "text/plain", "no such image");
			}
		});
		System.setProperty("milatia.gn.url", web.url(PATH));
	}

	/** The reply to one posted query, at time now. */
	String answer(String query, long now) throws IOException {
		String cmd = first(query, "<QUERY CMD=\"(\\w+)\"");
		String client = first(query, "<CLIENT>(.*?)</CLIENT>");
		if ("REGISTER".equals(cmd)) {
			return client == null ? response("ERROR", "") : response("OK", tag("USER", userFor(client)));
		}
		if (client == null || !userFor(client).equals(first(query, "<USER>(.*?)</USER>"))) {
			return response("ERROR", "");
		}
		if ("TVCHANNEL_LOOKUP".equals(cmd)) {
			return channelLookup(query);
		} else if ("TVGRID_LOOKUP".equals(cmd)) {
			return grid(query, now);
		} else if ("TVPROGRAM_FETCH".equals(cmd)) {
			String[] p = programs.get(first(query, "<GN_ID>(.*?)</GN_ID>"));
			return p == null ? response("NO_MATCH", "") : response("OK", program(p, true));
		} else if ("SERIES_FETCH".equals(cmd)) {
			String[] s = series.get(first(query, "<GN_ID>(.*?)</GN_ID>"));
			return s == null ? response("NO_MATCH", "") : response("OK", "<SERIES>" + tag("GN_ID", s[1]) + tag("TITLE", s[2])
					+ "<DATE TYPE=\"ORIGINALRELEASE\">" + esc(s[3]) + "</DATE>" + tag("GENRE", s[4]) + tag("SYNOPSIS", s[5]) + "</SERIES>");
		} else if ("CONTRIBUTOR_FETCH".equals(cmd)) {
			String[] p = persons.get(first(query, "<GN_ID>(.*?)</GN_ID>"));
			return p == null ? response("NO_MATCH", "") : response("OK", person(p));
		}
		return response("ERROR", "");
	}

	static String userFor(String client) {
		return "U" + Integer.toHexString(client.hashCode());
	}

	private String channelLookup(String query) {
		Set<String[]> found = new LinkedHashSet<String[]>();
		Matcher m = Pattern.compile("<DVBIDS>\\s*<ONID>(\\d+)</ONID>\\s*<TSID>(\\d+)</TSID>\\s*<SID>(\\d+)</SID>\\s*</DVBIDS>").matcher(query);
		while (m.find()) {
			String dvb = m.group(1) + "." + m.group(2) + "." + m.group(3);
			for (String[] c : channels.values()) {
				if (("," + c[2] + ",").contains("," + dvb + ",")) found.add(c);
			}
		}
		if (found.isEmpty()) return response("NO_MATCH", "");
		StringBuilder out = new StringBuilder();
		for (String[] c : found) {
			out.append("<TVCHANNEL>").append(tag("GN_ID", c[1])).append(tag("NAME", c[3])).append(tag("NAME_SHORT", c[4]));
			for (String callSign : c[5].split(",")) out.append(tag("CALLSIGN", callSign));
			out.append(image("IMAGE", c[6]));
			for (String dvb : c[2].split(",")) {
				String[] ids = dvb.split("\\.");
				out.append("<DVBIDS>").append(tag("ONID", ids[0])).append(tag("TSID", ids[1])).append(tag("SID", ids[2])).append("</DVBIDS>");
			}
			out.append("</TVCHANNEL>");
		}
		return response("OK", out.toString());
	}

	private String grid(String query, long now) {
		List<String> known = new ArrayList<String>();
		Matcher ids = Pattern.compile("<GN_ID>(.*?)</GN_ID>").matcher(query);
		while (ids.find()) {
			if (channels.containsKey(ids.group(1)) && !known.contains(ids.group(1))) known.add(ids.group(1));
		}
		if (known.isEmpty()) return response("OK", "<TVGRID></TVGRID>");
		long from, to;
		try {
			from = utc().parse(first(query, "<DATE TYPE=\"START\">(.*?)</DATE>")).getTime();
			to = utc().parse(first(query, "<DATE TYPE=\"END\">(.*?)</DATE>")).getTime();
		} catch (ParseException | NullPointerException e) {
			return response("ERROR", "");
		}
		int count = known.size();
		String start = first(query, "<RANGE>\\s*<START>(\\d+)</START>");
		String end = first(query, "<END>(\\d+)</END>\\s*</RANGE>");
		int first = start == null ? 1 : Integer.parseInt(start);
		int last = Math.min(end == null ? count : Integer.parseInt(end), count);

		StringBuilder programXml = new StringBuilder(), airingXml = new StringBuilder();
		Set<String> programsSent = new LinkedHashSet<String>();
		for (int i = first - 1; i < last; i++) {
			String[] c = channels.get(known.get(i));
			long limit = now + 3 * DAY;
			// Airings here are generated rather than looked up, unlike the real guide service,
			// whose airings come from actual broadcast schedules. Each UTC day from the start of
			// now's day up to now plus three days restarts the channel's comma-separated
			// "program:minutes" cycle at midnight and repeats it until the day ends, cutting the
			// last slot at midnight. Only slots that overlap the requested START–END window are
			// sent, so a window outside that span gets an empty grid. For example, a cycle of
			// "A:60,B:30" airs A 00:00–01:00, B 01:00–01:30, A 01:30–02:30, and so on.
			for (long day = now - now % DAY; day < limit; day += DAY) {
				long t = day;
				String[] slots = c[7].split(",");
				for (int s = 0; t < day + DAY && t < limit; s = (s + 1) % slots.length) {
					String[] slot = slots[s].split(":");
					long stop = Math.min(t + Long.parseLong(slot[1]) * MINUTE, day + DAY);
					if (t < to && stop > from) {
						if (programsSent.add(slot[0])) programXml.append(program(programs.get(slot[0]), false));
						airingXml.append("<TVAIRING START=\"").append(utc().format(t)).append("\" END=\"").append(utc().format(stop))
								.append("\" TVPROGRAM_GN_ID=\"").append(slot[0]).append("\" TVCHANNEL_GN_ID=\"").append(c[1]).append("\"/>");
					}
					t = stop;
				}
			}
		}
		String range = "<RANGE>" + tag("COUNT", "" + count) + tag("START", "" + first) + tag("END", "" + last) + "</RANGE>";
		return response("OK", "<TVGRID>" + range + programXml + airingXml + "</TVGRID>");
	}

	private String program(String[] p, boolean full) {
		String[] l1 = p[4].split(":", 2), l2 = p[5].split(":", 2);
		StringBuilder out = new StringBuilder("<TVPROGRAM>").append(tag("GN_ID", p[1])).append(tag("TITLE", p[2]));
		if (!p[3].isEmpty()) out.append(tag("TITLE_SUB", p[3]));
		out.append("<IPGCATEGORY><IPGCATEGORY_L1 ID=\"").append(l1[0]).append("\">").append(esc(l1[1])).append("</IPGCATEGORY_L1>")
				.append("<IPGCATEGORY_L2 ID=\"").append(l2[0]).append("\">").append(esc(l2[1])).append("</IPGCATEGORY_L2></IPGCATEGORY>");
		out.append(image("IMAGE", p[8]));
		if (full) {
			out.append(tag("SYNOPSIS", p[10]));
			if (!p[7].equals("0")) out.append(tag("EPISODE_NUM", p[7]));
			for (String contribution : p[9].isEmpty() ? new String[0] : p[9].split(",")) {
				String[] c = contribution.split(":", -1);
				String[] person = persons.get(c[0]);
				out.append("<CONTRIBUTOR>").append(tag("GN_ID", c[0])).append(tag("NAME", person[2]))
						.append("<CONTRIBUTION><CONTRIBUTION_TYPE ID=\"").append(c[1]).append("\">").append(esc(c[2])).append("</CONTRIBUTION_TYPE>")
						.append(c[3].isEmpty() ? "" : tag("CHARACTER", c[3])).append("</CONTRIBUTION>")
						.append(image("IMAGE", person[6])).append("</CONTRIBUTOR>");
			}
			if (!p[6].isEmpty()) out.append("<SERIES>").append(tag("GN_ID", p[6])).append(tag("TITLE", series.get(p[6])[2])).append("</SERIES>");
		}
		return out.append("</TVPROGRAM>").toString();
	}

	private String person(String[] p) {
		StringBuilder works = new StringBuilder("<MEDIAGRAPHY>");
		for (String work : p[7].split(",")) {
			String[] w = work.split(":");
			works.append("<AV_WORK>").append(tag("TITLE", w[0])).append("<DATE TYPE=\"ORIGINALRELEASE\">").append(w[1]).append("</DATE></AV_WORK>");
		}
		works.append("</MEDIAGRAPHY>");
		return "<CONTRIBUTOR>" + tag("GN_ID", p[1]) + tag("NAME", p[2]) + "<DATE TYPE=\"BIRTH\">" + esc(p[3]) + "</DATE>"
				+ "<PLACE TYPE=\"BIRTH\">" + esc(p[4]) + "</PLACE>" + tag("BIOGRAPHY", p[8]) + tag("CONTRIBUTOR_TYPE", p[5])
				+ works + image("IMAGE", p[6]) + "</CONTRIBUTOR>";
	}

	private String image(String type, String file) {
		return "<URL TYPE=\"" + type + "\">" + esc(imageBase + file) + "</URL>";
	}

	private static String response(String status, String payload) {
		return "<RESPONSES><RESPONSE STATUS=\"" + status + "\">" + payload + "</RESPONSE></RESPONSES>";
	}

	private static String tag(String name, String text) {
		return "<" + name + ">" + esc(text) + "</" + name + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String first(String text, String regex) {
		Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
		return m.find() ? m.group(1) : null;
	}

	private static SimpleDateFormat utc() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}
}
