/*
 * An ApiRequest tied to an ApiEndpoint that adds the user token, an optional role and, for secure
 * endpoints, an HMAC signature. Endpoints that need a token read it from TokenStore, send it as a
 * parameter, and for POST also in the query string; they also share one OkHttpClient set up with
 * session authentication. A missing token throws IllegalStateException. buildUrl appends the
 * token, the role and the secure parameters in that order, so the signature is computed over
 * everything else. withRole must be called before the URL is built for a role to appear.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.http.UriSanitizer;
import app.util.AndroidUtils;
import app.util.ApiSupport;
import app.util.LogUtil;

import auth2.HttpClientBuilder;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserSession;
import com.pritelor.core.user.UserToken;
import com.selbero.azimov.Controller;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.JsonResponseHandler;

import usermodel.ListItem;
import usermodel.UserState;
import accounts.TokenStore;

import api.ApiEndpoint;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class EbApiRequest extends ApiRequest
{
    private final ApiEndpoint endpoint;

    private final UserSession userSession;

    /**
     * Built once by the first token-requiring request and reused by every later one, keeping the
     * session, event and base URL that request had.
     */
    protected static OkHttpClient sharedClient;

    protected EbApiRequest(Context context, ApiEndpoint endpoint)
    {
        // Looks up the app info and user session from the Product registry and uses the endpoint's
        // own URL.
        this(context, Product.getInstance().getComponent(AppInfoProvider.class),
            Product.getInstance().getComponent(UserSession.class), endpoint, endpoint.getUrl());
    }

    private boolean roleRequested = false;

    /**
     * Runs only for secure endpoints that have HMAC credentials. It appends a random UUID as id,
     * then for POST the body length as cl (-1 when there is no body or the length cannot be read),
     * and finally auth. auth is the HMAC of the path and query built so far, so any parameter
     * appended after this call would not be signed. If the URL cannot be parsed, auth is left out
     * and only a debug line is logged.
     */
    private void addSecureParams(Uri.Builder ub)
    {
        if (endpoint.isSecure())
        {
            if (ApiSupport.hasHmacCredentials())
            {
                ub.appendQueryParameter("id", UUID.randomUUID().toString());
                if ("POST".equals(method))
                {
                    RequestBody body = buildBody();
                    long cl = -1;
                    if (body != null)
                    {
                        try
                        {
                            cl = body.contentLength();
                        }
                        catch (IOException ignore)
                        {

                        }
                    }
                    ub.appendQueryParameter("cl", String.valueOf(cl));
                }

                try
                {
                    ub.appendQueryParameter("auth", ApiSupport.signWithHmac(new URL(ub.toString()).getFile()));
                }
                catch (MalformedURLException e)
                {
                    LogUtil.logDebug("EbApiRequest", e.getMessage());
                }
            }
        }
    }

    public static EbApiRequest create(ApiEndpoint endpoint)
    {
        return new EbApiRequest(Controller.getAppContext(), endpoint);
    }

    protected boolean requiresToken()
    {
        return endpoint.needsAuthToken();
    }

    public EbApiRequest withRole()
    {
        roleRequested = true;
        return this;
    }

    @Override
    protected OkHttpClient getClient()
    {
        // Requests that need no token use the parent client unchanged.
        OkHttpClient client = super.getClient();
        if (requiresToken())
        {
            if (sharedClient == null)
            {
                sharedClient = new HttpClientBuilder.Builder(client.newBuilder())
                    .withSession(userSession)
                    .withAuth(userSession, event, ApiEndpoint.getBaseUrl(), new JsonResponseHandler())
                    .configure()
                    .build();
            }
            client = sharedClient;
        }
        return client;
    }

    @Override
    protected Map<String, Object> getParams()
    {
        Map<String, Object> params = super.getParams();
        // The token goes into the request parameters. An empty or missing token throws, and the
        // error names a sanitized form of baseUri.
        if (requiresToken())
        {
            UserToken token = TokenStore.get(userSession);
            String tokenString = token != null ? token.getValue() : null;
            if (!TextUtils.isEmpty(tokenString))
            {
                params.put("token", tokenString);
            }
            else
            {
                throw new IllegalStateException("Request (" + UriSanitizer.toSafeString(baseUri) + ") needs a token but no token is set");
            }
        }
        return params;
    }

    @Override
    public Uri buildUrl()
    {
        Uri uri = super.buildUrl();
        Uri.Builder ub = uri.buildUpon();
        // For POST the token is also put in the query string, and it is checked again here.
        if (getMethod().equals("POST") && requiresToken())
        {
            UserToken token = TokenStore.get(userSession);
            String tokenString = token != null ? token.getValue() : null;
            if (!TextUtils.isEmpty(tokenString))
            {
                ub.appendQueryParameter("token", tokenString);
            }
            else
            {
                throw new IllegalStateException("Request (" + UriSanitizer.toSafeString(uri) + ") needs a token but no token is set");
            }
        }

        // The stored game role wins. If it is empty and the session state lists exactly one item,
        // that item's value is used; with zero or several items no role is added.
        if (roleRequested)
        {
            String gameRole = SyncPrefs.getUserGameRole();

            if (TextUtils.isEmpty(gameRole))
            {
                UserState roles = userSession.getState();
                if (roles != null)
                {
                    List<ListItem> items = roles.getItems();
                    if (items.size() == 1)
                    {
                        gameRole = items.get(0).getValue();
                    }
                }
            }
            if (AndroidUtils.hasText(gameRole))
            {
                // appendQueryParameter encodes the value, so it is passed as it is.
                ub.appendQueryParameter("role", gameRole);
            }
        }

        // Must stay after the token and role so the signature covers them.
        addSecureParams(ub);

        uri = ub.build();

        return uri;
    }

    /**
     * Keeps the endpoint and session for token, role and signing decisions; the parent gets the
     * context, URL and app info.
     */
    protected EbApiRequest(Context context, AppInfoProvider app, UserSession userSession, ApiEndpoint endpoint, String url)
    {
        super(context, url, app);
        this.endpoint = endpoint;
        this.userSession = userSession;
    }
}
