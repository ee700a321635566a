/*
 * Exposes file and asset operations on string paths, mostly by delegating to TextFiles and
 * FileUtils. Every public method except removeLine calls checkDestroyException first. Several
 * methods turn failures into return values: readFile(path) gives null, readAsset gives an empty
 * string and writeFile gives false.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.welririx.App;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

public class FileHelper extends BaseDecoder {
    /**
     * Application context taken from App, used to open assets.
     */
    private Context context = App.getContext();
    private FileDownloader downloader = new FileDownloader();

    public String getAbsolutePath(String filePath) {
        checkDestroyException();
        return new File(filePath).getAbsolutePath();
    }

    /**
     * Reads as UTF-8; any exception yields null.
     */
    public String readFile(String filePath) {
        checkDestroyException();
        try {
            return readFile(filePath, "utf-8");
        } catch (Exception e) {
            return null;
        }
    }

    public String readAsset(String file) {
        checkDestroyException();
        return readAsset(file, "UTF-8");
    }

    public String readLine(String filePath, int lineNum) {
        checkDestroyException();
        return TextFiles.readLine(filePath, lineNum);
    }

    public boolean writeFile(String content, String filePath) {
        checkDestroyException();
        try {
            TextFiles.writeText(filePath, content, "utf-8");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Resolves a relative path against the working directory before reading.
     */
    public String readFile(String filePath, String charset) {
        checkDestroyException();
        return TextFiles.readText(getAbsolutePath(filePath), charset);
    }

    /**
     * A missing asset or read error yields an empty string rather than null.
     */
    public String readAsset(String file, String charset) {
        checkDestroyException();
        try {
            return TextFiles.readStream(context.getAssets().open(file), charset);
        } catch (IOException e) {
            return "";
        }
    }

    public List<String> readLines(String filePath) {
        checkDestroyException();
        return TextFiles.readLines(filePath);
    }

    /**
     * Drops the 1-based line lineNum and every line containing a non-empty match, writing the rest
     * to a sibling .tmp file that is then renamed over the source. For lines "a", "b", "xc", "d"
     * with lineNum 2 and match "x", the file ends as "a" and "d". Kept lines get "\n" endings, and
     * the result is what renameTo returns.
     */
    public boolean removeLine(String filePath, int lineNum, String match) {
        File srcFile = new File(filePath);
        File destFile = new File(srcFile.getParentFile(), srcFile.getName() + ".tmp");
        BufferedReader in = null;
        BufferedWriter out = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(srcFile)));
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destFile)));

            int line = 0;
            String lineStr = null;
            while ((lineStr = in.readLine()) != null) {
                line++;
                // 含有关键字不能写出
                if (lineNum == line) {
                    continue;
                } else if (!TextUtils.isEmpty(match) && lineStr.contains(match)) {
                    continue;
                } else {
                    out.write(lineStr + "\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed before the rename so the .tmp file is fully flushed.
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
        }
        return destFile.renameTo(srcFile);
    }

    public void makeDir(String filePath) {
        checkDestroyException();
        new File(filePath).mkdirs();
    }

    public void deleteRecursively(String filePath) {
        checkDestroyException();
        FileUtils.deleteRecursively(new File(filePath));
    }

    public boolean deleteFile(String filePath) {
        checkDestroyException();
        return TextFiles.delete(getAbsolutePath(filePath));
    }

    public boolean exists(String filePath) {
        checkDestroyException();
        return TextFiles.exists(getAbsolutePath(filePath));
    }

    public boolean copy(String src, String dest) {
        checkDestroyException();
        return TextFiles.copy(getAbsolutePath(src), getAbsolutePath(dest));
    }

    public boolean appendLine(String content, String filePath) {
        checkDestroyException();
        // Adds the missing line ending so consecutive appends stay on separate lines.
        if (!content.endsWith("\n")) content += "\n";
        return TextFiles.appendText(filePath, content, "utf-8");
    }
}
