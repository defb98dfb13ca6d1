package com.velmeza.example;

import com.velmeza.sso.agent.BandiSSOAgent;

/*
 * 명령행의 JSON을 BandiSSOAgent로 SSO 서버에 전송하고 응답을 출력
 */
public class AgentMain {

	public static void main(String[] args) {
		BandiSSOAgent agent = new BandiSSOAgent(System.getProperty("sso.agentUri", "http://localhost:9090/sso/agent.do"), System.getProperty("sso.hkey", "example-hkey"));
		System.out.println(agent.send(args[0]));
		agent.close();
	}
}
