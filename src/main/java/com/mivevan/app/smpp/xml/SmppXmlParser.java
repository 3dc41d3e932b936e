package com.mivevan.app.smpp.xml;

import android.content.Context;
import android.util.Xml;

import com.mivevan.app.smpp.music.AlbumInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the answers of the album-info web service (Last.fm's album.getinfo):
 * <lfm status="ok"><album> ... <releasedate/> <image size="..."/> ... <wiki><summary/></wiki>
 * </album></lfm>, or <lfm status="failed"><error code="6">...</error></lfm>.
 */
public class SmppXmlParser {
	private Context context;

	public SmppXmlParser(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when the service answers with an error. The images come smallest first, so the
	 * last one that is not empty is the largest; an album without images keeps the empty URL.
	 * 
	 * @param in
	 *            the answer of album.getinfo
	 * @return the image URL, release date and description of the album
	 */
	public AlbumInfo parseAlbumInfo(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		AlbumInfo info = new AlbumInfo();
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// lfm is at depth 1, album at 2, its own fields at 3 and the wiki's at 4
				if (name.equals("lfm") && !"ok".equals(parser.getAttributeValue(null, "status"))) {
					return null;
				} else if (name.equals("image") && parser.getDepth() == 3) {
					String url = parser.nextText().trim();
					if (url.length() > 0) {
						info.setAlbumImageUrl(url);
					}
				} else if (name.equals("releasedate") && parser.getDepth() == 3) {
					info.setAlbumRelaseDate(parser.nextText().trim());
				} else if (name.equals("summary") && parser.getDepth() == 4) {
					info.setAlbumDescription(parser.nextText().trim());
				}
			}
			event = parser.next();
		}
		return info;
	}
}
