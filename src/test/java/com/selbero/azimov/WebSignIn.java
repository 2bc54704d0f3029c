package com.selbero.azimov;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's browser on a sign-in page that a WebView shows (Robolectric's WebView loads no page): it
 * reads the page at the WebView's address, fills its form (the name into its text or email field, the
 * password into its password field, hidden fields as they are), sends it to the form's address on the
 * page's server, and hands a redirect to the WebView as a browser does (its client may take it over,
 * else the WebView loads it); a page answered instead (a refused sign-in) is loaded into the WebView.
 */
final class WebSignIn {

    private static final Pattern FORM = Pattern.compile("<form([^>]*)>(.*?)</form>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static final Pattern INPUT = Pattern.compile("<input([^>]*)>", Pattern.CASE_INSENSITIVE);

    private WebSignIn() {
    }

    /** Signs in as "NAME:PASSWORD" on the page of the topmost WebView that shows one; what happened, for the report. */
    static String signIn(List<View> windows, String credentials) {
        WebView page = null;
        for (int i = windows.size() - 1; i >= 0 && page == null; i--) {
            page = webView(windows.get(i));
        }
        if (page == null) {
            throw new IllegalStateException("no web page shows");
        }
        String[] nameAndPassword = credentials.split(":", 2);
        String address = shadowOf(page).getLastLoadedUrl();
        try {
            String html = new String(open(address).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            Matcher form = FORM.matcher(html);
            if (!form.find()) {
                throw new IllegalStateException("the page " + address + " has no form");
            }
            StringBuilder sent = new StringBuilder();
            boolean named = false;
            Matcher input = INPUT.matcher(form.group(2));
            while (input.find()) {
                String name = attribute(input.group(1), "name");
                String type = attribute(input.group(1), "type");
                String value = attribute(input.group(1), "value");
                if (name == null) {
                    continue;
                }
                if ("password".equalsIgnoreCase(type)) {
                    value = nameAndPassword.length > 1 ? nameAndPassword[1] : "";
                } else if (!named && !"hidden".equalsIgnoreCase(type)) {
                    value = nameAndPassword[0];
                    named = true;
                }
                sent.append(sent.length() > 0 ? "&" : "").append(URLEncoder.encode(name, StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(value != null ? value : "", StandardCharsets.UTF_8));
            }
            String action = attribute(form.group(1), "action");
            HttpURLConnection post = open(new URL(new URL(address), action != null ? action : "").toString());
            post.setRequestMethod("POST");
            post.setDoOutput(true);
            post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            post.getOutputStream().write(sent.toString().getBytes(StandardCharsets.UTF_8));
            int status = post.getResponseCode();
            String location = post.getHeaderField("Location");
            if (status / 100 == 3 && location != null) {
                if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect(location))) {
                    page.loadUrl(location);
                }
                return "web page " + address + ": signed in, sent to " + location;
            }
            InputStream body = status >= 400 ? post.getErrorStream() : post.getInputStream();
            String answer = body != null ? new String(body.readAllBytes(), StandardCharsets.UTF_8) : "";
            page.loadDataWithBaseURL(address, answer, "text/html", "UTF-8", null);
            return "web page " + address + ": " + status + " " + answer.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        } catch (IOException e) {
            throw new IllegalStateException("the page " + address + " can't be read", e);
        }
    }

    private static HttpURLConnection open(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    private static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(tag);
        return m.find() ? m.group(1).replace("&amp;", "&").replace("&quot;", "\"") : null;
    }

    private static WebView webView(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The browser's request for a server's redirect, in the main frame. */
    private static WebResourceRequest redirect(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return true; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
