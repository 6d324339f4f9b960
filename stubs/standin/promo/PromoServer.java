// Stand-in for the promo server behind PromoManager: serves the house-ad data from files, on 127.0.0.1 only.
package standin.promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

/**
 * GET /origin: origin.json, deflated. GET /appids: appids.json, the JSON array of app ids
 * (package names). GET /apps?ids=a,b: games.json cut down to those apps (other entries that are
 * no app stay), deflated, with each image path made a url on this server. GET /img/NAME: the
 * image file img/NAME. GET /hlad.html: the web-view house ad page. Anything else: 404.
 */
public class PromoServer {

	private final File dir;
	private final HttpServer server;

	/** Serves the files of dir on 127.0.0.1 at port (0: any free port). */
	public PromoServer(File dir, int port) throws IOException {
		this.dir= dir;
		server= HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Runs the server alone: PromoServer PORT [DATA_DIR]; the app's setting "promo_server" names the port. */
	public static void main(String[] args) throws IOException {
		PromoServer server= new PromoServer(new File(args.length > 1 ? args[1] : "stubs/standin/promo/data"), Integer.parseInt(args[0]));
		server.start();
		System.out.println("[promo server] listening on 127.0.0.1:" + server.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path= ex.getRequestURI().getPath();
		byte[] body= null;
		try {
			if (path.equals("/origin")) {
				body= deflate(read("origin.json"));
			} else if (path.equals("/appids")) {
				body= read("appids.json");
			} else if (path.equals("/apps")) {
				body= deflate(apps(ex.getRequestURI().getRawQuery()).toString().getBytes("UTF-8"));
			} else if (path.equals("/hlad.html")) {
				body= read("hlad.html");
			} else if (path.startsWith("/img/") && !path.contains("..")) {
				body= read(path.substring(1));
			}
		} catch (Exception e) {
			body= null;
		}
		System.out.println("[promo server] GET " + ex.getRequestURI() + (body == null ? " 404" : " 200"));
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out= ex.getResponseBody();
			out.write(body);
		}
		ex.close();
	}

	private JSONObject apps(String query) throws Exception {
		String ids= query != null && query.startsWith("ids=") ? URLDecoder.decode(query.substring(4), "UTF-8") : "";
		List<String> wanted= Arrays.asList(ids.split(","));
		JSONObject games= new JSONObject(new String(read("games.json"), "UTF-8"));
		JSONObject result= new JSONObject();
		String base= "http://127.0.0.1:" + getPort() + "/";
		for (Iterator<String> keys= games.keys(); keys.hasNext();) {
			String key= keys.next();
			JSONObject app= games.optJSONObject(key);
			if (app == null) {
				result.put(key, games.get(key));
			} else if (wanted.contains(key)) {
				for (String type : new String[] {"icon", "ad", "feature"}) {
					if (app.has(type))
						app.put(type, base + app.getString(type));
				}
				result.put(key, app);
			}
		}
		return result;
	}

	private byte[] read(String name) throws IOException {
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	private static byte[] deflate(byte[] data) throws IOException {
		ByteArrayOutputStream out= new ByteArrayOutputStream();
		DeflaterOutputStream z= new DeflaterOutputStream(out);
		z.write(data);
		z.close();
		return out.toByteArray();
	}
}
