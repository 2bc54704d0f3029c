package com.selbero.azimov;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.security.ProviderInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

/**
 * The host's Google Play services: a device that has them, up to date, with its security provider
 * installed unless a test says otherwise (the library's own checks look for the signed Play services
 * package, which a JVM lacks).
 * The maps module (a map view, with app.telrolin.MapPinShadow for the pins) is a blank map that is
 * ready at once, as a JVM draws no tiles; it keeps its camera and the markers put on it (pins(view): the
 * titles of those that a map view or a map fragment's view shows).
 * Tests name these in @Config(shadows = ...) with the packages instrumented; robolectric.properties
 * names the maps module's for every test.
 */
public final class PlayServicesShadows {

    /** The security provider's install error (0: it installs); a test sets it and puts it back. */
    static int providerInstallError = 0;
    /** Runs when the app asks for the security provider (the start's step after the database load); or null. */
    static Runnable onInstall;
    /** The markers put on the maps, oldest first. */
    public static final List<MarkerOptions> markers = new ArrayList<>();
    /** The maps that views show (a map view, a map fragment's surface). */
    private static final Map<View, Part> maps = new WeakHashMap<>();

    private PlayServicesShadows() {
    }

    /** The titles of the pins on the map that the view shows, or null when it shows no map. */
    public static List<String> pins(View view) {
        Part map = maps.get(view);
        return map == null ? null : map.pins.stream().map(MarkerOptions::getTitle).collect(Collectors.toList());
    }

    /** Play services are there and up to date. */
    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return 0;
        }

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return 0;
        }
    }

    /** The security provider is installed; the listener hears it on the main thread, as it would. */
    @Implements(ProviderInstaller.class)
    public static class Installer {
        @Implementation
        protected static void installIfNeededAsync(Context context, ProviderInstaller.ProviderInstallListener listener) {
            if (onInstall != null) {
                onInstall.run();
            }
            int error = providerInstallError;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (error == 0) {
                    listener.onProviderInstalled();
                } else {
                    listener.onProviderInstallFailed(error, null);
                }
            });
        }
    }

    /** A map view of the maps module: its map is ready as soon as it is asked for. */
    @Implements(MapView.class)
    public static class MapViews extends ShadowViewGroup {
        @RealObject
        private MapView view;
        private Part map;

        @Implementation
        protected void onCreate(Bundle state) {
            // the module is there: no "trouble with Google Play services" text
        }

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            map = whenReady(map, callback);
            maps.put(view, map);
        }
    }

    /** The map fragment of the maps module: a map surface, with its map ready as soon as it is asked for. */
    @Implements(SupportMapFragment.class)
    public static class MapFragments {
        private Part map;
        private View surface;

        @Implementation
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            View surface = new FrameLayout(inflater.getContext());
            surface.setClickable(true);
            this.surface = surface;
            if (map != null) {
                maps.put(surface, map);
            }
            return surface;
        }

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            map = whenReady(map, callback);
            if (surface != null) {
                maps.put(surface, map);
            }
        }
    }

    /** Hands the view's map (made on the first call) to the callback, on the main thread. */
    private static Part whenReady(Part map, OnMapReadyCallback callback) {
        if (map == null) {
            // the camera's factory, which the module sets on a device as it loads
            CameraUpdateFactory.zza(new Part().make(ICameraUpdateFactoryDelegate.class));
            map = new Part();
            map.map = new GoogleMap(map.make(IGoogleMapDelegate.class));
        }
        GoogleMap ready = map.map;
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
        return map;
    }

    /**
     * A part of the maps module (a map with its settings, projection and markers, a marker, or the
     * camera's factory): it takes every call, keeps the map's camera and markers, wraps the camera
     * moves it makes and answers 0 or false to the rest.
     */
    private static final class Part implements InvocationHandler {
        /** Where the map looks, the whole world at first. */
        private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0, 0);
        /** The map that this part is, and the markers on it. */
        private GoogleMap map;
        private final List<MarkerOptions> pins = new ArrayList<>();
        /** A marker's part: the map it is on, and what it shows. */
        private Part onMap;
        private MarkerOptions marker;

        <T> T make(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            Class<?> result = method.getReturnType();
            if (method.getDeclaringClass() == Object.class) {
                return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : "map part";
            } else if (onMap != null) {
                if (name.equals("remove")) {
                    onMap.pins.remove(marker);
                }
            } else if (name.equals("addMarker")) {
                markers.add((MarkerOptions) args[0]);
                pins.add((MarkerOptions) args[0]);
                Part added = new Part();
                added.onMap = this;
                added.marker = (MarkerOptions) args[0];
                return added.make(result);
            } else if (name.equals("clear")) {
                pins.clear();
            } else if (name.equals("newLatLngZoom")) {
                return ObjectWrapper.wrap(new CameraPosition((LatLng) args[0], (Float) args[1], 0, 0));
            } else if (name.startsWith("moveCamera") || name.startsWith("animateCamera")) {
                Object to = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                camera = to instanceof CameraPosition ? (CameraPosition) to
                        : to instanceof LatLng ? new CameraPosition((LatLng) to, camera.zoom, 0, 0) : camera;
            } else if (name.equals("getCameraPosition")) {
                return camera;
            } else if (name.equals("getMinZoomLevel") || name.equals("getMaxZoomLevel")) {
                return name.equals("getMinZoomLevel") ? 2f : 21f;
            } else if (name.equals("getVisibleRegion")) {
                // a view some 256 points wide shows 360 / 2^zoom degrees of longitude
                double span = 180 / Math.pow(2, camera.zoom);
                LatLng target = camera.target;
                LatLng near = new LatLng(target.latitude - span / 2, target.longitude - span);
                LatLng far = new LatLng(target.latitude + span / 2, target.longitude + span);
                return new VisibleRegion(near, new LatLng(near.latitude, far.longitude), new LatLng(far.latitude, near.longitude),
                        far, new LatLngBounds(near, far));
            }
            if (result == IObjectWrapper.class) {
                return ObjectWrapper.wrap(args == null ? null : args[0]);
            } else if (result.isInterface()) {
                return make(result);
            } else if (result == boolean.class) {
                return false;
            } else if (result.isPrimitive() && result != void.class) {
                return result == float.class ? 0f : result == double.class ? 0d : result == long.class ? 0L : 0;
            }
            return null;
        }
    }
}
