/*
 * Holds settings for an agent: a listener, a worker thread slot, a running flag, fixed paths under
 * /data/local/tmp, a port string and a copy-on-write list of DeviceInfo clients.
 */
package app.util;

import com.gdactive.main.adapter.DeviceInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActiveAgent {

    private AgentListener listener;
    private Thread worker = null;
    private boolean running = false;
    private String apkPath = "/data/local/tmp/active.apk";
    private String agentPath = "/data/local/tmp/xtsagent";
    private String scriptPath = "/data/local/tmp/active.sh";

    private List<DeviceInfo> clients = new CopyOnWriteArrayList<>();
    private String port = "8801";

    public void setListener(AgentListener listener) {
        this.listener = listener;
    }

}
