/*
 * Carries one { success, code, message } triple as a checked exception. The accessors read the
 * triple by index with casts, and setServerException builds a triple from a server result map so
 * server errors travel the same way as local ones.
 */
package com.velmeza.sso.common;

import java.util.Map;

public class BandiException extends Exception {
	
	private static final long serialVersionUID = -5914482518534231190L;
	
	private Object[] SSO_ERROR_CODE;

	public BandiException(Object[] ErrorCode) {		
		this.SSO_ERROR_CODE = ErrorCode;		
	}
	
	public boolean getSuccess() {
		return (boolean) SSO_ERROR_CODE[0];
	}
	
	public String getCode() {
		return (String) SSO_ERROR_CODE[1];
	}
	
	@Override
	public String getMessage() {
		return (String) SSO_ERROR_CODE[2];
	}
	
	public void setMessage(String message) {
		// The constructor keeps the caller's array, often a shared constant, so it is copied
		// before being changed.
		this.SSO_ERROR_CODE = this.SSO_ERROR_CODE.clone();
		this.SSO_ERROR_CODE[2] = message;
	}
	
	public static Object[] setServerException(Map<String, Object> data) {
		Object[] result = new Object[3];
		
		// A missing key gives a null element, and getSuccess on that would throw
		// NullPointerException when unboxing.
		result[0] = data.get("success");
		result[1] = data.get("error");
		result[2] = data.get("error_message");
		
		return result;
	}

}
