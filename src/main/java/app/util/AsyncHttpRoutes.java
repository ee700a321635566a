/*
 * The routes of the on-device debug server. Its work is owned by the issue "Debug server and remote debugging".
 */
package app.util;

public class AsyncHttpRoutes {
    private static final String OWNER = "Debug server and remote debugging";

    public void get(String path, RequestHandler handler) {
        throw new UnsupportedOperationException(OWNER);
    }

    public void post(String path, RequestHandler handler) {
        throw new UnsupportedOperationException(OWNER);
    }

    public void addGet(String path, AbstractWebHandler handler) {
        throw new UnsupportedOperationException(OWNER);
    }

    public void addPost(String path, AbstractWebHandler handler) {
        throw new UnsupportedOperationException(OWNER);
    }

    public void addRoute(String path, AbstractWebHandler handler) {
        throw new UnsupportedOperationException(OWNER);
    }

    public void addFallbackRoute(String path, AbstractWebHandler handler) {
        throw new UnsupportedOperationException(OWNER);
    }
}
