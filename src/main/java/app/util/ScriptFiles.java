/*
 * Names of files inside a script package.
 */
package app.util;

public class ScriptFiles {

    /**
     * One entry of the package, by its path inside it.
     */
    public static class Record {
        private String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
