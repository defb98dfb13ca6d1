/*
 * Stand-in SSO server, for trying and testing the agent and the client; not the real sign-in
 * service. It keeps sign-ins, codes and tokens in memory and computes every answer from the
 * request. Settings are system properties: sso.port (9090), sso.clientId, sso.clientSecret,
 * sso.hkey, sso.users (id:password:name, comma separated) and sso.expiresIn (seconds).
 */
package ssoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velmeza.sso.crypt.BandiCrypto;
import com.velmeza.sso.crypt.CryptKey;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class SsoServer {

	public static final String AGENT_PATH = "/sso/agent.do";
	private static final String COOKIE = "SSO_SIGNIN";

	private final String clientId = System.getProperty("sso.clientId", "example-client");
	private final String clientSecret = System.getProperty("sso.clientSecret", "example-secret");
	private final String hkey = System.getProperty("sso.hkey", "example-hkey");
	private final long expiresIn = Long.getLong("sso.expiresIn", 3600);
	private final Map<String, String[]> users = new HashMap<>(); // id -> { password, name }

	// The handlers run on the server's one thread.
	private final Map<String, String> signIns = new HashMap<>(); // sign-in -> user id
	private final Map<String, String> codes = new HashMap<>(); // code -> sign-in
	private final Map<String, String> refreshTokens = new HashMap<>(); // refresh token -> sign-in
	private final Map<String, Object[]> accessTokens = new HashMap<>(); // access token -> { sign-in, expiry millis }

	private final BandiCrypto bandiCrypto = new BandiCrypto();
	private final CryptKey cryptKey = new CryptKey();
	private final HttpServer server;

	public static void main(String[] args) throws IOException {
		new SsoServer(Integer.getInteger("sso.port", 9090));
	}

	public SsoServer(int port) throws IOException {
		for (String user : System.getProperty("sso.users", "user1:pass1:User One,user2:pass2:User Two").split(",")) {
			String[] fields = user.split(":", 3);
			users.put(fields[0], new String[] { fields[1], fields[2] });
		}
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/sso/authorization.do", this::authorize);
		server.createContext("/sso/check.do", this::check);
		server.createContext("/sso/token.do", exchange -> answer(exchange, token(form(exchange))));
		server.createContext(AGENT_PATH, exchange -> answer(exchange, agent(form(exchange))));
		server.start();
		System.out.println("SSO stand-in listening on port " + port);
	}

	public void stop() {
		server.stop(0);
	}

	private void authorize(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(exchange);
		String[] user = users.get(form.get("user_id"));
		if (!clientId.equals(form.get("client_id")) || user == null || !user[0].equals(form.get("user_pwd"))) {
			redirect(exchange, form, "error=AU-1000&error_message=" + encode("invalid client, user or password"));
			return;
		}
		String signIn = UUID.randomUUID().toString();
		signIns.put(signIn, form.get("user_id"));
		exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + signIn + "; Path=/; HttpOnly");
		redirectCode(exchange, form, signIn);
	}

	private void check(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(exchange);
		String signIn = null;
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		for (String cookie : cookies == null ? new String[0] : cookies.split(";\\s*")) {
			if (cookie.startsWith(COOKIE + "=")) {
				signIn = cookie.substring(COOKIE.length() + 1);
			}
		}
		if (!clientId.equals(form.get("client_id")) || !signIns.containsKey(signIn)) {
			redirect(exchange, form, "error=AU-2000&error_message=" + encode("not signed in"));
			return;
		}
		redirectCode(exchange, form, signIn);
	}

	private void redirectCode(HttpExchange exchange, Map<String, String> form, String signIn) throws IOException {
		String code = UUID.randomUUID().toString();
		codes.put(code, signIn);
		redirect(exchange, form, "code=" + code);
	}

	private void redirect(HttpExchange exchange, Map<String, String> form, String query) throws IOException {
		exchange.getResponseHeaders().add("Location", form.get("redirect_uri") + "?" + query + "&state=" + encode(form.get("state")));
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private JSONObject token(Map<String, String> form) {
		JSONObject answer = new JSONObject();
		if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
			return result(answer, false, "TK-1000", "invalid client");
		}
		String grantType = form.getOrDefault("grant_type", "");
		if (grantType.equals("authorization_code") || grantType.equals("refresh_token")) {
			String signIn = grantType.equals("refresh_token") ? refreshTokens.get(form.get("refresh_token")) : codes.remove(form.get("code"));
			if (!signIns.containsKey(signIn)) {
				return result(answer, false, "TK-2200", "invalid code or refresh token");
			}
			if (grantType.equals("authorization_code")) {
				String refreshToken = UUID.randomUUID().toString();
				refreshTokens.put(refreshToken, signIn);
				answer.put("refresh_token", refreshToken);
			}
			String accessToken = UUID.randomUUID().toString();
			accessTokens.put(accessToken, new Object[] { signIn, System.currentTimeMillis() + expiresIn * 1000 });
			answer.put("access_token", accessToken);
			answer.put("expires_in", String.valueOf(expiresIn));
			return result(answer, true, "", "");
		}
		Object[] accessToken = accessTokens.get(form.get("access_token"));
		if (accessToken == null || !signIns.containsKey(accessToken[0])) {
			return result(answer, false, "TK-2100", "invalid access token");
		}
		if (grantType.equals("logout")) {
			signIns.remove(accessToken[0]);
			return result(answer, true, "", "");
		}
		if (System.currentTimeMillis() > (long) accessToken[1]) {
			return result(answer, false, "TK-2300", "access token expired");
		}
		if (grantType.equals("access_token_identify")) {
			String userId = signIns.get(accessToken[0]);
			answer.put("user_id", userId);
			answer.put("user_name", users.get(userId)[1]);
		} else if (!grantType.equals("token_valid")) {
			return result(answer, false, "TK-1100", "unknown grant_type");
		}
		return result(answer, true, "", "");
	}

	// Answers the JSON it received, encrypted again under the same key index.
	private JSONObject agent(Map<String, String> form) {
		JSONObject answer = new JSONObject();
		try {
			JSONObject request = new JSONObject(form.get("jsonData"));
			String key = cryptKey.getKey(Integer.parseInt(request.getString("index")));
			String received = bandiCrypto.MC_ALG_ARIA_128BITKEY_DECRYPTO(request.getString("encrypted"), key, hkey);
			new JSONObject(received);
			answer.put("encrypted", bandiCrypto.MC_ALG_ARIA_128BITKEY_ENCRYPTO(received, key, hkey));
		} catch (Exception e) {
			answer.put("errorCode", "SV-1000");
			answer.put("errorMessage", "the request could not be decrypted");
		}
		return answer;
	}

	private static JSONObject result(JSONObject answer, boolean success, String error, String message) {
		return answer.put("success", success).put("error", error).put("error_message", message);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] field = pair.split("=", 2);
			form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), field.length < 2 ? "" : URLDecoder.decode(field[1], StandardCharsets.UTF_8));
		}
		return form;
	}

	private static void answer(HttpExchange exchange, JSONObject answer) throws IOException {
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static String encode(String value) {
		return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
	}
}
