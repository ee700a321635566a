/*
 * Streams byte chunks into one file under the app's private files directory. setFileName must come
 * before write, since it creates the File; the output stream opens on the first write, truncating
 * any existing content, and stays open until close or delete.
 */
package app.util;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenCapture {
    private Context context;
    private BufferedOutputStream output;
    private File file;
    private String fileName = null;

    public ScreenCapture(Context context) {
        this.context = context;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        file = new File(context.getFilesDir(), fileName);
    }

    /**
     * IO failures are caught and printed or ignored, so write never reports them to the caller.
     */
    public void write(byte[] data) {

        // 检查文件是否存在
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {

            }
        }

        // 检查输出流是否存在，没有则新建
        if (output == null) {
            try {
                output = new BufferedOutputStream(new FileOutputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // 如果输出流存在，则写入字节
        if (output != null) {
            try {
                output.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts only bytes already flushed to disk; data still buffered in the open stream is not
     * seen.
     */
    public boolean hasContent() {
        File f = new File(context.getFilesDir(), fileName);
        return f.exists() && f.length() > 0;
    }

    public void delete() {
        close();
        File f = new File(context.getFilesDir(), fileName);
        f.delete();
    }

    /**
     * Nulls the stream so the next write reopens the file, truncating it.
     */
    public void close() {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        output = null;
    }

    public File getFile() {
        return file;
    }
}
