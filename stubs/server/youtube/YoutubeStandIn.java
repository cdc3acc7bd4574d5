package youtube;

import com.as.ytb.downloader.util.Crypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Stands in for the YouTube video service that YoutubeApi talks to: video info and the media
 * itself. Serves a folder on 127.0.0.1 (free port):
 * GET /videos/ID  - info JSON (id, title, description, itemCount, playbackUrl, mimeType and, when
 *                   ID.png or ID.jpg exists, thumbnailUrl) built from the files ID.* in the folder;
 *                   401 unless the Authorization header is the HmacSHA1 (Base64) of the request
 *                   path with the key given here, 404 when no media file ID.* exists.
 * GET /media/NAME - the file NAME from the folder, with Content-Length.
 * Point the settings "youtube_api_url" at start()'s result and "youtube_api_key" at the key.
 */
public class YoutubeStandIn {

	private final File folder;
	private final String key;
	private HttpServer server;
	private String base;

	public YoutubeStandIn(File folder, String key) {
		this.folder = folder;
		this.key = key;
	}

	/** Starts the server; returns its base URL, e.g. http://127.0.0.1:PORT */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/videos/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				info(ex);
			}
		});
		server.createContext("/media/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				media(ex);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		return base;
	}

	/** Command line: YoutubeStandIn FOLDER KEY - prints the base URL, serves until killed. */
	public static void main(String[] args) throws IOException {
		System.out.println(new YoutubeStandIn(new File(args[0]), args[1]).start());
	}

	public void stop() {
		server.stop(0);
	}

	private void info(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String sign = Crypto.signHmacSha1(path, key.getBytes("UTF-8"));
		if (!sign.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			send(ex, 401, "text/plain", "bad signature".getBytes("UTF-8"));
			return;
		}
		String id = path.substring("/videos/".length());
		File[] files = folder.listFiles();
		Arrays.sort(files);
		File media = null, thumb = null;
		int count = 0;
		for (File f : files) {
			String name = f.getName();
			if (!name.startsWith(id + "."))
				continue;
			if (name.equals(id + ".png") || name.equals(id + ".jpg")) {
				thumb = f;
			} else {
				count++;
				if (media == null)
					media = f;
			}
		}
		if (media == null) {
			send(ex, 404, "text/plain", "no such video".getBytes("UTF-8"));
			return;
		}
		String name = media.getName();
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("title", name.substring(0, name.lastIndexOf('.')));
			json.put("description", name + ", " + media.length() + " bytes");
			json.put("itemCount", count);
			json.put("playbackUrl", url(media));
			json.put("mimeType", type(name));
			if (thumb != null)
				json.put("thumbnailUrl", url(thumb));
		} catch (Exception e) {
			throw new IOException(e);
		}
		send(ex, 200, "application/json", json.toString().getBytes("UTF-8"));
	}

	private void media(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/media/".length());
		File f = new File(folder, name);
		if (name.contains("/") || !f.isFile()) {
			send(ex, 404, "text/plain", "no such file".getBytes("UTF-8"));
			return;
		}
		send(ex, 200, type(name), Files.readAllBytes(f.toPath()));
	}

	private String url(File f) throws Exception {
		return base + new URI(null, null, "/media/" + f.getName(), null).getRawPath();
	}

	private static String type(String name) {
		String type = URLConnection.guessContentTypeFromName(name);
		return type != null ? type : "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
