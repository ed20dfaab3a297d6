package com.welderia.vsgracenoteparser;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.welderia.supertvcommunicator.VSChannelFromTV;
import com.welderia.vsgracenoteparser.exceptions.IDNotExistException;
import com.welderia.vsgracenoteparser.sqlite.ChannelArrayProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VSChannelArray extends VSGNBase {

	// ******************************** Private Members ********************************
	private CopyOnWriteArrayList<VSChannel> channelList;
	private volatile boolean parseInterrupted;

	private static final String TAG = "GraceNote";
	
	public enum LogType {
		W, D
	}

	private HashMap<VSChannel, VSChannel> testMap = new HashMap<VSChannel, VSChannel>(); // D For checking channels in test output
	private HashMap<VSChannel, VSChannel> testMap2 = new HashMap<VSChannel, VSChannel>(); // D For checking channels in test output
	private HashMap<VSChannel, VSChannel> testMap3 = new HashMap<VSChannel, VSChannel>(); // D For checking channels which
																							// have no GN ID, excluding
																							// type 2 channels

	private static final boolean ENABLE_LOGS = true;
 
	private static final boolean USE_DELIMETERS_FOR_LOGS = true; // D Separate columns in test output with delimiters
	private static final boolean WRITE_GN_INFO_TO_FILE = false; // I If you want to write pointed
																// informations
	
	// ******************************** Public Methods ********************************

	public VSChannelArray() {
		// CopyOnWriteArrayList lets readers iterate over a snapshot while a parse appends to the
		// list.
		channelList = new CopyOnWriteArrayList<VSChannel>();
	}

	/**
	 * Channels created here carry only a gnID, which is all parseTVGrid needs.
	 */
	public VSChannelArray(ArrayList<String> gnIDs) {
		this();
		for (String tempGNID : gnIDs) {
			VSChannel tempChannel = new VSChannel();
			tempChannel.gnID = tempGNID;
			channelList.add(tempChannel);
		}
	}

	/**
	 * Each channel is rebuilt with VSChannel's copy constructor, so the list itself is not shared
	 * with the original.
	 */
	public VSChannelArray(VSChannelArray originalArray) { // A Copy Constructor
		this();
		for (VSChannel channel : originalArray.channelList) {
			VSChannel tempChannel = new VSChannel(channel);
			channelList.add(tempChannel);
		}
	}

	public VSChannelArray(List<VSChannel> list) {
		this();
		for (VSChannel channel : list) {
			VSChannel newChannel = new VSChannel(channel);
			channelList.add(newChannel);
		}
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller affect this array.
	 */
	public CopyOnWriteArrayList<VSChannel> getChannelList() {
		return channelList;
	}

	/**
	 * Tries at most twice. channelList is appended to and only cleared before the retry, so
	 * calling this twice on the same instance leaves both runs' channels in the list.
	 */
	public StatusCode parseGNIDsWithChannels(Context context, ArrayList<? extends VSChannelFromTV> channelFromTVList, boolean performDBLookup) {
		StatusCode status = tryParseGNIDsWithChannels(context, channelFromTVList, performDBLookup); // D
																				// first
																				// try
		if (status != StatusCode.OK && !parseInterrupted) { // D If first try
															// occured an error
															// and
															// parse operation
															// is NOT
															// cancelled,
															// try
															// second time
			channelList.clear(); // D Clear previous channel list

			status = tryParseGNIDsWithChannels(context, channelFromTVList, performDBLookup); // D
																						// second
																						// try
		}
		return status;
	}

	private StatusCode tryParseGNIDsWithChannels(Context context, ArrayList<? extends VSChannelFromTV> channelFromTVList,
			boolean performDBLookup) {
		log("tryParseGNIDsWithChannels", LogType.D);
		boolean isDvbIdFound;
		StatusCode code = StatusCode.OTHER; // I It is the first status code
								// assignment so we assign OTHER
								// error code as a default
		String query = "<MODE>DVBIDS</MODE>%s";
		String dvbIDsTemplate = "<DVBIDS><ONID>%d</ONID> <TSID>%d</TSID> <SID>%d</SID></DVBIDS>";
		StringBuilder dvbIDsText = new StringBuilder();
		ArrayList<String> queryList = new ArrayList<String>();
		HashMap<String, ArrayList<VSChannel>> channelMap = new HashMap<String, ArrayList<VSChannel>>(); // Use
																									// ArrayList<>
																									// because
																									// of
																									// dublicate
																									// dvbIDs
		ChannelArrayProvider dataSource = ChannelArrayProvider.getInstance(context);
		isDvbIdFound = false; // I Becomes true if at least one DVBID is added to the query
		for (int i = 0; i < channelFromTVList.size(); i++) {
			VSChannelFromTV channelFromTV = channelFromTVList.get(i);
			if (i != 0) {
				// Queries are split by position in the TV list, not by how many DVBIDs were
				// appended, so database hits and type 2 channels still count. Example: 1300
				// channels give three queries, starting at indexes 0, 600 and 1200, joined with
				// splitCode.
				if (i % 600 == 0) { // D Every 600 channels the current query is closed
									// and a new one is started
					query = String.format(Locale.ENGLISH, query, dvbIDsText.toString());
					try {
						query = calculateQuery(context, query);
					} catch (IDNotExistException e) {
						e.printStackTrace();
					}
					queryList.add(query); // I Add current query to query list
					queryList.add(splitCode); // D Add split code between queries
					query = "<MODE>DVBIDS</MODE>%s"; // D Assign query variable
													// from start for taking new
													// queries
					dvbIDsText = new StringBuilder(); // D Assign dvbIDsText
													// variable from start for
													// taking new queries
				}
			}
			String dvbIDStr = createDVBIDFormat(channelFromTV.getOnID(), channelFromTV.getTsID(), channelFromTV.getsID());
			VSChannel databaseChannel = null;
			if (performDBLookup) {
				databaseChannel = dataSource.getVSChannelByDVBID(dvbIDStr, channelFromTV.getName(), channelFromTV.getServiceHandle());
			}
			VSChannel channel = new VSChannel(); // D Create new channel object
			VSDVBIDs dvbID = new VSDVBIDs(channelFromTV.getOnID(), channelFromTV.getTsID(), channelFromTV.getsID());
			if (databaseChannel == null) { // D null means dvbID does not exist
											// in our database, so need to
											// create from query
				if (channelFromTV.getType() != 2) { // D Channels of type 2 are not
													// looked up at Gracenote
					dvbIDsText.append(String.format(Locale.ENGLISH, dvbIDsTemplate, channelFromTV.getOnID(), channelFromTV.getTsID(), channelFromTV.getsID()));
					isDvbIdFound = true;
				}
				channel.setDvbID(dvbID);
				channel.setName(channelFromTV.getName());
				channel.setServiceHandle(channelFromTV.getServiceHandle());
				channel.setType(channelFromTV.getType());
			} else { // D if search result not null then we found the request in
						// our database and
						// dont need gracenote
				channel.copyPropertiesFromDB(databaseChannel);
			}

			channel.setChannelNo(channelFromTV.getServiceRSN());
			ArrayList<VSChannel> dublicateChannelArray = channelMap.get(dvbID.toString()); // Use
																							// ArrayList<>
																							// because
																							// of
																							// dublicate
																							// dvbIDs
			if (dublicateChannelArray == null) {
				channelList.add(channel);
				ArrayList<VSChannel> newDublicateChannelArray = new ArrayList<VSChannel>(); // Use
																							// ArrayList<>
																							// because
																							// of
																							// dublicate
																							// dvbIDs
				newDublicateChannelArray.add(channel);
				channelMap.put(dvbID.toString(), newDublicateChannelArray); // Use
																			// ArrayList<>
																			// because
																			// of
																			// dublicate
																			// dvbIDs
			} else {
				channelList.add(channel);
				dublicateChannelArray.add(channel); // Use ArrayList<>
													// because of
													// dublicate
													// dvbIDs
			}
		}

		// No DVBID was queued, so every channel came from the database or is type 2, and no
		// request is sent.
		if (!isDvbIdFound) { // D If dvb id is not found anywhere it means we
								// got the channelList from our database
			code = StatusCode.OK;
		} else if (parseInterrupted) {
			code = StatusCode.INTERRUPTED; // I parseInterrupted variable
											// triggered by cancelParseOperation
			// method of VSChannelArray class
		} else {
			query = String.format(Locale.ENGLISH, query, dvbIDsText.toString());
			try {
				query = calculateQuery(context, query);
				String message = "";
				queryList.add(query); // I Add current query to query list
				// All queries go out in one HTTP message, with splitCode separating them.
				for (String string : queryList) { // I Concatenate all queries into one message
					message += string;
				}

				ArrayList<String> stringResponseList = postHTTPRequest(message, VSGNBase.getServiceURL());
				for (String stringResponse : stringResponseList) { // I postHTTPRequest may
																	// return multiple
																	// responses
					String ns = null; // I Namespace variable
					StringReader reader = new StringReader(stringResponse);
					try {
						XmlPullParser parser = Xml.newPullParser();
						parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
						parser.setInput(reader);
						// Only the first RESPONSE in each response string is read.
						parser.nextTag();
						parser.require(XmlPullParser.START_TAG, ns, "RESPONSES");
						while (parser.next() != XmlPullParser.END_DOCUMENT) {
							if (parser.getEventType() != XmlPullParser.START_TAG) {
								continue;
							}
							if (parser.getName().equalsIgnoreCase("RESPONSE")) {
								break;
							}
						}
						String gcStatus = parser.getAttributeValue(ns, "STATUS");
						log("gcStatus = " + gcStatus, LogType.D);

						if ("OK".equals(gcStatus)) {
							// The loop stops at the first END_TAG it meets, so parseHeader and
							// skip must leave the parser on the end tag of the element they
							// handled.
							while (parser.next() != XmlPullParser.END_TAG) {
								if (parser.getEventType() != XmlPullParser.START_TAG) {
									continue;
								}
								String name = parser.getName();
								if (name.equals("TVCHANNEL")) {
									// Checked for each channel so that a cancel takes effect
									// during a long response.
									if (parseInterrupted) {
										return StatusCode.INTERRUPTED; // I parseInterrupted variable
																// triggered by
																// cancelParseOperation
																// method of
																// VSChannelArray
																// class
									}
									VSChannel tempChannel = new VSChannel();
									tempChannel.parseHeader(parser, channelMap);
									ArrayList<VSDVBIDs> multipleDVBIDs = tempChannel.getMultipleDVBIDs();
									for (VSDVBIDs tempDVBID : multipleDVBIDs) {
										// Uses the same toString key as when the channels were
										// added, so DVBIDs from the response must render the same
										// way to be found.
										ArrayList<VSChannel> realChannelArray = channelMap.get(tempDVBID.toString()); // Use
																														// ArrayList<>
																														// because
																														// of
																														// dublicate
																														// dvbIDs
										for (VSChannel realChannel : realChannelArray) {
											// Channels sharing a DVBID are told apart by name.
											// Only those whose TV name matches a call sign of the
											// response channel are updated.
											if (tempChannel.containsCallSign(realChannel.getName())) { // D Only the channel whose
																										// name is one of the call
																										// signs takes the response
																										// properties and graceNoteName

												realChannel.setGraceNoteName(tempChannel.getName());
												realChannel.copyPropertiesExceptName(tempChannel); // D Keep the channel name
																									// coming from the TV
											} else if (realChannel.getGnID() != null && realChannel.getGnID().equalsIgnoreCase("")) {
											}
										}
									}
								} else {
									skip(parser);
								}
							}
						} else if ("NO_MATCH".equals(gcStatus)) {
							log("NO Match at Gracenote", LogType.W);
							// Returns at once, so later response strings are not read.
							return StatusCode.NO_MATCH;
						} else if ("ERROR".equals(gcStatus)) {
							log("Error at Gracenote", LogType.W);
						}
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						log("XML Parsing Exception", LogType.W);
						return StatusCode.PARSING_NOT_POSSIBLE; // I There is a problem with
														// parser so we can not
														// parse the xml
														// document
					} finally {
						reader.close();
					}
				}
				if (!WRITE_GN_INFO_TO_FILE) {
					System.out.println("WRITE_GN_INFO_TO_FILE = false");
				}
				code = StatusCode.OK;
			} catch (IOException e) {
				e.printStackTrace();
				log("HTTP Connection exception", LogType.W);
				return StatusCode.CONNECTION_ERROR; // I There is a problem
											// with HTTP connection
			} catch (IDNotExistException e) {
				log("User id or client id does not exist. Terminating request", LogType.W);
				return StatusCode.OTHER;
			}
		}
		return code;
	}

	public StatusCode parse(Context context, int from, int to, Date startDate, Date endDate) {
		StatusCode returnCode = null;
		ArrayList<String> gnIDsList = new ArrayList<String>();
		// from and to are both inclusive indexes into channelList.
		for (int i = from; i <= to; i++) {
			gnIDsList.add(channelList.get(i).getGnID());
		}
		returnCode = parseWithGNIDs(context, gnIDsList, startDate, endDate);
		return returnCode;
	}

	public StatusCode parseWithGNIDs(Context context, ArrayList<String> gnIDsList, Date startDate, Date endDate) {
		// The grid is fetched into a temporary array built only from gnIDs and then merged back by
		// gnID, so the channels here keep their other fields.
		VSChannelArray channelArray = new VSChannelArray(gnIDsList);
		String startDateText = VSGNBase.getUTCStringFromDate(startDate);
		String endDateText = VSGNBase.getUTCStringFromDate(endDate);
		StatusCode status = channelArray.parseTVGrid(context, startDateText, endDateText);
		mergeWithChannelArray(channelArray);
		return status;
	}

	/**
	 * Every pair with equal non-null gnIDs is merged, so a gnID repeated in either list is merged
	 * more than once. Cost grows with the product of both list sizes.
	 */
	private void mergeWithChannelArray(VSChannelArray toBeAddedChannelArray) {
		for (VSChannel currentChannel : channelList) {
			for (VSChannel toBeAddedChannel : toBeAddedChannelArray.channelList) {
				String toBeAddedChannelGNID = toBeAddedChannel.gnID;
				if (toBeAddedChannelGNID != null) {
					if (toBeAddedChannel.gnID.equals(currentChannel.gnID)) {
						currentChannel.mergeWithChannel(toBeAddedChannel);
					}
				}
			}
		}
	}

	private StatusCode parseTVGrid(Context context, String startDateText, String endDateText) {
		int parsedChannelRangeValue = 50;
		int fromRangePointer = 1;
		int toRangePointer = fromRangePointer + parsedChannelRangeValue - 1;
		// Integer.MAX_VALUE is the failure value returned by tryParseTVGrid, and starting with it
		// keeps the loop running until the first real count arrives.
		int count = Integer.MAX_VALUE; // created this parameter for comparing
		// with our range pointer. We continue
		// loop when our range pointer less than
		// the channel count coming from
		// gracenote
		while (fromRangePointer < count) {
			count = tryParseTVGrid(context, startDateText, endDateText, fromRangePointer, toRangePointer);
			// A failed range is retried once unless the operation was cancelled. A second failure
			// ends the whole grid fetch with OTHER, even if earlier ranges already added airings.
			if (count == Integer.MAX_VALUE && !parseInterrupted) {
				count = tryParseTVGrid(context, startDateText, endDateText, fromRangePointer, toRangePointer);
				if (count == Integer.MAX_VALUE) {
					return StatusCode.OTHER;
				}
			}
			if (count == Integer.MAX_VALUE) {
				return StatusCode.INTERRUPTED;
			}
			// Paging example with count 120: ranges 1-50, 51-100, then 101-120; after that the
			// start is 121, which is not below 120, so the loop ends. With count 50 only 1-50 is
			// requested.
			fromRangePointer = toRangePointer + 1; // next range starts after
													// the end of the last range
			if ((toRangePointer + parsedChannelRangeValue) > count) { // if new
																		// range
																		// to
																		// value
																		// bypass
																		// the
																		// limits
																		// of
																		// count
																		// assign
																		// the
																		// count
																		// end
																		// range
																		// value
				toRangePointer = count;
			} else {
				toRangePointer += parsedChannelRangeValue;
			}
		}
		return StatusCode.OK;
	}

	private int tryParseTVGrid(Context context, String startDateText, String endDateText, int fromRange, int toRange) {
		log("startDateText = " + startDateText + " endDateText = " + endDateText + " fromRange = " + fromRange + " toRange = " + toRange, LogType.D);
		String query = "<TVCHANNEL>%s</TVCHANNEL>%s";
		String dateQuery = "<DATE TYPE=\"START\">%s</DATE><DATE TYPE=\"END\">%s</DATE>";
		String rangeQuery = "<RANGE><START>%d</START> <END>%d</END></RANGE>";
		rangeQuery = String.format(Locale.ENGLISH, rangeQuery, fromRange, toRange);
		dateQuery = String.format(Locale.ENGLISH, dateQuery, startDateText, endDateText);
		String channelIDsTemplate = "<GN_ID>%s</GN_ID>";
		StringBuilder channelTextBuilder = new StringBuilder();
		HashMap<String, VSChannel> channelMap = new HashMap<String, VSChannel>();
		boolean GNIDExists = false;

		for (VSChannel tempChannel : channelList) {
			channelTextBuilder.append(String.format(Locale.ENGLISH, channelIDsTemplate, tempChannel.gnID));
			// A single non-null gnID is enough for the request to be sent.
			if (tempChannel.gnID != null) {
				GNIDExists = true;
			}
			// Channels are keyed by gnID. Airings whose TVCHANNEL_GN_ID is not in this array are
			// dropped.
			channelMap.put(tempChannel.gnID, tempChannel);
		}
		if (!GNIDExists) {
			log("gnid does not exist.", LogType.W);
			return Integer.MAX_VALUE; // if all gnids are null, return without
										// calculating request because it is
										// useless
		}

		String channelText = channelTextBuilder.toString();

		query = String.format(Locale.ENGLISH, query, channelText, dateQuery);
		log("query = " + query, LogType.D);
		if (parseInterrupted) {
			return Integer.MAX_VALUE; // I parseInterrupted variable triggered
									// by cancelParseOperation method of
									// VSChannelArray class. So return max value.
		}
		try {
			query = calculateTVGridQuery(context, query, rangeQuery);
			log("TVGrid query = " + query, LogType.D);
			ArrayList<String> stringResponseList = postHTTPRequest(query, VSGNBase.getServiceURL());
			if (stringResponseList != null) {
				for (String stringResponse : stringResponseList) {
					String ns = null; // I Namespace variable
					StringReader reader = new StringReader(stringResponse);
					try {
						XmlPullParser parser = Xml.newPullParser();
						parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
						parser.setInput(reader);
						parser.nextTag();
						parser.require(XmlPullParser.START_TAG, ns, "RESPONSES"); // I Expects RESPONSES as the root tag
						while (parser.next() != XmlPullParser.END_DOCUMENT) {
							if (parser.getEventType() != XmlPullParser.START_TAG) {
								continue;
							}
							if (parser.getName().equalsIgnoreCase("RESPONSE")) {
								break;
							}
						}
						String gcStatus = parser.getAttributeValue(ns, "STATUS");
						log("TVGrid Status = " + gcStatus, LogType.D);
						if ("OK".equals(gcStatus)) {
							int count = 0;
							int start = 0, end = 0;
							parser.nextTag();
							parser.require(XmlPullParser.START_TAG, ns, "TVGRID");
							HashMap<String, VSProgram> programMap = new HashMap<String, VSProgram>();
							// The loop stops at the first END_TAG it meets, so each branch must
							// leave the parser on the end tag of the element it handled.
							while (parser.next() != XmlPullParser.END_TAG) {
								if (parseInterrupted) {
									return Integer.MAX_VALUE; // I
														// parseInterrupted
														// variable
														// triggered
														// by
														// cancelParseOperation
														// method
														// of
														// VSChannelArray
														// class.
														// So
														// return
														// max
														// value
								}
								if (parser.getEventType() != XmlPullParser.START_TAG) {
									continue;
								}
								String name = parser.getName();
								if (name.equals("TVPROGRAM")) {
									VSProgram tempProgram = new VSProgram();
									tempProgram.parseHeader(parser);
									programMap.put(tempProgram.gnID, tempProgram);
								} else if (name.equals("TVAIRING")) {
									VSAiring tempAiring = new VSAiring();
									tempAiring.parseHeader(parser);

									String programGNID = parser.getAttributeValue(ns, "TVPROGRAM_GN_ID");
									// An airing only finds its program among TVPROGRAM elements
									// already read from this response, so a program listed after
									// its airing leaves the airing with a null program.
									VSProgram childProgram = programMap.get(programGNID);
									tempAiring.setProgram(childProgram);

									String channelGNID = parser.getAttributeValue(ns, "TVCHANNEL_GN_ID");
									VSChannel channel = channelMap.get(channelGNID);
									if (channel == null) {
										log("Channel null", LogType.D);
									} else {
										channel.airingList.add(tempAiring);
									}

									skip(parser);
								} else if (name.equals("RANGE")) {
									while (parser.next() != XmlPullParser.END_TAG) {
										if (parser.getEventType() != XmlPullParser.START_TAG) {
											continue;
										}
										name = parser.getName();
										if (name.equals("COUNT")) {
											count = Integer.parseInt(readText(parser));
										} else if (name.equals("START")) {
											start = Integer.parseInt(readText(parser));
										} else if (name.equals("END")) {
											end = Integer.parseInt(readText(parser));
										} else {
											skip(parser);
										}
									}

									// The reply is accepted only when COUNT and END are non-zero
									// and START equals the requested start. END must also be the
									// requested end, lie strictly inside the requested range, or
									// equal COUNT. Example: a request for 101-150 with COUNT 120
									// returns END 120, which passes.
									if (!((end != 0 && count != 0) && (fromRange == start)
											&& ((end == toRange) || (end < toRange && end > fromRange) || end == count))) {
										Log.w("VSChannelArray TVGrid", "Range Error at query or GraceNote");
										return Integer.MAX_VALUE; // Range returned by
																	// gracenote does not
																	// match the query or
																	// count is zero
									}
								} else {
									skip(parser);
								}
							}
							Log.w("VSChannelArray TVGrid", "Success.");
							// Returns 0 when the reply has no RANGE element, which makes the
							// paging loop in parseTVGrid stop and report OK.
							return count;
						} else if ("NO_MATCH".equals(gcStatus)) {
							Log.w("VSChannelArray TVGrid", "NO Match at Gracenote");
							return Integer.MAX_VALUE;
						} else if ("ERROR".equals(gcStatus)) {
							Log.w("VSChannelArray TVGrid", "Error at Gracenote");
							return Integer.MAX_VALUE;
						}
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						Log.w("VSChannelArray TVGrid", "XML Parsing Exception");
						return Integer.MAX_VALUE;
					} finally {
						reader.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.w("VSChannelArray TVGrid", "HTTP Connection exception");
			return Integer.MAX_VALUE;
		} catch (IDNotExistException e) {
			Log.w("VSChannelArray TVGrid", "User id or client id does not exist. Terminating request");
			return Integer.MAX_VALUE;
		}
		Log.w("VSChannelArray TVGrid", "Fail. Reached end");
		return Integer.MAX_VALUE;
	}

	private String calculateTVGridQuery(Context context, String queryBody, String rangeQuery) throws IDNotExistException {
		String xmlString = "<QUERIES>" + "<COUNTRY>tur</COUNTRY>" + "<AUTH><CLIENT>%s</CLIENT>" + "<USER>%s</USER></AUTH>" + "<LANG>%s</LANG>"
				+ "<QUERY CMD=\"%s\">%s%s%s</QUERY>" + "</QUERIES>";
		// Uses the base extended text directly rather than this class's override, so the grid asks
		// for a different image list.
		String extendedText = String.format(Locale.ENGLISH, super.getExtendedText(), "IPGCATEGORY_IMAGE,TVPROGRAM_IMAGE");
		if (VSGNBase.getClientID(context) == null || VSGNBase.getUserID(context) == null) {
			throw new IDNotExistException();
		}

		// Argument order must follow the template: client, user, language, command, body, extended
		// text, range.
		return String.format(Locale.ENGLISH, xmlString, VSGNBase.getClientID(), VSGNBase.getUserID(context), VSGNBase.getLang(context), "TVGRID_LOOKUP",
				queryBody, extendedText, rangeQuery);
	}

	public ArrayList<ArrayList<VSAiring>> getAiringArraysOfEpgPage(int fromChannel, int toChannel, Date fromDate, Date toDate) {
		ArrayList<ArrayList<VSAiring>> resultArray = new ArrayList<ArrayList<VSAiring>>();
		// Both channel indexes are inclusive, unlike getAllAiringsBetweenIndexes.
		for (int i = fromChannel; i <= toChannel; i++) {
			VSChannel tempChannel = channelList.get(i);
			resultArray.add(tempChannel.getAiringsBetweenDates(fromDate, toDate));
		}
		return resultArray;
	}

	public ArrayList<VSAiring> getAllAirings() {
		ArrayList<VSAiring> result = new ArrayList<VSAiring>();
		for (int i = 0; i < channelList.size(); i++) {
			VSChannel tempChannel = channelList.get(i);
			result.addAll(tempChannel.getAiringList());
		}
		return result;
	}

	public ArrayList<VSAiring> getAllAiringsBetweenIndexes(int begin, int end) {
		ArrayList<VSAiring> result = new ArrayList<VSAiring>();
		// end is exclusive here.
		for (int i = begin; i < end; i++) {
			VSChannel tempChannel = channelList.get(i);
			result.addAll(tempChannel.getAiringList());
		}
		return result;
	}

	@Override
	protected String getCommand() {
		return "TVCHANNEL_LOOKUP";
	}

	@Override
	protected String getExtendedText() {
		return String.format(Locale.ENGLISH, super.getExtendedText(), "IMAGE");
	}

	/**
	 * Nothing in this class sets the flag back to false. Once it is set, every later parse on this
	 * instance stops at its interruption checks.
	 */
	public void cancelParseOperation() {
		System.out.println("Cancelled operations. parseInterrupted = true");
		parseInterrupted = true;
	}

	/**
	 * - Function writes a text to specified file.
	 * 
	 * @param message
	 *            File output for writing
	 * @param dir
	 *            All directory info
	 */
	private void writeToFile(String message, String dir) {
		try {
			File myFile = new File(dir);
			myFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.append(message);
			myOutWriter.close();
			fOut.close();
		} catch (Exception e) {
			System.out.println("Exception occured during write");
		}
	}

	/**
	 * - Function returns a file output for write, which contains pointed
	 * channels. Useful for testing
	 * 
	 * @param testMap
	 *            Map for taking channels
	 * @param withDelimiters
	 *            If you want to seperate columns with __ delimiters
	 * @return File output as string
	 */
	private String getFileOutputForPassedAndNotPassed(HashMap<VSChannel, VSChannel> testMap, boolean withDelimiters) {
		String fileOutput = "";
		Log.d("MapTest", "keyset size = " + testMap.keySet().size() + " entryset size = " + testMap.entrySet().size());
		int i = 1;
		String format;
		if (withDelimiters) {
			format = "DVBID=%s__ChNo=%s__GraceNoteName=%s__TVName=%s__CallSigns=%s\n";
		} else {
			format = "%d) DVBID=%s ChNo=%s GraceNoteName=%s TVName=%s CallSigns=%s\n";
		}
		for (Iterator<Map.Entry<VSChannel, VSChannel>> it = testMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<VSChannel, VSChannel> entry = it.next();
			VSChannel realChannel = entry.getKey();
			VSChannel tempChannel = entry.getValue();
			int callSignsSize = tempChannel.getCallSigns().size();
			String callSigns = "";
			if (callSignsSize > 0) {
				for (int j = 0; j < callSignsSize; j++) {
					String callSign = tempChannel.getCallSigns().get(j);
					if (j == callSignsSize - 1) {
						callSigns += callSign;
					} else {
						callSigns += callSign + ",";
					}
				}
			}
			if (withDelimiters) {
				fileOutput += String.format(Locale.ENGLISH, format, tempChannel.getDvbID(), realChannel.getChannelNo(), tempChannel.getName(),
						realChannel.getName(), callSigns);
			} else {
				fileOutput += String.format(Locale.ENGLISH, format, (i++), tempChannel.getDvbID(), realChannel.getChannelNo(), tempChannel.getName(),
						realChannel.getName(), callSigns);
			}
		}
		Log.d("MapTest", fileOutput);
		return fileOutput;
	}

	/**
	 * - Function returns a file output for write, which contains channels that
	 * have no GN ID. Useful for testing
	 * 
	 * @param withDelimiters
	 *            If you want to seperate columns with __ delimiters
	 * @return File output as string
	 */
	private String getFileOutputForNotExistInGN(boolean withDelimiters) {
		String fileOutput = "";
		String format;
		if (withDelimiters) {
			format = "DVBID=%s__ChNo=%s__TVName=%s\n";
		} else {
			format = "%d) DVBID=%s ChNo=%s TVName=%s\n";
		}
		int j = 1;
		for (int i = 0; i < channelList.size(); i++) {
			if (channelList.get(i).getGnID() == null || channelList.get(i).getGnID().equalsIgnoreCase("")) {
				if (channelList.get(i).getType() != 2) { // D skip type 2 channels
														// because they are not
														// looked up at gracenote
					if (!testMap.containsKey(channelList.get(i))) {
						testMap3.put(channelList.get(i), channelList.get(i));
						if (withDelimiters) {
							fileOutput += String.format(Locale.ENGLISH, format, channelList.get(i).getDvbID(), channelList.get(i).getChannelNo(),
									channelList.get(i).getName());
						} else {
							fileOutput += String.format(Locale.ENGLISH, format, (j++), channelList.get(i).getDvbID(), channelList.get(i).getChannelNo(),
									channelList.get(i).getName());
						}
					}
				}
			}
		}
		return fileOutput;
	}

	/**
	 * - Function returns a file output for write, which contains all channels.
	 * Useful for testing
	 * 
	 * @param ctx
	 *            App context
	 * @return File output
	 */
	private String getFileOutputInCSVFormat(Context ctx) {
		String csvFileString = "Scanned Triplet,Station Name,GraceNote Name,GNID,GraceNote Callsigns,Airing Problem,First Airing\n";

		Date now = new Date();

		String startDateText = VSGNBase.getUTCStringFromDate(now);
		String endDateText = VSGNBase.getUTCStringFromDate(addMinutes(now, 120));

		// One TVGRID request is sent per channel for the next 120 minutes, so the time this takes
		// grows with the list length.
		for (VSChannel ch : channelList) {
			ArrayList<VSChannel> temp = new ArrayList<VSChannel>();
			temp.add(ch);

			Log.d("ColumnTest", "gn name = " + ch.getGraceNoteName());

			VSChannelArray channelArray = new VSChannelArray(temp);

			channelArray.parseTVGrid(ctx, startDateText, endDateText);
			CopyOnWriteArrayList<VSChannel> channelList = channelArray.getChannelList();

			for (int i = 0; i < channelList.size(); i++) {
				VSChannel channel = channelList.get(i);
				channel.setGraceNoteName(ch.getGraceNoteName());
				Log.d("ColumnTest", "Name = " + channel.getName() + " airing count =  " + channel.getAiringList().size());
				csvFileString += "dvb://" + channel.getDvbID().getOnID() + "." + channel.getDvbID().getTsID() + "." + channel.getDvbID().getsID();
				csvFileString += ",";
				csvFileString += channel.getName();
				csvFileString += ",";
				if (channel.getGnID() == null || channel.getGnID().equals("")) {
					csvFileString += ",,";
				} else {
					csvFileString += channel.getGraceNoteName();
					csvFileString += ",";
					csvFileString += channel.getGnID();
					csvFileString += ",";
				}
				for (int j = 0; j < channel.getCallSigns().size(); j++) {
					String callSign = channel.getCallSigns().get(j);
					if (j == channel.getCallSigns().size() - 1) {
						csvFileString += callSign;
					} else {
						// Call signs are joined with semicolons because commas separate the CSV
						// columns.
						csvFileString += callSign + ";";
					}
				}
				csvFileString += ",";
				if (channel.getGnID() != null && !channel.getGnID().equals("")) {
					// Airing Problem is true only for channels that have a gnID but got no airing.
					if (channel.getAiringList().size() == 0) {
						csvFileString += "true";
					}
				}
				csvFileString += ",";
				if (channel.getAiringList().size() > 0) {
					csvFileString += channel.getAiringList().get(0).getProgram().getTitle();
				}
				csvFileString += ",";
				csvFileString += "\n";
			}
		}

		return csvFileString;
	}

	/**
	 * - Function changes format of dvbid and assign to the string
	 * 
	 * @param onID
	 *            Original ONID
	 * @param tsID
	 *            Original TSID
	 * @param sID
	 *            Original SID
	 * @return Combination of three ids in &lt;ONID&gt;-&lt;TSID&gt;-&lt;SID&gt; format
	 */
	private String createDVBIDFormat(int onID, int tsID, int sID) {
		// Example: 8442, 3, 1001 gives "8442-3-1001". This string is the database lookup key,
		// while channelMap is keyed by VSDVBIDs.toString().
		String key;
		key = "%d-%d-%d";
		return String.format(Locale.ENGLISH, key, onID, tsID, sID);
	}

	/**
	 * - Function log messages
	 * 
	 * @param message
	 *            Message to be printed
	 * @param logLevel
	 *            Log level enum
	 */
	private static void log(String message, LogType logLevel) {
		if (ENABLE_LOGS) {
			switch (logLevel) {
			case W:
				Log.w(TAG, message);
				break;
			case D:
				Log.d(TAG, message);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A negative mins value moves the date back.
	 */
	public static Date addMinutes(Date date, int mins) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MINUTE, mins);
		return calendar.getTime();
	}
}
