/*
 * STAND-IN for the project's web service (the TPMS member and car service, and the Twitter
 * OAuth sign-in pages twitter4j talks to), which cannot be had here. A small HTTP server on
 * 127.0.0.1 that keeps members, tokens, cars and images in memory while it runs. E-mails are
 * not sent: they are printed, and kept in a mailbox that mailTo() reads.
 */
package com.zenmeno.tpms.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class ServiceStandIn {
	/** The one Twitter account the stand-in's sign-in page signs in. */
	public static final long TWITTER_USER_ID = 1001;

	private static class Member {
		String id, email, password, token, validateCode;
		boolean validated;
		JsonObject cars;
	}

	private final HttpServer server;
	private final String address;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Member> byEmail = new HashMap<>();
	private final Map<String, Member> bySocial = new HashMap<>();
	private final Map<String, String> mailbox = new HashMap<>();
	private final Map<String, Integer> mailCounts = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final Map<String, String[]> requestTokens = new HashMap<>(); // token -> {secret, callback, verifier}
	private int lastMemberId = 0;

	private ServiceStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		address = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the stand-in on 127.0.0.1:port (0 picks a free port). */
	public static ServiceStandIn start(int port) throws IOException {
		return new ServiceStandIn(port);
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Points twitter4j's configuration (system properties, read when Twitter sign-in first runs) at
	 * this stand-in's OAuth pages, with the consumer key and secret a run or test gives.
	 */
	public void configureTwitter4j(String consumerKey, String consumerSecret) {
		String oauth = address + "/oauth/";
		System.setProperty("twitter4j.oauth.requestTokenURL", oauth + "request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", oauth + "authorize");
		System.setProperty("twitter4j.oauth.authenticationURL", oauth + "authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", oauth + "access_token");
		System.setProperty("twitter4j.oauth.consumerKey", consumerKey);
		System.setProperty("twitter4j.oauth.consumerSecret", consumerSecret);
	}

	public void stop() {
		server.stop(0);
	}

	/** Adds a member whose e-mail is validated, as runs and tests need one. */
	public synchronized void addMember(String email, String password) {
		Member m = newMember(email);
		m.password = password;
		m.validated = true;
	}

	/** The last mail "sent" to this address, or null. */
	public synchronized String mailTo(String email) {
		return mailbox.get(email);
	}

	/** How many mails were "sent" to this address. */
	public synchronized int mailCount(String email) {
		return mailCounts.getOrDefault(email, 0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		try {
			if (path.startsWith("/TPMS/Service/")) {
				reply(ex, 200, "application/json", service(name, p).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/TPMS/Image/") && images.containsKey(name)) {
				reply(ex, 200, "image/jpeg", images.get(name));
			} else if (path.startsWith("/oauth/")) {
				oauth(ex, name, p);
			} else {
				reply(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonObject service(String name, Map<String, String> p) {
		String email = p.get("Email");
		Member m = email == null ? null : byEmail.get(email);
		JsonObject data = new JsonObject();
		switch (name) {
		case "MemberRegister":
			if (email == null || p.get("Password") == null)
				return answer(400, "Email and Password are required", null);
			data.addProperty("RegisterStatus", m == null ? 0 : 1);
			if (m == null)
				newMember(email).password = p.get("Password");
			return answer(200, "OK", data);
		case "MemberLogin":
			return login(p, m);
		case "SendValidateEmail":
			if (m == null)
				return answer(404, "E-mail not registered", null);
			mail(email, address + "/TPMS/Service/ValidateEmail?Code=" + m.validateCode);
			return answer(200, "OK", null);
		case "ValidateEmail":
			for (Member v : byEmail.values()) {
				if (v.validateCode.equals(p.get("Code"))) {
					v.validated = true;
					return answer(200, "E-mail validated", null);
				}
			}
			return answer(404, "Unknown validation code", null);
		case "MemberResetPassword":
			if (m == null)
				return answer(404, "E-mail not registered", null);
			m.password = newSecret().substring(0, 8);
			mail(email, m.password);
			return answer(200, "OK", null);
		case "CarList":
			if (m == null)
				return answer(404, "E-mail not registered", null);
			return answer(200, "OK", m.cars);
		case "AllCarSetting":
			if (m == null)
				return answer(404, "E-mail not registered", null);
			JsonObject cars = JsonParser.parseString(p.get("AllCarJson")).getAsJsonObject();
			m.cars.add("CarList", cars.has("CarList") ? cars.getAsJsonArray("CarList") : new JsonArray());
			m.cars.addProperty("DataVersion", Long.parseLong(p.get("DataVersion")));
			return answer(200, "OK", null);
		case "UploadImage":
			JsonObject car = m == null ? null : findCar(m, p.get("CarId"));
			if (car == null)
				return answer(404, "Unknown car", null);
			String image = p.get("CarId") + "-" + newSecret().substring(0, 6) + ".jpg";
			images.put(image, Base64.getMimeDecoder().decode(p.get("ImageBase64")));
			car.addProperty("Picture", address + "/TPMS/Image/" + image);
			return answer(200, "OK", null);
		default:
			return answer(404, "Unknown service " + name, null);
		}
	}

	/** LoginStatus 0: member id or token not valid; 1: wrong e-mail or password; 2: e-mail not
	 * validated; 3: signed in; 4: social id unknown and no e-mail given. */
	private JsonObject login(Map<String, String> p, Member m) {
		JsonObject data = new JsonObject();
		int status;
		if (p.containsKey("MemberId")) {
			m = null;
			for (Member t : byEmail.values())
				if (t.id.equals(p.get("MemberId")) && t.token != null && t.token.equals(p.get("Token")))
					m = t;
			status = m == null ? 0 : 3;
		} else if (p.containsKey("SocialId")) {
			String social = p.get("RegisterFrom") + ":" + p.get("SocialId");
			if (bySocial.containsKey(social))
				m = bySocial.get(social);
			else if (p.get("Email") != null) {
				if (m == null) {
					m = newMember(p.get("Email"));
					m.validated = true;
				}
				bySocial.put(social, m);
			}
			status = m == null ? 4 : 3;
			if (m != null)
				m.token = newSecret();
		} else if (m == null || m.password == null || !m.password.equals(p.get("Password"))) {
			status = 1;
		} else if (!m.validated) {
			status = 2;
		} else {
			status = 3;
			m.token = newSecret();
		}
		data.addProperty("LoginStatus", status);
		if (status == 3) {
			data.addProperty("MemberId", m.id);
			data.addProperty("Token", m.token);
			data.addProperty("Email", m.email);
		}
		// for status 2 the message is the address that has the validation mail sent
		return answer(200, status == 2 ? address + "/TPMS/Service/SendValidateEmail?Email=" + encode(m.email) : "OK", data);
	}

	private void oauth(HttpExchange ex, String name, Map<String, String> p) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("OAuth "))
			for (String part : auth.substring(6).split(",\\s*")) {
				String[] kv = part.split("=", 2);
				if (kv.length == 2)
					p.put(kv[0].trim(), URLDecoder.decode(kv[1].replace("\"", ""), StandardCharsets.UTF_8));
			}
		String[] rt = requestTokens.get(p.get("oauth_token"));
		String body = null;
		// Only checks that a consumer key and a signature are present. The signature itself is
		// never verified against the consumer secret, whereas Twitter's OAuth 1.0a request_token
		// endpoint rejects a request whose HMAC signature does not match.
		if (name.equals("request_token") && p.get("oauth_consumer_key") != null && p.get("oauth_signature") != null) {
			String token = newSecret(), secret = newSecret();
			requestTokens.put(token, new String[] { secret, p.getOrDefault("oauth_callback", "oob"), null });
			body = "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true";
		} else if ((name.equals("authenticate") || name.equals("authorize")) && rt != null) {
			// the account signs in and allows the app: the browser is sent on to the app's callback
			rt[2] = newSecret();
			String to = rt[1] + (rt[1].contains("?") ? "&" : "?") + "oauth_token=" + p.get("oauth_token") + "&oauth_verifier=" + rt[2];
			ex.getResponseHeaders().add("Location", to);
			reply(ex, 302, "text/html", ("<a href=\"" + to + "\">Continue</a>").getBytes(StandardCharsets.UTF_8));
			return;
		} else if (name.equals("access_token") && rt != null && rt[2] != null && rt[2].equals(p.get("oauth_verifier"))) {
			requestTokens.remove(p.get("oauth_token"));
			// Every exchange yields the same account, TWITTER_USER_ID with screen name "standin",
			// whatever was signed in, whereas Twitter returns the id and screen name of the
			// account that actually authorized.
			body = "oauth_token=" + TWITTER_USER_ID + "-" + newSecret() + "&oauth_token_secret=" + newSecret()
					+ "&user_id=" + TWITTER_USER_ID + "&screen_name=standin";
		}
		if (body == null)
			reply(ex, 401, "text/plain", "Invalid request or token".getBytes(StandardCharsets.UTF_8));
		else
			reply(ex, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
	}

	private Member newMember(String email) {
		Member m = new Member();
		m.id = String.valueOf(++lastMemberId);
		m.email = email;
		m.validateCode = newSecret();
		m.cars = new JsonObject();
		m.cars.add("CarList", new JsonArray());
		m.cars.addProperty("DataVersion", 0);
		byEmail.put(email, m);
		return m;
	}

	private static JsonObject findCar(Member m, String carId) {
		for (JsonElement e : m.cars.getAsJsonArray("CarList")) {
			JsonElement id = e.getAsJsonObject().get("CarId");
			if (id != null && id.getAsString().equals(carId))
				return e.getAsJsonObject();
		}
		return null;
	}

	private void mail(String email, String text) {
		mailbox.put(email, text);
		mailCounts.merge(email, 1, Integer::sum);
		System.out.println("[service stand-in] mail to " + email + ": " + text);
	}

	private static JsonObject answer(int code, String message, JsonObject data) {
		JsonObject o = new JsonObject();
		o.addProperty("ResponseCode", code);
		o.addProperty("Message", message);
		if (data != null)
			o.add("ResponseData", data);
		return o;
	}

	private String newSecret() {
		return String.format("%016x%016x", random.nextLong(), random.nextLong());
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static void parseForm(String form, Map<String, String> p) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type.startsWith("image/") ? type : type + "; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
