/*
 * Drives BandiSSOClient end to end against two SsoServer instances started once for the class: one
 * on port 19090 with the default token lifetime, and one on 19091 whose tokens last one second. No
 * browser or servlet container is involved. post() plays the browser by submitting the HTML forms
 * the client builds and returning the redirect's query fields, and request() fakes an
 * HttpServletRequest whose session is a plain map. A JVM-wide CookieManager carries the server's
 * sign-in cookie from one post to the next, so login checks can succeed without a password. The
 * servers and the cookie store are shared by all tests, so one test's sign-ins stay visible to the
 * others.
 */
package com.velmeza.sso;

import static com.velmeza.sso.common.BandiConst.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.velmeza.sso.common.BandiError;
import com.velmeza.sso.common.BandiException;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ssoserver.SsoServer;

class BandiSSOClientTest {

	private static final String IP = "127.0.0.1";
	private static SsoServer server;
	private static SsoServer shortLivedServer;

	/**
	 * This is an instance field, so JUnit builds a new client for each test, while the servers
	 * stay static.
	 */
	private final BandiSSOClient client = client(19090, "example-secret");

	@BeforeAll
	static void start() throws IOException {
		// HttpURLConnection consults the default CookieHandler, so the SSO_SIGNIN cookie set on
		// sign-in is sent back on later posts to the check endpoint.
		CookieHandler.setDefault(new CookieManager());
		server = new SsoServer(19090);
		// SsoServer reads sso.expiresIn in a field initializer, so setting it only around the
		// second constructor gives port 19091 one-second tokens. Clearing it afterwards keeps
		// servers built later at 3600 seconds.
		System.setProperty("sso.expiresIn", "1");
		shortLivedServer = new SsoServer(19091);
		System.clearProperty("sso.expiresIn");
	}

	@AfterAll
	static void stop() {
		server.stop();
		shortLivedServer.stop();
	}

	@Test
	void signsInAndUsesTokens() throws IOException {
		HttpServletRequest request = request();
		Map<String, String> redirect = post(client.formGetAuthCode("user1", "pass1", IP, request));
		// The test expects the state echoed in the redirect to match what formGetAuthCode left in
		// this request's fake session.
		assertTrue(client.checkState(redirect.get(PARAM_STATE), request));

		Map<String, Object> token = client.getToken(redirect.get(PARAM_CODE), IP);
		assertEquals(true, token.get(PARAM_SUCCESS));
		String accessToken = (String) token.get(PARAM_ACCESS_TOKEN);
		Map<String, Object> userInfo = client.getUserInfo(accessToken, IP);
		assertEquals("user1", userInfo.get("user_id"));
		assertEquals("User One", userInfo.get("user_name"));
		assertEquals(true, client.tokenValid(accessToken, IP).get(PARAM_SUCCESS));
		Map<String, Object> reissued = client.reissueToken((String) token.get(PARAM_REFRESH_TOKEN), IP);
		assertEquals(true, reissued.get(PARAM_SUCCESS));
		assertNotEquals(accessToken, reissued.get(PARAM_ACCESS_TOKEN));

		// SsoServer removes a code on its first exchange, so a second getToken with the same code
		// gets TK-2200.
		assertEquals(false, client.getToken(redirect.get(PARAM_CODE), IP).get(PARAM_SUCCESS));
		assertEquals(true, client.logout(accessToken, IP).get(PARAM_SUCCESS));
		// The logout removed the sign-in behind the token, so the server now rejects the token
		// with TK-2100.
		assertEquals(false, client.tokenValid(accessToken, IP).get(PARAM_SUCCESS));
	}

	@Test
	void loginCheckSignsInAgainWithoutPassword() throws IOException {
		HttpServletRequest request = request();
		assertEquals("AU-1000", post(client.formGetAuthCode("user1", "wrong", IP, request)).get(PARAM_ERROR));
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		assertEquals("AU-2000", post(client.formLoginCheck(IP, request)).get(PARAM_ERROR));

		post(client.formGetAuthCode("user2", "pass2", IP, request));
		// No password is sent here: the cookie set by the user2 sign-in is what lets the server
		// issue a code, and the user2 check below proves that the code belongs to that sign-in.
		Map<String, String> redirect = post(client.formLoginCheck(IP, request));
		assertTrue(client.checkState(redirect.get(PARAM_STATE), request));
		String accessToken = (String) client.getToken(redirect.get(PARAM_CODE), IP).get(PARAM_ACCESS_TOKEN);
		assertEquals("user2", client.getUserInfo(accessToken, IP).get("user_id"));
	}

	@Test
	void wrongClientSecretGetsNoToken() throws IOException {
		Map<String, String> redirect = post(client.formGetAuthCode("user1", "pass1", IP, request()));
		// SsoServer checks the client secret before it looks at the code, so the answer is TK-1000
		// and the code is not consumed.
		Map<String, Object> token = client(19090, "wrong").getToken(redirect.get(PARAM_CODE), IP);

		assertEquals(false, token.get(PARAM_SUCCESS));
		assertEquals("TK-1000", token.get(PARAM_ERROR));
	}

	@Test
	void checkStateFailsOnMismatchOrMissingState() {
		HttpServletRequest request = request();
		// An empty state is expected to fail even before any state is stored, and after getState
		// stores one, a different value must still fail.
		assertFalse(client.checkState("", request));
		client.getState(request);
		assertFalse(client.checkState("changed", request));
	}

	@Test
	void isLoginEndsWithTheServersErrorThenWithoutSession() throws IOException {
		HttpServletRequest request = request();
		String accessToken = signIn(client, request);
		assertEquals(true, client.isLogin(request, IP).get(PARAM_SUCCESS));

		client.logout(accessToken, IP);
		Map<String, Object> afterLogout = client.isLogin(request, IP);
		assertEquals(false, afterLogout.get(PARAM_SUCCESS));
		// The first check after a server-side logout passes on the server's TK-2100, and the
		// second is expected to report CLI-3000 instead.
		assertEquals("TK-2100", afterLogout.get(PARAM_ERROR));
		assertEquals("CLI-3000", client.isLogin(request, IP).get(PARAM_ERROR));
	}

	@Test
	void changedExceptionMessageLeavesTheSharedErrorAlone() {
		// The message of an exception built from the shared error is changed, and a fresh request
		// without a session must still get the original text for that error.
		new BandiException(BandiError.ERROR_MSG_SESSION_IS_NULL).setMessage("changed");

		assertEquals("SSO 인증 정보가 존재하지 않습니다.", client.isLogin(request(), IP).get(PARAM_ERROR_MESSAGE));
	}

	@Test
	void isLoginReissuesExpiredToken() throws Exception {
		BandiSSOClient shortLivedClient = client(19091, "example-secret");
		HttpServletRequest request = request();
		String accessToken = signIn(shortLivedClient, request);
		// 세션의 만료 시간은 서버의 토큰보다 길게 둔다 (TK-2300 경로)
		shortLivedClient.setSession(PARAM_EXPIRES_IN, shortLivedClient.setExpiresIn(3600), request);
		// The server counts a token as expired only once the current time passes issue time plus
		// 1000 ms, so the test sleeps a little longer than that. isLogin should then reissue the
		// token through the refresh token and store a different access token.
		Thread.sleep(1100);

		assertEquals(true, shortLivedClient.isLogin(request, IP).get(PARAM_SUCCESS));
		assertNotEquals(accessToken, shortLivedClient.getSession(PARAM_ACCESS_TOKEN, request));
	}

	@Test
	void serverThatCannotBeReachedAnswersHttpError() {
		// Nothing listens on port 1, so the connection fails and getToken is expected to return
		// CLI-1000 rather than throw.
		Map<String, Object> result = client(1, "example-secret").getToken("code", IP);

		assertEquals(false, result.get(PARAM_SUCCESS));
		assertEquals("CLI-1000", result.get(PARAM_ERROR));
	}

	@Test
	void tokenRequestCarriesTheCodeAsGiven() throws IOException {
		// 받은 form 값을 그대로 JSON으로 돌려주는 서버
		HttpServer echo = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		echo.createContext("/", exchange -> {
			byte[] body = JSONObject.toJSONString(fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		echo.start();
		try {
			Map<String, Object> form = client(echo.getAddress().getPort(), "example-secret").getToken("x/y+z=", IP);

			// A code containing /, + and = must arrive unchanged, which requires the client to
			// URL-encode it and the form parser to decode it.
			assertEquals("x/y+z=", form.get(PARAM_CODE));
			assertEquals("scope", form.get(PARAM_SCOPE));
		} finally {
			echo.stop(0);
		}
	}

	/**
	 * SsoServer only copies the redirect URI into the Location header, so the URI never needs to
	 * answer.
	 */
	private static BandiSSOClient client(int port, String clientSecret) {
		return new BandiSSOClient("http://localhost:" + port, "example-client", clientSecret, "scope", "http://localhost/callback");
	}

	// 웹 앱의 callback 처리와 같이 토큰을 세션에 저장
	private static String signIn(BandiSSOClient client, HttpServletRequest request) throws IOException {
		Map<String, String> redirect = post(client.formGetAuthCode("user1", "pass1", IP, request));
		Map<String, Object> token = client.getToken(redirect.get(PARAM_CODE), IP);
		client.setSession(PARAM_ACCESS_TOKEN, token.get(PARAM_ACCESS_TOKEN), request);
		client.setSession(PARAM_REFRESH_TOKEN, token.get(PARAM_REFRESH_TOKEN), request);
		client.setSession(PARAM_EXPIRES_IN, client.setExpiresIn(Integer.parseInt((String) token.get(PARAM_EXPIRES_IN))), request);
		return (String) token.get(PARAM_ACCESS_TOKEN);
	}

	// 브라우저처럼 form을 SSO 서버로 전송하고 redirect의 query 값을 반환
	private static Map<String, String> post(String form) throws IOException {
		StringBuffer body = new StringBuffer();
		// This matches inputs that write name before value, as the forms built by the client do,
		// and re-encodes each value for the form body.
		Matcher input = Pattern.compile("name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(form);
		while (input.find()) {
			// The separator left after the last field does no harm, because String.split drops
			// trailing empty strings.
			body.append(input.group(1)).append(EQUAL_SIGN).append(URLEncoder.encode(input.group(2), StandardCharsets.UTF_8)).append(URL_DELIMETER);
		}
		Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(form);
		// The result of find is not checked, so a form with no action makes group throw
		// IllegalStateException.
		action.find();
		HttpURLConnection connection = (HttpURLConnection) new URL(action.group(1)).openConnection();
		// Redirects are not followed, so the 302 response and its Location query can be read here
		// instead of fetching the callback URI.
		connection.setInstanceFollowRedirects(false);
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		assertEquals(302, connection.getResponseCode());

		// The split happens only at the first ?, and a Location without one would throw
		// ArrayIndexOutOfBoundsException.
		return fields(connection.getHeaderField("Location").split("\\?", 2)[1]);
	}

	private static Map<String, String> fields(String query) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : query.split(URL_DELIMETER)) {
			String[] field = pair.split(EQUAL_SIGN, 2);
			// A pair with no EQUAL_SIGN would throw ArrayIndexOutOfBoundsException on field[1].
			fields.put(field[0], URLDecoder.decode(field[1], StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static HttpServletRequest request() {
		Map<String, Object> attributes = new HashMap<String, Object>();
		// getAttribute and setAttribute use the map, and every other session method is handled as
		// a removal of its first argument.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] { HttpSession.class }, (proxy, method, args) -> {
			if (method.getName().equals("getAttribute")) {
				return attributes.get(args[0]);
			}
			if (method.getName().equals("setAttribute")) {
				attributes.put((String) args[0], args[1]);
			} else {
				attributes.remove(args[0]);
			}
			return null;
		});
		// Every method of this request returns the same session, which is all the client needs
		// from getSession.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> session);
	}
}
