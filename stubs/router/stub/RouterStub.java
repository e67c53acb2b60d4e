/*
 * Stand-in for the mobile router (a device, not rebuilt). It answers the app's four requests under
 * /cgi-bin/webmain.cgi on 127.0.0.1: act=summary (the status file, read on each request), act=login
 * (a KEY cookie when the Base64 password matches), act=hibernation and act=system_reboot (carried out
 * only with a login's KEY cookie, and printed).
 * Start: java stubs/router/stub/RouterStub.java PORT PASSWORD STATUS_FILE
 */
package stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves connections one at a time: answer reads the request line and headers, keeps the last
 * Cookie header, and URL-decodes the query values. It then replies in HTTP/1.0, after which the
 * socket closes. Login keys stay valid until the process ends. Other paths give 404, and an
 * unmatched act or a wrong password gives an empty 200.
 */
public class RouterStub extends Thread {
	static final Pattern KEY = Pattern.compile("KEY=([^;\\s]+)");

	public final ServerSocket server;
	final String pass;
	final Path status;
	final Set<String> keys = ConcurrentHashMap.newKeySet();

	public RouterStub(int port, String pass, Path status) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.pass = pass;
		this.status = status;
		setDaemon(true);
	}

	public static void main(String[] args) throws IOException {
		RouterStub router = new RouterStub(Integer.parseInt(args[0]), args[1], Path.of(args[2]));
		System.out.println("router stand-in on 127.0.0.1:" + router.server.getLocalPort());
		router.run();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				answer(s);
			} catch (IOException e) {
			}
		}
	}

	void answer(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		String[] request = String.valueOf(in.readLine()).split(" ");
		String cookie = "";
		for (String h; (h = in.readLine()) != null && !h.isEmpty(); ) {
			if (h.toLowerCase().startsWith("cookie:")) cookie = h;
		}
		String[] target = request.length > 1 ? request[1].split("\\?", 2) : new String[] {""};
		Map<String, String> query = new HashMap<>();
		if (target.length > 1) {
			for (String pair : target[1].split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		String head = "HTTP/1.0 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\n";
		String body = "";
		String act = query.getOrDefault("act", "");
		if (!target[0].equals("/cgi-bin/webmain.cgi")) {
			head = "HTTP/1.0 404 Not Found\r\n";
		} else if (act.equals("summary")) {
			body = Files.readString(status);
		} else if (act.equals("login") && pass.equals(decode(query.get("passwd")))) {
			String key = UUID.randomUUID().toString().replace("-", "");
			keys.add(key);
			head += "Set-Cookie: KEY=" + key + "; path=/\r\n";
		} else if (act.equals("hibernation") || act.equals("system_reboot")) {
			Matcher m = KEY.matcher(cookie);
			boolean loggedIn = m.find() && keys.contains(m.group(1));
			System.out.println((loggedIn ? "router: carried out " : "router: refused ") + act);
			body = "{}";
		}
		OutputStream out = s.getOutputStream();
		out.write((head + "\r\n" + body).getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	static String decode(String base64) {
		try {
			return new String(Base64.getMimeDecoder().decode(String.valueOf(base64)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
