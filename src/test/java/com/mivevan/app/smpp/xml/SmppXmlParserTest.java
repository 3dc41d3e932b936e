/*
 * Feeds SmppXmlParser.parseAlbumInfo either an album-info answer fetched over HTTP from an
 * AlbumInfoService built on a temporary folder of cover files, or an XML string written in the
 * test. The checks cover which image URL is kept, how the release date is read and trimmed, the
 * summary text, and null for an album the service does not have.
 */
package com.mivevan.app.smpp.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivevan.app.smpp.music.AlbumInfo;
import com.mivevan.app.smpp.stubs.AlbumInfoService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmppXmlParserTest {
	@Rule
	public TemporaryFolder covers = new TemporaryFolder();

	private SmppXmlParser parser = new SmppXmlParser(RuntimeEnvironment.getApplication());

	@Test
	public void readsTheLargestImageTheDateAndTheSummaryAndNullForAnError() throws Exception {
		// One 400x400 cover named artist, dash, album; the service answers for Believe, while
		// Closer has no file and gets the error answer.
		ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "png", covers.newFile("Cher - Believe.png"));
		AlbumInfoService service = new AlbumInfoService(covers.getRoot());
		try {
			String ask = service.url() + "?method=album.getinfo&api_key=&artist=Cher&album=";
			AlbumInfo info = parser.parseAlbumInfo(new URL(ask + "Believe").openStream());
			// The kept URL must end in the service's 300 path for this cover, with the spaces of
			// the file name encoded as %20.
			assertTrue(info.getAlbumImageUrl(), info.getAlbumImageUrl().endsWith("/serve/300/Cher%20-%20Believe.png"));
			assertTrue(info.getAlbumRelaseDate(), info.getAlbumRelaseDate().matches("\\d+ \\w+ \\d{4}, \\d\\d:\\d\\d"));
			assertEquals("Believe is an album by Cher.", info.getAlbumDescription());
			assertNull(parser.parseAlbumInfo(new URL(ask + "Closer").openStream()));
		} finally {
			service.stop();
		}
	}

	@Test
	public void anAnswerWithoutImageKeepsTheUrlEmpty() throws Exception {
		String xml = "<lfm status=\"ok\"><album><name>B</name><artist>A</artist><releasedate> 1 Jan 2000, 00:00</releasedate>"
				+ "<image size=\"small\"></image><image size=\"large\"></image><wiki><summary>S</summary></wiki></album></lfm>";
		AlbumInfo info = parser.parseAlbumInfo(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// Both image elements are empty, so the URL stays the empty string rather than null, and
		// the leading space of the release date is dropped.
		assertEquals("", info.getAlbumImageUrl());
		assertEquals("1 Jan 2000, 00:00", info.getAlbumRelaseDate());
		assertEquals("S", info.getAlbumDescription());
	}
}
