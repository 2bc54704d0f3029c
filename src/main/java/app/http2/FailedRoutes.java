/*
 * Records routes that failed, with every access synchronized on this instance. Adding a route
 * twice keeps one entry, and removing an absent route does nothing.
 */
package app.http2;

import okhttp3.Route;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps track of failed routes.
 */
public final class FailedRoutes {
  private final Set<Route> failedRoutes = new LinkedHashSet<>();

  public synchronized void removeFailed(Route failedRoute) {
    failedRoutes.remove(failedRoute);
  }

  public synchronized void addFailed(Route failedRoute) {
    failedRoutes.add(failedRoute);
  }

  public synchronized boolean isFailed(Route route) {
    return failedRoutes.contains(route);
  }
}
