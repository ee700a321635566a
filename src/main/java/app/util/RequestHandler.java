/*
 * Answers one request of the on-device debug server.
 */
package app.util;

public interface RequestHandler {
    void onRequest(HttpRequest request, HttpResponse response);
}
