/*
 * Manages a two-dimensional grid of EPG pages, in which the column picks a block of hours and the
 * row picks a block of channels. The constructor stores the instance in a static field, records
 * the first page and its progress bar, and subscribes to the EPG and channel scrollers. When the
 * view settles on a page, epgPageChanged calls findEPGPage for that page and its eight neighbours.
 * findEPGPage turns coordinates into a time range, a date and a channel range, then either reuses
 * a matching page from the list or creates one and starts loadAiringsFromGN, which fetches airings
 * on a background thread and hands them to the drawer on the UI thread. The scroll callbacks keep
 * the time, channel and EPG scrollers aligned.
 */
package com.milatia.core.epg;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.fragment.EPGFragment;
import com.milatia.core.listener.EPGScrollViewListener;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.scroller.VSChannelScroller;
import com.milatia.core.scroller.VSEPGScroller;
import com.milatia.core.scroller.VSTimeScroller;
import com.milatia.core.ui.DateUtil;
import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSChannelArray;
import com.vox.milatia.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <p>
 * <code>EPGController</code> loads and draws EPG pages and keeps the EPG, channel
 * and time scrollers in sync.
 * </p>
 * <p>
 * The most recently created instance is available through {@link #getInstance()}.
 * </p>
 */
public class EPGController implements EPGScrollViewListener {

    private static EPGController epgController = null;
    private final EPGPageDrawer epgPageDrawer;
    /**
     * Static current page. The constructor and findEPGPage overwrite it, so it holds the last page
     * looked up, which epgPageChanged arranges to be the page in view.
     */
    public static EPGPage epgPage;
    /**
     * Every page created so far, in creation order. loadAiringsFromGN finds pages in it by index,
     * and entries are only appended.
     */
    private final ArrayList<EPGPage> epgPageList = new ArrayList<EPGPage>();
    private final VSChannelArray channelArray;
    private final VSEPGScroller epgScroller;
    private final VSChannelScroller channelScroller;
    private final VSTimeScroller timeScroller;
    /**
     * Number of whole pages before the start hour of the first page. It is static, so a new
     * controller overwrites it for every reader.
     */
    public static int timePageOffset;
    /**
     * Last horizontal offset reported by the EPG scroller. It is reused when the channel scroller
     * drives vertical scrolling.
     */
    private int currentEPGCoordX;
    /**
     * Counts started airing loads. Each load takes the next value as its index into epgPageList.
     */
    private int loadedEPGPageCount = 0;
    /**
     * Progress bar for each page, keyed by the page object. It also serves as the lookup set for
     * getRelatedPageFromMap.
     */
    private Map<EPGPage, ProgressBar> pageToProgressBarMap = new HashMap<EPGPage, ProgressBar>();
    private Context cxt;

    /**
     * Creates the controller and registers it as the current instance.
     *
     * @param cxt  Context of main activity
     * @param page EPG page
     */
    public EPGController(Context cxt, EPGPage page, int currentPageStartTime, int currentChannel, int totalChannelCount, int dayCount) {
        epgController = this;
        this.channelArray = ChannelSourceHandler.channelArray;

        epgPage = page;
        epgPageList.add(page);

        epgPageDrawer = new EPGPageDrawer(cxt, page, currentPageStartTime, currentChannel, totalChannelCount, dayCount);
        // Integer division counts the whole pages before the start hour. Example: start hour 7
        // with 3 hours per page gives 2.
        // findEPGPage adds this offset to the page column to get the start hour.
        timePageOffset = currentPageStartTime / CoreMainActivity.HOURS_PER_PAGE;

        // The progress bar sits at the middle of the page, 15 units above its vertical centre.
        // Example: with width 600 and height 400, page (1, 2) gives x 600+300=900 and y
        // 800+200-15=985.
        int epgTableCoordX = page.getPageNumberX() * EPGPageDrawer.epgScrollerWidth + EPGPageDrawer.epgScrollerWidth / 2;
        int epgTableCoordY = page.getPageNumberY() * EPGPageDrawer.epgScrollerHeight + EPGPageDrawer.epgScrollerHeight / 2 - 15;

        pageToProgressBarMap.put(page, epgPageDrawer.prepareProgressBarAtCoord(epgTableCoordX, epgTableCoordY));
        this.cxt = cxt;

        this.epgScroller = getEPGPageDrawer().getVSEPGScroller();
        this.channelScroller = getEPGPageDrawer().getChannelScroller();
        this.timeScroller = getEPGPageDrawer().getTimeScroller();

        // Only the EPG and channel scrollers report to this controller; the time scroller is only
        // moved by it.
        epgScroller.setEPGScrollViewPageListener(this);
        channelScroller.setEPGScrollViewPageListener(this);
    }

    /**
     * Returns the most recently created <code>EPGController</code>.
     *
     * @return the current <code>EPGController</code>, or null if none was created
     */
    public static EPGController getInstance() {
        return epgController;
    }

    /**
     * Returns the drawer of EPG pages.
     *
     * @return epgPageDrawer
     * @see EPGPageDrawer
     */
    public EPGPageDrawer getEPGPageDrawer() {
        return epgPageDrawer;
    }

    /**
     * Checks whether the page to the left of the given page is drawn.
     *
     * @param toBeDrawnPage
     * @return boolean : left epg page drawn
     */
    public boolean isLeftEPGPageDrawn(EPGPage toBeDrawnPage) {
        int toBeDrawnX = toBeDrawnPage.getPageNumberX();
        int toBeDrawnY = toBeDrawnPage.getPageNumberY();
        for (int i = 0; i < epgPageList.size(); i++) {
            if (toBeDrawnX - 1 == epgPageList.get(i).getPageNumberX() && toBeDrawnY == epgPageList.get(i).getPageNumberY()
                    && epgPageList.get(i).isDrawn()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the page to the right of the given page is in the page list.
     *
     * @param toBeDrawnPage
     * @return boolean : right epg page present
     */
    public boolean isRightEPGPageDrawn(EPGPage toBeDrawnPage) {
        int toBeDrawnX = toBeDrawnPage.getPageNumberX();
        int toBeDrawnY = toBeDrawnPage.getPageNumberY();
        for (int i = 0; i < epgPageList.size(); i++) {
            if (toBeDrawnX + 1 == epgPageList.get(i).getPageNumberX() && toBeDrawnY == epgPageList.get(i).getPageNumberY()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches the keys of the progress-bar map for a page at the given grid position and returns
     * null if there is none. The keys are first copied into a local list in HashMap order.
     */
    private EPGPage getRelatedPageFromMap(int pageNumX, int pageNumY) {

        ArrayList<EPGPage> epgPageList = new ArrayList<EPGPage>();
        epgPageList.addAll(pageToProgressBarMap.keySet());
        for (int i = 0; i < epgPageList.size(); i++) {
            if (pageNumX == epgPageList.get(i).getPageNumberX() && pageNumY == epgPageList.get(i).getPageNumberY()) {
                return epgPageList.get(i);
            }
        }
        return null;
    }

    public void findEPGPage(int epgTableCoordX, int epgTableCoordY) {

        // Negative coordinates lie outside the grid, for example the left or top neighbour of an
        // edge page, and are ignored.
        if (epgTableCoordX < 0 || epgTableCoordY < 0) return;

        // Integer division turns coordinates into grid indices; x 1250 with width 600 gives column
        // 2.
        int pageNumX = epgTableCoordX / EPGPageDrawer.epgScrollerWidth;
        int pageNumY = epgTableCoordY / EPGPageDrawer.epgScrollerHeight;

        EPGPage page = getRelatedPageFromMap(pageNumX, pageNumY);

        Calendar calendar = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = calendar.getTime();
        String dateOnNewIdentifier = dateFormat.format(date);

        int startTime, dayAfter = 0;

        // Example with HOURS_PER_PAGE 3, timePageOffset 2 and column 7: the start hour is 27, so
        // dayAfter is 1, the date moves forward one day, the start hour becomes 3 and the end hour
        // becomes 6.
        startTime = (timePageOffset + pageNumX) * CoreMainActivity.HOURS_PER_PAGE;

        if (startTime >= 24) {
            dayAfter = startTime / 24;
            startTime = startTime % 24;
            calendar.add(Calendar.DAY_OF_YEAR, dayAfter);
            Date dateAfter = calendar.getTime();
            dateOnNewIdentifier = dateFormat.format(dateAfter);
        }

        // The end hour is not reduced modulo 24, so a page starting at 21 with three hours per
        // page ends at 24.
        int endTime = startTime + CoreMainActivity.HOURS_PER_PAGE;
        int startChannel, endChannel;

        // Channel numbers are 1-based. With CHANNELS_PER_PAGE 10, row 2 covers channels 21 to 30.
        // The row 0 branch gives the same value as the formula.
        if (pageNumY == 0) {
            startChannel = 1;
        } else {
            startChannel = EPGFragment.CHANNELS_PER_PAGE * pageNumY + 1;
        }

        endChannel = startChannel + EPGFragment.CHANNELS_PER_PAGE - 1;

        // preload channel names four pages above and below the current page
        epgPageDrawer.getChannelScroller().loadChannelNames(startChannel - 1 - (EPGFragment.CHANNELS_PER_PAGE * 4), endChannel + (EPGFragment.CHANNELS_PER_PAGE * 4));

        String newStartTime = Integer.toString(startTime);
        String newEndTime = Integer.toString(endTime);
        String newStartChannel = Integer.toString(startChannel);
        String newEndChannel = Integer.toString(endChannel);
        String newDate = dateOnNewIdentifier;

        boolean pageAlreadyInList = false;

        // A page matches only when all five identifier fields are equal as strings, ignoring case.
        // The first match wins and the loop stops.
        for (int i = 0; i < epgPageList.size(); i++) {
            EPGPage pageFromList = epgPageList.get(i);
            EPGPageIdentifier idFromList = pageFromList.getEPGPageIdentifier();
            if (newStartTime.equalsIgnoreCase(idFromList.getStartTime()) && newEndTime.equalsIgnoreCase(idFromList.getEndTime())
                    && newStartChannel.equalsIgnoreCase(idFromList.getStartChannel()) && newEndChannel.equalsIgnoreCase(idFromList.getEndChannel())
                    && newDate.equalsIgnoreCase(idFromList.getDate())) {
                /* If new page is already in epg page list and not drawn yet, calculate its program views again
                   when it is the current page and its airings are loaded.
                 */
                pageAlreadyInList = true;
                epgPage = pageFromList;

                // A page that was created earlier, has received its airings and was not current at
                // that time gets its program views built now.
                if (!pageFromList.isDrawn() && epgPageDrawer.isCurrentPage(epgPage) && pageFromList.getAiringList().size() != 0) {
                    epgPageDrawer.calculateProgramViews(pageFromList, pageFromList.getPageNumberX(), pageFromList.getPageNumberY(), isLeftEPGPageDrawn(pageFromList));
                }

                if (pageFromList.isDrawn()) {
                    epgPageDrawer.paintCurrentProgram(pageFromList);
                    // The matched page's own progress bar is removed once the page is drawn.
                    ProgressBar pb = pageToProgressBarMap.get(pageFromList);
                    if (pb != null && pb.getParent() != null)
                        ((RelativeLayout) pb.getParent()).removeView(pb);
                }
                // An undrawn current page shows its progress bar again if the bar is not attached.
                if (!pageFromList.isDrawn() && epgPageDrawer.isCurrentPage(pageFromList)) {
                    ProgressBar pb = pageToProgressBarMap.get(pageFromList);
                    if (pb != null && pb.getParent() == null)
                        epgPageDrawer.addProgressBar(pb);
                }
                if (epgPageDrawer.isCurrentPage(pageFromList)) {
                    epgPageDrawer.drawTimeLine(pageFromList);
                }
                break;
            }
        }

        /* If new page is not in epg page list, create the page, its progress bar and load its airings.*/
        if (!pageAlreadyInList) {
            // dayAfter is stored on the identifier. It is 0 unless the start hour passed midnight.
            EPGPageIdentifier newEPGPageIdentifier = new EPGPageIdentifier(newStartTime, newEndTime, newStartChannel, newEndChannel, newDate);
            newEPGPageIdentifier.setDayAfter(dayAfter);
            EPGPage epgPage = new EPGPage(newEPGPageIdentifier, pageNumX, pageNumY);
            epgPageList.add(epgPage);
            int epgTableCoordXN = epgPage.getPageNumberX() * EPGPageDrawer.epgScrollerWidth + EPGPageDrawer.epgScrollerWidth / 2;
            int epgTableCoordYN = epgPage.getPageNumberY() * EPGPageDrawer.epgScrollerHeight + EPGPageDrawer.epgScrollerHeight / 2 - 15;
            ProgressBar pb = epgPageDrawer.prepareProgressBarAtCoord(epgTableCoordXN, epgTableCoordYN);
            pageToProgressBarMap.put(epgPage, pb);
            EPGController.epgPage = epgPage;
            // Only the page in view gets a time line and a visible progress bar. Neighbours load
            // in the background, with their bars prepared but not added.
            if (epgPageDrawer.isCurrentPage(epgPage)) {
                epgPageDrawer.drawTimeLine(epgPage);
                epgPageDrawer.addProgressBar(pb);
            }
            // Airings load for every newly created page, neighbours included, so they are ready
            // when the user scrolls to them.
            loadAiringsFromGN(epgPage);
        }
    }

    /**
     * Fetches one page's airings on a new thread and applies them on the UI thread. cxt must be an
     * Activity for runOnUiThread to be reached.
     */
    public void loadAiringsFromGN(final EPGPage epgPage) {

        final EPGPageIdentifier epgPageIdentifier = epgPage.getEPGPageIdentifier();

        Thread gnClient = new Thread(new Runnable() {
            private final int pageNumX = epgPage.getPageNumberX();
            private final int pageNumY = epgPage.getPageNumberY();
            // Evaluated when the Runnable is built, on the calling thread, so the index is fixed
            // in call order. It matches the page's position in epgPageList only if loads start in
            // the same order in which pages are appended.
            private final int currentPageIndex = loadedEPGPageCount++;
            private int startChannel, endChannel;
            private Date startDate, endDate;

            @Override
            public void run() {

                // Joins the identifier's date and hour with "T" and ":00" to form the date-time
                // text that DateUtil parses.
                startDate = DateUtil.getDateFromString(epgPageIdentifier.getDate() + "T" + epgPageIdentifier.getStartTime() + ":00");
                endDate = DateUtil.getDateFromString(epgPageIdentifier.getDate() + "T" + epgPageIdentifier.getEndTime() + ":00");

                // Identifier channels are 1-based and the channel list is 0-based, so both ends
                // drop by one.
                startChannel = Integer.parseInt(epgPageIdentifier.getStartChannel()) - 1;
                endChannel = Integer.parseInt(epgPageIdentifier.getEndChannel()) - 1;

                // Example: with 25 channels and a page covering 21 to 30, indices 20 and 29 become
                // 20 and 24.
                if(endChannel > channelArray.getChannelList().size()) {
                    endChannel = channelArray.getChannelList().size() - 1;
                }

                if(startChannel < 0) {
                    startChannel = 0;
                }

                ArrayList<String> gnIDsList = new ArrayList<String>();

                // Each index in range adds one id, and a null channel adds the placeholder "Dummy"
                // so positions stay aligned with channel indices. An index at or past the list
                // size shrinks endChannel instead; with 29 channels, index 29 lowers endChannel
                // from 29 to 28.
                for(int i = startChannel; i <= endChannel; i++) {
                    if(i < channelArray.getChannelList().size()) {
                        VSChannel channel = channelArray.getChannelList().get(i);
                        if(channel != null) {
                            gnIDsList.add(channel.getGnID());
                        } else {
                            gnIDsList.add("Dummy");
                        }
                    } else {
                        endChannel--;
                    }

                }



                // Parsing runs here on the background thread. The UI-thread part below reads the
                // parsed results back from channelArray.
                channelArray.parseWithGNIDs(cxt, gnIDsList, startDate, endDate);

                ((Activity) cxt).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        ArrayList<ArrayList<VSAiring>> currentAiringList = channelArray.getAiringArraysOfEpgPage(startChannel,
                                endChannel, startDate, endDate);
                        // The page is found by the index captured when the load was created. Index
                        // 0 also has its column set to 0.
                        EPGPage currentEPGPage = epgPageList.get(currentPageIndex);
                        if (currentPageIndex == 0)
                            epgPageList.get(currentPageIndex).setPageNumberX(0);

                        currentEPGPage.setAiringList(currentAiringList);
                        // Program views are built only if this page is in view. Otherwise
                        // findEPGPage builds them later, once the page becomes current.
                        if (epgPageDrawer.isCurrentPage(currentEPGPage)) {
                            epgPageDrawer.calculateProgramViews(currentEPGPage, pageNumX, pageNumY, isLeftEPGPageDrawn(currentEPGPage));
                        }
                        // The progress bar of the page this load was started for is removed.
                        ProgressBar pb = pageToProgressBarMap.get(epgPage);
                        if (pb != null && pb.getParent() != null) {
                            ((RelativeLayout) pb.getParent()).removeView(pb);
                        }
                    }
                });
            }
        });
        // No reference to the thread is kept, and nothing here waits for it or cancels it.
        gnClient.start();
    }

    /**
     * Fills epg page list with surrounding epg pages on left, right, top and bottom, top-left, top-right, bottom-left, bottom-right,
     * then with the current page, and loads airings for new epg pages.
     * Shows a message instead when wifi is not enabled.
     *
     * @param epgTableCoordX The x coordinate of current Epg table page.
     * @param epgTableCoordY The y coordinate of current Epg table page.
     */
    @Override
    public void epgPageChanged(int epgTableCoordX, int epgTableCoordY) {

        // The coordinates are those of the page now in view. The drawer's current page is updated
        // before any lookup, so isCurrentPage answers for that page.
        int pageNumX = epgTableCoordX / EPGPageDrawer.epgScrollerWidth;
        int pageNumY = epgTableCoordY / EPGPageDrawer.epgScrollerHeight;

        epgPageDrawer.setCurrentPageX(pageNumX);
        epgPageDrawer.setCurrentPageY(pageNumY);

        if (!((CoreMainActivity) cxt).isWifiEnabled())
            Toast.makeText(cxt, R.string.tvcommunicator_no_network_connection, Toast.LENGTH_SHORT).show();
        else {
            // The current page is looked up last so that the static epgPage ends up pointing at
            // it. Neighbours at negative coordinates are skipped inside findEPGPage.
            findEPGPage(epgTableCoordX, epgTableCoordY - EPGPageDrawer.epgScrollerHeight);
            findEPGPage(epgTableCoordX, epgTableCoordY + EPGPageDrawer.epgScrollerHeight);
            findEPGPage(epgTableCoordX + EPGPageDrawer.epgScrollerWidth, epgTableCoordY);
            findEPGPage(epgTableCoordX - EPGPageDrawer.epgScrollerWidth, epgTableCoordY);
            findEPGPage(epgTableCoordX - EPGPageDrawer.epgScrollerWidth, epgTableCoordY - EPGPageDrawer.epgScrollerHeight);
            findEPGPage(epgTableCoordX + EPGPageDrawer.epgScrollerWidth, epgTableCoordY - EPGPageDrawer.epgScrollerHeight);
            findEPGPage(epgTableCoordX - EPGPageDrawer.epgScrollerWidth, epgTableCoordY + EPGPageDrawer.epgScrollerHeight);
            findEPGPage(epgTableCoordX + EPGPageDrawer.epgScrollerWidth, epgTableCoordY + EPGPageDrawer.epgScrollerHeight);
            findEPGPage(epgTableCoordX, epgTableCoordY);

        }
    }

    @Override
    public void onEPGScrollerChanged(View scroller, int x, int y, int oldx, int oldy) {
        // While the channel scroller is being touched it drives scrolling, so EPG scroll events
        // are not mirrored back to it; this stops the two scrollers from feeding each other.
        if (!channelScroller.isClicked) {
            timeScroller.scrollTo(x, y);
            channelScroller.scrollTo(x, y);
            currentEPGCoordX = x;
        }
    }

    @Override
    public void onChannelScrollerChanged(View scroller, int x, int y, int oldx, int oldy) {
        if (!epgScroller.isClicked) {
            // The EPG scroller follows only vertically, keeping the horizontal offset last
            // recorded from it, and only once its previous scroll is done.
            if (epgScroller.scrollDone)
                epgScroller.scrollTo(currentEPGCoordX, y);
        }
    }
}
