/*
 * Defines the client-side result codes and Korean messages that the SSO agent reports. The success
 * code "0000" stands alone, while each client error code is the "CA-" prefix followed by a
 * four-digit number. Each ERROR_MSG array pairs a code at index 0 with its message at index 1, and
 * the agent passes these arrays to SsoException and ResponseVo.setError.
 */
package com.velmeza.sso.agent;

public class BandiErrorCode {

	/**
	 * Prepended to every client error number, so "CA-" plus "4100" gives "CA-4100".
	 */
	private final String ERROR_PREFIX_SSO_CLIENT = "CA-";

	//성공
	public final String ERROR_CODE_SUCCESS 				 = "0000";
	

	/*
	 *	클라이언트 에러 Start
	 */
	public final String ERROR_CODE_CLIENT_INIT 				 = ERROR_PREFIX_SSO_CLIENT+"1000";
	public final String ERROR_CODE_CLIENT_HTTP 				 = ERROR_PREFIX_SSO_CLIENT+"2000";
	public final String ERROR_CODE_CLIENT_PARAM 		     = ERROR_PREFIX_SSO_CLIENT+"3000";
	/**
	 * Crypto failures are split by direction: 4100 for encryption and 4200 for decryption.
	 */
	public final String ERROR_CODE_CLIENT_ENCRYPTO 			 = ERROR_PREFIX_SSO_CLIENT+"4100";
	public final String ERROR_CODE_CLIENT_DECRYPTO 			 = ERROR_PREFIX_SSO_CLIENT+"4200";
	/**
	 * Catch-all code that the agent uses for any exception that is not an SsoException.
	 */
	public final String ERROR_CODE_CLIENT_ETC 			     = ERROR_PREFIX_SSO_CLIENT+"9999";
	
	public final String[] ERROR_MSG_SUCCESS= {ERROR_CODE_SUCCESS,"성공적으로 완료하였습니다."};
	
	public final String[] ERROR_MSG_CLIENT_INIT 			= {ERROR_CODE_CLIENT_INIT,"클라이언트 모듈이 초기화 되지 않았습니다."};
	public final String[] ERROR_MSG_CLIENT_HTTP 			= {ERROR_CODE_CLIENT_HTTP,"SSO서버와 통신 중 오류가 발생되었습니다."};
	public final String[] ERROR_MSG_CLIENT_PARAM 			= {ERROR_CODE_CLIENT_PARAM,"연동 데이터 생성 중 오류가 발생되었습니다."};
	public final String[] ERROR_MSG_CLIENT_ENCRYPTO		 	= {ERROR_CODE_CLIENT_ENCRYPTO,"암호화 중 오류가 발생되었습니다."};
	public final String[] ERROR_MSG_CLIENT_DECRYPTO		 	= {ERROR_CODE_CLIENT_DECRYPTO,"복호화 중 오류가 발생되었습니다."};
	public final String[] ERROR_MSG_CLIENT_ETC				= {ERROR_CODE_CLIENT_ETC,"클라이언트에서 기타 오류가 발생되었습니다."};
	/*
	 *	클라이언트 에러 End
	 */
	
	
}
