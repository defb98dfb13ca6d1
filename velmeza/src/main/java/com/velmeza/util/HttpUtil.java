/*
 * Sends one form-urlencoded POST with a caller-supplied body and returns the whole response body
 * as a string, using a fresh client per call.
 */
package com.velmeza.util;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    public String callUrl(String uri, String params) throws Exception {

        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost resquest = new HttpPost(uri);
            // The params string is sent unchanged, so the caller must pass it already
            // form-encoded.
            StringEntity entityParam = new StringEntity(params);
            resquest.setEntity(entityParam);
            resquest.addHeader("content-type", "application/x-www-form-urlencoded");
            HttpResponse response = httpClient.execute(resquest);
            String entity = EntityUtils.toString(response.getEntity()); // 回傳的字串
            resquest.abort();
            httpClient.getConnectionManager().shutdown();

            return entity;
        } finally {
            // Runs even when execute or reading the body throws, so the connection manager is
            // released on every path.
            httpClient.getConnectionManager().shutdown();
        }
    }

}
