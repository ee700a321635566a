/*
 * Reconnects the remote debugger: while not interrupted, every five seconds it tells the listener
 * it retries and connects again when the connection is down.
 */
package app.util;

public class RetryThread extends Thread {
    public volatile boolean running;
    private RemoteDebugManager.DebugListener listener;

    public void setListener(RemoteDebugManager.DebugListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        running = true;
        try {
            while (!isInterrupted()) {
                RemoteDebugManager manager = RemoteDebugManager.getInstance();
                if (!manager.isConnected()) {
                    if (listener != null) {
                        listener.onWsRetryConnect(manager.host);
                    }
                    manager.connect();
                }
                Thread.sleep(5000);
            }
        } catch (InterruptedException ignored) {
        } finally {
            running = false;
        }
    }
}
