/*
 * Serves the web/index.html asset as HTML for the root path, and also registers it as the fallback
 * route with an empty path.
 */
package app.util;

import com.welririx.App;

import org.json.JSONObject;

public class IndexPageHandler extends AbstractWebHandler {
    public static void register(AsyncHttpRoutes routes) {
        IndexPageHandler handler = new IndexPageHandler();
        routes.addRoute("/", handler);
        routes.addFallbackRoute("", handler);
    }


    @Override
    protected JSONObject parseBody(HttpRequest req, JSONObject obj) {
        // The page needs no request body, so parsing yields null.
        return null;
    }

    @Override
    public void handle (HttpRequest request, HttpResponse response) {
        response.send("text/html", FileUtils.readAssetText(App.getContext().getAssets(), "web/index.html"));
    }
}
