package app.http2;

import com.squareup.okhttp.w_2;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps track of failed routes.
 */
public final class FailedRoutes {
  private final Set<w_2> failedRoutes = new LinkedHashSet<>();

  /**
   * Insertion order is kept, and every access locks on this instance.
   */
  public synchronized void removeFailed(w_2 failedRoute) {
    failedRoutes.remove(failedRoute);
  }

  public synchronized void addFailed(w_2 failedRoute) {
    failedRoutes.add(failedRoute);
  }

  public synchronized boolean isFailed(w_2 route) {
    return failedRoutes.contains(route);
  }
}
