/*
 * Stand-in for the portal web services (the service list of com.welderia.parser.VSPortalServiceListParser, the portal
 * config per TV MAC, the app list per TV, the portal video search, the satellite list and the channel list of each
 * satellite) and the images they name. Answers are computed from stubs/data/portal/*.txt: the service list from
 * services.txt (with this server's address), config and app list from the TV's line in tvs.txt and apps.txt, search
 * from the titles in videos.txt that contain the query, satellites from satellites.txt and channels from the
 * satellite's lines in channels.txt. Sets milatia.portal.url to the service list.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PortalStandIn {

	public static void install(final WebStandIn web) {
		web.add("/portal/services", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				StringBuilder xml = new StringBuilder("<ArrayOfService>");
				for (String[] service : rows("services.txt")) {
					xml.append("<Service><Id>").append(service[0]).append("</Id><Name>").append(service[1])
							.append("</Name><Url>").append(escape(web.url(service[2]))).append("</Url></Service>");
				}
				xml(exchange, xml.append("</ArrayOfService>"));
			}
		});
		web.add("/portal/config", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String[] tv = tv(exchange);
				if (tv == null) {
					WebStandIn.reply(exchange, 404, "text/plain", "unknown TV");
					return;
				}
				xml(exchange, new StringBuilder("<PortalConfig><Config><IsVestekPortal>").append(tv[1])
						.append("</IsVestekPortal><IsSearchActive>").append(tv[2]).append("</IsSearchActive></Config></PortalConfig>"));
			}
		});
		web.add("/portal/apps", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String[] tv = tv(exchange);
				if (tv == null) {
					WebStandIn.reply(exchange, 404, "text/plain", "unknown TV");
					return;
				}
				List<String> offered = Arrays.asList(tv.length > 3 ? tv[3].split(",") : new String[0]);
				StringBuilder xml = new StringBuilder("<Applications>");
				for (String id : offered) {
					for (String[] app : rows("apps.txt")) {
						if (app[0].equals(id)) {
							xml.append("<Application><Id>").append(app[0]).append("</Id><Name>").append(app[1])
									.append("</Name><Url>").append(escape(app[2])).append("</Url><LogoUrl>")
									.append(web.url("/portal/img/" + app[3])).append("</LogoUrl></Application>");
						}
					}
				}
				xml(exchange, xml.append("</Applications>"));
			}
		});
		web.add("/portal/search", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String q = String.valueOf(WebStandIn.query(exchange).get("q")).trim().toLowerCase(Locale.ROOT);
				StringBuilder xml = new StringBuilder("<SearchResults>");
				for (String[] app : rows("apps.txt")) {
					StringBuilder videos = new StringBuilder();
					int n = 0;
					for (String[] video : rows("videos.txt")) {
						if (video[0].equals(app[0]) && !q.isEmpty() && video[1].toLowerCase(Locale.ROOT).contains(q)) {
							videos.append("<Video><Title>").append(escape(video[1])).append("</Title><ImageUrl>")
									.append(web.url("/portal/img/" + app[0] + "-" + (++n) + ".png"))
									.append("</ImageUrl><Url>").append(escape(video[2])).append("</Url></Video>");
						}
					}
					if (n > 0) {
						xml.append("<Result><ResultId>").append(app[0]).append("</ResultId><Name>").append(escape(app[1]))
								.append("</Name>").append(videos).append("</Result>");
					}
				}
				xml(exchange, xml.append("</SearchResults>"));
			}
		});
		web.add("/portal/img/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				WebStandIn.reply(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs", "data", "portal", "image.png")));
			}
		});
		web.add("/portal/satellites", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				StringBuilder xml = new StringBuilder("<networks>");
				for (String[] satellite : rows("satellites.txt")) {
					xml.append("<network name=\"").append(escape(satellite[0])).append("\"/>");
				}
				xml(exchange, xml.append("</networks>"));
			}
		});
		web.add("/portal/channels", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String satellite = WebStandIn.query(exchange).get("satellite");
				StringBuilder xml = new StringBuilder("<channels>");
				for (String[] c : rows("channels.txt")) {
					if (c[0].equalsIgnoreCase(satellite)) {
						xml.append("<channel rsn=\"").append(c[1]).append("\" name=\"").append(escape(c[2]))
								.append("\" handle=\"").append(c[3]).append("\" onid=\"").append(c[4])
								.append("\" tsid=\"").append(c[5]).append("\" sid=\"").append(c[6])
								.append("\" type=\"").append(c[7]).append("\" network=\"").append(escape(c[0])).append("\"/>");
					}
				}
				xml(exchange, xml.append("</channels>"));
			}
		});
		System.setProperty("milatia.portal.url", web.url("/portal/services"));
	}

	/** The tvs.txt line of the request's mac parameter, or null. */
	private static String[] tv(HttpExchange exchange) {
		String mac = WebStandIn.query(exchange).get("mac");
		for (String[] tv : rows("tvs.txt")) {
			if (tv[0].equalsIgnoreCase(mac)) {
				return tv;
			}
		}
		return null;
	}

	/** The lines of stubs/data/portal/name split at '|', without blank and '#' lines. */
	static List<String[]> rows(String name) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : WebStandIn.data("portal/" + name).split("\n")) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				rows.add(line.trim().split("\\|", -1));
			}
		}
		return rows;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static void xml(HttpExchange exchange, CharSequence xml) throws IOException {
		WebStandIn.reply(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml);
	}
}
