/*
 * Models a TV channel parsed from a TVCHANNEL element, with its call signs, DVB identifier triples
 * and an airing list kept in start-date order. parseHeader offers each child tag to
 * parseProperties, then to parseDVBIDs, and skips it if neither claims it. parseDVBIDs consults a
 * caller-supplied map keyed "onID-tsID-sID" and records the triples whose mapped channels match
 * this one through containsCallSign. mergeWithChannel feeds another channel's airings through
 * addToAiringList, which drops incomplete or duplicate airings and inserts the rest at their
 * sorted position. The copy methods, the comparators and convertToChannelFromTV move data between
 * channel objects and VSChannelFromTV.
 */
package com.welderia.vsgracenoteparser;

import android.util.Log;

import com.welderia.supertvcommunicator.VSChannelFromTV;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VSChannel extends VSGNBase {
	private String name;
	private String shortName;
	private String graceNoteName;
    private VSDVBIDs dvbID;
    private int serviceHandle;
    private int channelNo;
    private int type;

    /**
     * These lists are package-visible. The start-date order of airingList holds only for airings
     * added through addToAiringList.
     */
    CopyOnWriteArrayList<VSAiring> airingList = new CopyOnWriteArrayList<>();
    CopyOnWriteArrayList<String> callSigns = new CopyOnWriteArrayList<>();
	private ArrayList<VSDVBIDs> multipleDVBIDs = new ArrayList<VSDVBIDs>();

	public VSChannel() {

	}
	
	/**
	 * Copies the identifying properties and DVB data but not the airings or matched DVB triples,
	 * which start as new empty lists. callSigns ends up shared with the original.
	 */
	VSChannel(VSChannel originalChannel) {
		this();
		
		copyAllProperties(originalChannel);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

    public VSDVBIDs getDvbID() {
        return dvbID;
    }

    public void setDvbID(VSDVBIDs dvbID) {
        this.dvbID = dvbID;
    }

	public int getServiceHandle() {
		return serviceHandle;
	}

	public void setServiceHandle(int serviceHandle) {
		this.serviceHandle = serviceHandle;
	}

	public int getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CopyOnWriteArrayList<VSAiring> getAiringList() {
		return airingList;
	}

	public CopyOnWriteArrayList<String> getCallSigns() {
		return callSigns;
	}

	public ArrayList<VSDVBIDs> getMultipleDVBIDs() {
		return multipleDVBIDs;
	}

	@Override
	protected String getCommand() {
		return "TVGRID_LOOKUP";
	}

	@Override
	protected String getExtendedText() {
		return String.format(Locale.ENGLISH, super.getExtendedText(),
				"IPGCATEGORY_IMAGE,TVPROGRAM_IMAGE");
	}

	void parseHeader(XmlPullParser parser,
			HashMap<String, ArrayList<VSChannel>> channelMap)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "TVCHANNEL");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (!parseProperties(parser)) {
					if (!parseDVBIDs(parser, channelMap)) {
						skip(parser);
					}
				}
			}
		}
	}

	@Override
	boolean parseProperties(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		boolean handled = true;

		if (!super.parseProperties(parser)) {
			if (parser.getName().equals("CALLSIGN")) {
				String callSign = readText(parser);
				callSigns.add(callSign);
				parser.require(XmlPullParser.END_TAG, null, "CALLSIGN");
			} else if (parser.getName().equals("NAME")) {
				name = readText(parser);
				parser.require(XmlPullParser.END_TAG, null, "NAME");
			} else if (parser.getName().equals("NAME_SHORT")) {
				shortName = readText(parser);
				parser.require(XmlPullParser.END_TAG, null, "NAME_SHORT");
			} else {
				handled = false;
			}
		}

		return handled;
	}

	private boolean parseDVBIDs(XmlPullParser parser,
			HashMap<String, ArrayList<VSChannel>> channelMap)
			throws XmlPullParserException, IOException {
		boolean result = false;
		if (parser.getName().equals("DVBIDS")) {
			result = true;
			// Each ID stays -1 until its element is read, so the key for a partly read block
			// contains -1. For example, after only ONID=1 the key is "1--1--1".
			int onID = -1;
			int tsID = -1;
			int sID = -1;

			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {

					if (parser.getName().equals("ONID")) {
						onID = Integer.parseInt(readText(parser));
					} else if (parser.getName().equals("TSID")) {
						tsID = Integer.parseInt(readText(parser));
					} else if (parser.getName().equals("SID")) {
						sID = Integer.parseInt(readText(parser));
					} else {
						skip(parser);
					}

					// The lookup runs after every child of DVBIDS, not once at the end, so once
					// ONID, TSID and SID are all read, any later child repeats it. A triple is
					// added once per matching channel, so the same triple can appear more than
					// once.
					ArrayList<VSChannel> array = channelMap.get(createMapKey(
							onID, tsID, sID));

					if (array != null) {
						VSDVBIDs tempDVBIDs = new VSDVBIDs(onID, tsID, sID);
						for (VSChannel channel : array) {
							// containsCallSign reads this channel's name. NAME must therefore have
							// been parsed before DVBIDS whenever the map has an entry for the key,
							// or toUpperCase on a null name throws.
							if (this.containsCallSign(channel.getName())) {
								multipleDVBIDs.add(tempDVBIDs);
							}
						}
					}

				}
			}
		}
		return result;
	}

	boolean containsCallSign(String channelNameFromTV) {
		boolean contains = false;
		// Both sides are upper-cased and stripped of whitespace, and a match in either direction
		// counts. For example, "Sport One HD" becomes "SPORTONEHD", which contains the name "Sport
		// One" as "SPORTONE". Call signs are tried only when the name fails.
		String newChannelNameFromTV = channelNameFromTV.toUpperCase().replaceAll("\\s","");
		String newName = name.toUpperCase().replaceAll("\\s","");

		if(newChannelNameFromTV.contains(newName)|| newName.contains(newChannelNameFromTV)) {
			contains = true;
		}
		else {
			for (String callsign : callSigns) {
				String newCallsign = callsign.toUpperCase().replaceAll("\\s", "");
				if(newChannelNameFromTV.contains(newCallsign) || newCallsign.contains(newChannelNameFromTV)) {
					contains = true;
					break;
				}
			}
		}
		return contains;
	}

	private String createMapKey(int onID, int tsID, int sID) {
		// Builds the same "onID-tsID-sID" form the caller's map must use; for example, 1, 2, 3
		// gives "1-2-3".
		String key = "%d-%d-%d";
		return String.format(Locale.ENGLISH, key, onID, tsID, sID);
	}

	private void copyAllProperties(VSChannel tempChannel) {
		copyProperties(tempChannel);

		serviceHandle = tempChannel.serviceHandle;
		channelNo = tempChannel.channelNo;
		type = tempChannel.type;
		dvbID = tempChannel.getDvbID();
	}

	void copyProperties(VSChannel tempChannel) {
		gnID = tempChannel.gnID;
		imgURL = tempChannel.imgURL;
		name = tempChannel.name;
		shortName = tempChannel.shortName;
		imgData = tempChannel.imgData;
		// Assigns the list reference, so both channels then share one call-sign list, and an add
		// through either shows in both.
		callSigns = tempChannel.callSigns;
	}

	void copyPropertiesExceptName(VSChannel tempChannel) {
		gnID = tempChannel.gnID;
		imgURL = tempChannel.imgURL;
		shortName = tempChannel.shortName;
		imgData = tempChannel.imgData;
		callSigns = tempChannel.callSigns;
	}

	/**
	 * Unlike copyProperties, this copies handle, DVB ID and type, but not callSigns or channelNo.
	 */
	public void copyPropertiesFromDB(VSChannel tempChannel) {
		serviceHandle = tempChannel.serviceHandle;
		dvbID = tempChannel.getDvbID();
		type = tempChannel.type;
		gnID = tempChannel.gnID;
		imgURL = tempChannel.imgURL;
		name = tempChannel.name;
		shortName = tempChannel.shortName;
		imgData = tempChannel.imgData;
	}

	public static final Comparator<VSChannel> VSCHANNELNAMECOMPARATOR = new Comparator<VSChannel>() {

		@Override
		public int compare(VSChannel c1, VSChannel c2) {
			// Throws NullPointerException when either channel's name is null.
			return c1.name.compareToIgnoreCase(c2.name);
		}
	};

	public static final Comparator<VSChannel> VSCHANNELNOCOMPARATOR = new Comparator<VSChannel>() {

		@Override
		public int compare(VSChannel c1, VSChannel c2) {
			// Explicit comparison rather than subtraction avoids int overflow for widely separated
			// channel numbers.
			return (c1.getChannelNo() < c2.getChannelNo() ? -1
					: (c1.getChannelNo() == c2.getChannelNo() ? 0 : 1));
		}
	};

	void mergeWithChannel(VSChannel toBeAddedChannel) {
		for (VSAiring airing : toBeAddedChannel.airingList) {
			addToAiringList(airing);
		}
	}

	private void addToAiringList(VSAiring toBeAddedAiring) {

		// An airing already owned by a channel is copied, so setting the owner below leaves the
		// original's owner untouched.
		if (toBeAddedAiring.getOwnerChannel() != null) {
			toBeAddedAiring = toBeAddedAiring.copyAiring();
		}

		VSProgram toBeAddedProgram = toBeAddedAiring.getProgram();
		String toBeAddedAiringGNID = null;

		if (toBeAddedProgram != null) {
			toBeAddedAiringGNID = toBeAddedProgram.gnID;
		}

		Date toBeAddedAiringStartDate = toBeAddedAiring.getStartDate();
		Date toBeAddedAiringEndDate = toBeAddedAiring.getEndDate();

		// Airings without a program GNID, or with a missing start or end date, are logged and
		// dropped, since the duplicate check and the ordering both need them.
		if (toBeAddedAiringGNID == null || toBeAddedAiringStartDate == null
				|| toBeAddedAiringEndDate == null) {
			Log.w("VSChannel AddToAiringList",
					"Essential Properties of to be added Airing is null");
			return;
		}

		// Skip airings already in the list (same program, same start)
		for (VSAiring tempAiring : airingList) {
			// An airing counts as a duplicate only when both program GNID and start date match.
			// The same program at another time, or another program at the same time, is still
			// inserted.
			if (tempAiring.getProgram() != null) {
				if (toBeAddedAiringGNID.equals(tempAiring.getProgram().gnID)) {
					if (toBeAddedAiringStartDate != null
							&& toBeAddedAiringStartDate.equals(tempAiring
									.getStartDate())) {
						return;
					}
				}
			}
		}


		int indexToAdd = -1;
		int count = airingList.size();

		// Insert sorted by start date
		if (count >= 3) {
			// Every position is scanned, and a later match overwrites indexToAdd. For starts 10,
			// 20, 30, adding 25 matches at i = 1 (20 ≤ 25 < 30) and is inserted at index 2. Adding
			// 20 also lands at index 2, after the equal start.
			for (int i = 0; i < count; i++) {
				VSAiring tempAiring = airingList.get(i);

				int compResult = toBeAddedAiring.getStartDate().compareTo(
						tempAiring.getStartDate());

				if (i == 0) {
					if (compResult < 0) { // Airings start date later than
											// To Be Added Start Date
						indexToAdd = i;
						continue;
					}
				}

				if (i == count - 1) {
					if (compResult >= 0) {
						indexToAdd = i + 1;
						continue;
					}
				} else {
					VSAiring tempAiringLater = airingList.get(i + 1);
					int compResultWithNext = toBeAddedAiring.getStartDate()
							.compareTo(tempAiringLater.getStartDate());

					if (compResult >= 0) { // To Be Added Start Date not earlier than
											// Airings start date
						if (compResultWithNext < 0) { // Next Airings start date
														// later than to be added
														// start date
							indexToAdd = i + 1;
							continue;
						}
					}
				}
			}

			// If none of the checks matched, the airing is only logged and not added.
			if (indexToAdd != -1) {
				airingList.add(indexToAdd, toBeAddedAiring);
				toBeAddedAiring.setOwnerChannel(this);
			} else {
				Log.w("VSChannel addToAiringList",
						"Index calculation error at addToAiringList");
			}

			return;
		} else if (count == 1) {
			VSAiring tempAiring = airingList.get(0);

			int compResult = toBeAddedAiring.getStartDate().compareTo(
					tempAiring.getStartDate());

			if (compResult < 0) { // Airings start date later than To Be
									// Added Start Date
				airingList.add(0, toBeAddedAiring);
				toBeAddedAiring.setOwnerChannel(this);
				return;
			} else {
				airingList.add(toBeAddedAiring);
				toBeAddedAiring.setOwnerChannel(this);
				return;
			}
		} else if (count == 2) {
			VSAiring tempAiring = airingList.get(0);
			VSAiring tempAiringLater = airingList.get(1);

			int compResult = toBeAddedAiring.getStartDate().compareTo(
					tempAiring.getStartDate());

			int compResultWithNext = toBeAddedAiring.getStartDate().compareTo(
					tempAiringLater.getStartDate());

			if (compResult < 0) { // Airings start date later than To Be
									// Added Start Date
				airingList.add(0, toBeAddedAiring);
				toBeAddedAiring.setOwnerChannel(this);
				return;
			} else {
				if (compResult >= 0) { // To Be Added Start Date not earlier than
										// Airings start date
					if (compResultWithNext < 0) { // Next Airings start date
													// later than to be added
													// start date
						airingList.add(1, toBeAddedAiring);
						toBeAddedAiring.setOwnerChannel(this);
						return;
					}
				}

				airingList.add(toBeAddedAiring);
				toBeAddedAiring.setOwnerChannel(this);
				return;
			}
		} else if (count == 0) {
			airingList.add(toBeAddedAiring);
			toBeAddedAiring.setOwnerChannel(this);
			return;
		}

	}

	ArrayList<VSAiring> getAiringsBetweenDates(Date fromDate, Date toDate) {
		ArrayList<VSAiring> resultArray = new ArrayList<>();

		for (VSAiring tempAiring : airingList) {
			// Overlap test with exclusive bounds: for 10:00 to 11:00, an airing from 09:30 to
			// 10:00 is left out and one from 10:59 to 11:30 is included.
			int compResultEndOfAiringWithFrom = tempAiring.getEndDate()
					.compareTo(fromDate);
			int compResultStartOfAiringWithTo = tempAiring.getStartDate()
					.compareTo(toDate);

			if (compResultEndOfAiringWithFrom > 0) { // End of Airing, Later
														// than From
				if (compResultStartOfAiringWithTo < 0) { // Start of Airing
															// earlier than To

					resultArray.add(tempAiring);
				}
			}
		}

		return resultArray;
	}

	/**
	 * dvbID must be set, or the getter calls throw. channelNo becomes the service RSN.
	 */
	public VSChannelFromTV convertToChannelFromTV() {
		VSChannelFromTV channelFromTV = new VSChannelFromTV();

		channelFromTV.setName(name);
		channelFromTV.setServiceHandle(serviceHandle);
		channelFromTV.setServiceRSN(channelNo);
		channelFromTV.setType(type);
		channelFromTV.setOnID(dvbID.getOnID());
		channelFromTV.setTsID(dvbID.getTsID());
		channelFromTV.setsID(dvbID.getsID());

		return channelFromTV;

	}

	@Override
	public String toString() {
		return channelNo + ": " + name;
	}

	public String getGraceNoteName() {
		return graceNoteName;
	}

	public void setGraceNoteName(String graceNoteName) {
		this.graceNoteName = graceNoteName;
	}
}
