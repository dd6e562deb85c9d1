// Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 answering
// the paths of Mycontants.URLCLASS with the envelope the app parses,
// {"result":{"flag":1|0,"remark":"…","name":""},"data":…}, computed by ChemistState, and a
// placeholder PNG for each image that the drug data names (404 for any other). The app's GET
// queries carry JSON raw in the request line, which com.sun.net.httpserver refuses (400), so the
// requests are read off a plain ServerSocket.
// Run alone: java ChemistServer [port] [seed]; in tests: ChemistServer.start(0).seed().
package com.quarotra.chemist.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ChemistServer {

	private final ServerSocket socket;
	private final ChemistState state = new ChemistState();
	private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "chemist-server");
		t.setDaemon(true);
		return t;
	});
	private final byte[] png;

	private ChemistServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64 * 64; i++) {
			image.setRGB(i % 64, i / 64, 0x4CAF50);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		png = out.toByteArray();
	}

	/** Starts a server with no accounts on the port (0: a free one). */
	public static ChemistServer start(int port) throws IOException {
		ChemistServer server = new ChemistServer(port);
		Thread acceptor = new Thread(() -> {
			while (!server.socket.isClosed()) {
				try {
					Socket s = server.socket.accept();
					server.workers.execute(() -> server.serve(s));
				} catch (IOException e) {
					// this connection failed; the next one is taken
				}
			}
		}, "chemist-server-accept");
		acceptor.setDaemon(true);
		acceptor.start();
		return server;
	}

	/** Adds the accounts of stubs/resources/server/seed.json. */
	public ChemistServer seed() {
		state.seed();
		return this;
	}

	/** The base for Mycontants.URLCLASS.BASE_USER_URL (system property chemist.server). */
	public String url() {
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	public ChemistState state() {
		return state;
	}

	public static void main(String[] args) throws Exception {
		ChemistServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		if (args.length > 1 && "seed".equals(args[1])) {
			server.seed();
		}
		System.out.println("ChemistServer " + server.url());
		Thread.currentThread().join();
	}

	private void serve(Socket s) {
		try (s) {
			InputStream in = s.getInputStream();
			String line = readLine(in);
			int length = 0;
			for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
				if (header.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(header.substring(15).trim());
				}
			}
			byte[] body = in.readNBytes(length);
			// "GET /path?query HTTP/1.1": the target may hold spaces, so it ends at the last one
			String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
			int mark = target.indexOf('?');
			String path = (mark < 0 ? target : target.substring(0, mark)).replaceAll("^/+|/+$", "");
			Map<String, String> params = new HashMap<>();
			if (mark >= 0) {
				parse(target.substring(mark + 1), false, params);
			}
			parse(new String(body, StandardCharsets.UTF_8), true, params);
			if (state.hasImage(path.substring(path.lastIndexOf('/') + 1))) {
				respond(s.getOutputStream(), "200 OK", "image/png", png);
			} else {
				JsonElement answer = answer(path, params);
				respond(s.getOutputStream(), answer == null ? "404 Not Found" : "200 OK",
						"application/json;charset=UTF-8", String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The envelope for one path, null for an unknown path. */
	private JsonElement answer(String path, Map<String, String> p) {
		JsonElement data;
		try {
			String clint = p.get("clintParam");
			JsonObject c = clint == null ? new JsonObject() : JsonParser.parseString(clint).getAsJsonObject();
			switch (path) {
			case "loginn": data = state.login(p.get("username"), p.get("password")); break;
			case "user/manage/m/findpwd": data = state.findPassword(p.get("mailbox")); break;
			case "user/manage/m/autoRegister": data = state.register(c); break;
			case "user/manage/m/psdupdate": data = state.changePassword(c); break;
			case "person/manages/m/health": data = state.members(c); break;
			case "person/manages/m/healthsave": data = state.saveMember(c); break;
			case "person/manages/m/centerdel": data = state.deleteMember(c); break;
			case "person/manages/m/historylist": data = state.records(c); break;
			case "download/manage/m/querydrugnum": data = state.drugNum(p.get("mailbox")); break;
			case "download/manage/m/downloadcart": data = state.boxes(c); break;
			case "download/manage/m/downloadksys": data = state.presets(); break;
			case "download/manage/m/downloadformusage": data = state.forms(); break;
			case "drug/visits/m/query/pioneer": data = state.search(c); break;
			case "drug/visits/m/tradedrugs": data = state.products(p.get("drugId")); break;
			case "drug/visits/m/tradedrugdetail": data = state.detail(p.get("drugId")); break;
			case "drug/checks/m/drugssave/1": data = state.addToBox(c); break;
			case "drug/checks/m/drugssave/2": data = state.setCounts(c); break;
			case "drug/checks/m/drugssave/3": data = state.check(c); break;
			case "drug/checks/m/drugsdelete": data = state.removeFromBox(c); break;
			case "drug/checks/m/savecart": data = state.saveRecord(c); break;
			case "communication/m/addFeedback": data = state.addFeedback(c); break;
			default: return null;
			}
		} catch (ChemistState.Refusal r) {
			return envelope(0, r.getMessage(), new JsonArray());
		} catch (RuntimeException e) {
			return envelope(0, "请求参数有误", new JsonArray());
		}
		return envelope(1, "", data);
	}

	private static JsonObject envelope(int flag, String remark, JsonElement data) {
		JsonObject result = new JsonObject();
		result.addProperty("flag", flag);
		result.addProperty("remark", remark);
		result.addProperty("name", "");
		JsonObject o = new JsonObject();
		o.add("result", result);
		o.add("data", data);
		return o;
	}

	/**
	 * Reads "k=v&k=v". A form body is URL-encoded ('+' is a space); a query comes raw, or with
	 * percent escapes from a client that adds them, so there only "%XX" is decoded.
	 */
	private static void parse(String text, boolean form, Map<String, String> params) {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(decode(pair.substring(0, eq), form), decode(pair.substring(eq + 1), form));
			}
		}
	}

	private static String decode(String text, boolean form) {
		if (!form && !text.contains("%")) {
			return text;
		}
		try {
			return URLDecoder.decode(form ? text : text.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	/** One line of the request head, read as UTF-8 bytes (the app sends query text raw). */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}
}
