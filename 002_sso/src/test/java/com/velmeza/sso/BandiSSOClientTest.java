package com.velmeza.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class BandiSSOClientTest {

	@Test
	void serverThatCannotBeReachedAnswersHttpError() {
		BandiSSOClient client = new BandiSSOClient("http://localhost:1", "client", "secret", "scope", "http://localhost/callback");
		Map<String, Object> result = client.getToken("code", "127.0.0.1");

		assertEquals(false, result.get("success"));
		assertEquals("CLI-1000", result.get("error"));
	}
}
