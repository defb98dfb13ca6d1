/*
 * Runs JSON through BandiSSOAgent and SsoServer's agent endpoint on port 19092. With the matching
 * hkey the answer is the same JSON, and another hkey makes the server fail decryption and answer
 * SV-1000.
 */
package com.velmeza.sso.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import ssoserver.SsoServer;

class BandiSSOAgentServerTest {

	@Test
	void serverAnswersTheJsonSentOrItsErrorForAnotherHkey() throws Exception {
		SsoServer server = new SsoServer(19092);
		try {
			String uri = "http://localhost:19092" + SsoServer.AGENT_PATH;
			String json = "{\"user_id\":\"user1\",\"name\":\"홍길동\"}";
			assertEquals(json, new BandiSSOAgent(uri, "example-hkey").send(json));

			String answer = new BandiSSOAgent(uri, "another-hkey").send(json);
			assertEquals("SV-1000", new JSONObject(answer).getString("errorCode"));
		} finally {
			server.stop();
		}
	}
}
