/*
 * The answer to a debug server request: the first send or end completes it.
 */
package app.util;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fi.iki.elonen.NanoHTTPD;

public class HttpResponse {
    /**
     * A count of one, released by the first send or end; await returns as soon as it reaches zero.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile String contentType = "text/plain";
    private volatile String body = "";

    public void send(String contentType, String body) {
        // Once the latch is open later sends are ignored, so the first answer wins; a null body is
        // sent as "".
        if (done.getCount() > 0) {
            this.contentType = contentType;
            this.body = body == null ? "" : body;
            done.countDown();
        }
    }

    public void send(JSONObject json) {
        send("application/json; charset=utf-8", String.valueOf(json));
    }

    public void end() {
        // Releases the latch without setting any field, so await answers with the defaults, an
        // empty text/plain body, unless a send came first.
        done.countDown();
    }

    NanoHTTPD.Response await(long millis) throws InterruptedException {
        // On timeout the server answers 500 "no answer" rather than holding its thread
        // indefinitely.
        if (!done.await(millis, TimeUnit.MILLISECONDS)) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/plain", "no answer");
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, contentType, body);
    }
}
