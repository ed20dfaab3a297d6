/*
 * Stand-in for the demo channel list that R.string.demo_channels_url names (read by
 * VSSuperTVCommunicator.getDemoList()): renders stubs/data/tv/demo_channels.tsv as the channel list XML the TV also
 * speaks, and points the setting milatia.tv.demochannels.url at it.
 */
package stubs;

public class DemoChannelsService {

	public static void install(WebStandIn web) {
		web.add("/mobile/demo_channels.xml", exchange -> WebStandIn.reply(exchange, 200, "text/xml; charset=utf-8",
				TVStandIn.channelsXml(TVStandIn.readChannels("tv/demo_channels.tsv"))));
		System.setProperty("milatia.tv.demochannels.url", web.url("/mobile/demo_channels.xml"));
	}
}
