/*
 * Sends a JSON payload to the SSO server and returns the decrypted reply. send picks a random key
 * index and encrypts the payload with the key at that index and the server hkey. It posts the
 * ciphertext as a form parameter, then decrypts the server's "encrypted" field with the same
 * index. The URI and hkey set in the constructor serve every request. Helpers report failure by
 * throwing SsoException with a code/message pair, which send turns into a JSON error object.
 */
package com.velmeza.sso.agent;

import com.velmeza.sso.crypt.BandiCrypto;
import com.velmeza.sso.crypt.CryptKey;
import com.velmeza.sso.exception.SsoException;
import com.velmeza.sso.vo.RequestVo;
import com.velmeza.sso.vo.ResponseVo;
import com.velmeza.util.HttpUtil;

import java.util.Random;

import org.json.JSONObject;

public class BandiSSOAgent {

	private String SSO_SERVER_URI 		= "";
	private String SSO_SERVER_HKEY 		= "";

	private CryptKey cryptKey 				= new CryptKey();
	private BandiErrorCode bandiErrorCode 	= new BandiErrorCode();
	private BandiCrypto bandiCrypto 		= new BandiCrypto();
	private HttpUtil httpUtil 		 		= new HttpUtil();

	
	private final String API_VERSION		 			= "1.0";
	private final String API_PARAM_VERSION  			= "version";
	private final String API_PARAM_KEY_INDEX  			= "index";
	private final String API_PARAM_ENCRYPTED  			= "encrypted";
	private final String API_PARAM_ERROR_CD 			= "errorCode";
	private final String API_PARAM_ERROR_MSG 			= "errorMessage";

	public BandiSSOAgent(String ssoServerUri, String ssoServerHkey) {
		SSO_SERVER_URI = ssoServerUri;
		SSO_SERVER_HKEY = ssoServerHkey;
	}

	public void close() {

	}

	/**
	 * Returns one of three results: the decrypted JSON on success, the raw server body when it has
	 * no non-empty "encrypted" field, or an {"errorCode","errorMessage"} JSON string on failure.
	 */
	public String send(String jsonData) {

		RequestVo requestVo = new RequestVo();
		ResponseVo responseVo = new ResponseVo();
		// SSO-CLIENT 초기화 확인
		try {
			// SSO-CLIENT 객체 확인
			if (bandiCrypto == null) {
				throw new SsoException(bandiErrorCode.ERROR_MSG_CLIENT_INIT);
			}
			//SSO-SERVER에서는 전달 받은 KEY_INDEX로 KEY사용 함.
			Random random_idx = new Random();		
			// The index is drawn from 0 to length-1; for example, 10 keys give 0..9. A key count
			// of 0 makes nextInt throw IllegalArgumentException, which ends in CLIENT_ETC.
			requestVo.setKeyIndex(random_idx.nextInt(cryptKey.getLength())); 
			requestVo.setJsonData(jsonData);
					
			//KEY IDX정보로 KEY값 셋팅 
			//SSO-SERVER로 전송할 데이터 암호화
			String encString = encrypt(requestVo.getJsonData(), requestVo.getKeyIndex());
			requestVo.setEncrytoString(encString);
			
			// The reply is encrypted under the same key the request named, so the index is copied
			// into the response before the call.
			responseVo.setKeyIndex(requestVo.getKeyIndex());

			String ssoResponseStr = sendSSOServer(requestVo); 
			// A body that is not JSON makes the JSONObject constructor throw JSONException, which
			// is not an SsoException and so becomes CLIENT_ETC.
			String parsingStr = parseSSOReponse(ssoResponseStr);			
			
			// An empty result means the server answered without an encrypted payload, and that
			// body is handed back unchanged.
			if (parsingStr.equals("") || parsingStr.equals(null)) {
				return ssoResponseStr;
			}
			responseVo.setEncrytoString(parsingStr);
			//복호화
			String decrytoString = decrypt(responseVo.getEncrytoString(), responseVo.getKeyIndex());
			responseVo.setJsonData(decrytoString);
			// 성공
			responseVo.setError(bandiErrorCode.ERROR_MSG_SUCCESS);
		} catch (SsoException ssoErr) {
			
			// Helper failures keep their specific code, such as CA-2000 for HTTP.
			responseVo.setErrorCode(ssoErr.getCode());
			responseVo.setErrorMessage(ssoErr.getMessage());

		} catch (Exception e) {			
			responseVo.setError(bandiErrorCode.ERROR_MSG_CLIENT_ETC);
		}

		//결과값 리턴
		String resutlStr = "";
		// Success is reported only when execution reached setError(ERROR_MSG_SUCCESS). Putting the
		// constant first keeps the comparison working when the error code was never set.
		if (bandiErrorCode.ERROR_CODE_SUCCESS.equals(responseVo.getErrorCode())) {
			resutlStr = responseVo.getJsonData();
		} else {
			resutlStr = getErrorString(responseVo);
		}

		return resutlStr;
	}

	/**
	 * Yields "" when the reply lacks the "encrypted" key.
	 */
	private String parseSSOReponse(String jsonData) {
		String encrypted = "";
		JSONObject jsonObject = new JSONObject(jsonData);
		
		if (jsonObject.has(API_PARAM_ENCRYPTED)) {
			encrypted = jsonObject.getString(API_PARAM_ENCRYPTED);
		}
		return encrypted;
	}


	
	
	private String sendSSOServer(RequestVo requestVo) throws SsoException {
		String uri = SSO_SERVER_URI;
		String params = getSendParams(requestVo);
		String resultStr = "";
		try {
			// Any exception from the call, whatever its kind, is reported as the HTTP error code.
			resultStr = httpUtil.callUrl(uri, params);
		} catch (Exception e) {
			throw new SsoException(bandiErrorCode.ERROR_MSG_CLIENT_HTTP);
		}
		return resultStr;
	}

	private String getSendParams(RequestVo requestVo) throws SsoException {
		String sendParam = "";
		
		try {
			JSONObject jsonObject = new JSONObject();
	    	jsonObject.put(API_PARAM_VERSION,API_VERSION);
	    	// The index is sent as a string, for example "3" rather than 3.
	    	jsonObject.put(API_PARAM_KEY_INDEX,String.valueOf(requestVo.getKeyIndex()));
	    	jsonObject.put(API_PARAM_ENCRYPTED,requestVo.getEncrytoString());
	    	
	    	// Produces a body such as jsonData={"version":"1.0","index":"3","encrypted":"…"}, with
	    	// the JSON appended as-is.
	    	sendParam = "jsonData=" + jsonObject.toString();
			
		} catch (Exception e) {
			throw new SsoException(bandiErrorCode.ERROR_MSG_CLIENT_PARAM);
		}

		return sendParam;

	}

	private String getErrorString(ResponseVo responseVo) {
		
		JSONObject jsonObject = new JSONObject();
    	jsonObject.put(API_PARAM_ERROR_CD,responseVo.getErrorCode());
    	jsonObject.put(API_PARAM_ERROR_MSG,responseVo.getErrorMessage());	
    	
		
		return jsonObject.toString();
	}


	private String encrypt(String message, int keyIndex) throws SsoException {

		String resultStr = "";
		try {			
			// The key is chosen by index, and the hkey is passed as the third argument, which
			// BandiCrypto uses as the IV.
			resultStr = bandiCrypto.MC_ALG_ARIA_128BITKEY_ENCRYPTO(message, cryptKey.getKey(keyIndex), SSO_SERVER_HKEY);
		} catch (Exception e) {		
			System.out.println(e);
			throw new SsoException(bandiErrorCode.ERROR_MSG_CLIENT_ENCRYPTO);
		}

		return resultStr;
	}


	
	private String decrypt(String encrypted, int keyIndex) throws SsoException {
		String resultStr = "";
		try {			
			resultStr = bandiCrypto.MC_ALG_ARIA_128BITKEY_DECRYPTO(encrypted, cryptKey.getKey(keyIndex), SSO_SERVER_HKEY);
		} catch (Exception e) {		
			System.out.println(e);
			throw new SsoException(bandiErrorCode.ERROR_MSG_CLIENT_DECRYPTO);
		}
		return resultStr;
	}
	
}
