/*
 * Lets the user send images, videos or audio to the chosen TV, and keeps a DLNA renderer
 * controller aimed at the device whose descriptor host matches that TV's IP address. onCreate
 * rebuilds the TV from the saved bundle if the communicator has none, wires the three media
 * buttons and starts the controller with this activity as both event and status listener. The
 * image and video buttons open a gallery picker with request code 1. onActivityResult then stores
 * the returned intent and raises a flag that onResume consumes to show the image/video fragment.
 * deviceAdded and deviceRemoved set or clear the static selectedDevice on the UI thread, and
 * onDestroy tears all of this down.
 */
package com.milatia.core.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatia.core.dlna.ImageVideoFragment;
import com.milatia.core.dlna.MusicPlayerFragment;
import com.welderia.http.MediaServerServiceImpl;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsdlna.VSDevice;
import com.welderia.vsdlna.VSRendererController;
import com.welderia.vsdlna.VSRendererControllerListener;
import com.welderia.vsdlna.VSRendererStatusListener;
import com.vox.milatia.R;

import java.io.IOException;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.RemoteDeviceIdentity;

public class MediaActivity extends Activity implements VSRendererControllerListener, VSRendererStatusListener{
    /**
     * Static, so it outlives this instance: deviceAdded assigns it when a device's host equals
     * IPAddressTV, and deviceRemoved and onDestroy reset it to null.
     */
    public static VSDevice selectedDevice = null;
    /**
     * Copied from the current TV in onCreate and compared case-insensitively with each DLNA
     * device's descriptor host.
     */
    protected String IPAddressTV = null;
    private static final String TAG = MediaActivity.class.getSimpleName();
    private int milaTiaMediaShareTextViewRatio;
    private TextView milaTiaMediaShareTextView;
    /**
     * Filled in onCreate only when the current TV is a DemoTV; for any other TV it stays null.
     */
    public String macAdressTV = null;
    private ImageView imagesButton;
    private ImageView videosButton;
    private ImageView audiosButton;
    private MusicPlayerFragment musicsFragment;
    public ImageVideoFragment imageVideoFragment;
    /**
     * Static like selectedDevice, so each onCreate or refresh replaces the controller that every
     * instance sees.
     */
    public static VSRendererController rendererController = null;
    private FragmentTransaction fragmentTransaction;
    /**
     * Holds the last intent returned to onActivityResult, whatever its request or result code,
     * including null on a cancelled pick.
     */
    private Intent data;
    /**
     * Raised in onActivityResult and cleared in onResume, so the fragment is committed once the
     * activity is resuming rather than inside the result callback.
     */
    private boolean showImageVideoFragment = false;
    private static final int PERMISSION_STORAGE = 1;
    /**
     * Read once at construction; it must already hold the TV chosen before this screen unless
     * onCreate recovers one from the bundle.
     */
    public VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // Text size is 8% of the display height scaled by 22/64, in integer steps: a 1920-pixel
        // height gives 1920*8/100 = 153, then 153*22/64 = 52, used as 52sp below.
        milaTiaMediaShareTextViewRatio = (display.getHeight() * 8) / 100;
        milaTiaMediaShareTextViewRatio = (milaTiaMediaShareTextViewRatio * 22) / 64;
        // init runs after setTV so the communicator is initialised with the recovered TV, or with
        // null when recoverTV found nothing.
        if (tvCommunicator.getTV() == null) {
            Log.d("TAG",  "tv is null in MediaActivity");
            tvCommunicator.setTV(recoverTV(savedInstanceState));
            tvCommunicator.init(this);
            // If no TV could be rebuilt, SearchActivity is brought forward with CLEAR_TOP so the
            // user can pick a TV again, and this activity closes.
            if(tvCommunicator.getTV() == null) {
                Intent myIntent = new Intent(MediaActivity.this, SearchActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MediaActivity.this.startActivity(myIntent);
                finish();
                return;
            }
        }
        if(tvCommunicator.getTV() instanceof DemoTV) {
            macAdressTV = tvCommunicator.getTV().getMacAddressDLNAFormat();
        }
        // From here on getTV() is non-null, because the null case has returned above.
        IPAddressTV = tvCommunicator.getTV().getIpAddress();
        setContentView(R.layout.activity_media);
        milaTiaMediaShareTextView = (TextView) findViewById(R.id.milaTiaMediaShareTextView);
        milaTiaMediaShareTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                milaTiaMediaShareTextViewRatio);
        imagesButton = (ImageView) findViewById(R.id.images);
        imagesButton.setOnClickListener(mediaClickListener);
        videosButton = (ImageView) findViewById(R.id.videos);
        videosButton.setOnClickListener(mediaClickListener);
        audiosButton = (ImageView) findViewById(R.id.audios);
        audiosButton.setOnClickListener(mediaClickListener);
        // Both fragments are created once per activity and reused on every button press and picker
        // result.
        musicsFragment = new MusicPlayerFragment();
        imageVideoFragment = new ImageVideoFragment();
        // The controller reports devices through deviceAdded and deviceRemoved; start is called
        // only after both listeners are set, so no early callback is lost.
        rendererController=new VSRendererController(this);
        rendererController.setEventListener(this);
        rendererController.setStatusListener(this);
        rendererController.start();
    }

    /**
     * Shows the image/video fragment once a gallery item has been picked.
     */
    @Override
    protected void onResume(){
        super.onResume();
        if (showImageVideoFragment) {
            showImageVideoFragment = false;
            fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.mediaLayout, imageVideoFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys must match those read in recoverTV; a TV whose raw response is null comes back
        // as a DemoTV.
        outState.putString("RAW_TV_INFO_STRING", tvCommunicator.getTV().getRawStringResponse());
        outState.putString("TV_IP_ADDRESS", tvCommunicator.getTV().getIpAddress());
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns a TV built from the saved raw response and IP. Returns a DemoTV when no raw string
     * was saved, and null if building fails with an IOException. A null bundle also returns null.
     */
    private TV recoverTV(Bundle savedInstanceState){
        TV recoveredTV = null;
        if (savedInstanceState == null) {
            return null;
        }
        try{
            Log.d(TAG, "Creating tv from bundle");
            if(savedInstanceState.getString("RAW_TV_INFO_STRING") != null){
                recoveredTV = tvCommunicator.createTVFromResponse(savedInstanceState.getString("RAW_TV_INFO_STRING"),
                        savedInstanceState.getString("TV_IP_ADDRESS"));
            } else {
                recoveredTV = new DemoTV();
            }
        } catch (IOException ex) {
            // On IOException recoveredTV stays null, so onCreate sends the user back to
            // SearchActivity.
            ex.printStackTrace();
            Log.d(TAG, "TV is old version. Could not get port.");
        }
        return recoveredTV;
    }

    /**
     * onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode = " + requestCode);
        // Stored before the checks, so getData also sees cancelled or unrelated results.
        this.data = data;
        // Request code 1 is the one both picker launches in mediaClickListener use.
        if (requestCode == 1
                && resultCode == RESULT_OK
                && data!=null) {
            showImageVideoFragment = true;
            Log.d("AddViewInner","MediaActivity onActivityResult");
        }
    }

    public Intent getData() {
        return data;
    }

    public void setData(Intent data) {
        this.data = data;
    }

    private View.OnClickListener mediaClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick");
            if(v == imagesButton) {
                // The fragment is later shown through replace with no arguments, so the media kind
                // reaches it through this static field, set before the picker opens.
                ImageVideoFragment.galleryMimeType = "image";
                stopService(new Intent(MediaActivity.this, MediaServerServiceImpl.class));
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setType("image/*");
                // The result arrives in onActivityResult, and the fragment appears on the
                // following onResume.
                startActivityForResult(i, 1);
            }else if(v == audiosButton){
                // Audio opens the music fragment directly, with no picker; addToBackStack lets
                // Back return to the button screen.
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.mediaLayout, musicsFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }else if(v == videosButton){
                ImageVideoFragment.galleryMimeType = "video";
                stopService(new Intent(MediaActivity.this, MediaServerServiceImpl.class));
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setType("video/*");
                startActivityForResult(i, 1);
            }
        }

    };

    /**
     * showAlertDialogWithoutBackPressed
     *
     * @param ctx
     * @param title
     * @param explanation
     */
    public void showAlertDialogWithoutBackPressed(final Context ctx, final String title,
                                                  final String explanation) {
        // ctx is cast to Activity, so callers must pass an Activity; a null context only logs.
        if (ctx == null) {
            Log.d(TAG, "Context is null. Alert not shown.");
        } else {
            ((Activity) ctx).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // show alert dialog
                    if (!((Activity) ctx).isFinishing()) {// if activity is
                        // alive show alert
                        new AlertDialog.Builder(ctx).setTitle(title).setMessage(explanation)
                                .setPositiveButton(ctx.getResources().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            // The OK listener is empty; the dialog closes on its
                                            // own when the button is pressed.
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                    }
                }
            });
        }
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The playlist is a static on the fragment class, so it is cleared here so it does not
        // carry into the next MediaActivity.
        MusicPlayerFragment.selectedPlayList.clear();
        Log.d(TAG, "onDestroy");
        this.stopService(new Intent(this, MediaServerServiceImpl.class));
        // The null check covers an onCreate that returned early for lack of a TV before creating a
        // controller.
        if(rendererController!=null)
        rendererController.destroy();
        MediaActivity.selectedDevice = null;
    }

    /**
     * Rebuilds the controller exactly as onCreate does; it destroys the old one without a null
     * check, so it must only be called after onCreate has created it.
     */
    public void refresh(){
        Log.d(TAG, "refresh");
        rendererController.destroy();
        rendererController=new VSRendererController(this);
        rendererController.setEventListener(this);
        rendererController.setStatusListener(this);
        rendererController.start();
    }

    /**
     * DLNA device removed
     *
     * @param vsDevice
     */
    @Override
    public void deviceRemoved(final VSDevice vsDevice) {
        // Work is posted to the UI thread so selectedDevice is written on the same thread in both
        // device callbacks.
        runOnUiThread(new Runnable(){
            public void run() {
                RemoteDeviceIdentity di = (RemoteDeviceIdentity) vsDevice.getDevice().getIdentity();
                // The match is on the host of the device's descriptor URL only; if either side is
                // null, nothing changes and a log line is written.
                String IPAddressDLNA = di.getDescriptorURL().getHost();
                if(IPAddressDLNA == null){
                    Log.d(TAG, "IPAddressDLNA NULL");
                } else if(IPAddressTV == null){
                    Log.d(TAG, "IPAddressTV NULL");
                } else if (IPAddressTV.equalsIgnoreCase(IPAddressDLNA)) {
                    selectedDevice = null;
                    Log.d(TAG, "removed DEVICE-IP:" + IPAddressDLNA);
                }
            }
        });
    }

    /**
     * DLNA device added
     *
     * @param vsDevice
     */
    @Override
    public void deviceAdded(final VSDevice vsDevice) {
        Log.d(TAG, "MAC A Device is added!");
        runOnUiThread(new Runnable() {
            public void run() {
                RemoteDeviceIdentity di = (RemoteDeviceIdentity) vsDevice.getDevice().getIdentity();
                String IPAddressDLNA = di.getDescriptorURL().getHost();
                if(IPAddressDLNA == null){
                    Log.d(TAG, "IPAddressDLNA NULL");
                } else if(IPAddressTV == null){
                    Log.d(TAG, "IPAddressTV NULL");
                } else if (IPAddressTV.equalsIgnoreCase(IPAddressDLNA)) {
                    // On a match the device becomes selectedDevice and, when a controller exists,
                    // the controller is configured to render to it.
                    selectedDevice = vsDevice;
                    if(rendererController == null){
                        Log.d(TAG, "RENDERER CONTROLLER NULL");
                    }
                    if (rendererController != null) {
                        rendererController.configureSelectedRenderer(selectedDevice);
                        Log.d(TAG, "DLNA conected to tv-IPAddressDLNA:" + IPAddressDLNA );
                    }
                }
            }
        });

    }

    /**
     * The remaining callbacks of the two listener interfaces all do nothing here.
     */
    @Override
    public void actionFailed(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {

    }

    @Override
    public void playActionPerformed() {

    }

    @Override
    public void stopActionPerformed() {

    }

    @Override
    public void pauseActionPerformed() {

    }

    @Override
    public void seekActionPerformed() {

    }

    @Override
    public void transitioningState() {

    }

    @Override
    public void currentVolumeReceived(int ccurrentVolume) {

    }

    @Override
    public void volumeChanged() {

    }

    @Override
    public void muteActionPerformed() {

    }

    @Override
    public void statusChanged(String changedStatus) {

    }

    @Override
    public void getPositionInfoActionPerformed() {

    }

    @Override
    public void setAVTransportActionPerformed() {

    }
}
