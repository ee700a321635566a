/*
 * Builds the host objects bound for every script. Only the objects the app has a class for are
 * made; the other getters give null and bind nothing.
 */
package app.util;

import com.welririx.abtest.js.wrapper.ObserveEventsWrapper;
import com.welririx.ui.UiConfig;

public class ScriptWrapperFactory {

    /**
     * The config object is the shared UiConfig instance, so every script sees the same one, while
     * the getters that build an object give a new one on each call.
     */
    public UiConfig getConfigWrapper() {
        return UiConfig.getInstance();
    }

    /**
     * A null getter stands for a host object this app has no class for; the caller binds nothing
     * under its name.
     */
    public Object getAcEventWrapper() {
        return null;
    }

    public Object getDeviceWrapper() {
        return null;
    }

    public Object getAgentEventWrapper() {
        return null;
    }

    /**
     * Each call builds a new helper, so no state set on one script's file helper reaches
     * another's.
     */
    public FileHelper getFileWrapper() {
        return new FileHelper();
    }

    public HttpClientHelper getHttpWrapper() {
        return new HttpClientHelper();
    }

    public BarcodeDecoderFacade getImageWrapper() {
        return new BarcodeDecoderFacade();
    }

    public Object getShellWrapper() {
        return null;
    }

    public Object getThreadWrapper() {
        return null;
    }

    public Object getUtilsWrapper() {
        return null;
    }

    public Object getSqliteWrapper() {
        return null;
    }

    public Object getEcloudWrapper() {
        return null;
    }

    public JdbcHelper getJdbcWrapper() {
        return new JdbcHelper();
    }

    public TessOcrEngine getOcrWrapper() {
        return new TessOcrEngine();
    }

    public Object getStorageWrapper() {
        return null;
    }

    public ObserveEventsWrapper getObserveEvents() {
        return new ObserveEventsWrapper();
    }

    public Object getSocketWrapper() {
        return null;
    }
}
