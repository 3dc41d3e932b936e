package com.mivevan.app.smpp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stands in for the album-info web service DownloadTask asks for album art: Last.fm's API 2.0
 * (http://ws.audioscrobbler.com/2.0/?method=album.getinfo&api_key=..&artist=..&album=..) and the
 * image server its answers point to. The albums it knows are the covers of a folder, named
 * "<artist> - <album>.png" (matched without regard to case, as Last.fm does). It answers with
 * Last.fm's XML: album name, artist, release date (the cover file's date), the cover in Last.fm's
 * four sizes and a wiki summary, or with error 6 for an album it does not know; it serves each
 * cover scaled to each size under serve/<pixels>/<file name>.
 * Point the app at it with the setting album_info_service_url = url().
 */
public class AlbumInfoService {
	private static final String[] SIZES = { "small", "medium", "large", "extralarge" };
	private static final int[] PIXELS = { 34, 64, 174, 300 };
	private final HttpServer server;
	private final File covers;

	public AlbumInfoService(File covers) throws IOException {
		this.covers = covers;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/2.0/", this::getInfo);
		server.createContext("/serve/", this::serve);
		server.start();
	}

	/** The service's address, for the setting album_info_service_url. */
	public String url() {
		return base() + "2.0/";
	}

	public void stop() {
		server.stop(0);
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private File cover(String artist, String album) {
		File[] files = covers.listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.getName().equalsIgnoreCase(artist + " - " + album + ".png")) {
				return f;
			}
		}
		return null;
	}

	private void getInfo(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		File f = cover(String.valueOf(q.get("artist")), String.valueOf(q.get("album")));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		if (f == null) {
			xml.append("<lfm status=\"failed\">\n<error code=\"6\">Album not found</error>\n</lfm>\n");
		} else {
			String name = f.getName().substring(0, f.getName().length() - 4);
			String artist = name.substring(0, name.indexOf(" - "));
			String album = name.substring(name.indexOf(" - ") + 3);
			xml.append("<lfm status=\"ok\">\n<album>\n<name>").append(esc(album)).append("</name>\n<artist>")
					.append(esc(artist)).append("</artist>\n<releasedate>    ")
					.append(new SimpleDateFormat("d MMM yyyy, HH:mm", Locale.US).format(new Date(f.lastModified())))
					.append("</releasedate>\n");
			String file = URLEncoder.encode(f.getName(), "UTF-8").replace("+", "%20");
			for (int i = 0; i < SIZES.length; i++) {
				xml.append("<image size=\"").append(SIZES[i]).append("\">").append(base()).append("serve/")
						.append(PIXELS[i]).append('/').append(file).append("</image>\n");
			}
			xml.append("<wiki>\n<summary>").append(esc(album + " is an album by " + artist + "."))
					.append("</summary>\n</wiki>\n</album>\n</lfm>\n");
		}
		send(ex, 200, "text/xml; charset=utf-8", xml.toString().getBytes("UTF-8"));
	}

	/** serve/<pixels>/<file name>: the cover, scaled to that width. */
	private void serve(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getPath().split("/", 4);
		File f = new File(covers, parts.length == 4 ? parts[3] : "");
		BufferedImage image = f.isFile() ? ImageIO.read(f) : null;
		if (image == null) {
			send(ex, 404, "text/plain", "Not found".getBytes("UTF-8"));
			return;
		}
		int w = Integer.parseInt(parts[2]);
		int h = Math.max(1, image.getHeight() * w / image.getWidth());
		BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		scaled.createGraphics().drawImage(image, 0, 0, w, h, null);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(scaled, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
