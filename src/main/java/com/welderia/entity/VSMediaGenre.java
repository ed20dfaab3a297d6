package com.welderia.entity;

/**
 * One genre of the phone's music library: its name and its MediaStore id.
 */
public class VSMediaGenre {

    private String name;
    private String id;

    public VSMediaGenre( String name, String id ) {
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
