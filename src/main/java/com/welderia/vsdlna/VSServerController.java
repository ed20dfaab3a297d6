/*
 * Acts as a UPnP control point for a media server. start() binds VSServerControllerUpnpService,
 * and the ServiceConnection then stores upnpService, registers a VSRegistryListener and starts a
 * device search. Once the caller picks a device, configureSelectedServer finds its
 * ContentDirectory service and subscribes to it. browse then runs a Browse action on that service
 * and hands the containers and items to the event listener. setMedia builds DIDL-Lite metadata for
 * a local media item, and destroy ends subscriptions, unbinds the service and clears the
 * registry's remote devices, so start must have connected before the other calls do anything.
 */
package com.welderia.vsdlna;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.welderia.entity.VSMediaItem;

import java.util.List;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * Fields used here but not declared here (upnpService, serviceConnection, currentActivity,
 * controlServiceSubscription, avServiceSubscription) are inherited from VSControlPoint.
 */
public class VSServerController extends VSControlPoint {

	/**
	 * Server device control action will be performed using this object.
	 */
	private Service serverControlService;

	/**
	 * Server device status will be noticed through using this object.
	 */
	private Service avTransportService;
	/**
	 * Filled from the ContentDirectory service in configureSelectedServer; the names are only
	 * logged there.
	 */
	private Action[] availableActions;
	
	/**
	 * Events of server device will be informed to the controller through using
	 * this object.
	 */
	private VSServerControllerListener eventListener = null;

	/**
	 * Server device status will be informed to the controller by using this
	 * object.
	 */
	private VSServerStatusListener statusListener = null;

	/**
	 * It includes status information of UPnP DMR device.
	 */
	public VSMediaInfo mediaInfo;
	/**
	 * Holds the most recent Browse callback; each browse call first resets it to null and only
	 * reassigns it when the service check passes.
	 */
	private ActionCallback browse;
	private VSRegistryListener registryListener;
	/**
	 * The currently selected server; configureSelectedServer compares it by reference, so passing
	 * the same object again does nothing.
	 */
	private VSDevice vsDevice;
	/**
	 * Written by the Browse received callback and read by updateStatus, so they carry the last
	 * result between those two callbacks.
	 */
	private List<Container> containers;
	private List<Item> items;
	/**
	 * Set to NO_MEDIA_PRESENT on each service connection; otherwise changed only through
	 * setRendererState.
	 */
	private TransportState currentState;
	private String TAG = "NOTERROR";

	/**
	 * Server controller will be created via using this constructor, activity
	 * parameter is Activity which calls that constructor method.
	 */
	public VSServerController(Activity activity) {
		super(activity);
		serverControlService = null;
		avTransportService = null;
		// The media info starts with default values and is not filled by any code in this class.
		mediaInfo = new VSMediaInfo();
		browse = null;

		/**
		 * Service connection will be established via using this object.
		 */
		serviceConnection = new ServiceConnection() {

			public void onServiceConnected(ComponentName className, IBinder service) {

				Log.d("VSRendererController", "onServiceConnected");

				// The binder returned by the bound service is used directly as the
				// AndroidUpnpService.
				upnpService = (AndroidUpnpService) service;

				// The registry listener receives the eventListener value current at connection
				// time, so setEventListener needs to run before start for discovery events to
				// reach it.
				registryListener = new VSRegistryListener(eventListener);
				upnpService.getRegistry().addListener(registryListener);
				// The devices the running stack already knows are handed to the listener too.
				for (RemoteDevice device : upnpService.getRegistry().getRemoteDevices()) {
					registryListener.remoteDeviceAdded(upnpService.getRegistry(), device);
				}

				// Asks the network for devices; replies arrive through the registry and so reach
				// registryListener.
				upnpService.getControlPoint().search();

				currentState = TransportState.NO_MEDIA_PRESENT;


			}

			public void onServiceDisconnected(ComponentName className) {
				Log.d("VSRendererController", "onServiceDisconnected");
				// Clearing the reference makes destroy skip its cleanup after the service has gone
				// away.
				upnpService = null;
			}
		};
	}

	/**
	 * Resources that were created will be destroyed via using this method.
	 */
	@Override
	public void destroy() {
		// Without a connected service there is nothing to unsubscribe, unbind or clear.
		if (upnpService != null) {
			System.out.println("destrot ediliyior");
			// Subscriptions are ended while the service is still bound; only then is the binding
			// released and the registry's remote devices removed.
			endSubscriptions();
			currentActivity.getApplicationContext().unbindService(
					serviceConnection);
			upnpService.getRegistry().removeAllRemoteDevices();
		}
	}

	/**
	 * Status listener will be defined via using this method.
	 * 
	 * @param in_statuslistener
	 *            Implementation of VSServerStatusListener
	 */
	public void setStatusListener(VSServerStatusListener in_statuslistener) {
		statusListener = in_statuslistener;
	}

	/**
	 * Event listener will be defined via using this method.
	 * 
	 * @param in_eventlistener
	 *            Implementation of VSServerControllerListener
	 */
	public void setEventListener(VSServerControllerListener in_eventlistener) {
		eventListener = in_eventlistener;
	}

	public TransportState getRendererState() {
		return currentState;
	}
	public void setRendererState(TransportState in_state) {
		currentState = in_state;
	}

	/**
	 * Picks the subscription by reference comparison with the two service fields; any other
	 * service object is ignored.
	 */
	private void subscribeToService(Service service) {
		if (service == serverControlService) {	
			// The callbacks of this subscription only print or log what they receive and do not
			// notify either listener.
			controlServiceSubscription =  new SubscriptionCallback(serverControlService) {

			@Override
			protected void failed(GENASubscription sub,
					UpnpResponse responseStatus, Exception ex, String defaultMsg) {
				System.out.println("controlService Failed.");
			}

			@Override
			protected void eventsMissed(GENASubscription sub, int numberOfMissedEvents) {
				System.out.println("controlService events missed: " + numberOfMissedEvents);
			}

			@Override
			protected void eventReceived(GENASubscription sub) {
				System.out.println("EventReceived:");
				System.out.println(sub.toString());
				System.out.println(sub.getSubscriptionId());
				System.out.println(sub.getActualDurationSeconds());
				System.out.println(sub.getRequestedDurationSeconds());
				System.out.println(sub.getCurrentValues());
				// The event text is the string form of the collection of current state-variable
				// values carried by the subscription.
				String event = sub.getCurrentValues().values().toString();
				Log.e(TAG,"serverService status "+event);

			}

			@Override
			protected void established(GENASubscription sub) {
				System.out.println("EventEstablished:");
				System.out.println(sub.toString());
				System.out.println(sub.getSubscriptionId());
				System.out.println(sub.getActualDurationSeconds());
				System.out.println(sub.getRequestedDurationSeconds());
				System.out.println(sub.getCurrentValues());
			}

			@Override
			protected void ended(GENASubscription sub, CancelReason ex, UpnpResponse arg2) {
				System.out.println("Ended.");
			}
		 };
		 if(upnpService == null){
			 System.out.println("UPNP SERVICE NULL");
		 }else if(upnpService.getControlPoint() == null){
			 System.out.println("UPNP SERVICE GETCONTROLPOINT NULL");
		 }
		 // The two checks above only print a message; execution proceeds here in every case.
		 upnpService.getControlPoint().execute(controlServiceSubscription);

		}else if(service == avTransportService){

			// Same pattern as the ContentDirectory subscription, stored in avServiceSubscription;
			// its callbacks also only print or log.
			avServiceSubscription = new SubscriptionCallback(avTransportService) {
				@Override
				protected void failed(GENASubscription sub, UpnpResponse responseStatus, Exception ex, String defaultMsg) {
					System.out.println("avService Failed.");
				}

				@Override
				protected void eventsMissed(GENASubscription sub, int numberOfMissedEvents) {
					System.out.println("avService events missed: " + numberOfMissedEvents);
				}
				@Override
				protected void eventReceived(GENASubscription sub) {
					System.out.println("EventReceived:");
					System.out.println(sub.toString());
					System.out.println(sub.getSubscriptionId());
					System.out.println(sub.getActualDurationSeconds());
					System.out.println(sub.getRequestedDurationSeconds());
					System.out.println(sub.getCurrentValues().values().toString());
					String event = sub.getCurrentValues().values().toString();
					Log.e(TAG,"event received:"+event);

				}

				@Override
				protected void established(GENASubscription sub) {
					System.out.println("EventEstablished:");
					System.out.println(sub);
				}

				@Override
				protected void ended(GENASubscription sub, CancelReason ex, UpnpResponse arg2) {
					System.out.println("Ended.");
				}
			};

			upnpService.getControlPoint().execute(avServiceSubscription);
		}
	}
	/**
	 * Returns the value of the item's first resource only, or null for a null item or an item
	 * without resources.
	 */
	public String getItemURI(Item item){
		String URI = null;
		if(item != null && item.getFirstResource() != null){
			URI = item.getFirstResource().getValue();
		}
		Log.e("NOTEERROR","getItemURI RETURNS::"+URI);
		return URI;
	}
	/**
	 * Runs a ContentDirectory Browse for the direct children of parentId; the result arrives
	 * asynchronously through the callbacks, not as a return value.
	 */
	public void browse(final String parentId) {
		browse = null;
		if(serverControlService != null){
			// Proceeds only if the selected device still offers a service with the configured
			// service id; vsDevice is set whenever serverControlService is non-null, because
			// configureSelectedServer sets both.
			if(vsDevice.getDevice().findService(serverControlService.getServiceId()) != null)
			{
				Log.e("NOTERROR","BROWSE STARTED PARENT ID::"+parentId);
				browse = new Browse(serverControlService, parentId,
						BrowseFlag.DIRECT_CHILDREN) {

					@Override
					public void received(ActionInvocation arg0,
							DIDLContent content) {
						Log.e(">received<", "size::" + content.getContainers().size());
						// Kept in fields so that updateStatus, called after received, can pass the
						// same lists to the listener.
						containers = content.getContainers();
						items = content.getItems();
					}
					@Override
					public void updateStatus(Status status) {
						Log.e(TAG, "Browse UPDATESTATUS::" + status.toString());
						// Dispatch depends on the status name: "OK" delivers the stored containers
						// and items and then reports success for parentId, "NO_CONTENT" reports an
						// empty result, and any other status is only logged.
						if(status.toString().equalsIgnoreCase("OK")){
							Log.e(TAG, "Browse UPDATESTATUS:: IF IS OK");
							eventListener.elementsAdded(containers, items);
							eventListener.browseActionSuccess(parentId);
						}else if(status.toString().equalsIgnoreCase("NO_CONTENT")){
							Log.e(TAG, "Browse UPDATESTATUS:: NO CONTENT");
							eventListener.browseActionNoContent();
						}
					}

					@Override
					public void failure(ActionInvocation arg0,
							UpnpResponse arg1, String arg2) {
						Log.e("NOTERROR","Browse FAILURE upnpresponse"+arg1+"::arg0::"+arg0+"::arg2::"+arg2);
						// Failures reach the listener only if one is set.
						if (eventListener != null)
							eventListener
							.actionFailed(arg0, arg1, arg2);
					}
				};
				upnpService.getControlPoint().execute(browse);
			}
		}
	}
	/**
	 * Returns the field in both branches, so the result is null until avTransportService is
	 * assigned.
	 */
	public Service getAVTransportService() {

		if (avTransportService != null)
			return avTransportService;
		else
			return null;
	}

	/**
	 * Returns false only for a null item; every other call returns true, whether or not
	 * avTransportService is available, and the metadata built below is only logged.
	 */
	public boolean setMedia(VSMediaItem in_mediaitem) {
		

		Log.d("VSRendererController", "SETMEDIA");

		if (in_mediaitem == null ) {
			System.out.println("Current State: " + currentState);
			return false;
		}

	    // Listeners see the "waiting" status before any metadata is built.
	    if (statusListener != null) statusListener.statusChanged("waiting");

	    // Strips CR, LF and tab, and escapes ampersands so the URI can sit inside DIDL-Lite XML.
	    // Example: "a.mp4?x=1&y=2\n" becomes "a.mp4?x=1&amp;y=2".
	    String metaURI = in_mediaitem.getURI().replaceAll("(\\r|\\n|\\t)", "").replace("&", "&amp;");


		// Without an AV transport service no metadata is built, and only a debug message is
		// logged.
		if (avTransportService != null) {

			System.out.println("duration setmedia : " + in_mediaitem.getDuration());

			DIDLParser didlparser = new DIDLParser();
			DIDLContent dc = new DIDLContent();

			Res res = new Res();

			org.jupnp.support.model.DIDLObject.Class clazz = null;

			res.setValue(metaURI);
			res.setDuration("0");

			String meta = "";
	    	String mime = "";

	    	// The media type selects protocolInfo and UPnP class; for any other type clazz stays
	    	// null and the resource gets no protocol info.
	    	if ("image".equals(in_mediaitem.getMediatype())) {

	    		// Only a mime type equal to "image/png" (ignoring case) gets the PNG profile;
	    		// every other image type is described as JPEG.
	    		if (in_mediaitem.getMimeType().equalsIgnoreCase("image/png"))
	    			mime = "http-get:*:image/png:DLNA.ORG_PN=PNG_LRG;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000";
	    		else
	    			mime = "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=00f00000000000000000000000000000";

	    		clazz = new org.jupnp.support.model.DIDLObject.Class("object.item.imageItem.photo");
	    		res.setProtocolInfo(new ProtocolInfo(mime));

			} else if ("video".equals(in_mediaitem.getMediatype())) {

				mime = "http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_CI=0";

				clazz = new org.jupnp.support.model.DIDLObject.Class("object.item.videoItem");
				res.setProtocolInfo(new ProtocolInfo(mime));

			} else if ("audio".equals(in_mediaitem.getMediatype())) {

				Log.d("SET MEDIA", "AUDIOS SETTED");
				mime = "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01500000000000000000000000000000";

				clazz = new org.jupnp.support.model.DIDLObject.Class("object.item.audioItem.musicTrack");
				res.setProtocolInfo(new ProtocolInfo(mime));
			}

	        // The item id is the decimal text of the media item's id, with the escaped URI as its
	        // only resource.
	        Item itm = new Item(Long.toString(in_mediaitem.getId()), "8888", in_mediaitem.getTitle(), "creator", clazz, Integer.toString(19));
	        itm.addResource(res);
	        dc.addItem(itm);

	        try {
				// If generation throws, the stack trace is printed and meta keeps its empty
				// initial value.
				meta = didlparser.generate(dc);
			} catch (Exception e) {
				e.printStackTrace();
			}

	        // For video and audio, the generated XML is replaced by a hand-built DIDL-Lite string
	        // with item id "0". It inserts the title and duration as given and the URI in its
	        // escaped form, so only image items keep the parser's output.
	        if (in_mediaitem.getMediatype().startsWith("video")) {
	        	meta = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"0\" parentID=\"8888\" restricted=\"false\"><dc:description>A random media</dc:description><dc:title>"+in_mediaitem.getTitle()+"</dc:title><upnp:class>object.item.videoItem</upnp:class><res protocolInfo=\"http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\" duration=\"" + in_mediaitem.getDuration() + "\">"+metaURI+"</res></item></DIDL-Lite>";
	        }
	        else if (in_mediaitem.getMediatype().startsWith("audio")) {
	        	meta = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"0\" parentID=\"8888\" restricted=\"false\"><dc:description>A random media</dc:description><dc:title>"+in_mediaitem.getTitle()+"</dc:title><upnp:class>object.item.audioItem.musicTrack</upnp:class><res protocolInfo=\"http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\" duration=\""+in_mediaitem.getDuration()+"\">"+metaURI+"</res></item></DIDL-Lite>";
	        }

	        // meta is never null at this point in the paths above, so this fallback does not
	        // change the logged value.
	        if (meta == null)
	        	meta = "NO_METADATA";

	        Log.i("meta",meta);
	        Log.i("metaURI",metaURI);
		}
		else {

			Log.d("SETMEDIA", "avtransport service null");
		}

		return true;

	}
	/**
	 * Switches the controller to a new server: ends the old subscriptions, looks up
	 * ContentDirectory version 1 on the new device and, if it is found, subscribes to it and logs
	 * its action names.
	 */
	public void configureSelectedServer(VSDevice selectedDevice) {
		
		if(vsDevice != selectedDevice){
			vsDevice = selectedDevice;
			endSubscriptions();
			// The service is looked up once for the test and again for the assignment, and both
			// lookups use the same type.
			if(vsDevice.getDevice().findService(new UDAServiceType("ContentDirectory", 1)) != null){
				serverControlService = vsDevice.getDevice().findService(new UDAServiceType("ContentDirectory", 1));
				Log.e("configureSelectedServer","serverControlService :"+serverControlService);
				subscribeToService(serverControlService);
				Log.e(TAG,"serverControl Service Has Been Configured For The Selected Device.");}
			else{
				// Clearing the field makes browse do nothing for a device without
				// ContentDirectory.
				serverControlService = null;
				System.out.println("serverControl Service Configuration Has Been Failed.");
			}
			
			
			// The action list is only logged; a Browse action gets an extra log line, and nothing
			// else depends on it.
			if(vsDevice != null){
				if(serverControlService != null){
					if(vsDevice.getDevice().findService(serverControlService.getServiceId()) != null){
						Log.e(TAG, "findservice");
						availableActions = serverControlService.getActions();
						for(int i = 0; i < availableActions.length; i++ ){
							Log.e(TAG, "VSDLNA availableActions[i].getName() configureSelectedServer"+availableActions[i].getName());
							if(availableActions[i].getName().equalsIgnoreCase("Browse"))
								Log.e(TAG, "Action is BROWSE! serverControlService AVAILABLE ACTION");
						}
					}
				}
			}
		}
	}

	@Override
	public void start() {

		// BIND_AUTO_CREATE creates the service if needed. A true result means only that binding
		// was requested; upnpService is set later in onServiceConnected.
		if (currentActivity.getApplicationContext().bindService(new Intent(currentActivity, VSServerControllerUpnpService.class), serviceConnection,
				Context.BIND_AUTO_CREATE)) {
			System.out.println("DLNA DISVOVERY Connection Established!");
		}
		else{
			System.out.println("DLNA Connection Establishing Failed!");
		}
	}

	/**
	 * Inner (non-static) class, so each instance belongs to a controller; it groups the renderer's
	 * volume, track position and mute flag.
	 */
	public class VSMediaInfo {
		/**
		 * Master Volume value of DMR.
		 */
		public int volume;

		/**
		 * Position information(duration, duration left, relative
		 * position,absolute position) of track which is playing currently on
		 * UPnP DMR device.
		 */
		public PositionInfo trackPosition;

		/**
		 * Tell whether mute is enable or disable.
		 */
		public boolean muted;

		/**
		 * Create an instance having default members
		 */
		public VSMediaInfo() {
			// Starts with volume -1 and no position info, so code reading these fields must handle
			// both before values are set.
			this.volume = -1;
			this.trackPosition = null;
			this.muted = false;
		}

	}
}
