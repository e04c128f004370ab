package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the linkage server, which can't be had. It listens on this machine and answers the
 * <quema cmd="..."> requests that the app and the reader SDK post in the form field
 * "quema_cmd_xml", on any path:
 * get_activ_code issues a new activation code, write_user_attr records a user's answers,
 * get_linkage_info looks a payload up in the contents file (310 unknown, 320 expired, 330 another
 * app's content), regist_detect_log records the logs it is sent and answers "yes" for each, but only
 * for an activation code that it issued: for any other code it records nothing and answers "no"
 * for each log. State is kept in memory.
 *
 * Run alone: java stubs/server/LinkageServer.java [port] [contents file]
 * (defaults 8080 and stubs/contents.tsv), then start the app with -Dlinkage.server=http://127.0.0.1:PORT.
 */
public class LinkageServer {

	private static final String[] CONTENT_FIELDS = { "content_id", "content_title", "content_uri",
			"content_uri2", "show_detail", "launch_mode", "use_condition", "expiration_date" };

	private final HttpServer http;
	private final Map<String, String[]> contents = new HashMap<>();
	private final Set<String> issuedCodes = ConcurrentHashMap.newKeySet();
	private final Map<String, Map<String, String>> userAttributes = new ConcurrentHashMap<>();
	private final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<>());
	private final List<String> commands = Collections.synchronizedList(new ArrayList<>());
	private int lastCode = 100000;

	public LinkageServer(int port, Path contentsFile) throws IOException {
		for (String line : Files.readAllLines(contentsFile, StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				String[] f = line.split("\t", -1);
				contents.put(f[0], f);
			}
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The cmd of each request received, in order. */
	public List<String> commands() {
		return new ArrayList<>(commands);
	}

	/** The answers last recorded for an activation code (age, sex, area, job), or null. */
	public Map<String, String> userAttributes(String activationCode) {
		return userAttributes.get(activationCode);
	}

	/** The attributes of every log recorded, with the activation code it came with. */
	public List<Map<String, String>> logs() {
		return new ArrayList<>(logs);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String xml = null;
		for (String pair : body.split("&")) {
			if (pair.startsWith("quema_cmd_xml=")) {
				xml = URLDecoder.decode(pair.substring(14), StandardCharsets.UTF_8);
			}
		}
		String answer;
		int status = 200;
		try {
			answer = answer(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
		} catch (Exception e) {
			status = 400;
			answer = "bad request: " + e;
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private String answer(Element quema) {
		String cmd = quema.getAttribute("cmd");
		String code = quema.getAttribute("activation_code");
		commands.add(cmd);
		switch (cmd) {
		case "get_activ_code":
			String issued;
			synchronized (this) {
				issued = String.valueOf(++lastCode);
			}
			issuedCodes.add(issued);
			return reply(0, " activation_code=\"" + issued + "\"", "");
		case "write_user_attr":
			Map<String, String> answers = new LinkedHashMap<>();
			for (String name : new String[] { "age", "sex", "area", "job" }) {
				NodeList nodes = quema.getElementsByTagName(name);
				answers.put(name, nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "");
			}
			userAttributes.put(code, answers);
			return reply(issuedCodes.contains(code) ? 0 : 210, " activation_code=\"" + escape(code) + "\"", "");
		case "get_linkage_info":
			String[] content = contents.get(quema.getAttribute("wm_payload"));
			if (content == null) {
				return reply(310, "", "");
			}
			if (!content[8].isEmpty() && LocalDate.parse(content[8]).isBefore(LocalDate.now())) {
				return reply(320, "", "");
			}
			if (!content[9].equals(quema.getAttribute("app_name"))) {
				return reply(330, "", "");
			}
			StringBuilder elements = new StringBuilder();
			for (int i = 0; i < CONTENT_FIELDS.length; i++) {
				elements.append('<').append(CONTENT_FIELDS[i]).append('>').append(escape(content[i + 1]))
						.append("</").append(CONTENT_FIELDS[i]).append('>');
			}
			return reply(0, "", elements.toString());
		case "regist_detect_log":
			StringBuilder results = new StringBuilder("<logs>");
			NodeList sent = quema.getElementsByTagName("log");
			for (int i = 0; i < sent.getLength(); i++) {
				Map<String, String> log = new LinkedHashMap<>();
				NamedNodeMap attributes = sent.item(i).getAttributes();
				for (int a = 0; a < attributes.getLength(); a++) {
					Node attribute = attributes.item(a);
					log.put(attribute.getNodeName(), attribute.getNodeValue());
				}
				log.put("activation_code", code);
				boolean taken = issuedCodes.contains(code);
				if (taken) {
					logs.add(log);
				}
				results.append("<log id=\"").append(escape(log.get("id"))).append("\" result=\"")
						.append(taken ? "yes" : "no").append("\"/>");
			}
			return reply(0, "", results.append("</logs>").toString());
		default:
			return reply(900, "", "");
		}
	}

	/** The result code is always the first attribute of <quema>, as the clients read it. */
	private static String reply(int result, String attributes, String elements) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><quema result=\"" + result + "\"" + attributes + ">"
				+ elements + "</quema>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path file = Paths.get(args.length > 1 ? args[1] : "stubs/contents.tsv");
		LinkageServer server = new LinkageServer(port, file);
		System.out.println("linkage server stand-in on http://127.0.0.1:" + server.port());
	}
}
