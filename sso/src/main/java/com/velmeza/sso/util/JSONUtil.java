/*
 * Turns a JSON object string into a plain HashMap. It also builds the error-response map with keys
 * success, error and error_message, either from a BandiException or from a three-element array.
 * Any failure while parsing surfaces as one BandiException carrying
 * ERROR_MSG_JSON_PARSE_EXCEPTION.
 */
package com.velmeza.sso.util;

import com.velmeza.sso.common.BandiError;
import com.velmeza.sso.common.BandiException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class JSONUtil {

	@SuppressWarnings("unchecked")
	public static Map<String, Object> parse(String data) throws BandiException {
        Map<String, Object> result = new HashMap<String, Object>();

        try {
            JSONParser parser = new JSONParser();
            // A top-level array or scalar fails this cast, and the ClassCastException is caught
            // below just like a syntax error.
            JSONObject object = (JSONObject) parser.parse(data);
            Iterator itr = object.keySet().iterator();

            while (itr.hasNext()) {
                Object key = itr.next();
                // Only top-level keys are copied; nested values stay as the objects the parser
                // returned.
                result.put(key.toString(), object.get(key));
            }
        }
        catch (Exception e) {
        	throw new BandiException(BandiError.ERROR_MSG_JSON_PARSE_EXCEPTION);
        }
        return result;
    }

	@SuppressWarnings("unchecked")
	public static Map<String, Object> parseException(BandiException e) {
		Map<String, Object> result = new HashMap<String, Object>();

		result.put("success", e.getSuccess());
		result.put("error", e.getCode());
		result.put("error_message", e.getMessage());

		return result;
    }

	@SuppressWarnings("unchecked")
	public static Map<String, Object> parseArray(Object[] result) {
		Map<String, Object> resultMap = new HashMap<String, Object>();

		// The array must hold at least three elements in the order success, error, message; a
		// shorter array throws ArrayIndexOutOfBoundsException.
		resultMap.put("success", result[0]);
		resultMap.put("error", result[1]);
		resultMap.put("error_message", result[2]);

		return resultMap;
    }
}
