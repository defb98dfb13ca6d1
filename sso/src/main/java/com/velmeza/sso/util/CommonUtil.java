package com.velmeza.sso.util;

import java.util.UUID;

/*
 * SSO 서비스 공통 유틸
 */
public class CommonUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	// OAuth state 값 생성
	public static String createUUID() {
		return UUID.randomUUID().toString();
	}
}
