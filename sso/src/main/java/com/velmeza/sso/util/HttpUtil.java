/*
 * Wraps com.velmeza.util.HttpUtil.callUrl so that any exception from the call surfaces as a
 * BandiException carrying ERROR_MSG_HTTP_EXCEPTION.
 */
package com.velmeza.sso.util;

import com.velmeza.sso.common.BandiError;
import com.velmeza.sso.common.BandiException;

/*
 * SSO 서버 연동 유틸 (form post는 com.velmeza.util.HttpUtil 사용)
 */
public class HttpUtil {

	public static String send(String url, String data) throws BandiException {
		try {
			return new com.velmeza.util.HttpUtil().callUrl(url, data);
		} catch (Exception e) {
			throw new BandiException(BandiError.ERROR_MSG_HTTP_EXCEPTION);
		}
	}
}
