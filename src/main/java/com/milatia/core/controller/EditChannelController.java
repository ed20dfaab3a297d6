/*
 * Fetches satellite (network) names and their channel lists from a server as XML, and keeps the
 * user's edit state for a favourites list. getSateliteList must run first: it rebuilds three
 * index-aligned lists, so satellite i, channelArrays entry i and isChannelListLoaded entry i all
 * describe the same network. getChannelList then fills and caches one entry per index, leaving out
 * channels already in favourites. setItemChecked gathers picks into checkedChannelList,
 * setFavouriteChannels moves them into favourites and out of every category, and
 * removeChanFromFavor returns one channel to its category by network name.
 */
package com.milatia.core.controller;

import android.content.Context;
import android.util.Log;

import com.welderia.parser.R;
import com.welderia.supertvcommunicator.VSChannelFromTV;
import com.welderia.supertvcommunicator.VSMessageParser;
import com.welderia.vsgracenoteparser.VSChannelFromSatellite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

public class EditChannelController {


    /**
     * Network names in server order after filtering; index i here matches index i in channelArrays
     * and isChannelListLoaded.
     */
    private ArrayList<String> activeSatelliteList = new ArrayList<String>();

    /**
     * One channel list per active satellite, filled lazily by getChannelList; each starts as an
     * empty list.
     */
    private ArrayList<ArrayList<VSChannelFromSatellite>> channelArrays = new ArrayList<ArrayList<VSChannelFromSatellite>>();
    /**
     * Favourites, replaced wholesale by setFavouriteArrayList; fetched channels that match an
     * entry by name and network are left out of the category lists.
     */
    private ArrayList<VSChannelFromSatellite> favouriteArrayList = new ArrayList<VSChannelFromSatellite>();
    /**
     * Channels ticked in any category, in the order they were ticked; emptied by
     * setFavouriteChannels.
     */
    private ArrayList<VSChannelFromSatellite> checkedChannelList = new ArrayList<VSChannelFromSatellite>();

    /**
     * Whether channelArrays at the same index holds a finished fetch; it is set true even when the
     * fetch failed.
     */
    private ArrayList<Boolean> isChannelListLoaded = new ArrayList<Boolean>();

    /**
     * context
     **/
    private Context ctx;

    public EditChannelController(Context ctx) {
        this.ctx = ctx;
    }

    public String getChannelListXmlTask() {
        return null;
    }


    /**
     * id must be a valid index from the last getSateliteList call, otherwise the get below throws.
     * A second call with the same id returns the cached list without a network request.
     */
    public ArrayList<VSChannelFromSatellite> getChannelList(String url, int id) {
        Log.d("XML", "getChannelList");
        if (isChannelListLoaded.get(id)) {
            return channelArrays.get(id);
        }

        ArrayList<VSChannelFromSatellite> channelList = new ArrayList<VSChannelFromSatellite>();
        URL serverAddress = null;
        HttpURLConnection connection = null;
        BufferedReader rd;
        String line;
        StringBuilder sb = new StringBuilder();
        try {
            Log.d("XML", "before reading file. url = " + url);
            // Any exception from here to the end of the parse is caught below, so a failed request
            // leaves channelList empty.
            serverAddress = new URL(url);
            Log.d("XML", "after reading file");
            connection = (HttpURLConnection) serverAddress.openConnection();
            Log.d("XML", "before openConnection");
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            // Ten-second read timeout; a timeout surfaces as an IOException and ends with an empty
            // list.
            connection.setReadTimeout(10000);
            Log.d("XML", "before connect");
            connection.connect();

            rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            Log.d("XML", "after BufferedReader");
            while ((line = rd.readLine()) != null) {
                sb.append(line + '\n');
            }

            VSMessageParser vsMessageParser = new VSMessageParser();
            String channelsXml = sb.toString();
            Log.d("XML", channelsXml);
            // Escapes ampersands so the body parses as XML, for example "A&B" becomes "A&amp;B".
            channelsXml = channelsXml.replace("&", "&amp;");
            StringReader channelSource = new StringReader(channelsXml);
            ArrayList<VSChannelFromTV> temp = new ArrayList<VSChannelFromTV>();
            temp = vsMessageParser.getActiveChannelList(channelSource);

            // Each parsed channel is wrapped and added, then taken out again if a favourite has
            // the same name and network name ignoring case; e.g. a favourite "News" on "demo-eu"
            // hides a fetched "NEWS" on "DEMO-EU".
            for (int i = 0; i < temp.size(); i++) {
                VSChannelFromTV item = temp.get(i);
                VSChannelFromSatellite channel = new VSChannelFromSatellite(item);
                channelList.add(channel);

                // channels already in favourites are not listed again
                for (VSChannelFromSatellite favorChan : favouriteArrayList) {
                    if (channel.getName().equalsIgnoreCase(favorChan.getName())
                            && channel.getNetworkName().equalsIgnoreCase(favorChan.getNetworkName())) {
                        channelList.remove(channel);
                        break;
                    }
                }
            }


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("XML", "IOException");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }
        // The result is cached even when it is empty after an error, so later calls with this id
        // return it and do not retry.
        channelArrays.set(id, channelList);
        isChannelListLoaded.set(id, true);
        return channelList;
    }

    /**
     * All three aligned lists are reset before the request, so the earlier channel cache is
     * dropped even if this fetch fails, in which case an empty list is returned.
     */
    public ArrayList<String> getSateliteList(String url) {

        URL serverAddress = null;
        HttpURLConnection connection = null;
        BufferedReader rd;
        String line;
        StringBuilder sb = new StringBuilder();
        channelArrays.clear();
        activeSatelliteList.clear();
        isChannelListLoaded.clear();
        try {
            serverAddress = new URL(url);
            //set up out communications stuff
            connection = null;

            //Set up the initial connection
            connection = (HttpURLConnection) serverAddress.openConnection();
            connection.setDoOutput(false);
            connection.setReadTimeout(10000);

            connection.connect();

            rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            while ((line = rd.readLine()) != null) {
                sb.append(line + '\n');
            }

            VSNetworksMessageParser vsMessageParser = new VSNetworksMessageParser();
            String networksXml = sb.toString();
            networksXml = networksXml.replace("&", "&amp;");
            StringReader networksSource = new StringReader(networksXml);
            ArrayList<String> temp = new ArrayList<String>();
            temp = vsMessageParser.getActiveNetworksList(networksSource);

            // A fresh list object is filled here, so a list returned by an earlier call keeps its
            // old contents.
            activeSatelliteList = new ArrayList<String>();
            for (String item : temp) {
                // When the demo_channels_country_specific resource reads "demo-eu", only a network
                // named "demo-eu" is kept: "demo-tr" is skipped and any other name matches neither
                // branch. Otherwise every network is kept; e.g. ["demo-eu","demo-tr","x"] becomes
                // ["demo-eu"] in the first case and stays whole in the second.
                if (ctx.getResources().getString(R.string.demo_channels_country_specific).equalsIgnoreCase("demo-eu")) {
                    if (item.equalsIgnoreCase("demo-tr")) {
                        continue;
                    } else if (item.equalsIgnoreCase("demo-eu")) {
                        activeSatelliteList.add(item);
                        // Each kept name gets an empty channel list and an unloaded flag at the
                        // same index.
                        channelArrays.add(new ArrayList<VSChannelFromSatellite>());
                        isChannelListLoaded.add(false);
                    }
                } else {
                    activeSatelliteList.add(item);
                    channelArrays.add(new ArrayList<VSChannelFromSatellite>());
                    isChannelListLoaded.add(false);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }
        return activeSatelliteList;
    }

    public void setFavouriteArrayList(ArrayList<VSChannelFromSatellite> favouriteArrayList) {
        this.favouriteArrayList = favouriteArrayList;
    }

    public ArrayList<VSChannelFromSatellite> getFavouriteArrayList() {
        return favouriteArrayList;
    }

    /**
     * category indexes channelArrays and position indexes that category's list; both must be in
     * range. Unticking removes the channel from checkedChannelList by equals.
     */
    public void setItemChecked(int category, int position, boolean isChecked) {
        ArrayList<VSChannelFromSatellite> tempChannelList = channelArrays.get(category);
        VSChannelFromSatellite channel = tempChannelList.get(position);
        channel.setChecked(isChecked);
        if (isChecked)
            checkedChannelList.add(tempChannelList.get(position));
        else
            checkedChannelList.remove(tempChannelList.get(position));
    }

    /**
     * Marks every ticked channel as a favourite and unticks it, inserts them in tick order at the
     * head of favourites when IsMoveTop is true or appends them otherwise, then removes every
     * favourite-flagged channel from all category lists.
     */
    public void setFavouriteChannels(boolean IsMoveTop) {
        for (VSChannelFromSatellite channel : checkedChannelList) {
            channel.setAddedFavorite(true);
            channel.setChecked(false);
            System.out.println("added checked channel " + channel.getName());
        }

        if (IsMoveTop) {
            favouriteArrayList.addAll(0, checkedChannelList);
        } else {
            favouriteArrayList.addAll(checkedChannelList);
        }

        for (int i = 0; i < channelArrays.size(); i++) {
            ArrayList<VSChannelFromSatellite> tempChannelList = channelArrays.get(i);

            for (int j = 0; j < tempChannelList.size(); j++) {
                VSChannelFromSatellite chan = tempChannelList.get(j);
                if (chan.isAddedFavorite()) {
                    tempChannelList.remove(chan);
                    // Steps back after a removal so the element that shifted into index j is
                    // checked too.
                    j--;
                }
            }

        }
        checkedChannelList.clear();
        System.out.println("channelArrays size: " + channelArrays.size());
    }

    /**
     * Selected item from favor is removed from list and added again to its relative category
     **/
    public void removeChanFromFavor(VSChannelFromSatellite item) {
        // The last satellite whose name equals the channel's network name, ignoring case, is
        // chosen; -1 means none matched.
        int which = -1;

        for (int i = 0; i < activeSatelliteList.size(); i++) {
            String satelliteName = activeSatelliteList.get(i);
            if (item.getNetworkName().equalsIgnoreCase(satelliteName)) {
                which = i;
            }
        }

        favouriteArrayList.remove(item);
        item.setAddedFavorite(false);
        item.setChecked(false);

        // The channel is appended at the end of its category; if no satellite matches it is only
        // dropped from favourites.
        if (which != -1 && channelArrays.size() != 0) {
            ArrayList<VSChannelFromSatellite> temp = channelArrays.get(which);
            temp.add(item);
        }
    }

    public ArrayList<VSChannelFromSatellite> getCheckedChannelList() {
        return checkedChannelList;
    }

}
