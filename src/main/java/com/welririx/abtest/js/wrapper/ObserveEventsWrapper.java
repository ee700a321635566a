/*
 * App events that scripts observe: a script registers a handler per event name with observe, and
 * sendEvent calls every handler of that name. A script's handlers end with its host objects.
 */
package com.welririx.abtest.js.wrapper;

import app.util.BaseDecoder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObserveEventsWrapper extends BaseDecoder {

    /**
     * A script's handler of one event.
     */
    public interface EventHandler {
        void onEvent(String event, Object... args);
    }

    private static final Map<String, List<EventHandler>> handlers = new ConcurrentHashMap<>();
    private final List<EventHandler> own = new CopyOnWriteArrayList<>();

    public void observe(String event, EventHandler handler) {
        handlers.computeIfAbsent(event, k -> new CopyOnWriteArrayList<>()).add(handler);
        own.add(handler);
    }

    @Override
    public void dispose() {
        super.dispose();
        for (List<EventHandler> list : handlers.values()) {
            list.removeAll(own);
        }
    }

    public static void sendEvent(String event, Object... args) {
        List<EventHandler> list = handlers.get(event);
        for (int i = 0; list != null && i < list.size(); i++) {
            list.get(i).onEvent(event, args);
        }
    }
}
