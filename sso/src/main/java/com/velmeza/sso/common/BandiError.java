/*
 * Defines the result triples { success flag, code, message } that the client returns or throws.
 * isLogin reads the code and message at indexes 1 and 2, and the other triples travel inside
 * BandiException.
 */
package com.velmeza.sso.common;

public class BandiError {

	private static final String BANDI_CLIENT_ERROR_PREFIX = "CLI-";
	
	// { success, code, description }
	public static final Object[] ERROR_MSG_SUCCESS = { true, BANDI_CLIENT_ERROR_PREFIX + "0000", "정상처리되었습니다." };
	/**
	 * Array elements can still be changed in place, and BandiException.setMessage clones a triple
	 * before editing it so these stay unchanged.
	 */
	public static final Object[] ERROR_MSG_FAIL = { false, BANDI_CLIENT_ERROR_PREFIX + "9999", "처리중 오류가 발생하였습니다." };
	public static final Object[] ERROR_MSG_HTTP_EXCEPTION = { false,  BANDI_CLIENT_ERROR_PREFIX + "1000", "SSO 서버와 통신 중 Exception이 발생하였습니다." };
	public static final Object[] ERROR_MSG_JSON_PARSE_EXCEPTION = { false, BANDI_CLIENT_ERROR_PREFIX + "2000", "JSON Parsing Exception이 발생하였습니다." };
	
	public static final Object[] ERROR_MSG_SESSION_IS_NULL = { false, BANDI_CLIENT_ERROR_PREFIX + "3000", "SSO 인증 정보가 존재하지 않습니다." };
	public static final Object[] ERROR_MSG_STATE_INVALID = { false, BANDI_CLIENT_ERROR_PREFIX + "4000", "STATE가 유효하지 않습니다." };
}
