package com.welderia.entity;

/**
 * One playlist of the phone's music library: its name and its MediaStore id.
 */
public class VSMediaPlaylist {

    private String name;
    private String id;

    public VSMediaPlaylist( String name, String id ) {
	this.name = name;
	this.id = id;
    }

    public String getName() {
	return name;
    }

    public String getID() {
	return id;
    }

}
