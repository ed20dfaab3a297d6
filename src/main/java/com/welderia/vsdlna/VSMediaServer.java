/*
 * Publishes this Android device on the network as a UPnP media server and keeps its media list in
 * VSMediaDataSource. The constructor opens the media database and prepares a ServiceConnection.
 * start() binds to VSRendererControllerUpnpService, and only when the binding arrives does
 * onServiceConnected store the AndroidUpnpService and call startServer, which builds the device
 * with a content directory and a connection manager service and adds it to the registry. addMedia
 * rejects a URI that is already stored, and the typed getters refresh the data source before
 * returning a list. stop() closes the database and unbinds.
 */
package com.welderia.vsdlna;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.welderia.entity.VSMediaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.DLNACaps;
import org.jupnp.model.types.DLNADoc;
import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.connectionmanager.ConnectionManagerService;

public class VSMediaServer extends VSDevice {
	/**
	 * Null until the binding connects and again after a disconnect; startServer dereferences it,
	 * so it may only run once the service has arrived.
	 */
	private AndroidUpnpService upnpService;
	private ServiceConnection serviceConnection = null;
	private Activity currentActivity;

  /**
   * Opened in the constructor, so adding and listing media work before the UPnP service has bound.
   */
  private VSMediaDataSource mediaDS;

	/**
	 * Holds whichever typed list a getter returned last.
	 */
	private List<VSMediaItem> medias;
	private List<VSMediaItem> allMedias;

	/************************
	 * Constructor
	 *************************/

	public VSMediaServer(Activity activity) {
		super();
		currentActivity = activity;

    //Open Media DB
    mediaDS = new VSMediaDataSource(activity.getApplicationContext());
    mediaDS.open();

		serviceConnection = new ServiceConnection() {

			public void onServiceDisconnected(ComponentName className) {
				upnpService = null;
			}

			public void onServiceConnected(ComponentName className,
					IBinder service) {
				upnpService = (AndroidUpnpService) service;
				// Registration waits for this callback because startServer needs the upnpService
				// just set above.
				startServer();

				System.out.println("onservice connected");
			}
		};

	}

	/************************
	 * Start Service
	 *************************/

	public void start() {

		// Binding is asynchronous, so start() returns before the server is registered;
		// BIND_AUTO_CREATE creates the service if it is not running.
		currentActivity.getApplicationContext().bindService(
				new Intent(currentActivity,
                        VSRendererControllerUpnpService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);

	}

	protected void startServer() {
		// A fixed salt with the device's id, so the UDN stays the same between starts on one host
		// (jUPnP's uniqueSystemIdentifier refuses to run on Android).
		UDN udn = new UDN(UUID.nameUUIDFromBytes((Settings.Secure.getString(currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID) + "Android-Media Server").getBytes()));
		// Advertised as the standard UPnP MediaServer device type, version 1.
		DeviceType type = new UDADeviceType("MediaServer", 1);
    String[] capStr=new String[1];
    // The DLNA capability list holds the single entry av-upload, and the DLNA doc entry declares
    // the M-DMS class at 1.50.
    capStr[0]="av-upload";
    DLNADoc[] doc={ new DLNADoc("M-DMS","1.50")};
		DLNACaps caps = new DLNACaps(capStr);
		// The manufacturer shown to clients is the phone's own Build.MANUFACTURER.
		DeviceDetails details = new DeviceDetails("WelderiaMediaShare-Android",
				new ManufacturerDetails(Build.MANUFACTURER), new ModelDetails(
						"WelderiaMediaShare",
						"WelderiaMediaShare-MediaServer for Android", "v0.1"),doc,caps);

		LocalService<VSMediaContentDirectory> contentSevice = null;

		// The annotation binder builds the service description from the class's annotations, and
		// the service manager attached next supplies the object that handles its actions.
		LocalService<ConnectionManagerService> connectionSevice = new AnnotationLocalServiceBinder()
				.read(ConnectionManagerService.class);

		connectionSevice
				.setManager(new DefaultServiceManager<ConnectionManagerService>(connectionSevice,
						ConnectionManagerService.class));

		contentSevice = new AnnotationLocalServiceBinder()
				.read(VSMediaContentDirectory.class);
     DefaultServiceManager<VSMediaContentDirectory> dsm= new DefaultServiceManager<VSMediaContentDirectory>(
              contentSevice, VSMediaContentDirectory.class);

        // Passes the application context to the implementation the manager returns, before the
        // service is attached to the device.
        dsm.getImplementation().setContext(currentActivity.getApplicationContext());

		contentSevice.setManager(dsm);
		// The device offers exactly these two services.
		LocalService<?>[] listService = new LocalService<?>[] {
				contentSevice,
				connectionSevice };

		LocalDevice localDevice = null;
		try {

			// The UDN built above becomes the device identity; a validation failure is only
			// logged.
			localDevice = new LocalDevice(new DeviceIdentity(udn), type,
					details, listService);

		} catch (ValidationException e) {
			e.printStackTrace();
			Log.i("DEBUG", "Problem in creating media server");
		}

		upnpService.getRegistry().addDevice(localDevice);
		System.out.println("Media Server Started");
	}

	/************************
	 * Adds the media specified by path to the media server
	 *************************/

	public boolean addMedia(VSMediaItem media, boolean isPortal) {

		// Safety check
		allMedias = getAllMedias();

		// Reloads the whole table on each call, so the check always sees rows added by earlier
		// calls.
		for (VSMediaItem allMedia : allMedias) {

			String uri1 = media.getURI();
			String uri2 = allMedia.getURI();

			if (uri1.equalsIgnoreCase(uri2)) {
				return false;
			}

		}

		// True only when the insert produced a positive row id.
		return mediaDS.addMedia(media.getMediaId(), media.getTitle(),
          media.getURI(), media.getDuration(), media.getMediatype(), media.getLocation(), media.getMimeType());
	}

	/******************************************
	 * List of All medias
	 *****************************************/

	public ArrayList<VSMediaItem> getAllMedias() {

		return mediaDS.getAllMedias();
	}

	/******************************************
	 * List of All Videos
	 *****************************************/

	public List<VSMediaItem> getAllVideos() {
    // Refreshes first so the list reflects the table now rather than at the last refresh.
    mediaDS.refreshDataSource();
		medias = mediaDS.getAllVideos();

		return medias;
	}

	/******************************************
	 * List of All Audios
	 *****************************************/

	public List<VSMediaItem> getAllAudios() {
    mediaDS.refreshDataSource();
		medias = mediaDS.getAllAudios();

		return medias;
	}

	/******************************************
	 * List of All Images
	 *****************************************/
	public List<VSMediaItem> getAllImages() {
    mediaDS.refreshDataSource();
		medias = mediaDS.getAllImages();

		return medias;
	}

	/************************
	 * Stop Service
	 *************************/
	public void stop(){

      // The database is closed before unbinding from the UPnP service.
      mediaDS.close();
			currentActivity.getApplicationContext().unbindService(serviceConnection);

	}
}
