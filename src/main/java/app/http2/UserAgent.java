/*
 * Gives the HTTP user agent as a fixed string.
 */
package app.http2;

public final class UserAgent {
  public static String userAgent() {
    return "okhttp/2.7.0";
  }
}
