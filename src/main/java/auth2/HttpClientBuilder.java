package auth2;

import android.content.Context;
import android.net.Uri;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.user.UserSession;
import com.pritelor.core.user.SyncTokenAccount;
import com.selbero.azimov.services.JsonResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import api.ApiEndpoint;

import app.http.ApiHeaders;

import okhttp3.Cache;
import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import usermodel.Account;
import usermodel.UserState;

/**
 * Builds the app's OkHttp clients: time-outs, the app's info headers, a response cache, the
 * signed-in user's token and its renewal when the API refuses it.
 */
public final class HttpClientBuilder {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    private HttpClientBuilder() {
    }

    public static class Builder {
        private final OkHttpClient.Builder builder;

        public Builder() {
            this(new OkHttpClient.Builder());
        }

        public Builder(OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        /** Time-outs of 20 seconds and retries on failed connections. */
        public Builder withDefaults() {
            builder.connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true);
            return this;
        }

        /** The app's info headers, on requests to the API's host only. */
        public Builder withAppInfo(AppInfoProvider appInfoProvider) {
            return withAppInfo(appInfoProvider, false);
        }

        /** The app's info headers, on every request when allHosts is set, else on the API's host. */
        public Builder withAppInfo(AppInfoProvider appInfoProvider, boolean allHosts) {
            final ApiHeaders headers = new ApiHeaders(appInfoProvider);
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                if (!allHosts && !isApiHost(request)) {
                    return chain.proceed(request);
                }
                Request.Builder withHeaders = request.newBuilder();
                for (Map.Entry<String, String> header : headers.headers().entrySet()) {
                    withHeaders.header(header.getKey(), header.getValue());
                }
                return chain.proceed(withHeaders.build());
            });
            return this;
        }

        /** A 10 MB response cache in the app's cache folder. */
        public Builder withContext(Context context) {
            if (context != null) {
                builder.cache(new Cache(new File(context.getCacheDir(), "http"), 10L * 1024 * 1024));
            }
            return this;
        }

        /** The signed-in user's sync token, as the Authorization-Token header of API requests. */
        public Builder withSession(UserSession session) {
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                String token = tokenOf(session);
                if (token == null || !isApiHost(request) || request.header("Authorization-Token") != null) {
                    return chain.proceed(request);
                }
                return chain.proceed(request.newBuilder().header("Authorization-Token", token).build());
            });
            return this;
        }

        /**
         * When the API at baseUrl refuses the token (401), the token is renewed once through the
         * login endpoint, the answer is stored by the handler, and the request is sent again.
         */
        public Builder withAuth(UserSession session, AppInfoProvider appInfoProvider, String baseUrl,
                                JsonResponseHandler handler) {
            builder.authenticator((route, response) -> {
                if (response.priorResponse() != null || !ApiEndpoint.live_authenticate.isEnabled()
                        || !isApiHost(response.request())) {
                    return null;
                }
                Account account = syncAccount(session);
                if (account == null) {
                    return null;
                }
                JSONObject body = new JSONObject();
                try {
                    body.put("refresh", account.getRefreshToken());
                    body.put("token", account.getToken());
                } catch (JSONException e) {
                    return null;
                }
                Request refresh = new Request.Builder()
                        .url(ApiEndpoint.live_authenticate.getUrl())
                        .header("Authorization-Token", account.getToken() != null ? account.getToken() : "")
                        .post(RequestBody.create(body.toString(), JSON_MEDIA_TYPE))
                        .build();
                try (Response renewed = new OkHttpClient.Builder().build().newCall(refresh).execute()) {
                    if (!renewed.isSuccessful()) {
                        return null;
                    }
                    handler.handleResponse(baseUrl, renewed);
                } catch (IOException e) {
                    return null;
                }
                String token = tokenOf(session);
                return token == null ? null
                        : response.request().newBuilder().header("Authorization-Token", token).build();
            });
            return this;
        }

        /** Ends the set-up of a shared client; kept for the callers' chains. */
        public Builder configure() {
            return this;
        }

        /** Redirects are followed, also from https to http. */
        public Builder followRedirects() {
            builder.followRedirects(true).followSslRedirects(true);
            return this;
        }

        /** Certificate pins for the client's hosts. */
        public Builder with(CertificatePinner.Builder pins) {
            builder.certificatePinner(pins.build());
            return this;
        }

        public OkHttpClient.Builder clientBuilder() {
            return builder;
        }

        public OkHttpClient build() {
            return builder.build();
        }

        private static boolean isApiHost(Request request) {
            String host = Uri.parse(ApiEndpoint.getBaseUrl()).getHost();
            return host != null && host.equalsIgnoreCase(request.url().host());
        }

        private static Account syncAccount(UserSession session) {
            UserState state = session != null ? session.getState() : null;
            if (state != null && state.getAccounts() != null) {
                for (Account account : state.getAccounts()) {
                    if (account instanceof SyncTokenAccount) {
                        return account;
                    }
                }
            }
            return null;
        }

        private static String tokenOf(UserSession session) {
            Account account = syncAccount(session);
            return account != null ? account.getToken() : null;
        }
    }
}
