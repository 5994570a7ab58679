// Stand-in for the app's report server, which cannot be had here. Runs in its own JVM on this
// machine (stubs/hosts points the report host names at it):
//   java stubs/ReportServer.java DATA_DIR VERSION_DIGIT
// https :443  /G-NetWorld/insertmeasurementmultiple.php  stores measurement1..N rows in DATA_DIR/measurements.tsv
//             /Error_Reports/inserterror.php             stores field "1" in DATA_DIR/errors.txt
// http  :80   /gnetworldversion.html                     a page ending in VERSION_DIGIT
//             /download                                  streams bytes until the client stops reading
//             /upload                                    reads the whole POST
// It stops when its standard input closes.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReportServer {
	static final Pattern TIMESTAMP = Pattern.compile("\\d{4}[-.]\\d{2}[-.]\\d{2}[ _]\\d{2}[:.]\\d{2}[:.]\\d{2}");
	static final long DOWNLOAD_LIMIT_MS = 120_000;
	static Path dir;

	public static void main(String[] args) throws Exception {
		dir = Paths.get(args[0]);
		String version = args[1];
		Files.createDirectories(dir);
		Path keys = Paths.get("stubs", "server.p12");

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys.toFile())) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/G-NetWorld/insertmeasurementmultiple.php", ReportServer::measurements);
		https.createContext("/Error_Reports/inserterror.php", ReportServer::error);
		https.setExecutor(Executors.newCachedThreadPool());

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/gnetworldversion.html", ex -> reply(ex, "G-NetWorld version " + version));
		http.createContext("/download", ReportServer::download);
		http.createContext("/upload", ex -> {
			long n = ex.getRequestBody().transferTo(OutputStream.nullOutputStream());
			reply(ex, "OK " + n);
		});
		http.setExecutor(Executors.newCachedThreadPool());

		https.start();
		http.start();
		System.out.println("ready");
		System.out.flush();
		while (System.in.read() != -1) { }
		System.exit(0);
	}

	/** Every field must be measurementK, a row: a time stamp, then longitude and latitude as numbers. */
	static synchronized void measurements(HttpExchange ex) throws IOException {
		Map<String, String> form = form(ex);
		List<String> rows = new ArrayList<>();
		int k = 1;
		for (Map.Entry<String, String> f : form.entrySet()) {
			String[] col = f.getValue().split("\t", -1);
			boolean ok = f.getKey().equals("measurement" + k) && col.length > 2 && TIMESTAMP.matcher(col[0]).matches();
			try {
				Double.parseDouble(col[1]);
				Double.parseDouble(col[2]);
			} catch (RuntimeException e) {
				ok = false;
			}
			if (!ok) {
				reply(ex, "Error: field " + f.getKey() + " is not a measurement row");
				return;
			}
			rows.add(f.getValue());
			k++;
		}
		if (rows.isEmpty()) {
			reply(ex, "Error: no measurement");
			return;
		}
		append("measurements.tsv", String.join("\n", rows) + "\n");
		reply(ex, "1 " + rows.size());
	}

	static synchronized void error(HttpExchange ex) throws IOException {
		String report = form(ex).get("1");
		if (report == null) {
			reply(ex, "Error: no field 1");
			return;
		}
		append("errors.txt", report + "\n----\n");
		reply(ex, "1");
	}

	static void download(HttpExchange ex) throws IOException {
		byte[] chunk = new byte[65536];
		ex.sendResponseHeaders(200, 0);
		long end = System.currentTimeMillis() + DOWNLOAD_LIMIT_MS;
		try (OutputStream out = ex.getResponseBody()) {
			while (System.currentTimeMillis() < end) out.write(chunk);
		} catch (IOException stoppedReading) {
		}
	}

	static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new LinkedHashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	static void append(String file, String text) throws IOException {
		Files.write(dir.resolve(file), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	static void reply(HttpExchange ex, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
