/*
 * Shows the details of the airing held in CoreMainActivity.currentAiring and lets the user act on
 * it on the TV. onCreate inflates and wires the layout once. onCreateView refills it only when
 * CoreMainActivity.newAiringClicked is set: it clears the old content, takes images from the
 * shared caches or downloads them, sets the button states from the TV and the airing times, and
 * starts a background load of program and series details whose results are posted back to the UI
 * thread. The bottom buttons send remote key presses or add-record and add-reminder commands to
 * the TV. On the non-phone layout the fragment also hosts a SocialFragment and opens a tweet
 * dialog when that fragment asks for one.
 */
package com.milatia.core.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.listener.TwitterTweetListener;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.operation.DownloadGracenoteImagesTask;
import com.milatia.core.operation.ImageThreadPoolExecutor;
import com.milatia.core.ui.AiringCategoryUI;
import com.milatia.core.ui.DateUtil;
import com.welderia.supertvcommunicator.AddRecordCommand;
import com.welderia.supertvcommunicator.AddReminderCommand;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSChannelFromTV;
import com.welderia.supertvcommunicator.VSRecordFromTV;
import com.welderia.supertvcommunicator.VSReminderFromTV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSIPGCategory;
import com.welderia.vsgracenoteparser.VSSeries;
import com.vox.milatia.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DetailsFragment extends BaseFragment
{
    private LinearLayout detailsLayout;
    private ImageView airingImageView;
    private TextView titleTextView;
    private TextView categoryTextView;
    private TextView hourAndDateTextView;
    private ImageView channelLogoImageView;
    private TextView episodeTitleTextView;
    private TextView episodeSummaryTextView;
    private TextView seriesTitleTextView;
    private TextView seriesSynopsisTextView;
    private TextView episodeNoAndTitleTextView;
    private TextView airingStatusTextView;
    private Button watchNowButton;
    private Button recordButton;
    private Button remindMeButton;

    /**
     * Copied from CoreMainActivity.currentAiring in onCreate, and again in onCreateView whenever a
     * new airing was clicked; every fill, click and background load reads it.
     */
    private VSAiring currentAiring;
    /**
     * TV-side form of the airing's owner channel, rebuilt on each refresh. It is both the target
     * of the record and reminder commands and the source of the channel name in their labels.
     */
    private VSChannelFromTV channelFromTV;
    /**
     * Built by initializeTimedObjects for each refreshed airing and sent unchanged with
     * AddRecordCommand.
     */
    private VSRecordFromTV recordTimedObject;
    /**
     * Built alongside recordTimedObject with the same dates and codes, and sent with
     * AddReminderCommand.
     */
    private VSReminderFromTV remindTimedObject;
    /**
     * Created only on the non-phone layout, so it stays null on phones; every use of it is behind
     * an isPhoneLayout or null check.
     */
    private SocialFragment socialFragment;

    private View episodeAndSeriesInfoScrollView;
    /**
     * Between 4 and 6, from calculateEpisodeInfoMaxLines. On the non-phone layout it replaces the
     * episode summary's 15-line limit only when a series synopsis is shown as well.
     */
    private int episodeInfoMaxLines;
    /**
     * Looked up only on the phone layout, so on other layouts this field and facebookButton stay
     * null and their getters return null.
     */
    private View twitterButton;
    private View facebookButton;

    /**
     * These tweet dialog views are replaced with freshly inflated ones each time
     * showTwitterSendLayout runs; the listeners below read whichever views were created last.
     */
    private Dialog tweetDialog;
    private ImageButton exitTweetLayoutImageButton;
    private ImageButton sendTweetImageButton;
    private EditText tweetText;
    private TextView tweetTextCount;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        System.out.println("DetailsFragment onCreate");

        // The views are built only when there is no saved state. Later onCreateView calls reuse
        // the same detailsLayout instance instead of inflating it again.
        if(savedInstanceState == null)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            currentAiring = CoreMainActivity.currentAiring;
            // Inflated with no parent and kept in a field, so that onCreateView can return this
            // one view tree every time the fragment's view is created.
            detailsLayout = (LinearLayout) inflater.inflate(R.layout.fragment_details, null);
            detailsLayout.setDrawingCacheEnabled(true);
            airingImageView = (ImageView) detailsLayout.findViewById(R.id.airingImageView);
            titleTextView = (TextView) detailsLayout.findViewById(R.id.title);
            categoryTextView = (TextView) detailsLayout.findViewById(R.id.category1TextView);
            hourAndDateTextView = (TextView) detailsLayout.findViewById(R.id.hourAndDate);
            channelLogoImageView = (ImageView) detailsLayout.findViewById(R.id.channelIcon);
            episodeTitleTextView = (TextView) detailsLayout.findViewById(R.id.episodeTitle);
            episodeSummaryTextView = (TextView) detailsLayout.findViewById(R.id.episodeInfo);
            // Only the non-phone layout makes the episode and series texts scroll by themselves;
            // resetData and loadProgramDetails turn their scrollbars off and on to match.
            if(!CoreMainActivity.isPhoneLayout)
                episodeSummaryTextView.setMovementMethod(new ScrollingMovementMethod());
            seriesTitleTextView = (TextView) detailsLayout.findViewById(R.id.seriesTitle);
            seriesSynopsisTextView = (TextView) detailsLayout.findViewById(R.id.seriesInfo);
            if(!CoreMainActivity.isPhoneLayout)
                seriesSynopsisTextView.setMovementMethod(new ScrollingMovementMethod());
            episodeNoAndTitleTextView = (TextView) detailsLayout.findViewById(R.id.episodeNoAndTitle);
            airingStatusTextView = (TextView) detailsLayout.findViewById(R.id.airingStatus);
            episodeAndSeriesInfoScrollView = detailsLayout.findViewById(R.id.episodeAndSeriesInfoScrollView);

            watchNowButton = (Button) detailsLayout.findViewById(R.id.watchNowButton);
            // One listener serves all three bottom buttons and tells them apart by view identity.
            watchNowButton.setOnClickListener(bottomButtonsClickListener);
            recordButton = (Button) detailsLayout.findViewById(R.id.recordButton);
            recordButton.setOnClickListener(bottomButtonsClickListener);
            remindMeButton = (Button) detailsLayout.findViewById(R.id.remindMeButton);
            remindMeButton.setOnClickListener(bottomButtonsClickListener);

            if(CoreMainActivity.isPhoneLayout) {
                // The shortcut views are assigned before activity.initializeSocialButtons runs, so
                // getTwitterButton and getFacebookButton already return them by then rather than
                // null.
                twitterButton = detailsLayout.findViewById(R.id.twitterShortcut);
                facebookButton = detailsLayout.findViewById(R.id.facebookShortcut);
                activity.initializeSocialButtons();
            }
            // Computed here, before any loadProgramDetails run, so the line limit is ready when a
            // series synopsis arrives.
            calculateEpisodeInfoMaxLines();

            // The button hit rects are read in posted runnables, after layout has given the
            // buttons their sizes.
            delegateTouches();

            setTextSizes();

            if(!CoreMainActivity.isPhoneLayout)
            {
                // A fragment transaction commit runs later, so the listener is set on the object
                // itself. onCreateView checks socialFragment.getView() before using the fragment,
                // because its view may not exist yet.
                socialFragment = new SocialFragment();
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.socialFragmentContainer, socialFragment);
                fragmentTransaction.commit();
                socialFragment.setTwitterTweetListener(twitterTweetListener);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        System.out.println("DetailsFragment onCreateView");
        // Dims the system bars each time the view is created.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // Records this fragment as the current one in the field inherited from BaseFragment.
        currFragment = DetailsFragment.this;

        // The content is refilled only for a newly selected airing. The flag is cleared at once,
        // so returning to the fragment without a new selection keeps what is already shown.
        if(CoreMainActivity.newAiringClicked)
        {
            CoreMainActivity.newAiringClicked = false;

            currentAiring = CoreMainActivity.currentAiring;
            // Clears the previous airing's texts, images and visibility first, so fields this
            // airing lacks don't keep old values.
            resetData();
            // Restarts the social search on the new title, but only once the SocialFragment has a
            // view.
            if(!CoreMainActivity.isPhoneLayout && socialFragment.getView() != null)
            {
                socialFragment.clearTweets();
                socialFragment.initializeSearch(currentAiring.getProgram().getTitle());
                socialFragment.checkTwitter();
                socialFragment.setSearchText(currentAiring.getProgram().getTitle());
                socialFragment.toggleSocialTabButtons(false, true);
                socialFragment.toggleTwitterButtons(true, false, false);
                socialFragment.clearWebPage();
                socialFragment.getFacebookHandler().searchInFacebook();
            }

            titleTextView.setText(currentAiring.getProgram().getTitle());
            hourAndDateTextView.setText(findHourAndDate());
            categoryTextView.setText(findCategory());
            // channelFromTV and the timed objects must be rebuilt here, before the user can press
            // Record or Remind Me for this airing.
            channelFromTV = currentAiring.getOwnerChannel().convertToChannelFromTV();
            initializeTimedObjects();

            toggleBottomButtonsAndAiringStatus();

            //Sets channel logo if there is any, else sets it to empty icon
            String channelImageURL = currentAiring.getOwnerChannel().getImgURL();
            // With no channel image URL the logo stays empty from resetData. Otherwise the cached
            // bitmap, keyed by the channel's gnID, is used, or a pooled download task fills
            // channelLogoImageView later.
            if(channelImageURL != null)
            {
                Bitmap channelIcon = CoreMainActivity.channelImagesCache.get(currentAiring.getOwnerChannel().getGnID());
                if(channelIcon != null)
                    channelLogoImageView.setImageBitmap(channelIcon);
                else
                {
                    ImageThreadPoolExecutor executor = ImageThreadPoolExecutor.getInstance();
                    DownloadGracenoteImagesTask task = new DownloadGracenoteImagesTask(currentAiring.getOwnerChannel(), channelLogoImageView);
                    executor.getThreadPool().execute(task);
                }
            }

            //Sets airing image: Airing image if it has, else channel image if it has, empty icon if not
            String airingImageViewURL = currentAiring.getProgram().getImgURL();
            String channelImageViewURL = currentAiring.getOwnerChannel().getImgURL();

            // Fallback order for the main image: the program's image first, then the channel's
            // image; if both URLs are null the image stays cleared. For example, a program without
            // a URL on a channel with one shows the channel logo here as well.
            if(airingImageViewURL != null)
            {
                Bitmap programIcon = CoreMainActivity.programImagesCache.get(currentAiring.getProgram().getGnID());
                if(programIcon == null)
                {
                    ImageThreadPoolExecutor executor = ImageThreadPoolExecutor.getInstance();
                    DownloadGracenoteImagesTask task = new DownloadGracenoteImagesTask(currentAiring.getProgram(), airingImageView);
                    executor.getThreadPool().execute(task);
                }
                else
                    airingImageView.setImageBitmap(programIcon);
            }
            else if(channelImageViewURL != null)
            {
                Bitmap channelIcon = CoreMainActivity.channelImagesCache.get(currentAiring.getOwnerChannel().getGnID());
                if(channelIcon == null)
                {
                    ImageThreadPoolExecutor executor = ImageThreadPoolExecutor.getInstance();
                    DownloadGracenoteImagesTask task = new DownloadGracenoteImagesTask(currentAiring.getOwnerChannel(), airingImageView);
                    executor.getThreadPool().execute(task);
                }
                else
                    airingImageView.setImageBitmap(channelIcon);
            }
            // A tap enlarges whatever bitmap the image view holds at that moment;
            // showImageFullSize ignores the tap if none is set yet.
            airingImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    DetailsFragment.this.showImageFullSize(airingImageView);
                }
            });

            //So that events do not fire for other fragments behind details fragment
            detailsLayout.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return true;
                }
            });

            // Started last, after resetData, so the details posted back from the background thread
            // land on fields that are already cleared.
            loadProgramDetails();
        }

        // The same view tree is returned whether or not it was refilled above.
        return detailsLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        System.out.println("DetailsFragment onActivityCreated");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        System.out.println("DetailsFragment onResume");
        // socialFragment exists only on the non-phone layout, hence the guard.
        if(!CoreMainActivity.isPhoneLayout)
            socialFragment.clearSearchFocus();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        System.out.println("DetailsFragment onDestroyView");
        
        // Hides the soft keyboard when the view goes away; airingImageView only serves as the view
        // the keyboard is closed through.
        if(socialFragment != null && !CoreMainActivity.isPhoneLayout)
            socialFragment.closeVirtualKeyboard(airingImageView);
    }

    public View getTwitterButton() {
        return twitterButton;
    }

    public View getFacebookButton() {
        return facebookButton;
    }

    /**
     * Linear scan of ChannelSourceHandler.channelArray comparing service handles with ==. It
     * returns true at the first match and false for an empty list, and
     * toggleBottomButtonsAndAiringStatus uses it to decide whether the buttons can act at all.
     */
    public boolean isCurrentChannelOnTV(VSChannel currentChannel)
    {
        for(int i=0; i < ChannelSourceHandler.channelArray.getChannelList().size(); i++)
        {
            VSChannel channel = ChannelSourceHandler.channelArray.getChannelList().get(i);
            if(currentChannel.getServiceHandle() == channel.getServiceHandle())
                return true;
        }
        return false;
    }

    //Resets texts and other data
    private void resetData()
    {
        // Undoes everything loadProgramDetails and the image loading may have set for the previous
        // airing.
        airingImageView.setImageDrawable(null);
        channelLogoImageView.setImageDrawable(null);
        titleTextView.setText("");
        categoryTextView.setText("");
        hourAndDateTextView.setText("");
        episodeTitleTextView.setText("");
        // On phones the episode and series views are hidden (GONE) until loadProgramDetails has
        // text for them. On other layouts they stay visible but lose the highlight background.
        if(CoreMainActivity.isPhoneLayout)
            episodeTitleTextView.setVisibility(View.GONE);
        else
            episodeTitleTextView.setBackgroundColor(Color.TRANSPARENT);
        episodeSummaryTextView.setText("");
        if(CoreMainActivity.isPhoneLayout)
            episodeSummaryTextView.setVisibility(View.GONE);
        else {
            // Scrolls back to the top with the scrollbar off and restores the 15-line limit,
            // because loadProgramDetails may have lowered it to episodeInfoMaxLines for the
            // previous airing.
            episodeSummaryTextView.scrollTo(0, 0);
            episodeSummaryTextView.setVerticalScrollBarEnabled(false);
            episodeSummaryTextView.setBackgroundColor(Color.TRANSPARENT);
            episodeSummaryTextView.setMaxLines(15);
        }
        seriesTitleTextView.setText("");
        if(CoreMainActivity.isPhoneLayout) 
            seriesTitleTextView.setVisibility(View.GONE);
        else
            seriesTitleTextView.setBackgroundColor(Color.TRANSPARENT);
        seriesSynopsisTextView.setText("");
        if(CoreMainActivity.isPhoneLayout)
            seriesSynopsisTextView.setVisibility(View.GONE);
        else {
            seriesSynopsisTextView.scrollTo(0, 0);
            seriesSynopsisTextView.setVerticalScrollBarEnabled(false);
            seriesSynopsisTextView.setBackgroundColor(Color.TRANSPARENT);
        }
        episodeNoAndTitleTextView.setText("");
        airingStatusTextView.setText("");

    }

    private String findHourAndDate()
    {
        // Builds "start - end / day": the start and end times formatted by DateUtil, then the
        // today or tomorrow string, or otherwise the start date from DateUtil.getDateForDetails.
        // Today is tested before tomorrow.
        String hourAndDateString = DateUtil.getTimeFromDate(currentAiring.getStartDate()) + " - " +
                DateUtil.getTimeFromDate(currentAiring.getEndDate()) + " / ";
        if (DateUtil.isToday(currentAiring.getStartDate()))
            hourAndDateString += getResources().getString(R.string.today);
        else if (DateUtil.isTomorrow(currentAiring.getStartDate()))
            hourAndDateString += getResources().getString(R.string.tomorrow);
        else
            hourAndDateString += DateUtil.getDateForDetails(currentAiring.getStartDate(), activity);

        return hourAndDateString;
    }

    private void initializeTimedObjects()
    {
        SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH);
        dt1.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The record and reminder objects get the airing's start and end dates and the same
        // playback, repeat and change codes, set exactly as written here.
        recordTimedObject = new VSRecordFromTV();
        recordTimedObject.setStartDateTime(currentAiring.getStartDate());
        recordTimedObject.setEndDateTime(currentAiring.getEndDate());
        recordTimedObject.setPlayback("p");
        recordTimedObject.setRepeatOptions("o");
        recordTimedObject.setChange("a");

        remindTimedObject = new VSReminderFromTV();
        remindTimedObject.setStartDateTime(currentAiring.getStartDate());
        remindTimedObject.setEndDateTime(currentAiring.getEndDate());
        remindTimedObject.setPlayback("p");
        remindTimedObject.setRepeatOptions("o");
        remindTimedObject.setChange("a");
    }

    private void setTextSizes()
    {
        // Each multiplier is a string resource parsed with Float.parseFloat, which throws
        // NumberFormatException if the text isn't a number.
        float titleTextSize = Float.parseFloat(activity.getResources().getString(R.string.details_airing_title_text_size_multiplier));
        float categoryTextSize = Float.parseFloat(activity.getResources().getString(R.string.details_category_text_size_multiplier));
        float hourAndDateTextSize = Float.parseFloat(activity.getResources().getString(R.string.details_hour_and_date_text_size_multiplier));
        float episodeTitleTextSize = Float.parseFloat(activity.getResources().getString(R.string.details_episode_title_text_size_multiplier));
        float episodeSummaryTextSize = Float.parseFloat(activity.getResources().getString(R.string.details_episode_summary_text_size_multiplier));
        float seriesTitleTextSize = Float.parseFloat(activity.getResources().getString(R.string.details_series_title_text_size_multiplier));
        float seriesSynopsisTextSize = Float.parseFloat(activity.getResources().getString(R.string.details_series_synopsis_text_size_multiplier));
        float episodeNoAndTitleTextSize = Float.parseFloat(activity.getResources().getString(R.string.details_episode_no_and_title_text_size_multiplier));
        float airingStatusTextSize = Float.parseFloat(activity.getResources().getString(R.string.details_airing_status_text_size_multiplier));
        float bottomButtonsTextSize = Float.parseFloat(activity.getResources().getString(R.string.details_bottom_buttons_text_size_multiplier));

        // Text size in pixels is REAL_SCREEN_HEIGHT divided by the multiplier, truncated to int.
        // For example, a height of 1080 with a multiplier of 20 gives 54 px, so larger multipliers
        // give smaller text.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / titleTextSize));
        categoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / categoryTextSize));
        hourAndDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / hourAndDateTextSize));
        episodeTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / episodeTitleTextSize));
        episodeSummaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / episodeSummaryTextSize));
        seriesTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / seriesTitleTextSize));
        seriesSynopsisTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / seriesSynopsisTextSize));
        episodeNoAndTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / episodeNoAndTitleTextSize));
        airingStatusTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / airingStatusTextSize));

        // All three bottom buttons share one multiplier, so they always have the same text size.
        watchNowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / bottomButtonsTextSize));
        recordButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / bottomButtonsTextSize));
        remindMeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / bottomButtonsTextSize));
    }

    private void toggleBottomButtonsAndAiringStatus()
    {
        Date currentDate = new Date();
        // All buttons stay disabled unless the TV is online, the airing's channel is in
        // ChannelSourceHandler's channel list, and satellite channels are not in use.
        if(tvCommunicator.getTV().isOnline() && isCurrentChannelOnTV(currentAiring.getOwnerChannel())
                && !ChannelSourceHandler.usingSatelliteChannels)
        {
            // Chooses by the current time. After the end: nothing enabled and the "ended" status.
            // Strictly between start and end: only Watch Now and the "continues" status. Before
            // the start: Record and Remind Me with no status. For example, an airing from 20:00 to
            // 21:00 viewed at 20:30 enables only Watch Now.
            if (currentDate.compareTo(currentAiring.getEndDate()) > 0)
            {
                toggleBottomButtons(false, false, false);
                airingStatusTextView.setText(getResources().getString(R.string.details_airing_ended));
            }
            else if (currentDate.compareTo(currentAiring.getStartDate()) > 0 &&
                    currentDate.compareTo(currentAiring.getEndDate()) < 0)
            {
                toggleBottomButtons(true, false, false);
                airingStatusTextView.setText(getResources().getString(R.string.details_airing_continues));
            }
            else if (currentDate.compareTo(currentAiring.getStartDate()) < 0)
            {
                toggleBottomButtons(false, true, true);
                airingStatusTextView.setText("");
            }
        }
        else
            toggleBottomButtons(false, false, false);
    }

    private void toggleBottomButtons(boolean enableWatchNow, boolean enableRecord, boolean enableRemind)
    {
        watchNowButton.setEnabled(enableWatchNow);
        // Disabled buttons stay visible at 40% opacity instead of being hidden.
        watchNowButton.setAlpha(enableWatchNow ? 1.0f : 0.4f);

        VSSuperTVCommunicator vsSuperTVCommunicator = VSSuperTVCommunicator.getInstance();
        // Record is forced off when the TV doesn't report the "PVR" app as enabled, even if the
        // caller asked for it.
        boolean tvHasRecording = vsSuperTVCommunicator.getTV().isAppEnabled("PVR");
        if(!tvHasRecording)
            enableRecord = false;

        recordButton.setEnabled(enableRecord);
        recordButton.setAlpha(enableRecord ? 1.0f : 0.4f);

        remindMeButton.setEnabled(enableRemind);
        remindMeButton.setAlpha(enableRemind ? 1.0f : 0.4f);
    }

    private View.OnClickListener bottomButtonsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(v == watchNowButton)
                watchNowClicked();
            else if(v == recordButton)
                recordClicked();
            else if(v == remindMeButton)
                remindMeClicked();
        }
    };

    private void watchNowClicked()
    {
        TV tv = VSSuperTVCommunicator.getInstance().getTV();
        TV.TVState tvState = tv.getTvState();
        System.out.println("watchNowClicked. TVState = " + tvState);
        // With no exit needed the digits start at once; in the PORTAL state they wait 3000 ms
        // after BUTTON_EXIT has been sent.
        int delay = 0;

        if(tvState == TV.TVState.PORTAL)
        {
            delay = 3000;
            // Failures of the exit key press are ignored, and the channel digits are still sent
            // after the delay.
            RemoteCommand exitCommand = new RemoteCommand("BUTTON_EXIT")
            {
                @Override
                public void onFailure(StatusCode statusCode)
                {
                    //Exit key pressed failed
                }
            };

            exitCommand.sendToTV();
        }

        //Sends the channel number digit by digit as remote key presses
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                // The channel number is read when the delayed runnable runs, not when the button
                // was pressed, so it follows currentAiring at that moment.
                String channelNoText = "" +  currentAiring.getOwnerChannel().getChannelNo();
                char[] digits = channelNoText.toCharArray();

                for(int i = 0; i < digits.length; i++)
                {
                    final String buttonStr = "BUTTON_" + digits[i];
                    // Digit i is sent i × 300 ms after this runnable. For example, channel 105
                    // from the PORTAL state sends BUTTON_1, BUTTON_0 and BUTTON_5 at about 3000,
                    // 3300 and 3600 ms after the click.
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            RemoteCommand remoteCommand = new RemoteCommand(buttonStr)
                            {
                                @Override
                                public void onFailure(StatusCode statusCode)
                                {
                                }
                            };

                            remoteCommand.sendToTV();
                        }
                    }, i * 300);
                }
            }
        }, delay);
    }

    private void remindMeClicked()
    {
        // The reminder is labelled "title - channel name" and sent with remindTimedObject. The
        // TV's reply goes to activity.handleRecordRemindResult, and a failed send is ignored.
        new AddReminderCommand(channelFromTV, currentAiring.getProgram().getTitle() + " - " + channelFromTV.getName(),
                remindTimedObject)
        {
            @Override
            public void onFailure(StatusCode statusCode)
            {
                //Command was not sent
            }

            @Override
            public void onResponseReady(String result)
            {
                activity.handleRecordRemindResult(result);
            }
        }.sendToTV();
    }

    private void recordClicked()
    {
        // Same flow as remindMeClicked, with AddRecordCommand and recordTimedObject, and the reply
        // goes to the same activity handler.
        new AddRecordCommand(channelFromTV, currentAiring.getProgram().getTitle() + " - " + channelFromTV.getName(),
                recordTimedObject)
        {
            @Override
            public void onFailure(StatusCode statusCode)
            {
                //Command was not sent
            }

            @Override
            public void onResponseReady(String result)
            {
                activity.handleRecordRemindResult(result);
            }
        }.sendToTV();
    }

    private void showImageFullSize(final ImageView originalAiringImage)
    {
        // An image view with no drawable also fails this instanceof check, so tapping before any
        // image has loaded does nothing.
        if(!(originalAiringImage.getDrawable() instanceof BitmapDrawable))
            return;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup popupContent = (ViewGroup) inflater.inflate(R.layout.fragment_details_airing_full_size, null);

        ImageView fullSizeImage = (ImageView) popupContent.findViewById(R.id.fullAiringImageView);
        // Nothing is shown unless the image view holds a BitmapDrawable. The popup shows that same
        // Bitmap at full size.
        fullSizeImage.setImageBitmap(((BitmapDrawable) originalAiringImage.getDrawable()).getBitmap());

        // A full-screen, focusable popup with no offsets, shown in the window of the tapped image.
        final PopupWindow popUpWindow = new PopupWindow(popupContent,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popUpWindow.setBackgroundDrawable(new BitmapDrawable());

        // A tap anywhere on the popup content closes it; the isShowing check makes repeated taps
        // harmless.
        popupContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (popUpWindow.isShowing())
                    popUpWindow.dismiss();
            }
        });

        popUpWindow.showAtLocation(originalAiringImage, Gravity.CENTER, 0, 0);
    }

    private String findCategory()
    {
        // Only the first category counts. When it has both levels the result is "L1 label\nL2
        // label", with only L2 it is "\nL2 label", and with an empty list or a null first entry it
        // is "".
        String category = "";
        if (currentAiring.getProgram().getCategories().size() != 0 &&
                currentAiring.getProgram().getCategories().
                        get(0) != null)
        {
            if (currentAiring.getProgram().
                    getCategories().get(0).getIpgCategoryL1() != null)
            {
                String categoryl1 = AiringCategoryUI.getL1Category(activity,
                        currentAiring.getProgram().getCategories().get(0).getL1ID());
                category = categoryl1;
            }
            if (currentAiring.getProgram().
                    getCategories().get(0).getIpgCategoryL2() != null)
            {
                String categoryl2 = AiringCategoryUI.getL2Category(activity,
                        currentAiring.getProgram().getCategories().get(0).getL2ID());
                category += "\n" + categoryl2;
            }
        }
        return category;
    }

    /**
     * Loads details of the program and its series on a background thread, then shows them
     */
    public void loadProgramDetails()
    {
        // A new thread is started on each call. Parsing runs on it, and all view changes are
        // posted to the UI thread with runOnUiThread.
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                // The program and then its series, if it has one, are parsed before the UI
                // runnable reads their subtitle, synopsis and seasons.
                currentAiring.getProgram().parse(activity);

                final VSSeries series = currentAiring.getProgram().getSeries();
                if(series != null)
                    series.parse(activity);

                // Cleared once parsing has finished, before the details are posted to the UI
                // thread.
                CastCrewFragment.newCastCrewLoaded = false;
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A subtitle fills the episode title and the episode line. With episode
                        // number 3 and subtitle Pilot the line reads the episode string + "3 /
                        // \"Pilot\""; with number 0 only "\"Pilot\"" is appended to the text
                        // resetData cleared.
                        if(currentAiring.getProgram().getSubTitle() != null)
                        {
                            episodeTitleTextView.setText(currentAiring.getProgram().getSubTitle());
                            episodeTitleTextView.setBackgroundColor(Color.rgb(242, 242, 242));
                            // On phones each piece of text that arrives makes its view visible
                            // again and gives the shared scroll view the light grey background.
                            if(CoreMainActivity.isPhoneLayout)
                            {
                                episodeTitleTextView.setVisibility(View.VISIBLE);
                                episodeAndSeriesInfoScrollView.setBackgroundColor(Color.rgb(242, 242, 242));
                            }
                            if(currentAiring.getProgram().getEpisodeNum() != 0)
                                episodeNoAndTitleTextView.setText(getString(R.string.episode) +
                                        currentAiring.getProgram().getEpisodeNum() + " / ");
                            episodeNoAndTitleTextView.append("\"" + currentAiring.getProgram().getSubTitle() + "\"");
                        }
                        if(currentAiring.getProgram().getSynopsis() != null)
                        {
                            episodeSummaryTextView.setText(currentAiring.getProgram().getSynopsis());
                            if(CoreMainActivity.isPhoneLayout)
                            {
                                episodeSummaryTextView.setVisibility(View.VISIBLE);
                                episodeAndSeriesInfoScrollView.setBackgroundColor(Color.rgb(242, 242, 242));
                            }
                            else
                            {
                                episodeSummaryTextView.setBackgroundColor(Color.rgb(242, 242, 242));
                                episodeSummaryTextView.setVerticalScrollBarEnabled(true);
                            }
                        }

                        // Series info is shown only when the series, its seasons and its synopsis
                        // are all present. On the non-phone layout the episode summary is then cut
                        // to episodeInfoMaxLines to make room for it.
                        if(series != null && series.getSeasons() != null && series.getSynopsis() != null)
                        {
                            if(CoreMainActivity.isPhoneLayout)
                            {
                                seriesTitleTextView.setText(currentAiring.getProgram().getTitle());
                                seriesTitleTextView.setVisibility(View.VISIBLE);
                                seriesSynopsisTextView.setText(series.getSynopsis());
                                seriesSynopsisTextView.setVisibility(View.VISIBLE);
                                episodeAndSeriesInfoScrollView.setBackgroundColor(Color.rgb(242, 242, 242));
                            }
                            else
                            {
                                episodeSummaryTextView.setMaxLines(episodeInfoMaxLines);
                                seriesTitleTextView.setText(currentAiring.getProgram().getTitle());
                                seriesSynopsisTextView.setText(series.getSynopsis());
                                seriesTitleTextView.setBackgroundColor(Color.rgb(242, 242, 242));
                                seriesSynopsisTextView.setBackgroundColor(Color.rgb(242, 242, 242));
                                seriesSynopsisTextView.setVerticalScrollBarEnabled(true);
                            }
                        }
                    }
                    });
                }
        });
        thread.start();
    }

    private void calculateEpisodeInfoMaxLines()
    {
        // Steps on REAL_SCREEN_HEIGHT: below 570 gives 4 lines, 570 to 759 gives 5, and 760 or
        // more gives 6. For example, 600 gives 5.
        int screenHeight = CoreMainActivity.REAL_SCREEN_HEIGHT;

        if(screenHeight < 570)
            episodeInfoMaxLines = 4;
        else if(screenHeight < 760)
            episodeInfoMaxLines = 5;
        else
            episodeInfoMaxLines = 6;
    }

    //Increases the clickable area of the remind me, watch now, and record buttons
    private void delegateTouches()
    {
        // Each button's hit rect is read in a runnable posted to its parent, so it runs after
        // layout has sized the button.
        final View remindParent = (View) remindMeButton.getParent();
        remindParent.post(new Runnable() {
            @Override
            public void run()
            {
                final Rect r = new Rect();
                remindMeButton.getHitRect(r);
                // The touchable area is widened by 80 px on each side and keeps its height; a hit
                // rect from 100 to 300 becomes 20 to 380. A view holds only one TouchDelegate, so
                // a parent shared by several buttons keeps only the last delegate set on it.
                r.left -= 80;
                r.right += 80;
                remindParent.setTouchDelegate(new TouchDelegate(r, remindMeButton));
            }
        });

        final View watchNowParent = (View) watchNowButton.getParent();
        watchNowParent.post(new Runnable() {
            @Override
            public void run()
            {
                final Rect r = new Rect();
                watchNowButton.getHitRect(r);
                r.left -= 80;
                r.right += 80;
                watchNowParent.setTouchDelegate(new TouchDelegate(r, watchNowButton));
            }
        });

        final View recordParent = (View) recordButton.getParent();
        recordParent.post(new Runnable() {
            @Override
            public void run()
            {
                final Rect r = new Rect();
                recordButton.getHitRect(r);
                r.left -= 80;
                r.right += 80;
                recordParent.setTouchDelegate(new TouchDelegate(r, recordButton));
            }
        });
    }

    /**
     * Registered with the SocialFragment in onCreate; the fragment calls it to open the tweet
     * dialog here.
     */
    private TwitterTweetListener twitterTweetListener = new TwitterTweetListener() {
        @Override
        public void onSendTweetWindowOpened()
        {
            showTwitterSendLayout();
        }
    };

    private View.OnClickListener exitTweetLayoutClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // Closes the dialog without sending; the text is thrown away and the keyboard hidden.
            hideTwitterSendLayout();
            socialFragment.closeVirtualKeyboard(tweetText);
        }
    };

    private View.OnClickListener sendTweetClicklistener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The text is read and handed to socialFragment.sendTweet before hideTwitterSendLayout
            // clears it.
            socialFragment.sendTweet(tweetText.getText().toString());
            hideTwitterSendLayout();
            socialFragment.closeVirtualKeyboard(tweetText);
        }
    };

    /**
     * Shows how many characters are left below 140. For example, 30 characters show "110", and the
     * count goes negative once the text is longer than 140.
     */
    TextWatcher watcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            String countText = "" + (140 - tweetText.length());
            tweetTextCount.setText(countText);
        }
        @Override
        public void afterTextChanged(Editable s) {}
    };

    private void showTwitterSendLayout()
    {
        // Each call inflates a new dialog layout and rewires its listeners; the fields then point
        // at this latest dialog.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.fragment_detail_twitter_page, null);

                exitTweetLayoutImageButton = (ImageButton) layout.findViewById(R.id.exitTweetLayoutImageButton);
                exitTweetLayoutImageButton.setOnClickListener(exitTweetLayoutClicklistener);
                tweetText = (EditText) layout.findViewById(R.id.tweetText);
                // The watcher is attached before the prefilled text is set, and tweetTextCount is
                // already assigned by then, so the setText call also updates the counter.
                tweetText.addTextChangedListener(watcher);
                sendTweetImageButton = (ImageButton) layout.findViewById(R.id.sendTweetImageButton);
                sendTweetImageButton.setOnClickListener(sendTweetClicklistener);
                tweetTextCount = (TextView) layout.findViewById(R.id.tweetTextCount);

                // Prefilled with the tweet message string, a space and the program title.
                tweetText.setText(activity.getResources().getString(R.string.twitter_tweet_msg2) + " " + currentAiring.getProgram().getTitle());
                String countText = "" + (140 - tweetText.length());
                tweetTextCount.setText(countText);
                tweetDialog = new Dialog(activity);
                tweetDialog.setCanceledOnTouchOutside(true);
                // requestWindowFeature has to come before setContentView, so the title bar is
                // dropped first.
                tweetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                tweetDialog.setContentView(layout);
                tweetDialog.show();

                Window window = tweetDialog.getWindow();
                // The size is set after show() to 45% of the screen width and 40% of the height;
                // on a 1920×1080 screen that is 864×432 px.
                window.setLayout((int)(CoreMainActivity.REAL_SCREEN_WIDTH*0.45f), (int)(CoreMainActivity.REAL_SCREEN_HEIGHT*0.4f));
            }
        });
    }

    private void hideTwitterSendLayout()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The tweet text is cleared and the keyboard hidden before dismissing, while the
                // text field still has its window token, so a reopened dialog starts from the
                // prefilled message.
                tweetText.setText("");
                socialFragment.closeVirtualKeyboard(tweetText);
                tweetDialog.dismiss();
            }
        });
    }
}
