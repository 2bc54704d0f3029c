package com.selbero.azimov;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import com.github.scribejava.apis.LinkedInApi20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's LinkedIn: its hosts resolve to the stand-in server's LinkedIn part (stubs/stubserver/LinkedInApi)
 * wherever that server runs, as a device reaches LinkedIn's. The sign-in page and token of scribejava's
 * LinkedInApi20 (on LinkedIn's host) and the profile API's base (the resource linkedin_service_base_url)
 * are the stand-in's. TestServer.start gives the address; robolectric.properties names these for every
 * test, with scribejava's apis instrumented.
 */
public final class LinkedInShadows {

    /** The stand-in's LinkedIn address, as TestServer.start sets it. */
    static String host = "http://127.0.0.1:0/linkedin/";

    private LinkedInShadows() {
    }

    /** LinkedIn's OAuth 2.0 endpoints. */
    @Implements(LinkedInApi20.class)
    public static class Api {

        @Implementation
        public String getAccessTokenEndpoint() {
            return host + "oauth/v2/accessToken";
        }

        @Implementation
        protected String getAuthorizationBaseUrl() {
            return host + "oauth/v2/authorization";
        }
    }

    /** The app's resources, with LinkedIn's profile API at the stand-in. */
    @Implements(Resources.class)
    public static class Strings extends ShadowResources {

        @RealObject
        private Resources real;

        @Implementation
        protected CharSequence getText(int id) {
            return id == com.salesforce.dreamforce.R.string.linkedin_service_base_url ? host
                    : reflector(ResourcesReflector.class, real).getText(id);
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        CharSequence getText(int id);
    }
}
