/*
 * Controls one chosen UPnP media renderer through jUPnP. It binds to the Android UPnP service and
 * watches the registry for devices. Once a device is picked, it finds the device's
 * RenderingControl and AVTransport services, subscribes to their events and builds callbacks for
 * the actions the device lists. The public methods (setMedia, play, pause, stop, setVolume,
 * setSeekPosition and the rest) queue those callbacks on a one-thread executor. Results come back
 * asynchronously: callbacks write into mediaInfo and currentState and notify the event and status
 * listeners. configureSelectedRenderer must run before the playback calls, because until then both
 * services are null and those calls send nothing.
 */
package com.welderia.vsdlna;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.welderia.entity.VSMediaItem;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.ModelUtil;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.avtransport.callback.GetPositionInfo;
import org.jupnp.support.avtransport.callback.Pause;
import org.jupnp.support.avtransport.callback.Play;
import org.jupnp.support.avtransport.callback.Seek;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;
import org.jupnp.support.avtransport.callback.Stop;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.renderingcontrol.callback.GetVolume;
import org.jupnp.support.renderingcontrol.callback.SetMute;
import org.jupnp.support.renderingcontrol.callback.SetVolume;

/**
 * Takes upnpService, serviceConnection, currentActivity and the two subscription fields from
 * VSControlPoint, since none of them is declared here.
 */
public class VSRendererController extends VSControlPoint {

	/**
	 * Holds AVTransport's action list, set in configureSelectedRenderer. setSeekPosition scans it
	 * for Seek. It is null until a device with AVTransport is configured.
	 */
	private Action[] availableActions;
	private VSDevice vsDevice;
	/**
	 * Caches results that callbacks store asynchronously. Callers read these fields directly, so a
	 * value can be older than the request just queued.
	 */
	public VSMediaInfo mediaInfo = new VSMediaInfo();
	private VSRegistryListener registryListener;

	/**
	 * Null means the selected device lacks the service or no device is configured yet. Every
	 * public method checks its service before queuing anything.
	 */
	private Service renderingControlService = null;
	private Service avTransportService = null;

	/**
	 * play, pause, stop, getPosition and getVolume are built once per device and re-executed on
	 * each call. The setters are rebuilt on every call because they carry an argument. A prebuilt
	 * field stays null when the device does not list that action.
	 */
	private ActionCallback play = null;
	private ActionCallback pause = null;
	private ActionCallback stop = null;
	private ActionCallback setSeekPosition = null;
	private ActionCallback getPosition = null;
	private ActionCallback setVolume = null;
	private ActionCallback getVolume = null;
	private ActionCallback setMute = null;
	private ActionCallback setURI = null;

	
	/**
	 * Set to NO_MEDIA_PRESENT on each connect, then overwritten by AVTransport events or
	 * setRendererState. The Stop callback reads it to decide whether a failure is reported.
	 */
	private TransportState currentState;

	/**
	 * The actions go to the renderer one at a time, in the order they are asked for: a Stop reaches it before the
	 * next item's SetAVTransportURI and Play. Its one thread ends when idle.
	 */
	private final ExecutorService actions = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	
	private VSRendererControllerListener eventListener = null;
	private VSRendererStatusListener statusListener = null;
	
	/**
	 * volume -1 stands for unknown. It is the value returned without a service and after a
	 * GetVolume failure. trackPosition stays null until the first GetPositionInfo reply. muted
	 * starts false whatever the renderer's real state is, and changes only on a SetMute success.
	 */
	public class VSMediaInfo {
		public int volume = -1;
		public PositionInfo trackPosition = null;
		public boolean muted = false;
	}

	
	
	/**
	 * Only prepares the ServiceConnection. Nothing here binds it, so no action can be executed
	 * until onServiceConnected has stored upnpService.
	 */
	public VSRendererController(Activity activity) {
		super(activity);
		serviceConnection = new ServiceConnection() {

            public void onServiceConnected(ComponentName className, IBinder service) {
            	Log.d("VSRendererController","onServiceConnected");
                upnpService = (AndroidUpnpService) service;

                // Listen for registry changes and start searching for devices.
                registryListener = new VSRegistryListener(eventListener);
                upnpService.getRegistry().addListener(registryListener);
                // The devices the running stack already knows (heard announcing themselves before
                // the listener was registered) are handed to it too. The search is issued after
                // the listener is registered so that no response to it is missed.
                for (RemoteDevice device : upnpService.getRegistry().getRemoteDevices()) {
                	registryListener.remoteDeviceAdded(upnpService.getRegistry(), device);
                }
                upnpService.getControlPoint().search();	
                // Runs on every reconnect, so any state tracked before the connection is
                // discarded.
                currentState = TransportState.NO_MEDIA_PRESENT;                
            }

            public void onServiceDisconnected(ComponentName className) {
            	Log.d("VSRendererController","onServiceDisconnected");
            	// Every path through execute dereferences upnpService, so no action may be
            	// requested until a new connection sets it again.
            	upnpService = null;
            }
        };		
		
	}

	@Override
	public void destroy() {
		if (upnpService!=null) {
			System.out.println("destrot ediliyior");
			endSubscriptions();
			currentActivity.getApplicationContext().unbindService(serviceConnection);
			upnpService.getRegistry().removeAllRemoteDevices();
		}
	}	
	
	
	
	/**
	 * The same callback objects are reused across calls and devices, so the current control point
	 * is attached on every run before the callback is queued. upnpService must be non-null here.
	 */
	private void execute(ActionCallback action) {
		action.setControlPoint(upnpService.getControlPoint());
		actions.execute(action);
	}

	public void setStatusListener(VSRendererStatusListener _statusListener) {
		statusListener = _statusListener;
	}
	
	
	public void setEventListener(VSRendererControllerListener _eventListener) {
		eventListener = _eventListener;
	}
	
	public TransportState getRendererState() {
		return currentState;
	}
	
	public void setRendererState(TransportState _state) {
		currentState = _state;
	}
	
	
	
	/**
	 * Matches the argument by identity against the two service fields. The caller must therefore
	 * assign the field first, and any other service is ignored. The subscription objects go into
	 * inherited fields.
	 */
	private void subscribeToService(Service service)
	{
		if (service==renderingControlService)
		{
			controlServiceSubscription = new SubscriptionCallback(renderingControlService) {
			    @Override
			    protected void failed(GENASubscription subscription,
			                          UpnpResponse responseStatus,
			                          Exception exception,
			                          String defaultMsg) {
			    	System.out.println("controlService Failed.");
			    }
			 
			    @Override
			    protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
			    	System.out.println("controlService events missed: " + numberOfMissedEvents);
			    }
			 
			    @Override
			    protected void eventReceived(GENASubscription subscription) {
			        System.out.println("EventReceived:");
			        System.out.println(subscription.toString());
			        System.out.println(subscription.getSubscriptionId());
			        System.out.println(subscription.getActualDurationSeconds());
			        System.out.println(subscription.getRequestedDurationSeconds());
			        System.out.println(subscription.getCurrentValues());
			        // Events are matched by turning the map's values into one string and searching
			        // it for substrings. A mute event therefore also triggers volumeChanged, and
			        // no listener receives the new level itself.
			        String recievedEvent = subscription.getCurrentValues().values().toString();
			        
			        if (recievedEvent.contains("Volume channel")) {
			        	if (eventListener != null){
				        	eventListener.volumeChanged();
			        	}
			        }

			        if (recievedEvent.contains("Mute channel")) {
			        	if (eventListener != null){
				        	eventListener.volumeChanged();
			        	}
			        }
			    }
			 
			    @Override
			    protected void established(GENASubscription subscription) {
			        System.out.println("EventEstablished:");
			        System.out.println(subscription.toString());
			        System.out.println(subscription.getSubscriptionId());
			        System.out.println(subscription.getActualDurationSeconds());
			        System.out.println(subscription.getRequestedDurationSeconds());
			        System.out.println(subscription.getCurrentValues());
			    }
			 
			    @Override
			    protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
			    	System.out.println("Ended.");
			    }
			};
			
			if ( upnpService==null)
			{
				System.out.println("UPNP SERVICE NULL");
			}
			else if (upnpService.getControlPoint()==null)
			{
				System.out.println("UPNP SERVICE GETCONTROLPOINT NULL");
			}
			
			upnpService.getControlPoint().execute(controlServiceSubscription);
		}
		else if (service==avTransportService)
		{
			avServiceSubscription = new SubscriptionCallback(avTransportService) {
			    @Override
			    protected void failed(GENASubscription subscription,
			                          UpnpResponse responseStatus,
			                          Exception exception,
			                          String defaultMsg) {
			    	System.out.println("avService Failed.");
			    }
			 
			    @Override
			    protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
			    	System.out.println("avService events missed: " + numberOfMissedEvents);
			    }

			    @Override
			    protected void eventReceived(GENASubscription subscription) {
			        System.out.println("EventReceived:");
			        System.out.println(subscription.toString());
			        System.out.println(subscription.getSubscriptionId());
			        System.out.println(subscription.getActualDurationSeconds());
			        System.out.println(subscription.getRequestedDurationSeconds());  
			        System.out.println(subscription.getCurrentValues().values().toString());
			        
			        // Nothing happens unless both listeners are set, and that includes the update
			        // to currentState. The four checks are independent, not else-if, so a value
			        // string that holds two of the names fires both in the order STOPPED, PLAYING,
			        // PAUSED, TRANSITIONING, and the last match wins. "PAUSED" also matches
			        // PAUSED_PLAYBACK.
			        String recievedEvent = subscription.getCurrentValues().values().toString();
			        if (eventListener != null && statusListener != null) {
				        if (recievedEvent.contains("STOPPED")) {
				        	eventListener.stopActionPerformed();
				        	statusListener.statusChanged("stopped");
				        	currentState = TransportState.STOPPED;
				        }
			
				        if (recievedEvent.contains("PLAYING")) {
				        	eventListener.playActionPerformed();
				        	statusListener.statusChanged("playing");
				        	currentState = TransportState.PLAYING;
				        }

				        if (recievedEvent.contains("PAUSED")) {
				        	eventListener.pauseActionPerformed();
				        	statusListener.statusChanged("paused");
				        	currentState = TransportState.PAUSED_PLAYBACK;
				        }
				        
				        if (recievedEvent.contains("TRANSITIONING")) {
				        	eventListener.transitioningState();
				        	statusListener.statusChanged("buffering");
				        	currentState = TransportState.TRANSITIONING;
				        }
		        	}
			    }
			 
			    @Override
			    protected void established(GENASubscription subscription) {
			        System.out.println("EventEstablished:");
			        System.out.println(subscription);
			    }
			 
			    @Override
			    protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
			    	System.out.println("Ended.");
			    }
			};	
			
			upnpService.getControlPoint().execute(avServiceSubscription);
		}			
		
	}

	/**
	 * Returns at once with the value from an earlier reply, or -1. The reply to the request queued
	 * here arrives later through currentVolumeReceived and updates mediaInfo.volume.
	 */
	public int getVolume() {
		if (renderingControlService == null) {
			return -1;
		}
		else {
			execute(getVolume);
			return mediaInfo.volume;
		}
	}

	/**
	 * The value goes to the renderer unchecked. mediaInfo.volume takes it before the renderer
	 * answers and keeps it even if SetVolume then fails.
	 */
	public void setVolume(int volume) {
		if (renderingControlService != null) {
			setVolume = new SetVolume(renderingControlService, volume) {
			
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.d("DEBUG","Cannot set Volume");
					if (eventListener != null)
						eventListener.actionFailed(invocation,operation,defaultMsg);						
				}
			};
			
			mediaInfo.volume = volume;
			execute(setVolume);
		}
	}

	/**
	 * Toggles mute: it requests the opposite of muted, which flips only after the renderer
	 * confirms.
	 */
	public void muteVolume() {
		if (renderingControlService != null) {
			setMute = new SetMute(renderingControlService, !mediaInfo.muted) {
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					if (eventListener != null)
						eventListener.actionFailed(invocation,operation,defaultMsg);
				}				
				
				@Override
				public void success(ActionInvocation arg0) {					
					mediaInfo.muted = !mediaInfo.muted;
					System.out.println(mediaInfo.muted);
					System.out.println("Successfully Mute Action");
					if (eventListener != null)
						eventListener.muteActionPerformed();
				}
			};
			execute(setMute);
		}
	}

	/**
	 * Sends an empty DIDL-Lite document as metadata and passes the URI as given. Unlike setMedia,
	 * it sends no status to statusListener and reports only failures.
	 */
	public void setURI(String URI) {
		if (avTransportService != null)  {
			setURI = new SetAVTransportURI(avTransportService,URI,"<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"></DIDL-Lite>") {
				
				
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.d("DEBUG","Cannot SET VIDEO URI");
					if (eventListener != null)
						eventListener.actionFailed(invocation,operation,defaultMsg);				}
			};
			execute(setURI);
		}
	}

	/**
	 * Sends nothing when the device listed no Play action, and gives the caller no sign of that.
	 * The new state arrives through AVTransport events.
	 */
	public void play() {
		if (avTransportService != null) {
			if (play != null)
				execute(play);
		}
	}

	/**
	 * Returns false only when no Pause callback exists. It returns true even when
	 * avTransportService is null, although nothing is sent in that case.
	 */
	public boolean pause() {
		if (pause==null) {
			return false; //Pause Is Not Supported For This Renderer
		}
		
		if (avTransportService != null) {
			if (pause!=null) {
				execute(pause);
			}
		}
		return true;
	}

	public void stop() {
		if (avTransportService != null) {
			if (stop != null)
				execute(stop);
		}		
	}

	/**
	 * timevalue is in seconds. ModelUtil.toTimeString writes it as H:MM:SS, so 3725 is sent as
	 * 1:02:05.
	 */
	public void setSeekPosition(int timevalue) {
		if (avTransportService!=null) {
			// Check if seek action is supported
			int r;
			// When the loop finishes without a break, r equals the length: the device did not list
			// Seek, and nothing is sent.
			for (r=0 ; r < availableActions.length; r++) {
				if (availableActions[r].getName().equalsIgnoreCase("Seek")) {
					break;
				}
			}
			
			if (r < availableActions.length) {	
				String seektime = ModelUtil.toTimeString(timevalue);
				System.out.println( seektime );
				setSeekPosition = new Seek(avTransportService,seektime) {
					@Override
					public void success(ActionInvocation invocation) {
						if (eventListener != null)
							eventListener.seekActionPerformed();						
					}

					@Override
					public void failure(ActionInvocation arg0,
							UpnpResponse arg1, String arg2) {
						Log.d("DEBUG","Cannot set SEEK");
						if (eventListener != null)
							eventListener.actionFailed(arg0,arg1,arg2);							
					}
				};
				execute(setSeekPosition);
			}
		}		
	}
	
	/**
	 * Returns the field as it is, so the result is null when the selected device has no
	 * AVTransport.
	 */
	public Service getAVTransportService() {
		if (avTransportService == null) {
			return null;
		}
			
		return avTransportService;
	}

	/**
	 * Returns false only for a null item. It returns true even when there is no AVTransport
	 * service and nothing is queued. Otherwise it reports "waiting", builds the DIDL-Lite metadata
	 * and queues SetAVTransportURI.
	 */
	public boolean setMedia(VSMediaItem item) {
		Log.d("VSRendererController","SETMEDIA");
		if (item == null) {
			System.out.println("Current State: " + currentState);
			return false;
		}
		
		if (statusListener != null) {
			statusListener.statusChanged("waiting");
		}
			
		// Control characters are removed and & is escaped because the URI is written as text into
		// the hand-written DIDL-Lite XML. For example, a?x=1&y=2 becomes a?x=1&amp;y=2. The
		// transport URI, and the image resource that DIDLParser escapes itself, go without it.
		String transportURI = item.getURI().replaceAll("(\\r|\\n|\\t)","");
		String mediaURI = transportURI.replace("&", "&amp;");
	    if (avTransportService != null) {
	    	System.out.println("duration setmedia : " + item.getDuration());
	    	// The parser-built metadata is kept only for media types that start with neither video
	    	// nor audio, images for example. A type that matches none of the exact checks below
	    	// gets a null class and no protocol info.
	    	final DIDLParser parser = new DIDLParser();
	        final DIDLContent dc = new DIDLContent();
	        final Res resource = new Res();
	        DIDLObject.Class c = null;
	        
	        resource.setValue(transportURI);
	        // This resource and its duration feed only the parser-built metadata, which the
	        // hand-written video and audio strings later replace.
	        resource.setDuration("0");  
	        
	        
	        String profInfo = "";
	        
	        String metadata = "";
	        if ("image".equals(item.getMediatype())) {
	        	
	        	if (item.getMimeType().equalsIgnoreCase("image/png"))
	        	{
	        		profInfo = "http-get:*:image/png:DLNA.ORG_PN=PNG_LRG;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000";
	        	}
	        	else {
	        		profInfo =
	        	        "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=00f00000000000000000000000000000";
	        	}
	        	c = new DIDLObject.Class("object.item.imageItem.photo");
	        	resource.setProtocolInfo(new ProtocolInfo(profInfo));
	        	
	        	
	        } else if ("video".equals(item.getMediatype())) {	            	
	        	profInfo =
	                    "http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_CI=0";
	        		c = new DIDLObject.Class("object.item.videoItem");
	        		resource.setProtocolInfo(new ProtocolInfo(profInfo));
	        	
	        } else if ("audio".equals(item.getMediatype())) {
	        	Log.d("SET MEDIA","AUDIOS SETTED");
	        	profInfo = // This is for audio.
	        				"http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01500000000000000000000000000000";
	        	c = new DIDLObject.Class("object.item.audioItem.musicTrack");
	        	resource.setProtocolInfo(new ProtocolInfo(profInfo));
	        	
	        }
				        
			// The parser path uses the item's own id. The hand-written XML below always uses id 0
			// with the same parentID.
			final Item vid = new Item(Long.toString(item.getId()), "8888", item.getTitle(), "creator", c, Integer.toString(19));
	        vid.addResource(resource);
	        dc.addItem(vid);
	        
	        try {
		    // If generate throws, metadata keeps its empty initial value, not null.
		    metadata = parser.generate(dc);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }

	        // Escape the title before embedding it in the hand-written DIDL-Lite XML.
	        String title = item.getTitle() == null ? null : item.getTitle().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	        // The media type is matched by prefix here, so a type such as video/mp4 gets
	        // hand-written metadata even though the exact checks above gave it no class. The title
	        // escape replaces & first so the &lt; and &gt; it adds are not escaped again; for
	        // example, A&B<C> becomes A&amp;B&lt;C&gt;.
	        // A video's duration comes in milliseconds; res@duration takes H:MM:SS.
	        if (item.getMediatype().startsWith("video")) {
	        	// A duration of 125000 ms becomes 125 s and is written as 0:02:05. A duration that
	        	// is not a whole number makes Long.parseLong throw out of setMedia, and nothing is
	        	// queued.
	        	metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"0\" parentID=\"8888\" restricted=\"false\"><dc:description>A random media</dc:description><dc:title>"+title+"</dc:title><upnp:class>object.item.videoItem</upnp:class><res protocolInfo=\"http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\" duration=\""+ModelUtil.toTimeString(Long.parseLong(item.getDuration()) / 1000)+"\">"+mediaURI+"</res></item></DIDL-Lite>";
	        }
	        else if (item.getMediatype().startsWith("audio")) {
	        	// Audio takes item.getDuration() unconverted and unescaped, so it must already be
	        	// in the format the renderer expects.
	        	metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"0\" parentID=\"8888\" restricted=\"false\"><dc:description>A random media</dc:description><dc:title>"+title+"</dc:title><upnp:class>object.item.audioItem.musicTrack</upnp:class><res protocolInfo=\"http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\" duration=\""+item.getDuration()+"\">"+mediaURI+"</res></item></DIDL-Lite>";
	        }
	        
	        // Covers a null returned by generate. An exception from generate leaves the empty
	        // string instead.
	        if (metadata == null) {
	        	metadata = "NO_METADATA";
	        }
	        
	        
	        Log.i("meta",metadata);
	        Log.i("metaURI",mediaURI);
			// Instance ID 0 is the renderer's transport instance. The URI is sent without the
			// &amp; escaping that was applied only to the copy inside the XML.
			setURI = new SetAVTransportURI(new UnsignedIntegerFourBytes(0L), avTransportService ,transportURI, metadata) {
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation,
							String defaultMsg) {
					Log.d("DEBUG","Cannot SET VIDEO URI");
					
					
					// A failure with no UPnP response (operation null) is reported to the listener
					// as a completed SetAVTransportURI, not as actionFailed.
					if (operation == null) {
						if (eventListener != null)
							eventListener.setAVTransportActionPerformed();						
					}
					else
							if (eventListener != null)
								eventListener.actionFailed(invocation,operation,defaultMsg);	
					
						
					
					if (invocation!=null) {	
						Log.d("DEBUG-0",invocation.toString());	
					}
					if (operation!=null) {	
						Log.d("DEBUG-1",operation.toString());	
					}					
					if (defaultMsg!=null) {	
						Log.d("DEBUG-2",defaultMsg);	
					}						
				}

				@Override
				public void success(ActionInvocation invocation) {
					if (eventListener != null)
						eventListener.setAVTransportActionPerformed();
				}
			};
			execute(setURI);							
		}
		else {
			Log.d("SETMEDIA","avtransport service null");
		}
		
		return true;
	}

	/**
	 * Like getVolume, it returns the position stored by an earlier reply, or null before any reply
	 * arrives. It queues nothing when the device did not list GetPositionInfo.
	 */
	public PositionInfo getPosition() {
		if (avTransportService != null) {			
			if (getPosition != null)
				execute(getPosition);
			return mediaInfo.trackPosition;
		}
		else
			return null;
	}	
	

	/**
	 * Passing the device that is already selected does nothing, so services and subscriptions are
	 * not rebuilt. A new device first ends the old subscriptions, then each service is looked up,
	 * subscribed and given its callbacks.
	 */
	public void configureSelectedRenderer(VSDevice device) {
		if (vsDevice != device) {
			vsDevice = device;
			endSubscriptions();
			
			if (vsDevice.getDevice().findService(new UDAServiceType("RenderingControl",1)) != null) {
				renderingControlService =  device.getDevice().findService(new UDAServiceType("RenderingControl",1));
				Log.d("configureSelectedRenderer", "renderingControlService :" + renderingControlService);
				subscribeToService(renderingControlService);
				
				getVolume = new GetVolume(renderingControlService) {
				
					@Override
					public void received(ActionInvocation invocation, int currentVolume)
					{
						mediaInfo.volume = currentVolume;
						if (eventListener != null)
							eventListener.currentVolumeReceived(mediaInfo.volume);
					}
	
					@Override
					public void failure(ActionInvocation invocation,
							UpnpResponse operation, String defaultMsg) {
						// After a failure, getVolume returns -1 until a later GetVolume succeeds.
						mediaInfo.volume = -1;
						if (eventListener != null)
							eventListener.actionFailed(invocation,operation,defaultMsg);
					}
				};				
			
				System.out.println("RenderingControl Service Has Been Configured For The Selected Device.");
			}
			else {
				// The GetVolume callback from an earlier device may remain, but with this field
				// null, getVolume returns -1 and sends nothing.
				renderingControlService = null;
				System.out.println("RenderingControl Service Configuration Has Been Failed.");
			}	 

			if (vsDevice.getDevice().findService(new UDAServiceType("AVTransport",1)) != null) {
				Log.d("configureSelectedRenderer","findservice");
				avTransportService =  device.getDevice().findService(new UDAServiceType("AVTransport",1));
				subscribeToService(avTransportService);
				availableActions = avTransportService.getActions();
				// Cleared so that an action missing on the new device is not carried over from the
				// previous one. For a device without Pause, pause() then returns false.
				play = pause = stop = getPosition = null;
				
				for (int i=0; i < availableActions.length; i++ ) {
					if (availableActions[i].getName().equalsIgnoreCase("Play")) {
						play = new Play(avTransportService) {
							@Override
							public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
								Log.d("DEBUG","Cannot Play VIDEO");
								if (invocation!=null) {	
									Log.d("DEBUG",invocation.toString());	
								}
								if (operation!=null) {	
									Log.d("DEBUG",operation.toString());	
								}					
								if (defaultMsg!=null) {	
									Log.d("DEBUG",defaultMsg);	
								}					
								if (eventListener != null)
									eventListener.actionFailed(invocation,operation,defaultMsg);
							}

							@Override
							public void success(ActionInvocation arg0) {
							}
						};
					}
					else if (availableActions[i].getName().equalsIgnoreCase("Pause")) {
						pause = new Pause(avTransportService) {
							@Override
							public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
								Log.d("DEBUG","Cannot Pause VIDEO");
								if (eventListener != null)
									eventListener.actionFailed(invocation,operation,defaultMsg);
							}

							@Override
							public void success(ActionInvocation arg0) {
							}
						};
					}
					else if (availableActions[i].getName().equalsIgnoreCase("Stop")) {
						stop = new Stop(avTransportService) {
							@Override
							public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
								Log.d("DEBUG","Cannot Stop VIDEO");								
								if (invocation!=null) {
									Log.d("DEBUG",invocation.toString());
								}
								if (operation!=null) {
									Log.d("DEBUG",operation.toString());
								}					
								if (defaultMsg!=null) {	
									Log.d("DEBUG",defaultMsg);	
								}				
								
								// Once an event has already set STOPPED, a Stop failure is not
								// reported to the listener.
								if (currentState != TransportState.STOPPED) {
									if (eventListener != null)
										eventListener.actionFailed(invocation,operation,defaultMsg);
								}
							}

							@Override
							public void success(ActionInvocation arg0) {
							}
						};
					}							
					else if (availableActions[i].getName().equalsIgnoreCase("getpositioninfo")) {	
						getPosition = new GetPositionInfo(avTransportService) {
							@Override
							public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
								if (eventListener != null)
									eventListener.actionFailed(invocation,operation,defaultMsg);
							}

					        @Override
					        public void received(ActionInvocation invocation,
					        		PositionInfo positionInfo) {
								mediaInfo.trackPosition = positionInfo;
								if (eventListener != null)
									eventListener.getPositionInfoActionPerformed();
					        }
						};
					}
				}
				System.out.println("AVTransport Service Has Been Configured For The Selected Device.");
			}
			else {
				avTransportService = null;
				System.out.println("AVTransport Service Configuration Has Been Failed.");
			}
			

		}
	}
	
}
