/*
 * Serves a UPnP ContentDirectory over media lists loaded from VSMediaDataSource. setContext must
 * be called first: it creates the data source and loads the video, image and audio lists, which
 * refreshData reloads by opening, refreshing and closing the source. browse answers from three
 * containers under root "0": videos "9999", music "8888" and photos "7777", filled from the lists
 * on the first browse. search rebuilds items from freshly loaded lists on each call, picks classes
 * from the criteria and returns one page of matches.
 */
package com.welderia.vsdlna;

import android.content.Context;
import android.util.Log;

import com.welderia.container.Content;
import com.welderia.container.MediaStoreContent;
import com.welderia.container.MusicContainer;
import com.welderia.container.PhotosContainer;
import com.welderia.container.RootContainer;
import com.welderia.container.VideosContainer;
import com.welderia.entity.VSMediaItem;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;
import org.jupnp.util.MimeType;

public class VSMediaContentDirectory extends AbstractContentDirectoryService
    {

    /**
     * The containers are filled on the first browse of this content directory. Later refreshData
     * calls do not change what browse returns.
     */
    boolean                       first         = true;
    /**
     * Overwritten by search for each item it builds; the item field likewise ends up holding only
     * the last item built.
     */
    private MimeType              mimeType;
    private Context               ctx;
    private List<VSMediaItem>        videos;
    private List<VSMediaItem>        images;
    private List<VSMediaItem>        audios;
    private Item                  item;
    private VSMediaDataSource        mediaDS;
    protected MediaStoreContent   mContent;
    /**
     * Match count of the latest search, which stays in the field between calls.
     */
    private int                   totalMediaItems    = 0;
    protected Content             content;
    /**
     * browse maps ids 9999, 8888 and 7777 to the three child containers below, and item parent ids
     * use the same numbers.
     */
    RootContainer                 rootContainer      = new RootContainer();
    VideosContainer               videosContainer    = rootContainer.getVideosContainer();
    MusicContainer                musicContainer     = rootContainer.getMusicContainer();
    PhotosContainer               photosContainer    = rootContainer.getPhotosContainer();

    private Content getContent()
	{
	return mContent;
	}

    /**
     * Copies each list into its container as DIDL items. The item id comes from the media id, and
     * the last constructor argument is that id cast to int, so an id of 4294967297 gives "1". Each
     * item gets one resource holding the media URI. Photos get no duration. Each child count is
     * set to the number of items added to that container.
     */
    private void initializeAllContainers()
	{
	//audio image and video items
	Log.i("CD","Videos Container initializing ...");
	Item videoItem;
	Res resource;
	ProtocolInfo info;
	int i = 0;
	for(VSMediaItem vs : videos){
	    Log.i("CD", "videos -> "+vs.getTitle());
	    videoItem = new Item(Long.toString(vs.getId()), "9999", vs.getTitle(), "creator", new DIDLObject.Class("object.item.videoItem"),Integer.toString((int)vs.getId()));
	    resource = new Res();
	    // Every video gets the same MP4 DLNA protocol info, whatever its real format.
	    info = new ProtocolInfo("http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_CI=0");
	    
	    resource.setProtocolInfo(info);
	    resource.setValue(vs.getURI());
	    Log.i("CD","Video URL--> "+vs.getURI());
	    resource.setDuration(vs.getDuration());
	    videoItem.addResource(resource);
	    i++;
	    videosContainer.addItem(videoItem);
	    }
	videosContainer.setChildCount(i);
	
	Item musicItem;
	i = 0;
	for(VSMediaItem ms : audios)
	    {
	    musicItem = new Item(Long.toString(ms.getId()), "8888", ms.getTitle(), "creator", new DIDLObject.Class("object.item.audioItem.musicTrack"),Integer.toString((int)ms.getId()));
	    resource = new Res();
	    info = new ProtocolInfo(new org.jupnp.util.MimeType("audio", "mpeg"));
	    resource.setProtocolInfo(info);
	    resource.setValue(ms.getURI());
	    Log.i("CD","music URl  -> "+ms.getURI());
	    resource.setDuration(ms.getDuration());
	    musicItem.addResource(resource);
	    i++;
	    musicContainer.addItem(musicItem); 
	    }
	musicContainer.setChildCount(i);
	
	Item photoItem;
	i = 0;
	for(VSMediaItem im : images)
	    {
	    photoItem = new Item(Long.toString(im.getId()), "7777", im.getTitle(), "creator", new DIDLObject.Class("object.item.imageItem"),Integer.toString((int)im.getId()));
	    resource = new Res();
	    info = new ProtocolInfo(new org.jupnp.util.MimeType("image", "jpeg"));
	    resource.setProtocolInfo(info);
	    resource.setValue(im.getURI());
	    Log.i("CD","image URl  -> "+im.getURI());
	    photoItem.addResource(resource);
	    i++;
	    photosContainer.addItem(photoItem);
	    }
	photosContainer.setChildCount(i);
	}
    
    /**
     * The media lists are refreshed on every call. The class comes from the first quoted token:
     * 'upnp:class derivedfrom "object.item.videoItem"' gives "object.item.videoItem". Criteria
     * "*" match every item; other criteria with no quoted token match no class.
     */
    public BrowseResult search(String containerId, String searchCriteria, String filter, long firstResult, long maxResults, SortCriterion[] orderBy) throws ContentDirectoryException
	{
	System.out.println("################## Search called  ##################");
	refreshData();
	BrowseResult result;
	String[] filteredCriteria = searchCriteria.split("\"");
	boolean all = searchCriteria.trim().equals("*");
	// Without any quote the whole criteria string is compared, so a bare "object.item.imageItem"
	// still selects images, and "*" is caught by the all flag.
	if (filteredCriteria.length < 2)
	    {
	    filteredCriteria = new String[] {searchCriteria, searchCriteria};
	    }
	System.out.println("search criteria == " + filteredCriteria[1]);
	DIDLContent videoContent = new DIDLContent();
	// Class names are matched exactly, in any letter case, so "object.item.audioItem.musicTrack"
	// selects nothing. Audio found here is typed object.item.audioItem, while browse types it as
	// musicTrack.
	if (all || filteredCriteria[1].equalsIgnoreCase("object.item.audioItem") || filteredCriteria[1].equalsIgnoreCase("object.container.playlistContainer"))
	    {
	    for (VSMediaItem music : audios)
		{
		mimeType = new MimeType("audio", "mp3");
		item = new Item(Long.toString(music.getId()), "8888", music.getTitle(), "creator", new DIDLObject.Class("object.item.audioItem"), Integer.toString((int)music.getId()));
		// Every resource built by search gets a bitrate of 8192.
		item.addResource(new Res(mimeType, Long.valueOf(123456l), music.getDuration(), Long.valueOf(8192l), music.getURI()));
		videoContent.addItem(item);
		}
	    }
	if (all || filteredCriteria[1].equalsIgnoreCase("object.item.videoItem"))
	    {
	    for (VSMediaItem video : videos)
		{
		// A video size that is not a decimal long throws NumberFormatException out of search,
		// because it is parsed before the try below.
		mimeType = new MimeType("video", "mp4");
		item = new Item(Long.toString(video.getId()), "9999", video.getTitle(), "creator", new DIDLObject.Class("object.item.videoItem"), Integer.toString((int)video.getId()));
		// Items read from the database have no size; the resource then has none. Audio and image
		// sizes are fixed at 123456.
		item.addResource(new Res(mimeType, video.getSize() == null ? null : Long.valueOf(Long.parseLong(video.getSize())), video.getDuration(), Long.valueOf(8192l), video.getURI()));
		videoContent.addItem(item);
		}
	    }
	if (all || filteredCriteria[1].equalsIgnoreCase("object.item.imageItem"))
	    {
	    for (VSMediaItem image : images)
		{
		mimeType = new MimeType("image", "jpg");
		item = new Item(Long.toString(image.getId()), "7777", image.getTitle(), "creator", new DIDLObject.Class("object.item.imageItem"), Integer.toString((int)image.getId()));
		item.addResource(new Res(mimeType, Long.valueOf(123456l), null, Long.valueOf(8192l), image.getURI()));
		videoContent.addItem(item);
		}
	    }
	try
	    {
	    // The total counts the matched items; only the requested page is returned.
	    List<Item> found = videoContent.getItems();
	    totalMediaItems = found.size();
	    DIDLContent page = new DIDLContent();
	    // Worked example: with 10 matches, firstResult 4 and maxResults 3, the page holds items 4,
	    // 5 and 6. maxResults 0 runs to the end, and a firstResult past the end gives an empty
	    // page that still reports 10 matches.
	    for (long i = firstResult; i < found.size() && (maxResults == 0 || i < firstResult + maxResults); i++)
		{
		page.addItem(found.get((int) i));
		}
	    result = new BrowseResult(new DIDLParser().generate(page), page.getItems().size(), totalMediaItems);
	    }
	catch (Exception ex)
	    {
	    ex.printStackTrace();
	    // A failure while generating the DIDL makes search return null instead of throwing.
	    result = null;
	    }
	return result;
	}

    @Override
    public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult, long maxResults, SortCriterion[] orderby) throws ContentDirectoryException
	{
	if (first)
	    {
	    initializeAllContainers();
	    first = false;
	    }
	Log.i("CD","################## Browse #####################");
	Log.i("CD", "with object id -> "+objectID);
	Log.i("CD", browseFlag.toString());
	Log.i("CD", browseFlag.name());
	Log.i("CD", "arg -> firstResult->" + firstResult);
	Log.i("CD", "arg--> maxResult-> " + maxResults);
	Log.i("CD","####################");
	try
	    {
	    DIDLContent didl = new DIDLContent();
	    int totalMatches = 0;
	    int total = 0;
	    // METADATA returns the object itself: the root as a container with child count 3, or one
	    // of the three containers. Any other id gives an empty result with both counts 0.
	    if(browseFlag == BrowseFlag.METADATA)
		{
		if(objectID.equals("0"))
		    {
		    didl.addContainer(new Container("0", "-1", "Root", "creator", new DIDLObject.Class("object.container"), 3));
		    }
		else if(objectID.equals("9999"))
		    {
		    didl.addContainer(videosContainer);
		    }
		else if(objectID.equals("8888"))
		    {
		    didl.addContainer(musicContainer);
		    }
		else if(objectID.equals("7777"))
		    {
		    didl.addContainer(photosContainer);
		    }
		total = didl.getContainers().size();
		totalMatches = total;
		}
	    else if(objectID.equals("0"))
		{
		Log.i("CD", "ROOT browse");
		didl.addContainer(videosContainer);
		didl.addContainer(musicContainer);
		didl.addContainer(photosContainer);
		total = total+3;
		totalMatches = 3;
		}
	    else if(objectID.equals("9999"))
		{
		totalMatches = videosContainer.getItems().size();
		Log.i("CD", "VIDEOS browse");
		ArrayList<Item> tempVideos = (ArrayList<Item>) videosContainer.getItems();
		// maxResults 0 means every item. Worked example: with 5 videos, firstResult 3 and
		// maxResults 10, i runs from 3 to 12, but only items 3 and 4 exist, so total is 2 and
		// totalMatches is 5.
		if(maxResults == 0)
		    {
		    maxResults = totalMatches;
		    }
		for(int i = (int)firstResult ; i  < (firstResult+maxResults); i++)
		    {
		    if(i < tempVideos.size())
			{
			Log.i("CD","video -> "+tempVideos.get(i).getTitle());
			didl.addItem(tempVideos.get(i));
			total = total+1;
			}
		   }
		}
	    else if(objectID.equals("8888"))
		{
		// The music and photo branches page the same way as videos; an unknown id falls through
		// with an empty DIDL and zero counts.
		totalMatches = musicContainer.getItems().size();
		Log.i("CD","music browse");
		ArrayList<Item> tempVideos = (ArrayList<Item>) musicContainer.getItems();
		if(maxResults == 0)
		    {
		    maxResults = totalMatches;
		    }
		for(int i = (int)firstResult ; i  < (firstResult+maxResults); i++)
		    {
		if(i < tempVideos.size())
		    {
		    Log.i("CD","music -> "+tempVideos.get(i).getTitle());
		    didl.addItem(tempVideos.get(i));
		    total = total+1;
		    }
		}
		}
	    else if(objectID.equals("7777"))
		{
		totalMatches = photosContainer.getItems().size();
		Log.i("CD" , "photos browse");
		ArrayList<Item> tempVideos = (ArrayList<Item>) photosContainer.getItems();
		if(maxResults == 0)
		    {
		    maxResults = totalMatches;
		    }
		for(int i = (int)firstResult ; i  < (firstResult+maxResults); i++)
		    {
		if(i < tempVideos.size())
		    {
		    Log.i("CD","photo -> "+tempVideos.get(i).getTitle());
		    didl.addItem(tempVideos.get(i));
		    total = total+1;
		    }
		}
		}
	    Log.i("cd","Browsing result count: "+total + " and total matches: " + totalMatches);
	    Log.i("cd",new DIDLParser().generate(didl));
	    return new BrowseResult(new DIDLParser().generate(didl), total, totalMatches);
	    }
	catch (Exception ex)
	    {
	    ex.printStackTrace(System.err);
	    // Any failure while building the result reaches the client as a CANNOT_PROCESS error.
	    throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, ex.toString());
	    }
	}

    /**
     * Must run before browse or search, which read the lists and the data source set up here.
     */
    public void setContext(Context context)
	{
	this.ctx = context;
	mediaDS = new VSMediaDataSource(context);
	refreshData();
	}

    /**
     * Replaces the three list fields with fresh results from the data source, opening it before
     * the reads and closing it after.
     */
    private void refreshData()
	{
	System.out.println("Content Directory refresh init()");
	mediaDS.open();
	mediaDS.refreshDataSource();
	videos = mediaDS.getAllVideos();
	images = mediaDS.getAllImages();
	audios = mediaDS.getAllAudios();

	mediaDS.close();
	}

    }
