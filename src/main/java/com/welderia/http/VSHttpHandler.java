/*
 * Serves local media files over HTTP as an httpcore request handler. handle decodes the request
 * path, looks it up in the constructor's map to find a real file, chooses a MIME type from the
 * file extension, and sets the file as the response entity, with headers added by
 * setResponseHeaders. For video other than mkv, processRequest parses a Range header into the
 * seekRequest and cbSkip fields, and startStreaming reads those fields to answer with 206 and a
 * partial entity starting at cbSkip. processRequest must therefore run before startStreaming for
 * the same request. Unknown paths get 404, and exceptions while opening the file get 500.
 */
package com.welderia.http;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class VSHttpHandler implements HttpRequestHandler {

    /**
     * Maps a lowercase file extension to its category, "image", "video" or "music". It is refilled
     * on each handle call; put overwrites existing keys, so the map does not grow.
     */
    private HashMap<String, String> supportedFileFormat = new HashMap<String, String>();
	/**
	 * Maps a decoded request path, without its leading slash, to a file path on the device. The
	 * constructor stores the caller's map itself, so later changes the caller makes are seen by
	 * lookups.
	 */
	HashMap<String, String> mediaAddressMap = null;
	Socket clientSocket=null;
	/**
	 * seekRequest, charPos, cbSkip and firstRange hold per-request range state. processRequest
	 * writes them and startStreaming reads them, so one instance carries the state of only its
	 * latest request.
	 */
	boolean seekRequest;
	int charPos;
	long cbSkip;
	String firstRange;
	
    public VSHttpHandler(HashMap<String, String> allFiles) {
        mediaAddressMap = allFiles;
    }
    
    public Socket getClientSocket(){
    	return clientSocket;
    }
    
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {

    	Log.i("HttpHandler", "incoming http request..");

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
    	supportedFileFormat.put("mp3", "music");
    	supportedFileFormat.put("3gp","video");
    	
    	
    	Header[] headers = request.getAllHeaders();
    	for (Header header : headers) {
    		Log.i("header", (header.getName() + " = " + header.getValue()));
    	}
    	
    	// Drops the leading slash before decoding, so "/a%20b.mp4" becomes "a%20b.mp4" and then
    	// the map key "a b.mp4". A query string stays part of the key.
    	String target = request.getRequestLine().getUri().substring(1);
    	String decodeURL = null;
		try {
			decodeURL = URLDecoder.decode(target, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d("handlerDebug", decodeURL);
    	if (decodeURL != null && mediaAddressMap.containsKey(decodeURL)){
    		
    		String realFilePath = mediaAddressMap.get(decodeURL);
    		Log.i("HttpHandler","found local media at mediaAddressMap:"+realFilePath);

    		try
    		{
    			File mediaFile = new File(realFilePath);

    			if(mediaFile != null)
    			{
    				
    				InputStreamEntity fileEntity = new InputStreamEntity( new BufferedInputStream( new FileInputStream(mediaFile)),mediaFile.length());

    				// Takes the text after the last dot, so "/sdcard/x.MP4" gives "MP4", which is
    				// lowercased to "mp4" below.
    				String mimeType = realFilePath.substring(realFilePath.lastIndexOf(".")+1,realFilePath.length());
    				Log.d("mimeType", "MimeType : " + mimeType);
    				mimeType = mimeType.toLowerCase();
    				// An extension missing from supportedFileFormat sets no entity and leaves the
    				// status unchanged.
    				if(supportedFileFormat.containsKey(mimeType)){
    					Log.d("HASHMAP", "CONTAIN VALUE : " + mimeType);
    					if(supportedFileFormat.get(mimeType).equalsIgnoreCase("image")){
    						fileEntity.setContentType("image/"+mimeType);   						
    						response.setEntity(fileEntity);   
    						setResponseHeaders(response,"image/"+mimeType);
    						
    					}else if (supportedFileFormat.get(mimeType).equalsIgnoreCase("video")){
    						
    						// Files with the mkv extension skip range handling, so they are always
    						// sent whole with status 200.
    						if(!mimeType.equalsIgnoreCase("mkv")){
    							if(processRequest(request)){
	    	    					startStreaming(mediaFile,  response);
    							}
    						}

    						fileEntity.setContentType("video/"+mimeType);   						
    						// A range request already has its part as the entity.
    						if (response.getEntity() == null)
    							response.setEntity(fileEntity); 
    						setResponseHeaders(response,"video/"+mimeType);
    						
    					}else if (supportedFileFormat.get(mimeType).equalsIgnoreCase("music")){
    						Log.d("HANDLER", "mp3");
    						fileEntity.setContentType("audio/"+mimeType);   						
    						response.setEntity(fileEntity); 
    						setResponseHeaders(response,"audio/"+mimeType);
    					
    					}  
    				}
    				// Closes the full-file stream when that entity went unused, either because a
    				// partial entity replaced it or because no type matched, so the file is not
    				// left open.
    				if (response.getEntity() != fileEntity)
    					fileEntity.getContent().close();
    				Log.i("handler", "File has been sent succesfully");
    			}	
    		}catch(Exception ex){
    			Log.i("handler", "### FILE CREATION FAIL");
    			Log.i("handler", "###"+ex.toString());
    			// Any failure, such as a mapped file that no longer exists, ends in status 500.
    			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
    		}
    	}
    	else {
    		System.err.println("file creation failed");
    		// Reached when decoding failed or the path is not in the map.
    		response.setStatusCode(HttpStatus.SC_NOT_FOUND);
    	}
    }
    
    
    
    /**
     * Returns whether the request holds a usable Range start. It first resets cbSkip and
     * seekRequest so values from an earlier request do not carry over. For "bytes=500-", '-' sits
     * at index 9, firstRange is the text between '=' and '-', "500", and cbSkip becomes 500. The
     * end value is ignored, and if several Range headers are present, the last one wins.
     */
    public boolean processRequest(HttpRequest request){
    	cbSkip = 0;
    	seekRequest = false;
    	for (Header header: request.getAllHeaders()){
    		Log.i("REQUEST header", (header.getName() + " = " + header.getValue()));
    		if( header.getName().equalsIgnoreCase( "range" ) ) {	      
    			seekRequest = true;
    			charPos = header.getValue().indexOf( '-' );
    			firstRange = null;
    			// For "bytes=-500", the text between '=' and '-' is empty. For a value starting
    			// with '-', firstRange stays null. Either way parseLong throws, and seekRequest
    			// becomes false.
    			if(charPos>0){
    				firstRange = header.getValue().substring( header.getValue().indexOf("=")+1, charPos );
    				Log.i("header", "firstRange   :" + firstRange);
    			}
    			
    			// A start value that is missing or not a number leaves the request as a plain one for
    			// the whole file.
    			try {
    				cbSkip = Long.parseLong(firstRange);
    			} catch (NumberFormatException e) {
    				seekRequest = false;
    			}
    		}
    	}
    	return seekRequest;
    }
    


	/**
	 * Sets status and range headers from seekRequest and cbSkip. For a range request, it then puts
	 * a partial entity on the response and returns.
	 */
	protected void startStreaming(File mediaFile, HttpResponse resp1){
		long filesize = mediaFile.length();
		String mimeType = mediaFile.getPath().substring(mediaFile.getPath().lastIndexOf(".") + 1, mediaFile.getPath().length());
		
		if( seekRequest )
		{
			resp1.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
			resp1.addHeader("Accept-Ranges", "bytes");
			mimeType = mimeType.toLowerCase();
			
				
				// Only video files reach this call, so the lookup finds an entry.
				if(supportedFileFormat.get(mimeType).equalsIgnoreCase("video")){
					Log.d("HEADER", "SC_PARTIAL_CONTENT - mimeType : " + mimeType);
					resp1.addHeader("Content-Type", "video/"+mimeType);
				}


			// With cbSkip 500 and a 1000-byte file, this sends "bytes 500-999/1000".
			resp1.addHeader("Content-Range", "bytes " + cbSkip + "-" + (filesize - 1) + "/" + filesize );
		}else{
			resp1.setStatusCode(HttpStatus.SC_OK);
			resp1.addHeader("Accept-Ranges", "bytes");
			if(supportedFileFormat.get(mimeType).equalsIgnoreCase("video")){
				Log.d("HEADER", "SC_OK - mimeType : " + mimeType);
				resp1.addHeader("Content-Type", "video/"+mimeType);
			}
		
			resp1.addHeader("Content-Length", Long.toString(filesize));
		}

		int bTcSent = 0;	
		// Bytes from the start offset to the end of the file: a 1000-byte file with cbSkip 500
		// gives 500.
		long cbToSend = filesize - cbSkip;
		OutputStream  output = null;
		byte[] buff = new byte[32 * 1024];

		// httpcore writes the status line and headers after handle returns, so the part goes out
		// as the response entity, from cbSkip to the end of the file.
		if (seekRequest) {
			try {
				FileInputStream input = new FileInputStream(mediaFile);
				// Moves the stream to the requested start. The entity length of cbToSend makes
				// httpcore send only the remaining bytes.
				input.skip(cbSkip);
				InputStreamEntity partEntity = new InputStreamEntity(new BufferedInputStream(input), cbToSend);
				partEntity.setContentType("video/" + mimeType);
				resp1.setEntity(partEntity);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The socket-copying code below runs only when there is no range request.
			return;
		}



		try
		{
			output = new BufferedOutputStream(getClientSocket().getOutputStream(), 32*1024);
		} 
		catch (SocketException e) 
		{
			System.err.println("SocketException() thrown, proxy client has probably closed. This can exit harmlessly");
			return;
		}
		catch (Exception e)
		{
			System.err.println("Exception thrown from streaming task:");
			System.err.println(e.getClass().getName() + " : " + e.getLocalizedMessage());
			e.printStackTrace();				
			return;
		}

		try
		{
			synchronized (this)
			{
				System.out.println("Starting Stream to " + getClientSocket().getInetAddress().getHostAddress()
						+ " (Range: " + cbSkip + "-" + filesize + ")");

				// Loop as long as there's stuff to send
				while (cbToSend > 0 && !getClientSocket().isClosed() && getClientSocket().isConnected())
				{
					// Each pass reopens the file at cbSkip and copies what available() reports in
					// 32 KB chunks. It advances cbSkip and lowers cbToSend by each read, so a
					// later pass resumes where the last one stopped.
					bTcSent++;
					int cbSentThisBatch = 0;

					FileInputStream input = new FileInputStream(mediaFile);
					input.skip(cbSkip);
					int cbToSendThisBatch = input.available();

					while (cbToSendThisBatch > 0 && getClientSocket().isConnected())
					{
						int cbToRead = Math.min(cbToSendThisBatch, buff.length);
						int cbRead = input.read(buff, 0, cbToRead);
						// End of file ends the batch early rather than writing a negative count.
						if (cbRead == -1) break;
						cbToSendThisBatch -= cbRead;
						cbToSend -= cbRead;

						output.write(buff, 0, cbRead);
						output.flush();
						cbSkip += cbRead;
						cbSentThisBatch += cbRead;
					}

					output.close();
					input.close();
				}
			}
		}
		catch (SocketException e) 
		{
			System.err.println("SocketException() thrown, proxy client has probably closed. This can exit harmlessly");
		}
		catch (Exception e)
		{
			System.err.println("Exception thrown from streaming task:");
			System.err.println(e.getClass().getName() + " : " + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	
	/**
	 * Keeps a 206 set by startStreaming and otherwise sets 200. It then adds no-cache,
	 * Content-Type and DLNA streaming headers, plus Connection: close.
	 */
	private void setResponseHeaders(HttpResponse resp1, String mimeType){
		// Sets 200 unless startStreaming answered a range request with 206.
		if (resp1.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT)
			resp1.setStatusCode(HttpStatus.SC_OK);
		resp1.addHeader("Pragma", "no-cache");
		resp1.addHeader("Cache-Control", "no-cache");
		resp1.addHeader("Content-Type", mimeType);
		
		// Audio and video each get their own DLNA content-features header. Images get none.
		if(mimeType.startsWith("audio")){
			resp1.addHeader("contentFeatures.dlna.org", "DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01500000000000000000000000000000");
		}else if(mimeType.startsWith("video")){
			resp1.addHeader("contentFeatures.dlna.org", "DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
		}
		resp1.addHeader("TransferMode.DLNA.ORG", "Streaming");

		resp1.addHeader("Connection", "close");
		// Logs every header now on the response, including any added earlier by startStreaming.
		for(int i = 0; i < resp1.getAllHeaders().length; i++){
			Log.d("HEADER RESPONSE", "header : " + resp1.getAllHeaders()[i] );			
		}
	}
}
