/*
 * Activates the agent on one device. Its work is owned by the issue "Agent mode and activation".
 */
package app.util;

public class DeviceActivator {

    public void setTimeout(int timeout) {
        throw new UnsupportedOperationException("Agent mode and activation");
    }

    public void setActiveType(int type) {
        throw new UnsupportedOperationException("Agent mode and activation");
    }
}
