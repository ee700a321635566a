/*
 * Activates the agent on one device: setActiveType runs the activation, within the timeout, and
 * leaves what came of it in the device's activeMessage.
 */
package app.util;

public abstract class DeviceActivator {
    protected int timeout = 10000;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public abstract void setActiveType(int type);
}
