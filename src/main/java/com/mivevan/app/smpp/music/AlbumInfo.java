package com.mivevan.app.smpp.music;

/**
 * Holds album details. Every field starts as an empty string, so each getter returns "" rather
 * than null until its setter is called.
 */
public class AlbumInfo{
	private String TAG="AlbumInfo";
	private String albumImageUrl=new String();
	private String albumRelaseDate=new String();
	private String albumDescription = new String();

	
	public AlbumInfo(){
		
	}



	/**
	 * @return the albumDescription
	 */
	public String getAlbumDescription() {
		return albumDescription;
	}



	/**
	 * @param albumDescription the albumDescription to set
	 */
	public void setAlbumDescription(String albumDescription) {
		this.albumDescription = albumDescription;
	}



	/**
	 * @param albumImageUrl the albumImageUrl to set
	 */
	public void setAlbumImageUrl(String albumImageUrl) {
		this.albumImageUrl = albumImageUrl;
	}



	/**
	 * @param albumRelaseDate the albumRelaseDate to set
	 */
	public void setAlbumRelaseDate(String albumRelaseDate) {
		this.albumRelaseDate = albumRelaseDate;
	}



	/**
	 * @return the albumImageUrl
	 */
	public String getAlbumImageUrl() {
		return albumImageUrl;
	}



	/**
	 * @return the albumRelaseDate
	 */
	public String getAlbumRelaseDate() {
		return albumRelaseDate;
	}

	
	@Override
	public String toString(){


		// The description is not included in this text.
		return "\nimage url: "  + getAlbumImageUrl()
		+"\nrelease date: "+ getAlbumRelaseDate()
		+"\n";
	}
	
	
	
}
