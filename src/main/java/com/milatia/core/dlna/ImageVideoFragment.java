/*
 * Previews one picked local image or video and pushes it, or a sibling file from the same folder,
 * to a DLNA renderer. onCreateView turns the picked content URI into a file path and builds an
 * HTTP base URL from the Wi-Fi address and a free port. loadGalleryImages lists the folder, starts
 * the media server service for those paths and fills galleryMediaItems on an AsyncTask. Swipes
 * drive the rest: horizontal flings step through the list, an upward fling sends the current item
 * through the controller held statically on MediaActivity, and a downward fling exits playback on
 * the TV. Renderer callbacks then start playback, run a one-second progress timer for videos, keep
 * the volume bar in sync and retry play once after an internal server error. The static
 * galleryMimeType ("image" or "video") is read but not assigned by this class, and it selects the
 * mode in almost every method.
 */
package com.milatia.core.dlna;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.milatia.core.main.MediaActivity;
import com.milatia.core.ui.BitmapUtil;
import com.welderia.entity.VSMediaItem;
import com.welderia.http.AndroidLocalInetAddressResolver;
import com.welderia.http.MediaServerServiceImpl;
import com.welderia.http.Util;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsdlna.VSDevice;
import com.welderia.vsdlna.VSRendererController;
import com.welderia.vsdlna.VSRendererControllerListener;
import com.welderia.vsdlna.VSRendererStatusListener;
import com.vox.milatia.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jupnp.model.ModelUtil;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportState;

public class ImageVideoFragment extends Fragment implements VSRendererControllerListener, VSRendererStatusListener, View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * Log tag used by onCreateView; its text does not match the class name.
     */
    public final static String TAG = "AddViewInner";
    /**
     * Compared case-insensitively with "image" and "video". When it is null, onCreateView shows a
     * toast and returns no view. Most other methods call equalsIgnoreCase on it directly, so they
     * expect it to be set.
     */
    public static String galleryMimeType;
    private AlertDialog.Builder builder = null;
    private Gallery gallery;
    private PicAdapter galleryAdapter;
    /**
     * loadGalleryImages replaces this list with a new one. The adapter built in onCreateView keeps
     * the old, empty list until onPostExecute builds a new adapter on the new list.
     */
    private ArrayList<VSMediaItem> galleryMediaItems = new ArrayList<>();
    private RelativeLayout galleryItemLayout;
    private GestureOverlayView galleryGesture;
    private GestureDetector swipeDetector;
    private RelativeLayout imageVideoFragmentRelativeLayout;
    private VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();
    protected Mapper mapper = Mapper.getInstance();
    private VSMediaItem selectedItem;
    private ImageView preview;
    private ProgressBar progressBarInGallery, progressBar;
    private ImageView imageVideoInfoImage;
    /**
     * Index into galleryMediaItems of the item shown in the preview. onFling wraps it at both
     * ends, and onItemClick and onPostExecute also set it.
     */
    private int galleryPosition;
    /**
     * Gallery index of the item last accepted by the renderer. It stays -1 until
     * setAVTransportActionPerformed runs, and a downward fling only restores the position when it
     * is not -1.
     */
    private int onTVPosition = -1;
    private VSMediaItem onTVItem;
    /**
     * Set true only in onPostExecute, once the gallery has loaded. Flings and taps do nothing
     * until then.
     */
    private boolean beginningAnimationFinished = false;
    private Animation rightAnim, leftAnim, downAnim, upAnim, slideImageDownAnim, slideImageUpAnim;
    private ImageView leftAnimImage, rightAnimImage, upAnimImage, downAnimImage, upInfoImage, downInfoImage;
    private Bitmap selectedMediaItemBitmap;
    private int portNumber;
    private String baseLocalPath;
    private String selectedMediaItemPath;
    private String selectedmediaItemName;
    private AndroidLocalInetAddressResolver ipResolver;
    /**
     * Set true once the renderer has accepted the media, and cleared when a new send starts or the
     * item is brought back. A downward fling only exits playback when this is true and the
     * renderer reports PLAYING.
     */
    private boolean ismediaItemToTVAnimationEnded = false;
    private LinearLayout volumelayout;
    private SeekBar volumeSeekBar;
    private LinearLayout videoItemProgressLayout;
    private ImageButton playButton, pauseButton, stopButton;
    private SeekBar videoItemProgress;
    private TextView videoItemDurationTextview;
    private NetworkInfo wifiState;
    private ConnectivityManager conManager;
    private Activity activity;
    /**
     * Allows one automatic play retry after an "Internal..." failure. actionFailed clears it on
     * that retry, playActionPerformed sets it again, and onDestroyView clears it.
     */
    private boolean internalServerErrorControl = true;
    /**
     * False while the slide-down animation runs. An upward fling will not send a new item until it
     * is true again.
     */
    private boolean slideDownAnimEnd = true;
    /**
     * videoPaused and videoFinished decide what the play button does: paused sends a play key,
     * finished resends the whole item.
     */
    private boolean videoPaused = false;
    private boolean videoFinished = false;
    /**
     * Counts consecutive timer ticks on which trackElapsedTime was 0. At ZERO_ELAPSED_TIME_LIMIT,
     * which is about 10 seconds at the one-second period, the task stops and an alert is shown.
     */
    private int zeroElapsedTimeCount = 0;
    private final int ZERO_ELAPSED_TIME_LIMIT = 10;
    private Thread beginningAnimationThread;
    private CountDownTimer countDownTimer;
    /**
     * Time, in milliseconds, before the progress bar gives up and shows a failure alert: 15 * 1000
     * = 15000.
     */
    private int IMAGEVIDEO_DIALOG_TIME_OUT = 15 * 1000;
    /**
     * One Timer for the fragment's whole life. It is created in onCreate and cancelled only in
     * onDestroy, while progress tasks come and go on it.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * trackElapsedTime holds seconds reported by the renderer. trackElapsedTimeWithoutPosInfo is a
     * local count of seconds: it is bumped on every tick, reset to 0 on each send, and jumped to
     * the seek point when the user seeks.
     */
    private int trackElapsedTime = 0;
    private int trackDurationTime = 0;
    private int trackElapsedTimeWithoutPosInfo = 1;
    /**
     * Becomes true once onConnected has configured the renderer and registered this fragment as
     * listener. onDestroyView clears it so the next view registers again.
     */
    private boolean subscriptionOK = false;
    /**
     * Maps a lowercase file extension to "image" or "video". Lookup is exact, so an extension in
     * capitals, such as "JPG", is not found and getMediaType returns null for it.
     */
    private HashMap<String, String> supportedFileFormat = new HashMap<>();
    /**
     * After a user seek, the progress task skips WAIT_TICKS_COUNT ticks so the renderer's position
     * can catch up. waitCounter counts the ticks skipped so far.
     */
    private boolean seekPositionChangedByUser = false;
    private final int WAIT_TICKS_COUNT = 3;
    private int waitCounter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Timer is made here rather than in onCreateView, so it survives view recreation;
        // onDestroy is the only place that cancels it.
        timer = new Timer();
        System.out.println("ImageVideoFragment onCreate");
        supportedFileFormat.put("jpeg", "image");
        supportedFileFormat.put("jpg", "image");
        supportedFileFormat.put("png", "image");
        supportedFileFormat.put("mp4", "video");
        supportedFileFormat.put("mkv", "video");
        supportedFileFormat.put("ts", "video");
        supportedFileFormat.put("avi", "video");
        supportedFileFormat.put("mpeg", "video");
        supportedFileFormat.put("mov", "video");
        supportedFileFormat.put("m4v", "video");
        supportedFileFormat.put("3gp", "video");
        // Cached because many helpers post to this Activity from timer and renderer callbacks
        // instead of calling getActivity again.
        activity = getActivity();
    }

    /**
     * Returns null when getMediaType does not recognise the extension. An image is decoded scaled
     * to the display size. A video gets a full-screen thumbnail, or the video_thumbnail drawable
     * when no frame can be read. If an image decode returns null, the bitmap left from an earlier
     * call is returned instead.
     */
    public Bitmap getSelectedItemBitmap(String path) {
        if (getMediaType(path) == null) {
            return null;
        } else {
            if (MediaType.IMAGE == getMediaType(path)) {
                Log.d("BITMAP", "IMAGE");
                // The display width and height give the target size for sampling, so a large photo
                // is not decoded at full resolution.
                int height = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                int width = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromFile(path, width, height);
                if (bitmap != null) {
                    selectedMediaItemBitmap = bitmap;
                }
            } else if (MediaType.VIDEO == getMediaType(path)) {
                Log.d("BITMAP", "VIDEO");
                selectedMediaItemBitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                if (selectedMediaItemBitmap == null) {
                    selectedMediaItemBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.video_thumbnail);
                }
            }
        }
        return selectedMediaItemBitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        System.out.println("ImageVideoFragment onCreateView");
        Log.d(TAG, "ImageVideoFragment onCreateView");
        final int uiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        // Sets low-profile system UI before the intent check, and again after inflation.
        activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        // The picked content arrives as the Activity's intent data. Without it, the fragment
        // creates no view.
        Intent data = ((MediaActivity) activity).getData();
        if (data == null) {
            return null;
        } else {
            imageVideoFragmentRelativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_image_video, container, false);
            activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            galleryItemLayout = (RelativeLayout) imageVideoFragmentRelativeLayout.findViewById(R.id.galleryItem);
            gallery = (Gallery) imageVideoFragmentRelativeLayout.findViewById(R.id.gallery);
            preview = (ImageView) imageVideoFragmentRelativeLayout.findViewById(R.id.preview);
            progressBarInGallery = (ProgressBar) imageVideoFragmentRelativeLayout.findViewById(R.id.progressBar);
            progressBar = (ProgressBar) imageVideoFragmentRelativeLayout.findViewById(R.id.galleryprogressbar);
            galleryGesture = (GestureOverlayView) imageVideoFragmentRelativeLayout.findViewById(R.id.gallerygestureview);
            // The transparent overlay takes the touches and passes them to onTouch, which feeds
            // swipeDetector; this fragment is also the gesture listener.
            galleryGesture.setOnTouchListener(this);
            swipeDetector = new GestureDetector(activity.getBaseContext(), this);
            imageVideoInfoImage = (ImageView) imageVideoFragmentRelativeLayout.findViewById(R.id.imageVideoInfoImage);
            volumelayout = (LinearLayout) imageVideoFragmentRelativeLayout.findViewById(R.id.volumelayout);
            volumeSeekBar = (SeekBar) imageVideoFragmentRelativeLayout.findViewById(R.id.volumeseekBar);
            volumeSeekBar.setOnSeekBarChangeListener(volumeSeekListener);
            videoItemProgress = (SeekBar) imageVideoFragmentRelativeLayout.findViewById(R.id.video_item_progress);
            videoItemDurationTextview = (TextView) imageVideoFragmentRelativeLayout.findViewById(R.id.video_item_duration);
            videoItemProgressLayout = (LinearLayout) imageVideoFragmentRelativeLayout.findViewById(R.id.video_item_progress_layout);
            playButton = (ImageButton) imageVideoFragmentRelativeLayout.findViewById(R.id.imageVideoPlayButton);
            playButton.setOnClickListener(playerButtonClickListener);
            pauseButton = (ImageButton) imageVideoFragmentRelativeLayout.findViewById(R.id.imageVideoPauseButton);
            pauseButton.setOnClickListener(playerButtonClickListener);
            stopButton = (ImageButton) imageVideoFragmentRelativeLayout.findViewById(R.id.imageVideoStopButton);
            stopButton.setOnClickListener(playerButtonClickListener);
            rightAnimImage = (ImageView) imageVideoFragmentRelativeLayout.findViewById(R.id.rightimage);
            leftAnimImage = (ImageView) imageVideoFragmentRelativeLayout.findViewById(R.id.leftimage);
            upAnimImage = (ImageView) imageVideoFragmentRelativeLayout.findViewById(R.id.upimage);
            downAnimImage = (ImageView) imageVideoFragmentRelativeLayout.findViewById(R.id.downimage);
            upInfoImage = (ImageView) imageVideoFragmentRelativeLayout.findViewById(R.id.upinfoimage);
            downInfoImage = (ImageView) imageVideoFragmentRelativeLayout.findViewById(R.id.downinfoimage);
            rightAnim = AnimationUtils.loadAnimation(activity, R.anim.swiperight);
            leftAnim = AnimationUtils.loadAnimation(activity, R.anim.swipelft);
            downAnim = AnimationUtils.loadAnimation(activity, R.anim.swipedown);
            upAnim = AnimationUtils.loadAnimation(activity, R.anim.swipeup);
            slideImageDownAnim = AnimationUtils.loadAnimation(activity, R.anim.slideimagedown);
            // Keeps slideDownAnimEnd in step with the slide-down animation, so an upward fling is
            // ignored while the preview is still sliding back.
            slideImageDownAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    slideDownAnimEnd = false;
                    Log.d("DOWN ANIM", "START  : " + slideDownAnimEnd);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    slideDownAnimEnd = true;
                    Log.d("DOWN ANIM", "END  : " + slideDownAnimEnd);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            slideImageUpAnim = AnimationUtils.loadAnimation(activity, R.anim.slideimageup);
            portNumber = Util.getFreePortNumber();
            ipResolver = new AndroidLocalInetAddressResolver(((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)));
            baseLocalPath = ipResolver.getLocalInetAddress().toString().split("/")[1];
            baseLocalPath = "http://" + baseLocalPath + ":" + portNumber + "/";
            System.out.println("base local : " + baseLocalPath);
            // With Wi-Fi down, the dialog is shown, no view is created and the pick's transaction
            // is taken back, so the next pick adds this fragment again.
            if (!checkReachability()) {
                System.out.println("NOT REACHABLE");
                getFragmentManager().popBackStack();
                return null;
            } else {
                System.out.println("created activity");
                // The adapter starts on the empty list so the Gallery has one; onPostExecute
                // replaces it once files are loaded.
                galleryAdapter = new PicAdapter(activity, com.welderia.milatia.R.styleable.PicGallery, 0, galleryMediaItems);
                gallery.setAdapter(galleryAdapter);
                gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        System.out.println("ONITEMCLICKLISTENER");
                        setPreviewVisible(true);
                        showVideoLayout(false);
                        hideProgressBar();
                        cancelAllAnimations();
                        selectedItem = galleryMediaItems.get(position);
                        galleryPosition = position;
                        preview.setImageBitmap(getSelectedItemBitmap(selectedItem.getLocalPath()));
                    }
                });
                videoItemProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        seekPositionChangedByUser = true;
                        MediaActivity.rendererController.setSeekPosition(seekBar.getProgress());
                        seekBar.setProgress(seekBar.getProgress());
                        trackElapsedTimeWithoutPosInfo = seekBar.getProgress();
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                    }
                });
                videoItemProgressLayout.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                Uri selectedContentUri = data.getData();
                // Both DATA columns are asked for, and the one matching galleryMimeType is read.
                // When the mode is neither "image" nor "video", column index 0 is read.
                String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Video.Media.DATA};
                Log.d("CURSOR", "selectedContentUri : " + selectedContentUri);
                Cursor cursor = activity.getContentResolver().query(selectedContentUri, filePathColumn, null, null, null);
                if ((cursor != null) && (galleryMimeType != null)) {
                    cursor.moveToFirst();
                    int columnIndex = 0;
                    if (galleryMimeType.equalsIgnoreCase("image")) {
                        columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    } else if (galleryMimeType.equalsIgnoreCase("video")) {
                        columnIndex = cursor.getColumnIndex(filePathColumn[1]);
                    }
                    selectedMediaItemPath = cursor.getString(columnIndex);
                    // The picked file must have an extension in supportedFileFormat. Otherwise the
                    // user gets a dialog whose OK goes back, and no view is returned.
                    if ((selectedMediaItemPath != null) && (getMediaType(selectedMediaItemPath)) != null) {
                        if (MediaType.VIDEO == getMediaType(selectedMediaItemPath)) {
                            Log.d("SELECTED URI", "seleced uri : " + selectedContentUri);
                            String[] projection = { MediaStore.Video.Media.DURATION };

                            Cursor cur = activity.getContentResolver().query(selectedContentUri, projection, null, null, null);
                            cur.moveToFirst();
                            Log.d("MEDIA", "DURATION : " + cur.getString(cur.getColumnIndex(projection[0])/1000));
                            cur.close();
                        }
                        System.out.println("Pathhh : " + selectedMediaItemPath);
                        // For "/sdcard/DCIM/a.jpg" this gives dir "/sdcard/DCIM" and name "a.jpg".
                        // The name is later matched against item titles to find the starting
                        // gallery position.
                        String dir = selectedMediaItemPath.substring(0, selectedMediaItemPath.lastIndexOf("/"));
                        selectedmediaItemName = selectedMediaItemPath.substring(selectedMediaItemPath.lastIndexOf("/") + 1, selectedMediaItemPath.length());
                        System.out.println("SELECTED MEDIA ITEM NAME :" + selectedmediaItemName);
                        System.out.println("Dirrr : " + dir);
                        cursor.close();
                        preview.setImageBitmap(getSelectedItemBitmap(selectedMediaItemPath));
                        // The gallery stays hidden while the folder loads in the background. The
                        // intro animation plays over the preview meanwhile, and onPostExecute
                        // makes the gallery visible.
                        gallery.setVisibility(View.INVISIBLE);
                        loadGalleryImages(dir);
                        beginningAnimation();
                    } else {
                        cursor.close();
                        showAlertDialogWithReturn(R.string.not_suppport_dlna_format_title, R.string.not_suppport_dlna_format);
                        return null;
                    }
                } else {
                    // Reached when the query returns no cursor or galleryMimeType is null.
                    Toast.makeText(getActivity(), getString(R.string.not_suppport_dlna_format), Toast.LENGTH_SHORT).show();
                    return null;
                }
            }
        }
        return imageVideoFragmentRelativeLayout;
    }

    /**
     * The UI change is posted to the UI thread, so it can be called from the timer or renderer
     * callbacks. Passing true also switches the info image to the videos-on-TV drawable; passing
     * false only hides the volume and progress layouts.
     */
    public void showVideoLayout(final boolean b) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (b) {
                   imageVideoInfoImage.setBackgroundResource(R.drawable.videos_on_tv);
                    volumelayout.setVisibility(View.VISIBLE);
                    videoItemProgressLayout.setVisibility(View.VISIBLE);
                } else {
                    volumelayout.setVisibility(View.INVISIBLE);
                    videoItemProgressLayout.setVisibility(View.INVISIBLE);
                }
            }


        });
    }

    /**
     * Posted to the UI thread like showVideoLayout. For images it only swaps the info image,
     * because there are no playback controls.
     */
    public void showImageLayout() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageVideoInfoImage.setBackgroundResource(R.drawable.images_on_tv);
            }


        });

    }

    /**
     * Called each time the renderer reports "playing" in video mode. It restarts a one-second task
     * on the shared Timer that drives the progress bar and the remaining-time label.
     */
    protected void setTimerTask() {
        // Cancels any earlier task first so only one task updates the bar. Without this, a pause
        // and play would leave two tasks each adding to the local counter.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // Duration is held as a millisecond string. For "125000", the bar's max and
        // trackDurationTime both become 125 seconds. With "0", trackDurationTime is 0, so neither
        // the label nor the first branch below is used.
        if (selectedItem.getDuration() != null) {
            videoItemProgress.setMax((int) (Long.parseLong(selectedItem.getDuration()) / 1000));
            trackDurationTime = (int) (Long.parseLong(selectedItem.getDuration()) / 1000);
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((trackDurationTime != 0) && (selectedItem.getDuration() != null)) {
                        videoItemDurationTextview.setText(ModelUtil.toTimeString(Long.parseLong(selectedItem.getDuration()) / 1000));
                    }
                }
            });
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Counts seconds locally on every tick, so the display can advance even when the
                // renderer sends no position.
                trackElapsedTimeWithoutPosInfo++;
                final PositionInfo info = MediaActivity.rendererController.getPosition();
                // zeroElapsedTimeCount only grows while the renderer keeps reporting 0 elapsed
                // seconds. On the tenth such tick in a row the task cancels itself and shows the
                // video-not-set alert.
                if (trackElapsedTime == 0) {
                    zeroElapsedTimeCount++;
                } else {
                    zeroElapsedTimeCount = 0;
                }
                if (zeroElapsedTimeCount == ZERO_ELAPSED_TIME_LIMIT) {
                    this.cancel();
                    showAlertDialog(R.string.portal_not_set_url_title, R.string.dlna_video_not_setted);
                    zeroElapsedTimeCount = 0;
                }
                // After a user seek, skip a few ticks before updating the progress again
                if (seekPositionChangedByUser == true) {
                    // With WAIT_TICKS_COUNT 3, the ticks that see waitCounter at 0, 1 and 2 return
                    // early. The fourth tick falls through and clears both the flag and the
                    // counter.
                    if (waitCounter++ < WAIT_TICKS_COUNT) {
                        return;
                    }
                }
                seekPositionChangedByUser = false;
                waitCounter = 0;
                // Renderer path. It needs a known duration, a reported elapsed time no greater
                // than it, and a position. The bar is set to the previously stored elapsed time
                // before the fresh value is read.
                if ((trackDurationTime != 0) && trackDurationTime >= trackElapsedTime && info != null) {
                    Log.d("IMAGEVIDEO", "IF : " + trackElapsedTime + " trackElapsedTimeWithoutPosInfo      :  " + trackElapsedTimeWithoutPosInfo);
                    videoItemProgress.setProgress(trackElapsedTime);
                    trackElapsedTime = (int) info.getTrackElapsedSeconds();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ((trackDurationTime != 0)) {
                                    // The label shows remaining time: with a duration of 125 and
                                    // 40 elapsed, it shows 85 seconds.
                                    videoItemDurationTextview.setText(ModelUtil.toTimeString(trackDurationTime - trackElapsedTime));
                                }
                            }
                        });
                    }
                } else if (trackElapsedTimeWithoutPosInfo != 0) {
                    Log.d("IMAGEVIDEO", "ELSE : " + trackElapsedTimeWithoutPosInfo);
                    videoItemProgress.setProgress(trackElapsedTimeWithoutPosInfo);
                    // The local count is the elapsed time here, so the video counts as playing.
                    trackElapsedTime = trackElapsedTimeWithoutPosInfo;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ((trackDurationTime != 0)) {
                                    videoItemDurationTextview.setText(ModelUtil.toTimeString(trackDurationTime - trackElapsedTimeWithoutPosInfo));
                                }
                            }
                        });
                    }
                }
            }
        };
        // The task first runs at once and then every 1000 ms on the Timer's own thread, which is
        // why UI text changes are posted to the UI thread.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Each branch posts its visibility change to the UI thread, so the call is valid from any
     * thread.
     */
    public void setPreviewVisible(final boolean b) {
        if (b) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    preview.setVisibility(View.VISIBLE);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    preview.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Interrupting the intro thread cuts short its sleeps, so no further animation steps start;
     * the two info images are hidden directly. It expects beginningAnimation to have run first,
     * which is why showAlertDialogWithReturn checks the thread for null.
     */
    public void cancelAllAnimations() {
        Log.d("IMAGEVIDEO", "cancel animations");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                beginningAnimationThread.interrupt();
                upInfoImage.setVisibility(View.INVISIBLE);
                downInfoImage.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Runs four animation steps 750 ms apart on a separate thread, posting each one to the UI
     * thread, so the whole intro takes about 3 seconds. An interrupt during a sleep drops into the
     * catch and skips the remaining steps.
     */
    public void beginningAnimation() {
        beginningAnimationThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Log.d("ANIMATION", "START");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upAnimImage.startAnimation(upAnim);
                            upInfoImage.setVisibility(View.VISIBLE);
                        }
                    });
                    Thread.currentThread().sleep(750);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downAnimImage.startAnimation(downAnim);
                            downInfoImage.setVisibility(View.VISIBLE);
                        }
                    });
                    Thread.currentThread().sleep(750);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rightAnimImage.startAnimation(rightAnim);
                        }
                    });
                    Thread.currentThread().sleep(750);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            leftAnimImage.startAnimation(leftAnim);
                        }
                    });
                    Thread.currentThread().sleep(750);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upInfoImage.setVisibility(View.INVISIBLE);
                            downInfoImage.setVisibility(View.INVISIBLE);
                        }
                    });
                    Log.d("ANIMATION", "END");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        beginningAnimationThread.start();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("IMAGEVIDEO", "ondestroyview called");
        MediaActivity.rendererController.setEventListener(null);
        MediaActivity.rendererController.setStatusListener(null);
        subscriptionOK = false;
        internalServerErrorControl = false;
        hideProgressBar();
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        getActivity().stopService(new Intent(getActivity(), MediaServerServiceImpl.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        System.out.println("onConfigurationChanged");
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Shows the progress bar and starts a 15-second countdown. If no hideProgressBar arrives
     * first, the countdown shows a mode-specific failure alert. Callers include an upward fling
     * and the play button.
     */
    public void showProgressBar() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                countDownTimer = new CountDownTimer(IMAGEVIDEO_DIALOG_TIME_OUT, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        hideProgressBar();
                        Log.d("IMAGE VIDEO", "TIMEOUT ALERT ");
                        if (galleryMimeType.equalsIgnoreCase("video")) {
                            showAlertDialog(R.string.portal_not_set_url_title, R.string.dlna_video_not_setted);
                        } else {
                            showAlertDialog(R.string.portal_not_set_url_title, R.string.dlna_image_not_setted);
                        }
                    }
                };
                countDownTimer.start();
            }
        });
    }

    /**
     * Hides the bar only if it is showing, and cancels a pending countdown so the timeout alert
     * never fires. It does nothing to the countdown when none is pending.
     */
    public void hideProgressBar() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((progressBar != null) && (progressBar.isShown())) {
                    progressBar.setVisibility(View.GONE);
                }
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        });
    }

    /**
     * Destroys the shared controller and starts a new one with the Activity as its listeners. The
     * Activity must implement both listener interfaces, or the casts throw. subscriptionOK is not
     * reset here.
     */
    public void refresh() {
        System.out.println("REFRESH IMAGEVIDEO FRAGMENT");
        MediaActivity.rendererController.destroy();
        MediaActivity.rendererController = new VSRendererController(activity);
        MediaActivity.rendererController.setEventListener((VSRendererControllerListener) activity);
        MediaActivity.rendererController.setStatusListener((VSRendererStatusListener) activity);
        MediaActivity.rendererController.start();
    }

    /**
     * Takes the text after the last dot as the extension. For "clip.mp4" that is "mp4", giving
     * VIDEO; for "clip.MP4" it is "MP4", giving null. A path with no dot uses the whole path as
     * the extension. AUDIO is never returned.
     */
    private MediaType getMediaType(final String path) {
        String extension = path.substring(path.lastIndexOf(".") + 1, path.length());
        Log.d("FILEFORMAT", "IMAGEVIDEO  : " + supportedFileFormat.containsKey(extension) + " extension : " + extension);
        MediaType mediaType = null;
        if (supportedFileFormat.containsKey(extension)) {
             Log.d("HASHMAP", "CONTAIN VALUE : " + extension);
            if (supportedFileFormat.get(extension).equalsIgnoreCase("image")) {
                mediaType = MediaType.IMAGE;
            } else if (supportedFileFormat.get(extension).equalsIgnoreCase("video")) {
                mediaType = MediaType.VIDEO;
            } else {
                mediaType = null;
            }

        }else {
            mediaType = null;
        }
        return mediaType;


    }

    /**
     * Only IMAGE and VIDEO come out of getMediaType; AUDIO is unused by this class.
     */
    private enum MediaType {
        IMAGE, VIDEO, AUDIO;

    }

    /**
     * Builds the MIME type from the raw extension: "clip.mp4" gets "video/mp4" and "a.jpg" gets
     * "image/jpg". Items with unsupported extensions are left unchanged.
     */
    private void setMimeType(VSMediaItem imageMedia, String fileLocation) {
        String str = fileLocation.substring(fileLocation.lastIndexOf(".") + 1, fileLocation.length());
        if (getMediaType(fileLocation) == MediaType.VIDEO) {
            imageMedia.setMimeType("video/" + str);
            imageMedia.setMediatype("video");
        } else if (getMediaType(fileLocation) == MediaType.IMAGE) {
            imageMedia.setMimeType("image/" + str);
            imageMedia.setMediatype("image");
        }
    }

    /**
     * Lists the folder's files of the current mode and hands their paths to the media server
     * service. It then builds one item per file on an AsyncTask and rebuilds the gallery in
     * onPostExecute. selectedItem is only set after this finishes.
     */
    public void loadGalleryImages(final String dir) {
        galleryMediaItems = new ArrayList<VSMediaItem>();
        System.gc();

        List<File> files = getListFiles(new File(dir));
        String[] serveList = new String[files.size()];
        int arrayIndex = 0;
        for (File file : files) {
            serveList[arrayIndex] = file.getPath();
            arrayIndex++;
        }

        Log.d("FILE PATH SIZE ", "size : " + serveList.length);
        // The service receives the full paths in "serveList". The URIs built below name files only
        // by encoded file name under baseLocalPath.
        Intent serverIntent = new Intent(activity, MediaServerServiceImpl.class);
        serverIntent.putExtra("serveList", serveList);
        activity.startService(serverIntent);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBarInGallery.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Log.d("ANIMATION", "LOAD END");
                progressBarInGallery.setVisibility(View.INVISIBLE);
                galleryAdapter = new PicAdapter(activity, com.welderia.milatia.R.styleable.PicGallery, 0, galleryMediaItems);
                gallery.setAdapter(galleryAdapter);
                gallery.setVisibility(View.VISIBLE);
                galleryAdapter.notifyDataSetChanged();
                // Picks the first item whose title matches the picked file name, ignoring case.
                // With items [a.jpg, b.jpg] and "B.JPG" picked, the position is 1. If nothing
                // matches, the position ends at 0.
                for (int i = 0; i < galleryMediaItems.size(); i++) {
                    if (galleryMediaItems.get(i).getTitle().equalsIgnoreCase(selectedmediaItemName)) {
                        System.out.println("GALLERY SELECTED POSITION : " + i);
                        galleryPosition = i;
                        break;
                    } else {
                        galleryPosition = 0;
                    }
                }
                gallery.setSelection(galleryPosition);
                // selectedItem is set only when the folder produced at least one item.
                if (galleryMediaItems.size() > 0) {
                    selectedItem = galleryMediaItems.get(galleryPosition);
                }
                beginningAnimationFinished = true;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                VSMediaItem imageMedia;
                Log.d("ANIMATION", "LOAD START");
                int counter = 0;
                // Filters again by mode and skips unsupported files, so counter, and thus each
                // item id, counts only the items actually added.
                for (File file : files) {
                    String filePath = file.getPath();
                    if (getMediaType(filePath) == MediaType.VIDEO) {
                        if (galleryMimeType.equalsIgnoreCase("image")) {
                            continue;
                        }
                    } else if (getMediaType(filePath) == MediaType.IMAGE) {
                        if (galleryMimeType.equalsIgnoreCase("video")) {
                            continue;
                        }
                    }
                    if (getMediaType(filePath) == null) {
                        continue;
                    }
                    String fileName = file.getPath().substring(file.getPath().lastIndexOf("/") + 1, file.getPath().length());
                    imageMedia = new VSMediaItem();
                    imageMedia.setTitle(fileName);
                    setMimeType(imageMedia, fileName);
                    imageMedia.setLocalPath(file.getPath());
                    imageMedia.setId(counter);
                    String ecodedFileName = null;
                    try {
                        // URLEncoder uses form encoding, so "my pic.jpg" becomes "my+pic.jpg" in
                        // the item URI.
                        ecodedFileName = URLEncoder.encode(fileName, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    imageMedia.setURI(baseLocalPath.concat(ecodedFileName));
                    Log.d("CURSOR", "media duration : "+ imageMedia.getDuration());


                    if(getMediaType(filePath) == MediaType.VIDEO) {
                        // A video's duration is looked up in MediaStore by its exact file path.
                        // When no row matches, the duration is "0".
                        String[] proj = { MediaStore.Video.Media.DURATION };
                        Uri videoResourceUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        String where = MediaStore.Video.Media.DATA + "=?";
                        Cursor cursor = activity.getContentResolver().query(videoResourceUri,
                                proj, where, new String[]{filePath}, null);
                        cursor.moveToFirst();
                        if(cursor.getCount() == 0){
                            imageMedia.setDuration("0");
                        }else {
                            imageMedia.setDuration(cursor.getString(cursor.getColumnIndex(proj[0])/1000));
                        }
                        cursor.close();
                    }

                    galleryMediaItems.add(imageMedia);
                    counter++;
                }
                return null;
            }
        }.execute();
    }

    /**
     * Lists only the direct children of the folder, not subfolders, and keeps files whose type
     * matches galleryMimeType. When the mode is neither "image" nor "video", the list is empty.
     */
    private List<File> getListFiles(File fileParent) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = fileParent.listFiles();
        for (File file : files) {
            Log.d("FILE PATH", "filePath : " + file.getAbsolutePath());
            if (galleryMimeType.equalsIgnoreCase("image")) {
                if (getMediaType(file.getAbsolutePath()) == MediaType.IMAGE) {
                    inFiles.add(file);
                }
            } else if (galleryMimeType.equalsIgnoreCase("video")) {
                if (getMediaType(file.getAbsolutePath()) == MediaType.VIDEO) {
                    inFiles.add(file);
                }
            }

        }
        return inFiles;
    }

    @Override
    public void deviceRemoved(VSDevice vsDevice) {

    }


    @Override
    public void deviceAdded(VSDevice vsDevice) {

    }

    /**
     * Hides the progress bar, then shows a non-cancelable dialog whose OK only closes it. The work
     * is posted to the UI thread so timer and renderer callbacks can use it.
     */
    private void showAlertDialog(final int title, final int message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressBar();
                android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                alertDialog.show();
            }
        });
    }

    /**
     * Same kind of dialog, but OK calls onBackPressed to leave this screen. It is used when the
     * picked file cannot be sent.
     */
    private void showAlertDialogWithReturn(final int title, final int message) {
        if (beginningAnimationThread != null) {
            cancelAllAnimations();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                activity.onBackPressed();
                            }
                        });
                alertDialog.show();
            }
        });
    }

    /**
     * Checks only the Wi-Fi network. When it is not connected, it shows a dialog and returns
     * false. "Continue Anyway" does nothing more, and "Open Wifi Settings" launches the system
     * Wi-Fi settings.
     */
    public boolean checkReachability() {

        conManager = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);
        wifiState = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (!wifiState.isConnected()) {
            builder = new AlertDialog.Builder(activity);
            builder.setTitle("Connection Problem").setMessage("There is no connection to any local network.")
                    .setPositiveButton("Continue Anyway", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //Do nothing
                        }
                    }).setNegativeButton("Open Wifi Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }).show();

            return false;
        }

        return true;

    }

    public boolean isConnectedToWirelessLocalNetwork() {
        ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);
        // The state name is compared as text, so only NetworkInfo.State.CONNECTED returns true.
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        return wifi.toString().equalsIgnoreCase("connected");
    }

    @Override
    public void actionFailed(ActionInvocation invocation, UpnpResponse response, String defMsg) {
        if (response != null) {
            System.out.println("Action Failed: internalServerErrorControl : " + internalServerErrorControl);
            Log.d("IVF-actionFailed", "ARG-0 : " + invocation.toString());
            Log.d("IVF-actionFailed", "ARG-1 :" + response.getStatusMessage());
            Log.d("IVF-actionFailed", "ARG-2 :" + defMsg);

            if (invocation.toString().contains("Seek")) {
                Log.d("SEEK", "Cannot seek");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        seekPositionChangedByUser = false;
                        Toast.makeText(activity, getString(R.string.not_start_dlna_title), Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (response.getStatusMessage().startsWith("Internal") && internalServerErrorControl) {
                // On an Internal Server Error, retry play once before showing an error message
                Log.d("IMAGE VIDEO", "ACTION FAILED IGNORE ");
                internalServerErrorControl = false;
                MediaActivity.rendererController.play();
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (galleryMimeType.equalsIgnoreCase("video")) {
                            showAlertDialog(R.string.portal_not_set_url_title, R.string.dlna_video_not_setted);
                        } else {
                            showAlertDialog(R.string.portal_not_set_url_title, R.string.dlna_image_not_setted);
                        }
                        hideProgressBar();
                        System.out.println("An error occured!!");
                    }
                });
            }
        }
    }

    @Override
    public void statusChanged(String status) {
        if (status.equalsIgnoreCase("stopped") && galleryMimeType.equalsIgnoreCase("video")) {
            if (timerTask != null) {
                timerTask.cancel();
            }
            videoFinished = true;
            videoPaused = false;
        }
        if (status.equalsIgnoreCase("playing")) {
            Log.d("IMAGEVIDEO", "status is playing");
            hideProgressBar();
            if (galleryMimeType.equalsIgnoreCase("video")) {
                setTimerTask();
            }
        }
    }

    @Override
    public void playActionPerformed() {
        internalServerErrorControl = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("VOLUME", "PLAY ACTION PERFORMED" + MediaActivity.rendererController.getVolume());
                volumeSeekBar.setProgress(MediaActivity.rendererController.getVolume());
            }
        });
    }

    @Override
    public void stopActionPerformed() {
        System.out.println("stopActionPerformed");
    }

    @Override
    public void pauseActionPerformed() {
        Log.d("IMAGEVIDEO", "pauseActionPerformed");
        if (galleryMimeType.equalsIgnoreCase("video")) {
            if (timerTask != null) {
                timerTask.cancel();
                videoPaused = true;
            }
        }
    }

    @Override
    public void transitioningState() {
        if (galleryMimeType.equalsIgnoreCase("video")) {
            if (timerTask != null) {
                System.out.println("Buffering, TimerTask cancel edildi!");
                timerTask.cancel();
                System.out.println("///transitioningState-->" + timerTask.cancel());
                final PositionInfo info = MediaActivity.rendererController.getPosition();
                if (info != null) {
                    trackElapsedTime = (int) info.getTrackElapsedSeconds();
                }

            }
        }


    }

    @Override
    public void volumeChanged() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                volumeSeekBar.setProgress(MediaActivity.rendererController.getVolume());
            }
        });
    }

    @Override
    public void muteActionPerformed() {

    }

    @Override
    public void getPositionInfoActionPerformed() {
        if (galleryMimeType.equalsIgnoreCase("video")) {
            trackElapsedTime = (int) MediaActivity.rendererController.mediaInfo.trackPosition.getTrackElapsedSeconds();
        }
    }

    @Override
    public void seekActionPerformed() {

    }

    @Override
    public void currentVolumeReceived(final int currentVolume) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!volumeSeekBar.isEnabled()) {
                    volumeSeekBar.setEnabled(true);
                }
                volumeSeekBar.setProgress(currentVolume);
            }
        });
    }

    @Override
    public void setAVTransportActionPerformed() {
        System.out.println("setAVTransportActionPerformed");
        MediaActivity.rendererController.play();
        onTVItem = selectedItem;
        onTVPosition = galleryPosition;
        ismediaItemToTVAnimationEnded = true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        System.out.println("onTouch");
        swipeDetector.onTouchEvent(motionEvent);
        return false;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Slides the preview and arrow up to show the item leaving for the TV, then hides the preview.
     */
    public void setAnimationImageToTV() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preview.startAnimation(slideImageUpAnim);
                upAnimImage.startAnimation(upAnim);
                setPreviewVisible(false);
            }
        });
    }

    /**
     * Resets the local second counter for the new playback and hands selectedItem to the
     * controller, posted to the UI thread. The layout is chosen from the type of the originally
     * picked file, which matches the gallery's single mode.
     */
    public void setSelectedMediaItemToTV() {
        trackElapsedTimeWithoutPosInfo = 0;
        Log.d("SELECTED ITEM ", "NAME  : " + (selectedItem.getTitle()));
        Log.d("SELECTED ITEM ", "DURATION : " + (selectedItem.getDuration()));
       activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    if (getMediaType(selectedMediaItemPath) == null) {
                        showAlertDialog(R.string.not_suppport_dlna_format_title, R.string.not_suppport_dlna_format);
                    }
                    if (MediaType.VIDEO == getMediaType(selectedMediaItemPath)) {
                        showVideoLayout(true);
                    } else {
                        showImageLayout();
                    }
                    if (selectedItem.getDuration() != null) {
                        selectedItem.setDuration(selectedItem.getDuration());
                    }
                    MediaActivity.rendererController.setMedia(selectedItem);
                 }
        });
    }

    /**
     * onConnected subscribes to the selected renderer on first use. If there is no device, the
     * user is told and the shared controller is rebuilt. Otherwise any playing or paused media is
     * stopped before the new item is set.
     */
    public void sendMediaItemToTV() {
        if ( onConnected() == false ) {
            Log.d("IMAGE VIDEO FRAGMNET", "selectedDevice is null");
            showAlertDialog(R.string.not_start_dlna_title, R.string.not_start_dlna_mode);
            refresh();
        } else {
            videoFinished = false;
            Log.d("READY_TO_SEND", "sendImageToTV");
            ismediaItemToTVAnimationEnded = false;
            if (MediaActivity.selectedDevice != null) {
                Log.d("GALLERY_ACTIVITY", "selectedDevice is not null");
                TransportState transportState = MediaActivity.rendererController.getRendererState();
                System.out.println("STATE : " + transportState.name());
                // The current playback is stopped so that setMedia replaces it, rather than
                // loading over a running stream.
                if (TransportState.PLAYING.equals(transportState) || TransportState.PAUSED_PLAYBACK.equals(transportState)) {
                    Log.d("sendMediaItemToTV", "stopped before sendMediaItemToTV");
                    MediaActivity.rendererController.stop();
                }
                setSelectedMediaItemToTV();
            } else {
                Log.d("IMAGE VIDEO FRAGMNET", "selectedDevice is null");
                showAlertDialog(R.string.not_start_dlna_title, R.string.not_start_dlna_mode);
                refresh();
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        System.out.println("onFling");
        cancelAllAnimations();
        if ((motionEvent != null) && (motionEvent2 != null) && (beginningAnimationFinished)) {
            float fromPositionX = Math.abs(motionEvent.getX() - motionEvent2.getX());
            float fromPositionY = Math.abs(motionEvent.getY() - motionEvent2.getY());
            if (Math.abs(fromPositionX) >= Math.abs(fromPositionY)) {
                setPreviewVisible(true);
                hideProgressBar();
                showVideoLayout(false);
                // A leftward swipe moves to the next item and wraps around. With 5 items at
                // position 4, the position becomes -1, so item 0 is shown and the position ends at
                // 0.
                if (motionEvent.getX() > motionEvent2.getX()) {
                    if (galleryPosition == (galleryMediaItems.size() - 1)) {
                        galleryPosition = -1;
                    }
                    selectedItem = galleryMediaItems.get(galleryPosition + 1);
                    preview.setImageBitmap(getSelectedItemBitmap(selectedItem.getLocalPath()));
                    galleryPosition++;
                    leftAnimImage.startAnimation(leftAnim);
                    gallery.setSelection(galleryPosition);
                    System.out.println("RIGHT GESTURE");
                } else {
                    // A rightward swipe moves back. At position 0 the position first becomes the
                    // size, so the last item, size - 1, is shown.
                    if (galleryPosition == 0) {
                        galleryPosition = galleryMediaItems.size();
                    }
                    selectedItem = galleryMediaItems.get(galleryPosition - 1);
                    preview.setImageBitmap(getSelectedItemBitmap(selectedItem.getLocalPath()));
                    galleryPosition--;
                    rightAnimImage.startAnimation(rightAnim);
                    gallery.setSelection(galleryPosition);
                    System.out.println("LEFT GESTURE");
                }
            } else {
                // The start Y being greater than the end Y means the finger moved up. This sends
                // the item, unless the TV is in demo mode, has its browser open or is in portal
                // state.
                if (motionEvent.getY() > motionEvent2.getY()) {
                    if (tvCommunicator.getTV().isInDemoMode() == true) {
                        showAlertDialog(R.string.demo_mode, R.string.not_start_dlna_demo_mode);
                    } else if ((tvCommunicator.getTV().getOpenBrowserState() == TV.OpenBrowserState.OPEN) || (tvCommunicator.getTV().getTvState() == TV.TVState.PORTAL)) {
                        showAlertDialog(R.string.not_start_dlna_title, R.string.start_follow_tv_error_web);
                    } else {
                        // A send also needs the TV online, the preview visible and no slide-down
                        // animation running, so a repeated fling during the return animation is
                        // ignored.
                        if ((tvCommunicator.getTV().isOnline()) && (preview.isShown()) && (slideDownAnimEnd)) {
                            showProgressBar();
                            setAnimationImageToTV();
                            sendMediaItemToTV();
                        }
                    }
                } else {
                    // Downward swipe: progress stops and resets at once, even if nothing is
                    // playing on the TV.
                    if (timerTask != null) {
                        timerTask.cancel();
                        timerTask = null;
                    }
                    videoItemProgress.setProgress(0);
                    TransportState transportState = MediaActivity.rendererController.getRendererState();
                    System.out.println("state: " + transportState + " isImageToTVAnimationEnded  :" + ismediaItemToTVAnimationEnded + " onTVPosition  :" + onTVPosition + "  onTVItem  : " + onTVItem);
                    // Only a PLAYING renderer whose media this fragment sent is exited. The TV
                    // gets an exit key, and the preview returns to the item and position that were
                    // on the TV.
                    if (TransportState.PLAYING.equals(transportState) && ismediaItemToTVAnimationEnded) {
                        setPreviewVisible(true);
                        if (tvCommunicator != null) {
                            exitDLNA();
                        }
                        if (onTVItem != null) {
                            if(getMediaType(selectedMediaItemPath) == null){
                                showAlertDialog(R.string.not_suppport_dlna_format_title, R.string.not_suppport_dlna_format);
                            }
                            if (MediaType.VIDEO == getMediaType(selectedMediaItemPath)) {
                                showVideoLayout(false);
                            }
                            preview.setImageBitmap(getSelectedItemBitmap(onTVItem.getLocalPath()));

                        }
                        System.out.println("ONTV POSITION : " + onTVPosition);
                        if ((onTVPosition != -1) && (onTVItem != null)) {
                            galleryPosition = onTVPosition;
                            preview.startAnimation(slideImageDownAnim);
                            downAnimImage.startAnimation(downAnim);
                        }
                        gallery.setSelection(galleryPosition);
                        onTVItem = null;
                        ismediaItemToTVAnimationEnded = false;
                    }
                    // The list is read at galleryPosition even when nothing was restored, so
                    // selectedItem always follows the current position.
                    selectedItem = galleryMediaItems.get(galleryPosition);
                }
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        if (beginningAnimationFinished) {
            System.out.println("onSingleTapUp");
            if (gallery.isShown()) {
                galleryItemLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoItemProgressLayout.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            } else {
                galleryItemLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoItemProgressLayout.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            }
        }
        return false;
    }

    /**
     * Configures the selected renderer and registers this fragment only once per view, guarded by
     * subscriptionOK. Returns false when there is no selected device and no earlier subscription.
     */
    public boolean onConnected() {
        if (MediaActivity.selectedDevice != null && subscriptionOK == false) {

            MediaActivity.rendererController.configureSelectedRenderer(MediaActivity.selectedDevice);
            MediaActivity.rendererController.setEventListener(this);
            MediaActivity.rendererController.setStatusListener(this);
            subscriptionOK = true;
        }
        return subscriptionOK;
    }


    /**
     * Ends playback by sending the TV's exit remote key through the communicator rather than the
     * renderer controller. Failures are ignored.
     */
    public void exitDLNA() {
        RemoteCommand keyCommand = new RemoteCommand("BUTTON_EXIT") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {

            }
        };
        keyCommand.sendToTV();
    }


    /**
     * The volume is sent only when the user lets go of the bar, not on every progress change.
     */
    private SeekBar.OnSeekBarChangeListener volumeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar sb, int progress, boolean fromTouch) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar sb) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar sb) {
            MediaActivity.rendererController.setVolume(sb.getProgress());
        }

    };
    /**
     * Play and pause use TV remote keys, not renderer actions. Play resumes with a key when paused
     * and resends the whole item when finished; in any other state it does nothing. Pause sets
     * videoPaused without waiting for the key's result. Stop sends the exit key.
     */
    public View.OnClickListener playerButtonClickListener
            = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("VIDEO", "videoFinished : " + videoFinished + " videoPaused  : " + videoPaused);
            if (v.getId() == R.id.imageVideoPlayButton) {
                if (videoPaused) {
                    RemoteCommand command = new RemoteCommand("BUTTON_PLAY") {
                        @Override
                        public void onFailure(BaseCommand.StatusCode statusCode) {

                        }
                    };
                    command.sendToTV();
                } else if (videoFinished) {
                    showProgressBar();
                    setAnimationImageToTV();
                    sendMediaItemToTV();
                }
            } else if (v.getId() == R.id.imageVideoPauseButton) {
                RemoteCommand command = new RemoteCommand("BUTTON_PAUSE") {
                    @Override
                    public void onFailure(BaseCommand.StatusCode statusCode) {

                    }
                };
                command.sendToTV();
                videoPaused = true;

            } else if (v.getId() == R.id.imageVideoStopButton) {
                exitDLNA();
            }
        }
    };



}
