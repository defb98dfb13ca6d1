/*
 * Checks that BandiSSOAgent.send reports failures as JSON strings carrying an errorCode instead of
 * throwing. A refused connection on port 1 should give CA-2000. A reply whose encrypted field is
 * not hexadecimal, served from a local HttpServer on a free port, should give CA-4200.
 */
package com.velmeza.sso.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class BandiSSOAgentTest {

	@Test
	void serverThatCannotBeReachedAnswersHttpError() {
		String answer = new BandiSSOAgent("http://localhost:1/sso/agent.do", "hkey").send("{}");

		assertEquals("CA-2000", new JSONObject(answer).getString("errorCode"));
	}

	@Test
	void answerThatIsNotHexAnswersDecryptError() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "{\"encrypted\":\"not hex\"}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String uri = "http://localhost:" + server.getAddress().getPort() + "/";
			String answer = new BandiSSOAgent(uri, "hkey").send("{}");

			assertEquals("CA-4200", new JSONObject(answer).getString("errorCode"));
		} finally {
			server.stop(0);
		}
	}
}
