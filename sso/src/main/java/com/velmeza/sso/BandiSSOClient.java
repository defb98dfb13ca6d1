/*
 * Connects a web application to an SSO server in two ways: it writes self-submitting HTML forms
 * that send the browser to the server's authorization and check endpoints, and it posts form-style
 * bodies to the token endpoint to get, validate, reissue or revoke tokens and to fetch user info.
 * Every server call goes through send, which turns the reply, or any exception, into a result map.
 * The HTTP session holds the shared state: the state value made by getState, the refresh token,
 * the access token and an expiry string. isLogin reads these, validates or reissues the access
 * token, and writes back the new token and expiry. isLogin expects the refresh token to be in the
 * session already, since no method in this class stores it.
 */
package com.velmeza.sso;

import static com.velmeza.sso.common.BandiConst.*;
import static com.velmeza.sso.common.BandiError.*;

import com.velmeza.sso.common.BandiError;
import com.velmeza.sso.common.BandiException;
import com.velmeza.sso.util.CommonUtil;
import com.velmeza.sso.util.DateUtil;
import com.velmeza.sso.util.HttpUtil;
import com.velmeza.sso.util.JSONUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class BandiSSOClient {
	
	/**
	 * Paths starting with "/" are appended to this as they are, so the request URL is this base
	 * followed by, for example, /sso/token.do.
	 */
	private String SSO_URL = "";
	
	/**
	 * Sent unchanged in every token request body and form; none of these values is URL-encoded
	 * here.
	 */
	private String CLIENT_ID = ""; 
	private String CLIENT_SECRET = ""; 
	private String SCOPE = ""; 
	private String REDIRECT_URI = ""; 
	
	/**
	 * Stores the arguments as given, with no checks, so empty or null values show up only when a
	 * request is sent.
	 */
	public BandiSSOClient(String ssoUri, String clientId, String clientSecret, String scope, String redirectUri) {
		SSO_URL = ssoUri;
		CLIENT_ID = clientId;
		CLIENT_SECRET = clientSecret;
		SCOPE = scope;
		REDIRECT_URI = redirectUri;
	}
	
	/**
	 * SSO 로그인 완료여부 확인
	 * @param request
	 * @param user_ip
	 * @return success true : 로그인 완료, false : 로그인 미완료
	 */
	public Map<String, Object> isLogin(HttpServletRequest request, String user_ip) {
		
		// isLogin always returns a map with success, error and error_message; exceptions never
		// leave the method.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// Starts as success; only the two catch blocks change it to fail.
		boolean result = SSO_CLIENT_SUCCESS;
		String refresh_token = "";
		String access_token = "";
		boolean reissueTokenFlag = false;
		
		try {
			// A missing refresh token means there is no login at all, and the BandiException
			// becomes the CLI-3000 failure result in the catch below.
			if (CommonUtil.isEmpty(getSession(PARAM_REFRESH_TOKEN, request))) {
				throw new BandiException(BandiError.ERROR_MSG_SESSION_IS_NULL);
			}
			refresh_token = getSession(PARAM_REFRESH_TOKEN, request);
			access_token = getSession(PARAM_ACCESS_TOKEN, request);
			
			// With no access token, validation is skipped and the refresh token is used to get a
			// new one.
			if (CommonUtil.isEmpty(access_token)) {	
				reissueTokenFlag = true;
			} else if (checkExpiresIn(getSession(PARAM_EXPIRES_IN, request))) {	// TokenValid 호출 기간 체크
				Map<String, Object> tokenValidResult = tokenValid(access_token, user_ip);
				
				if (!(boolean) tokenValidResult.get(PARAM_SUCCESS)) {	
					// Only server code TK-2300 leads to a reissue; any other error stops with the
					// server's own success, code and message triple. A missing error value throws
					// NullPointerException, which ends as CLI-9999.
					if (!((String) tokenValidResult.get(PARAM_ERROR)).equals("TK-2300")) {
						// Valid한 토큰 오류가 아닐 경우
						throw new BandiException(BandiException.setServerException(tokenValidResult));				
					}
					reissueTokenFlag = true;
				}
			} else {
				reissueTokenFlag = true;
			}
			
			if (reissueTokenFlag) {	// Access Token 만료
				// REISSUE Token
				Map<String, Object> reissueTokenResult = reissueToken(refresh_token, user_ip);
				
				if (!(boolean) reissueTokenResult.get(PARAM_SUCCESS)) {	
					throw new BandiException(BandiException.setServerException(reissueTokenResult));
				}
				
				// Only the access token and expiry are replaced; the refresh token in the session
				// stays as it was.
				access_token = (String) reissueTokenResult.get(PARAM_ACCESS_TOKEN);
				setSession(PARAM_ACCESS_TOKEN, access_token, request);
				// expires_in must arrive as a numeric string: "3600" gives setExpiresIn(3600). A
				// non-numeric value throws NumberFormatException, which is caught as CLI-9999.
				setSession(PARAM_EXPIRES_IN, setExpiresIn(Integer.parseInt((String) reissueTokenResult.get(PARAM_EXPIRES_IN))), request);
			}
			
			// Index 1 is the code and index 2 the message of the { success, code, description }
			// triple.
			resultMap.put(PARAM_ERROR, ERROR_MSG_SUCCESS[1]);
			resultMap.put(PARAM_ERROR_MESSAGE, ERROR_MSG_SUCCESS[2]);
			
		} catch (BandiException e) {		
			result = SSO_CLIENT_FAIL;
			resultMap.put(PARAM_ERROR, e.getCode());
			resultMap.put(PARAM_ERROR_MESSAGE, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			result = SSO_CLIENT_FAIL;
			resultMap.put(PARAM_ERROR, ERROR_MSG_FAIL[1]);
			resultMap.put(PARAM_ERROR_MESSAGE, ERROR_MSG_FAIL[2]);
		}
		// On any failure both tokens are dropped, so later calls fail at the refresh-token check
		// with CLI-3000 until the tokens are stored again; the expiry and state stay in the
		// session.
		if (result == SSO_CLIENT_FAIL) {	// Token revoke
			removeSession(PARAM_ACCESS_TOKEN, request);
			removeSession(PARAM_REFRESH_TOKEN, request);
		}
		// Added last, so the flag matches the path taken even when a catch block ran.
		resultMap.put(PARAM_SUCCESS, result);
		
		return resultMap;
	}
	
	/**
	 * @param code
	 * @param user_ip
	 * @return Token data
	 */
	public Map<String, Object> getToken(String code, String user_ip) {
		// Example body:
		// grant_type=authorization_code&client_id=…&client_secret=…&code=…&scope=…&client_ip=…,
		// with the code form-encoded and the other values appended as passed.
		StringBuffer sb = new StringBuffer();
		sb.append(PARAM_GRANT_TYPE).append(EQUAL_SIGN).append(SSO_GET_TOKEN_TYPE).append(URL_DELIMETER);
		sb.append(PARAM_CLIENT_ID).append(EQUAL_SIGN).append(CLIENT_ID).append(URL_DELIMETER);
		sb.append(PARAM_CLIENT_SECRET).append(EQUAL_SIGN).append(CLIENT_SECRET).append(URL_DELIMETER);
		sb.append(PARAM_CODE).append(EQUAL_SIGN).append(URLEncoder.encode(code, StandardCharsets.UTF_8)).append(URL_DELIMETER);
		sb.append(PARAM_SCOPE).append(EQUAL_SIGN).append(SCOPE).append(URL_DELIMETER);
		sb.append(PARAM_USER_IP).append(EQUAL_SIGN).append(user_ip);
		
		// The reply is returned as send builds it; this method adds no checks of its own.
		return this.send(SSO_URL + TOKEN_PATH, sb.toString());
	}
	
	/**
	 * AUTH-CODE 요청 form 생성
	 * @param user_id
	 * @param user_pwd
	 * @param user_ip
	 * @param request
	 * @return Auth-Code 요청 form 
	 */
	public String formGetAuthCode(String user_id, String user_pwd, String user_ip, HttpServletRequest request) {
		// Posts the user id and password, together with the client settings, to the authorization
		// endpoint. The page submits itself as soon as it loads.
		Map<String, Object> formData = new HashMap<String, Object>();
		
		formData.put(FORM_ID, "authCodeFrm");
		formData.put(FORM_ACTION_URL, SSO_URL + CODE_PATH);
		formData.put(FORM_METHOD, "POST");
		formData.put(FORM_SUBMIT_BUTTON_FLAG, true);
		formData.put(FORM_SUBMIT_BUTTON_VALUE, "SSO 인증 코드 발급");
		formData.put(FORM_AUTO_SUBMIT_FLAG, true);
		
		Map<String, String> inputList = new HashMap<String, String>();
		inputList.put(PARAM_RESPONSE_TYPE, SSO_GET_CODE_TYPE);
		inputList.put(PARAM_CLIENT_ID, CLIENT_ID);
		inputList.put(PARAM_SCOPE, SCOPE);
		// Each call makes and stores a new state, replacing the old one, so only the form built
		// last will pass checkState.
		inputList.put(PARAM_STATE, getState(request));
		inputList.put(PARAM_REDIRECT_URI, REDIRECT_URI);
		inputList.put(PARAM_USER_ID, user_id);
		inputList.put(PARAM_USER_PWD, user_pwd);
		inputList.put(PARAM_USER_IP, user_ip);
		
		formData.put(FORM_INPUT_LIST, inputList);
		
		return this.htmlFormInput(formData);
	}
	
	/**
	 * Check SSO login form 생성
	 * @param user_ip
	 * @param request
	 * @return Check SSO login form
	 */
	public String formLoginCheck(String user_ip, HttpServletRequest request) {
		// Same form as formGetAuthCode but without user credentials, posted to the check endpoint.
		Map<String, Object> formData = new HashMap<String, Object>();
		
		formData.put(FORM_ID, "loginCheckFrm");
		formData.put(FORM_ACTION_URL, SSO_URL + CHECK_PATH);
		formData.put(FORM_METHOD, "POST");
		formData.put(FORM_SUBMIT_BUTTON_FLAG, true);
		formData.put(FORM_SUBMIT_BUTTON_VALUE, "SSO 인증 확인");
		formData.put(FORM_AUTO_SUBMIT_FLAG, true);
		
		Map<String, String> inputList = new HashMap<String, String>();
		inputList.put(PARAM_RESPONSE_TYPE, SSO_GET_CODE_TYPE);
		inputList.put(PARAM_CLIENT_ID, CLIENT_ID);
		inputList.put(PARAM_SCOPE, SCOPE);
		// The new state replaces whatever state the session held, the same as in formGetAuthCode.
		inputList.put(PARAM_STATE, getState(request));
		inputList.put(PARAM_REDIRECT_URI, REDIRECT_URI);
		inputList.put(PARAM_USER_IP, user_ip);
		
		formData.put(FORM_INPUT_LIST, inputList);
		
		return this.htmlFormInput(formData);
	}
	
	/**
	 * Only the input values go through escapeHtml. The form id, action, method, button text and
	 * input names are written as given, and the two callers pass fixed or configured strings for
	 * them.
	 */
	private String htmlFormInput(Map<String, Object> formData) {
		
		StringBuffer sb = new StringBuffer();
		
		 sb.append("<form id=\"" + formData.get(FORM_ID)
		 		+ "\" action=\"" + formData.get(FORM_ACTION_URL)
		 		+ "\" method=\"" + formData.get(FORM_METHOD) 
		 		+ "\">").append("<br/>");
		 
		 // Both callers store a Map<String, String> under this key, which is what the unchecked
		 // cast needs.
		 Map<String, String> inputList = (Map<String, String>) formData.get(FORM_INPUT_LIST);
		 Set<String> set = inputList.keySet();
		 // The inputs come from a HashMap, so their order in the HTML is not fixed; a POST does
		 // not depend on field order.
		 for (String key : set) {
			 sb.append("<input type=\"text\" name=\"" + key 
					 + "\" value=\"" + escapeHtml(inputList.get(key))
					 + "\"/>").append("<br/>");
		 }
		 
		 // The flags are unboxed, so a missing flag would throw NullPointerException; both callers
		 // set both flags to true.
		 if((boolean) formData.get(FORM_SUBMIT_BUTTON_FLAG)) {
			 sb.append("<input type=\"submit\" value=\"" + formData.get(FORM_SUBMIT_BUTTON_VALUE) + "\"/>").append("<br/>");
		 }
		 
		 sb.append("</form>").append("<br/>");
		 
		 if ((boolean) formData.get(FORM_AUTO_SUBMIT_FLAG)) {
			 // The script finds the form by the same id written into the form tag above, so the
			 // two must stay the same.
			 sb.append("<script type=\"text/javascript\">"
						+ "document.getElementById('" + formData.get(FORM_ID) + "').submit();"
						+ "</script>");
		 }
		 
		return sb.toString();
	}
	
	/**
	 * HTML 속성 값 escape (null은 "null"로 출력)
	 * @param value
	 * @return escaped value
	 */
	private String escapeHtml(Object value) {
		// The ampersand is replaced first so entities made by later replacements are not escaped
		// again: a quote becomes &quot;, not &amp;quot;.
		return String.valueOf(value).replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
	}
	
	/**
	 * 사용자 정보 가져오기
	 * @param access_token
	 * @param user_ip
	 * @return user data
	 */
	public Map<String, Object> getUserInfo(String access_token, String user_ip) {
		// Same body layout as getToken, but the access token is appended unencoded and the grant
		// type selects the user-info operation. This call, tokenValid, reissueToken and logout all
		// post to TOKEN_PATH and differ only in grant_type and in which token they send.
		StringBuffer sb = new StringBuffer();
		sb.append(PARAM_GRANT_TYPE).append(EQUAL_SIGN).append(SSO_GET_USER_INFO_TYPE).append(URL_DELIMETER);
		sb.append(PARAM_CLIENT_ID).append(EQUAL_SIGN).append(CLIENT_ID).append(URL_DELIMETER);
		sb.append(PARAM_CLIENT_SECRET).append(EQUAL_SIGN).append(CLIENT_SECRET).append(URL_DELIMETER);
		sb.append(PARAM_ACCESS_TOKEN).append(EQUAL_SIGN).append(access_token).append(URL_DELIMETER);
		sb.append(PARAM_SCOPE).append(EQUAL_SIGN).append(SCOPE).append(URL_DELIMETER);
		sb.append(PARAM_USER_IP).append(EQUAL_SIGN).append(user_ip);
		
		return this.send(SSO_URL + TOKEN_PATH, sb.toString());
	}
	
	/**
	 * 토큰 유효성 체크
	 * @param access_token
	 * @param user_ip
	 * @return token validation data
	 */
	public Map<String, Object> tokenValid(String access_token, String user_ip) {
		// The reply to this call drives isLogin: a success flag of false with error TK-2300 is the
		// only failure that leads to a reissue.
		StringBuffer sb = new StringBuffer();
		sb.append(PARAM_GRANT_TYPE).append(EQUAL_SIGN).append(SSO_TOKEN_VALID_TYPE).append(URL_DELIMETER);
		sb.append(PARAM_CLIENT_ID).append(EQUAL_SIGN).append(CLIENT_ID).append(URL_DELIMETER);
		sb.append(PARAM_CLIENT_SECRET).append(EQUAL_SIGN).append(CLIENT_SECRET).append(URL_DELIMETER);
		sb.append(PARAM_ACCESS_TOKEN).append(EQUAL_SIGN).append(access_token).append(URL_DELIMETER);
		sb.append(PARAM_SCOPE).append(EQUAL_SIGN).append(SCOPE).append(URL_DELIMETER);
		sb.append(PARAM_USER_IP).append(EQUAL_SIGN).append(user_ip);
		
		return this.send(SSO_URL + TOKEN_PATH, sb.toString());
	}
	
	/**
	 * 토큰 재발급
	 * @param refresh_token
	 * @param user_ip
	 * @return reissue token data
	 */
	public Map<String, Object> reissueToken(String refresh_token, String user_ip) {
		// isLogin reads access_token and expires_in from this reply, and expires_in must be a
		// numeric string.
		StringBuffer sb = new StringBuffer();
		sb.append(PARAM_GRANT_TYPE).append(EQUAL_SIGN).append(SSO_REISSUE_TOKEN_TYPE).append(URL_DELIMETER);
		sb.append(PARAM_CLIENT_ID).append(EQUAL_SIGN).append(CLIENT_ID).append(URL_DELIMETER);
		sb.append(PARAM_CLIENT_SECRET).append(EQUAL_SIGN).append(CLIENT_SECRET).append(URL_DELIMETER);
		sb.append(PARAM_REFRESH_TOKEN).append(EQUAL_SIGN).append(refresh_token).append(URL_DELIMETER);
		sb.append(PARAM_SCOPE).append(EQUAL_SIGN).append(SCOPE).append(URL_DELIMETER);
		sb.append(PARAM_USER_IP).append(EQUAL_SIGN).append(user_ip);
		
		return this.send(SSO_URL + TOKEN_PATH, sb.toString());
	}
	
	/**
	 * 로그아웃
	 * @param access_token
	 * @param user_ip
	 * @return logout success/fail
	 */
	public Map<String, Object> logout(String access_token, String user_ip) {
		// The reply is returned as it is; the session tokens are not removed here.
		StringBuffer sb = new StringBuffer();
		sb.append(PARAM_GRANT_TYPE).append(EQUAL_SIGN).append(SSO_LOGOUT_TYPE).append(URL_DELIMETER);
		sb.append(PARAM_CLIENT_ID).append(EQUAL_SIGN).append(CLIENT_ID).append(URL_DELIMETER);
		sb.append(PARAM_CLIENT_SECRET).append(EQUAL_SIGN).append(CLIENT_SECRET).append(URL_DELIMETER);
		sb.append(PARAM_ACCESS_TOKEN).append(EQUAL_SIGN).append(access_token).append(URL_DELIMETER);
		sb.append(PARAM_SCOPE).append(EQUAL_SIGN).append(SCOPE).append(URL_DELIMETER);
		sb.append(PARAM_USER_IP).append(EQUAL_SIGN).append(user_ip);
		
		return this.send(SSO_URL + TOKEN_PATH, sb.toString());
	}
	
	private Map<String, Object> send(String url, String data) {
		// Every path below replaces this map, so callers always get the parsed reply or an error
		// map built from a triple.
		Map<String, Object> result = new HashMap<String, Object>();
		
		try {
			String responseStr = HttpUtil.send(url, data);
			
			result = JSONUtil.parse(responseStr);
		} catch (BandiException e) {
			e.printStackTrace();
			// Failures raised as BandiException keep their own code and message.
			result = JSONUtil.parseException(e);
		} catch (Exception e) {
			e.printStackTrace();
			// Any other exception becomes the generic CLI-9999 triple, so callers only need to
			// look at the success entry.
			result = JSONUtil.parseArray(ERROR_MSG_FAIL);
		}
		
		return result;
	}
	
	/**
	 * state 생성
	 * @param request
	 * @return state
	 */
	public String getState(HttpServletRequest request) {
		// A new UUID is made on every call and stored under "state", replacing any earlier value.
		String state = CommonUtil.createUUID();
		setSession(PARAM_STATE, state, request);
		return state;
	}
	
	/**
	 * state 체크
	 * @param state
	 * @param request
	 * @return true : 세션의 state와 일치, false : 불일치 또는 세션 state 없음
	 */
	public boolean checkState(String state, HttpServletRequest request) {
		// A missing state in the session reads as "" from getSession and fails here, even if the
		// state passed in is also empty.
		String sessionState = getSession(PARAM_STATE, request);
		
		if (CommonUtil.isEmpty(sessionState)) {
			return SSO_CLIENT_FAIL;
		}
		// The comparison is exact and case-sensitive; a null argument gives false.
		if (sessionState.equals(state)) {
			return SSO_CLIENT_SUCCESS;
		} else {
			return SSO_CLIENT_FAIL;
		}
	}	
	
	/* ============================ Session ==================================== */
	
	public void setSession(String key, Object value, HttpServletRequest request) {
		// getSession() with no argument creates a session if the request has none, which also
		// holds for getSession and removeSession below.
		request.getSession().setAttribute(key, value);
	}
	
	public String getSession(String key, HttpServletRequest request) {
		// Gives "" instead of null for a missing key. The cast means a value that is not a String
		// under the key throws ClassCastException.
		return (String) (request.getSession().getAttribute(key) == null ? "" : request.getSession().getAttribute(key));
	}
	
	public void removeSession(String key, HttpServletRequest request) {
		request.getSession().removeAttribute(key);
	}

	/* ============================ Session ==================================== */
	
	/* ============================ ExpiresIn ================================== */
	
	/**
	 * expires time 조건 기간 설정
	 * @param expiresIn
	 */
	public String setExpiresIn(int expiresIn) {
		// Integer division by 60 drops the remainder: 3600 gives 60, 90 gives 1 and 59 gives 0.
		// The string returned is what checkExpiresIn later parses with DateUtil.getTimeMillis.
		return DateUtil.getCurrectDate(expiresIn / 60);
	}
	
	/**
	 * TokenValid 호출 조건 체크<br>
	 * 조건에 해당될 경우 true<br>
	 * Token 유효성 체크가 안된 경우 false  
	 * @param expiresIn
	 */
	public boolean checkExpiresIn(String expiresIn) {
    	
		// Input that CommonUtil.isEmpty rejects returns false, which makes isLogin reissue instead
		// of validate.
		if (CommonUtil.isEmpty(String.valueOf(expiresIn))) {
			return SSO_CLIENT_FAIL;
		}
		
		long currentTime = DateUtil.getCurrectTimeMillis();
		long addExpiresInTime;
		try {
			addExpiresInTime = DateUtil.getTimeMillis(expiresIn);
		} catch (ParseException e) {
			e.printStackTrace();
			// If the stored expiry cannot be parsed, the current time is used instead, so the
			// result depends on whether the clock moved between the two reads.
			addExpiresInTime = DateUtil.getCurrectTimeMillis();
		}
		
		// Equal times still count as valid; true sends isLogin to server validation and false
		// sends it to reissue.
		if (currentTime <= addExpiresInTime) {
			return SSO_CLIENT_SUCCESS;
		} else {
			return SSO_CLIENT_FAIL;
		}
	}
	
	/* ============================ ExpiresIn ================================== */
}
