package com.mivevan.app.smpp.music;

/**
 * An artist of the MediaStore: its id and name.
 */
public class Artist {

	private long id;
	private String name;

	public Artist() {
		id = -1;
		name = "";
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
