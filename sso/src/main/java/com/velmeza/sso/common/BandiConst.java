/*
 * Holds the shared constants for the SSO client: request parameter names, the grant and response
 * type values, endpoint paths relative to the server base URL, keys of the result maps and
 * session, and keys of the internal form description that htmlFormInput reads. Request bodies are
 * built by joining these names and values with EQUAL_SIGN and URL_DELIMETER.
 */
package com.velmeza.sso.common;

public class BandiConst {
	
	public static final String URL_DELIMETER = "&";
	
	public static final String EQUAL_SIGN = "=";
	
	/**
	 * Plain booleans, used as the results of isLogin, checkState and checkExpiresIn.
	 */
	public static final boolean SSO_CLIENT_SUCCESS = true;
	public static final boolean SSO_CLIENT_FAIL = false;
	
	public static final String CODE_PATH = "/sso/authorization.do";
	public static final String TOKEN_PATH = "/sso/token.do";
	public static final String CHECK_PATH = "/sso/check.do";
	
	public static final String SSO_GET_CODE_TYPE = "code";
	public static final String SSO_GET_TOKEN_TYPE = "authorization_code";
	public static final String SSO_GET_USER_INFO_TYPE = "access_token_identify";
	public static final String SSO_TOKEN_VALID_TYPE = "token_valid";
	public static final String SSO_LOGOUT_TYPE = "logout";
	public static final String SSO_REISSUE_TOKEN_TYPE = "refresh_token";
	
	public static final String PARAM_RESPONSE_TYPE = "response_type";
	public static final String PARAM_GRANT_TYPE = "grant_type";
	public static final String PARAM_CLIENT_ID = "client_id";
	public static final String PARAM_CLIENT_SECRET = "client_secret";
	public static final String PARAM_USER_ID = "user_id";
	public static final String PARAM_USER_PWD = "user_pwd";
	public static final String PARAM_SCOPE = "scope";
	public static final String PARAM_STATE = "state";
	public static final String PARAM_REDIRECT_URI = "redirect_uri";
	/**
	 * These three names are also used as HTTP session attribute keys in isLogin.
	 */
	public static final String PARAM_ACCESS_TOKEN = "access_token";
	public static final String PARAM_REFRESH_TOKEN = "refresh_token";
	public static final String PARAM_EXPIRES_IN = "expires_in";
	public static final String PARAM_CODE = "code";
	/**
	 * The user's IP is sent under the name client_ip in both request bodies and forms.
	 */
	public static final String PARAM_USER_IP = "client_ip";
	
	/**
	 * BandiException.setServerException reads the same three literal strings, so these values and
	 * that method must be changed together.
	 */
	public static final String PARAM_SUCCESS = "success";
	public static final String PARAM_ERROR = "error";
	public static final String PARAM_ERROR_MESSAGE = "error_message";
	
	/**
	 * These keys describe a form to htmlFormInput and are never sent to the server.
	 */
	public static final String FORM_ID = "form_id";
	public static final String FORM_ACTION_URL = "action_url";
	public static final String FORM_METHOD = "method";
	public static final String FORM_INPUT_LIST = "input_list";
	public static final String FORM_SUBMIT_BUTTON_FLAG = "submit_button_flag";
	public static final String FORM_SUBMIT_BUTTON_VALUE = "submit_button_value";
	public static final String FORM_AUTO_SUBMIT_FLAG = "form_auto_submit_flag";
	
	public static final String SESSION_SSO_USERINFO_KEY = "session_sso_userinfo_key";
}
