package com.selbero.azimov.services;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import auth2.HttpClientBuilder;

import java.io.IOException;

import app.util.LogUtil;

/**
 * Perform HTTP HEAD requests to check cache status
 *
 */
public class HttpHeadRequest {

    public static class HeadResult {
        public String etag = null;
    }

    /**
     * Fetch headers for a url
     *
     * @param url the URL to fetch
     * @return the head result
     */
    public static HeadResult fetchHead(String url) {
        final HeadResult result = new HeadResult();

        // make request using HEAD method
        Request.Builder requestBuilder = new Request.Builder()
            .url(url)
            .head()
            .addHeader("Accept", "*/*");


        try {
            AppInfoProvider appInfoProvider = Product
                .getInstance()
                .getComponent(AppInfoProvider.class);

            // Redirects are followed, so the ETag comes from the final response.
            OkHttpClient clientBuilder = new HttpClientBuilder
                .Builder()
                .withDefaults()
                .withContext(Controller.getContext())
                .withAppInfo(appInfoProvider, true)
                .followRedirects()
                .build();

            // execute and read the ETag header
            try (Response response = clientBuilder
                .newCall(requestBuilder.build())
                .execute()) {
                result.etag = response.header("ETag");
            }

        } catch (IOException e) {
            LogUtil.logWarningOrError("HttpHeadRequest", "Http Error", e);
        }

        return result;
    }
}
