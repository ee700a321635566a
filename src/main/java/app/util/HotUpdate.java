/*
 * The package's hot update for scripts: AppUpdater's check and download without its dialogs. Its
 * work is owned by the issue "The script API: ImportLib as `ecImporter`".
 */
package app.util;

public class HotUpdate {
    private static final String OWNER = "The script API: ImportLib as ecImporter";

    public boolean request() {
        throw new UnsupportedOperationException(OWNER);
    }

    public String getResp() {
        throw new UnsupportedOperationException(OWNER);
    }

    public String errorMsg() {
        throw new UnsupportedOperationException(OWNER);
    }

    public String download() {
        throw new UnsupportedOperationException(OWNER);
    }
}
