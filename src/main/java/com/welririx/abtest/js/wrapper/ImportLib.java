/*
 * Gives scripts one object for logging, toasts, loading plugin code, controlling script runs,
 * requesting permissions, reading package resources and hot updates, mostly by delegating to
 * app-wide singletons. A log call first passes the level gate in logLevel, then builds two texts:
 * one with the optional "(file:line)" prefix and one without. Both go into a Log value that
 * LogPrint routes by tag to AppLog, the on-screen log window and, optionally, the cloud upload.
 * The per-instance flags displayLineNo, logSyncToCloud, displayToast and repeatLoadDex are copied
 * or read at each call, so changing them only affects later calls. Subclasses supply module and
 * plugin loading and may override getFileNameAndLine.
 */
package com.welririx.abtest.js.wrapper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.gdactive.main.adapter.DeviceInfo;
import com.welririx.App;
import com.welririx.PerSRActivity;
import com.welririx.abtest.testcase.callback.ScriptEndCallback;
import com.welririx.abtest.testcase.callback.ScriptExceptionCallback;
import com.welririx.abtest.testcase.service.MyWallpaperService;
import com.mic.etoast2.EToast2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import app.util.ActivateTask;
import app.util.AppController;
import app.util.AppLog;
import app.util.BaseAdbTask;
import app.util.BaseDecoder;
import app.util.CloudUtils;
import app.util.ConsoleAppender;
import app.util.DeviceActivator;
import app.util.DexLoader;
import app.util.FileAppender;
import app.util.HotUpdate;
import app.util.FileUtils;
import app.util.LogConfig;
import app.util.LogManager;
import app.util.LogRecord;
import app.util.LogWindowManager;
import app.util.PkgManager;
import app.util.ScriptAbortMarker;
import app.util.ScriptEngineManager;
import app.util.ScriptEnvManager;
import app.util.TimeFormatter;
import app.util.ToastHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.ContextFactory;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class ImportLib extends BaseDecoder {

    /**
     * Adds the source position in front of the message only when getFileNameAndLine gives a
     * non-empty value. For example, "main.js:12" turns "hi" into "(main.js:12)hi". With the base
     * implementation, which returns null, the message is returned unchanged.
     */
    private String appendLineMsg(String msg) {
        if (TextUtils.isEmpty(getFileNameAndLine())) {
            return msg;
        }
        return "(" + getFileNameAndLine() + ")" + msg;
    }

    /**
     * Regex form of the placeholder; replaceFirst needs the braces escaped.
     */
    private final String BLANK_FORMAT = "\\{\\}";
    /**
     * Literal form of the placeholder, used for the plain contains check before each substitution.
     */
    private final String BLANK_FORMAT_1 = "{}";

    /**
     * Fills placeholders from left to right, one extra per "{}". Extras left over after all
     * placeholders are used are appended with a space. For example, msg "a {} b {}" with extras
     * "1", "2", "3" gives "a 1 b 2 3", and that result then gets the line prefix. A null msg or a
     * null extra is rendered as the text "null".
     */
    private String convertMsg(String msg, String... extra) {
        if(msg == null) msg = "null";
        StringBuilder buf = new StringBuilder(getLogString(msg));
        int len;
        if (extra != null && (len = extra.length) > 0) {
            for (int i = 0; i < len; i++) {
                if (buf.toString().contains(BLANK_FORMAT_1)) {
                    String str = buf.toString().replaceFirst(BLANK_FORMAT, Matcher.quoteReplacement(getLogString(extra[i])));
                    buf = new StringBuilder(str);
                } else {
                    buf.append(" ");
                    buf.append(getLogString(extra[i]));
                }
            }
        }
        msg = appendLineMsg(buf.toString());
        return msg;
    }

    /**
     * Same substitution as convertMsg but never adds the line prefix. A null msg returns "null" at
     * once, so any extras are dropped in that case.
     */
    private String convertMsgNoLine(String msg, String... extra) {
        if(msg == null) {
            return "null";
        }
        StringBuilder buf = new StringBuilder(getLogString(msg));
        int len;
        if (extra != null && (len = extra.length) > 0) {
            for (int i = 0; i < len; i++) {
                if (buf.toString().contains(BLANK_FORMAT_1)) {
                    String str = buf.toString().replaceFirst(BLANK_FORMAT, Matcher.quoteReplacement(getLogString(extra[i])));
                    buf = new StringBuilder(str);
                } else {
                    buf.append(" ");
                    buf.append(getLogString(extra[i]));
                }
            }
        }
        msg = buf.toString();
        return msg;
    }

    private String getLogString(String msg) {
        return msg == null ? "null" : msg;
    }

    /**
     * Carries one message through LogPrint. The tag picks the handler. The log window shows
     * noLineMsg when line numbers are hidden and dexLine+lineMsg otherwise.
     */
    public static class Log {
        public String tag;
        public String noLineMsg;
        public String dexLine;

        public String lineMsg;
        public boolean displayLineNo;
        public JSONObject extra;
        public boolean logSyncToCloud;

        public Log() {
        }

        /**
         * Flags are copied in at creation, so a later setFloatDisplayLineNumber or
         * commonLogToCloud does not change a Log that has already been built.
         */
        public static Log getInstance(String tag, String dexLine, String msg, String lineMsg, boolean displayLineNo, boolean logSyncToCloud) {
            Log obj = new Log();
            obj.tag = tag;
            obj.noLineMsg = msg;
            obj.dexLine = dexLine;
            obj.lineMsg = lineMsg;
            obj.displayLineNo = displayLineNo;
            obj.logSyncToCloud = logSyncToCloud;
            return obj;
        }

        public void setExtra(JSONObject extra) {
            this.extra = extra;
        }
    }

    /**
     * Chooses which text the log window shows; AppLog and the cloud always get the prefixed text.
     */
    private boolean displayLineNo = true;
    /**
     * Default for each new Log's cloud flag, changed by commonLogToCloud; cloudLog ignores it.
     */
    private boolean logSyncToCloud = true;

    /**
     * Routes a Log by exact tag match. A null Log or an unknown tag is dropped without output.
     */
    public static class LogPrint {

        public void log(Log log) {
            if(log == null) return;
            if("d".equals(log.tag)) {
                logd(log);
            }else if("i".equals(log.tag)) {
                logi(log);
            }else if("w".equals(log.tag)) {
                logw(log);
            }else if("e".equals(log.tag)) {
                loge(log);
            }else if("toast".equals(log.tag)) {
                toast(log);
            }else if("toast1".equals(log.tag)) {
                toast1(log);
            }else if("toast2".equals(log.tag)) {
                toast2(log);
            }else if("toastWithSetting".equals(log.tag)) {
                toastWithSetting(log);
            }
        }

        /**
         * AppLog and the cloud upload always get dexLine+lineMsg. Only the window follows
         * displayLineNo. The three sibling methods below differ only in the level letter.
         */
        public void logd(Log log) {
            AppLog.log("d", log.dexLine + log.lineMsg);
            LogWindowManager.getInstance().appendLog((!log.displayLineNo) ? log.noLineMsg : (log.dexLine + log.lineMsg), "d");
            if (log.logSyncToCloud) {
                CloudUtils.uploadLogAsync(log.dexLine + log.lineMsg);
            }
        }

        public void loge(Log log) {
            AppLog.log("e", log.dexLine + log.lineMsg);
            LogWindowManager.getInstance().appendLog((!log.displayLineNo) ? log.noLineMsg : (log.dexLine + log.lineMsg), "e");
            if (log.logSyncToCloud) {
                CloudUtils.uploadLogAsync(log.dexLine + log.lineMsg);
            }
        }

        public void logi(Log log) {
            AppLog.log("i", log.dexLine + log.lineMsg);
            LogWindowManager.getInstance().appendLog((!log.displayLineNo) ? log.noLineMsg : (log.dexLine + log.lineMsg), "i");
            if (log.logSyncToCloud) {
                CloudUtils.uploadLogAsync(log.dexLine + log.lineMsg);
            }
        }

        public void logw(Log log) {
            AppLog.log("w", log.dexLine + log.lineMsg);
            LogWindowManager.getInstance().appendLog((!log.displayLineNo) ? log.noLineMsg : (log.dexLine + log.lineMsg), "w");
            if (log.logSyncToCloud) {
                CloudUtils.uploadLogAsync(log.dexLine + log.lineMsg);
            }
        }

        /**
         * Shows the toast on the calling thread. Any exception from the controller is printed and
         * swallowed so the script keeps running.
         */
        public void toast(Log log) {
            AppLog.log("i", log.dexLine + "Toast消息: " + log.lineMsg);
            try {
                AppController.getInstance().showToast(log.noLineMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The display is posted to App's handler, so it runs on that handler's thread and not the
         * script thread. The log entry is written right away. Errors inside the runnable are
         * printed only.
         */
        public void toast1(final Log log) {
            AppLog.log("i", log.dexLine + "Toast1消息: " + log.lineMsg);
            App.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ToastHelper.show(App.getContext(), null, log.noLineMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Same posting pattern as toast1. The empty-string concatenation turns a null message into
         * "null" before it is handed to the display call.
         */
        public void toast2(final Log log) {
            AppLog.log("i", log.dexLine + "Toast2消息: " + log.lineMsg);
            App.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        EToast2.makeText(App.getContext(), log.noLineMsg + "", 0).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Reads placement and style from extra. Missing keys fall back to optInt 0, optString ""
         * and optBoolean false. When extra is null, which happens when the JSON did not parse, a
         * plain toast is shown instead.
         */
        public void toastWithSetting(Log log) {
            AppLog.log("i", log.dexLine + "Toast消息: " + log.lineMsg);
            JSONObject extra = log.extra;
            try {
                if (extra != null) {
                    AppController.getInstance().showStyledToast(log.noLineMsg,
                            log.extra.optInt("x"),
                            log.extra.optInt("y"),
                            log.extra.optInt("duration"),
                            log.extra.optString("textColor"),
                            log.extra.optInt("width"),
                            log.extra.optInt("height"),
                            log.extra.optBoolean("draggable")
                    );

                } else {
                    AppController.getInstance().showToast(log.noLineMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by all log and toast calls on this instance; it holds no state of its own.
     */
    LogPrint logPrint = new LogPrint();
    /**
     * Set only through setLogLevel; when false, every toast method returns before formatting
     * anything.
     */
    private boolean displayToast = true;

    /**
     * The raw msg is what gets displayed, while the line-prefixed text is used only for the AppLog
     * entry. No placeholder substitution is done for toasts.
     */
    public void toast(String msg) {
        checkDestroyException();
        if (!displayToast) {
            return;
        }
        try {
            String lineMsg = convertMsg(msg);
            logPrint.log(Log.getInstance("toast", "", msg, lineMsg, displayLineNo, logSyncToCloud));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toast1(String msg) {
        checkDestroyException();
        if (!displayToast) {
            return;
        }
        try {
            String lineMsg = convertMsg(msg);
            logPrint.log(Log.getInstance("toast1", "", msg, lineMsg, displayLineNo, logSyncToCloud));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toast2(String msg) {
        checkDestroyException();
        if (!displayToast) {
            return;
        }
        try {
            String lineMsg = convertMsg(msg);
            logPrint.log(Log.getInstance("toast2", "", msg, lineMsg, displayLineNo, logSyncToCloud));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse failure is ignored on purpose so the toast still appears in plain style. Any other
     * failure is printed by the outer catch.
     */
    public void toastWithSetting(String msg, String jsonText) {
        checkDestroyException();
        if (!displayToast) {
            return;
        }
        try {
            String lineMsg = convertMsg(msg);
            Log log = Log.getInstance("toastWithSetting", "", msg, lineMsg, displayLineNo, logSyncToCloud);
            try {
                log.setExtra(new JSONObject(jsonText));
            } catch (JSONException ignored) {
            }
            logPrint.log(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as logd but with a caller-supplied dexLine in front of the prefixed text. The level
     * check runs before any formatting, so disabled levels cost almost nothing.
     */
    public void logdLine(String dexLine, String msg, String... extra) {
        checkDestroyException();
        if (!logLevel.isDebugEnable()) {
            return;
        }
        try {
            String lineMsg = convertMsg(msg, extra);
            String noLineMsg = convertMsgNoLine(msg, extra);
            logPrint.log(Log.getInstance("d", dexLine, noLineMsg, lineMsg, displayLineNo, logSyncToCloud));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The level check sits inside the try here, which makes no difference to the result. It
     * returns before building either message.
     */
    public void logiLine(String dexLine, String msg, String... extra) {
        checkDestroyException();
        try {
            if (!logLevel.isInfoEnable()) {
                return;
            }
            String lineMsg = convertMsg(msg, extra);
            String noLineMsg = convertMsgNoLine(msg, extra);
            logPrint.log(Log.getInstance("i", dexLine, noLineMsg, lineMsg, displayLineNo, logSyncToCloud));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logwLine(String dexLine, String msg, String... extra) {
        checkDestroyException();
        try {
            if (!logLevel.isWarningEnable()) {
                return;
            }
            String lineMsg = convertMsg(msg, extra);
            String noLineMsg = convertMsgNoLine(msg, extra);
            logPrint.log(Log.getInstance("w", dexLine, noLineMsg, lineMsg, displayLineNo, logSyncToCloud));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logeLine(String dexLine, String msg, String... extra) {
        checkDestroyException();
        try {
            if (!logLevel.isErrorEnable()) {
                return;
            }
            String lineMsg = convertMsg(msg, extra);
            String noLineMsg = convertMsgNoLine(msg, extra);
            logPrint.log(Log.getInstance("e", dexLine, noLineMsg, lineMsg, displayLineNo, logSyncToCloud));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses an empty dexLine, so the window and AppLog get only the "(file:line)" prefix, if any.
     */
    public void logd(String msg, String... extra) {
        checkDestroyException();
        if (!logLevel.isDebugEnable()) {
            return;
        }
        try {
            String lineMsg = convertMsg(msg, extra);
            String noLineMsg = convertMsgNoLine(msg, extra);
            logPrint.log(Log.getInstance("d", "", noLineMsg, lineMsg, displayLineNo, logSyncToCloud));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logi(String msg, String... extra) {
        checkDestroyException();
        try {
            if (!logLevel.isInfoEnable()) {
                return;
            }
            String lineMsg = convertMsg(msg, extra);
            String noLineMsg = convertMsgNoLine(msg, extra);
            logPrint.log(Log.getInstance("i", "", noLineMsg, lineMsg, displayLineNo, logSyncToCloud));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logw(String msg, String... extra) {
        checkDestroyException();
        try {
            if (!logLevel.isWarningEnable()) {
                return;
            }
            String lineMsg = convertMsg(msg, extra);
            String noLineMsg = convertMsgNoLine(msg, extra);
            logPrint.log(Log.getInstance("w", "", noLineMsg, lineMsg, displayLineNo, logSyncToCloud));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loge(String msg, String... extra) {
        checkDestroyException();
        try {
            if (!logLevel.isErrorEnable()) {
                return;
            }
            String lineMsg = convertMsg(msg, extra);
            String noLineMsg = convertMsgNoLine(msg, extra);
            logPrint.log(Log.getInstance("e", "", noLineMsg, lineMsg, displayLineNo, logSyncToCloud));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Final and created in the constructor; all four levels start enabled.
     */
    private final ECLogLevel logLevel;

    public static class ECLogLevel {
        private boolean debugEnable = true;
        private boolean infoEnable = true;
        private boolean warningEnable = true;
        private boolean errorEnable = true;

        public boolean isDebugEnable() {
            return debugEnable;
        }

        public boolean isErrorEnable() {
            return errorEnable;
        }

        public boolean isInfoEnable() {
            return infoEnable;
        }

        public boolean isWarningEnable() {
            return warningEnable;
        }

        /**
         * Matches names without regard to case. Each named level turns on itself and everything
         * more severe. For example, "warn" leaves debug and info off and warning and error on.
         * "off" clears all four and returns before the shared errorEnable=true line. Any other
         * string, including null, leaves the flags unchanged.
         */
        public void setLevel(String level) {
            if ("debug".equalsIgnoreCase(level)) {
                debugEnable = true;
                infoEnable = true;
                warningEnable = true;
            } else if ("info".equalsIgnoreCase(level)) {
                debugEnable = false;
                infoEnable = true;
                warningEnable = true;
            } else if ("warn".equalsIgnoreCase(level)) {
                debugEnable = false;
                infoEnable = false;
                warningEnable = true;
            } else if ("error".equalsIgnoreCase(level)) {
                debugEnable = false;
                infoEnable = false;
                warningEnable = false;
            } else if ("off".equalsIgnoreCase(level)) {
                debugEnable = false;
                infoEnable = false;
                warningEnable = false;
                errorEnable = false;
                return;
            } else {
                return;
            }
            errorEnable = true;
        }
    }

    /**
     * displayToast is assigned even when the level string is not recognised.
     */
    public void setLogLevel(String level, boolean displayToast) {
        this.displayToast = displayToast;
        logLevel.setLevel(level);
    }

    /**
     * Only affects Log objects built after this call.
     */
    public void commonLogToCloud(boolean val) {
        checkDestroyException();
        this.logSyncToCloud = val;
    }

    /**
     * Uploads regardless of the log level and the logSyncToCloud flag. When line numbers are
     * hidden, the unprefixed text is sent instead.
     */
    public void cloudLog(String msg, String... extra) {
        checkDestroyException();
        String lineMsg = convertMsg(msg, extra);
        String noLineMsg = convertMsgNoLine(msg, extra);
        if (!displayLineNo) {
            lineMsg = noLineMsg;
        }
        CloudUtils.uploadLogAsync(lineMsg);
    }

    /**
     * reset followed by init always leaves just the console appender, so calling with open=false
     * turns file logging off. The returned path is only reported back: an empty path yields the
     * external storage "logger" directory, but saveToFileAdapter still receives the argument as
     * given.
     */
    public String setSaveLog(boolean open, String path, String fileFormat, int maxKeepcount) {
        LogManager.reset();
        init();
        if(open) {
            saveToFileAdapter(path, maxKeepcount, fileFormat);
        }

        if(!TextUtils.isEmpty(path)) {
            return path;
        }else{
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "logger";
        }
    }

    /**
     * Passes the level straight to the log window; the meaning of the number is decided there.
     */
    public void clearLog(int level) {
        LogWindowManager.getInstance().clear(level);
    }

    /**
     * First tries to extract the name as a packaged plugin; if that yields nothing existing, the
     * argument is used as a plain file path. The global Rhino application class loader must be a
     * DexLoader, because only IOException is caught. Success means loadJarFile returned a class.
     */
    public boolean loadJar(String jarFile) {
        checkDestroyException();
        boolean success = false;
        try {
            File acFile = PkgManager.getInstance(App.getContext()).extractPlugin(jarFile);
            if(acFile == null || !acFile.exists()) {
                acFile = new File(jarFile);
            }
            DexLoader dexLoader = (DexLoader) ContextFactory.getGlobal().getApplicationClassLoader();
            Class<?> clazz = dexLoader.loadJarFile(acFile);
            if(clazz != null) {
                success = true;
            }
        } catch (IOException e) {
        }
        return success;
    }

    /**
     * When repeatLoadDex is false and the path is already loaded, nothing is loaded and true is
     * returned. Otherwise loadClasses runs, and success means it returned a class. An IOException
     * yields false.
     */
    public boolean loadDex(String dexFile) {
        checkDestroyException();
        boolean success = false;
        try {
            File acFile = PkgManager.getInstance(App.getContext()).extractPlugin(dexFile);
            if(acFile == null || !acFile.exists()) {
                acFile = new File(dexFile);
            }
            DexLoader dexLoader = (DexLoader) ContextFactory.getGlobal().getApplicationClassLoader();
            if(repeatLoadDex || !dexLoader.isLoaded(acFile.getAbsolutePath())) {
                Class<?> clazz = dexLoader.loadClasses(acFile);
                if (clazz != null) {
                    success = true;
                }
            }else{
                System.out.println("isLoaded return-> " + acFile.getAbsolutePath());
                success = true;
            }
        } catch (IOException e) {
        }
        return success;
    }

    /**
     * The "Wrapper" suffix is added before the lookup, so "foo" is registered as "fooWrapper".
     * That suffixed name is returned on success and null on failure.
     */
    public String loadECModule(String pkgName) {
        checkDestroyException();
        String loaded = null;
        pkgName = pkgName + "Wrapper";
        if (addLocalModule(pkgName)) {
           loaded = pkgName;
        }
        return loaded;
    }

    /**
     * Returns the given name when the subclass reports success, otherwise null.
     */
    public String loadECPlugin(String pkgName) {
        checkDestroyException();
        String loaded = null;
        if (addLocalPlugin(pkgName)) {
            loaded = pkgName;
        }
        return loaded;
    }

    public abstract boolean addLocalModule(String moduleName);
    public abstract boolean addLocalPlugin(String pluginName);

    /**
     * Interrupts are decided by the thread's name. A null name, or a name ending in "-interrupt"
     * that contains "main-script-thread", aborts the script with ScriptAbortMarker. Any other
     * "-interrupt" name gets a RuntimeException. For all other names the sleep just ends early;
     * Thread.sleep has already cleared the interrupt flag by then.
     */
    public void sleep(long timeout) {
        checkDestroyException();
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            String name = Thread.currentThread().getName();
            if (name == null) {
                throw new ScriptAbortMarker();
            } else if (name.endsWith("-interrupt")) {
                if (name.contains("main-script-thread")) {
                    throw new ScriptAbortMarker();
                } else {
                    throw new RuntimeException("InterruptedException");
                }
            }
        }
    }

    HotUpdate updatePkgBackground;

    /**
     * logLevel is final, so it must be assigned here; init runs first so the console appender
     * exists before any logging.
     */
    public ImportLib() {
        init();
        logLevel = new ECLogLevel();

        updatePkgBackground = new HotUpdate();
    }

    /**
     * delay is in seconds and 3 becomes 3000 ms. With a delay the call returns true at once
     * without knowing whether the later executeScript succeeds. With delay <= 0 the real result is
     * returned. The result of setIECPath is not checked.
     */
    public boolean restartScript(String script, boolean otherWhenStop, int delay) {
        if (otherWhenStop) {
            AppController.getInstance().isRunning();
        }
        setIECPath(script);
        if(delay <= 0) {
            boolean executeOk = AppController.getInstance().executeScript(false);
            return executeOk;
        }else{
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppController.getInstance().executeScript(false);
                }
            }, delay * 1000);
            return true;
        }
    }

    /**
     * Does nothing unless repeated loading is on. Any failure, including a class loader that is
     * not a DexLoader, is swallowed.
     */
    public void clearDexLoader() {
        if(!repeatLoadDex) return;
        try {
            DexLoader multiLoader = (DexLoader) ContextFactory.getGlobal().getApplicationClassLoader();
            multiLoader.clearCache();
        } catch (Exception e) {
        }
    }

    // 为false时已加载过的dex不再重复加载
    private boolean repeatLoadDex = true;
    /**
     * Always returns true. Switching to true clears the loader cache once, so dex files loaded
     * earlier can be loaded again.
     */
    public boolean setRepeatLoadDex(boolean b) {
        this.repeatLoadDex = b;
        if(this.repeatLoadDex) {
            // 清理一次数据
            clearDexLoader();
        }
        return true;
    }

    /**
     * Always returns false and ignores both arguments.
     */
    public boolean execScript(int sdfa, String scrpt) {
        return false;
    }
    /**
     * The environment is prepared before the abort is thrown. On the main script thread the method
     * therefore never returns, and only other threads receive the prepareEnv result.
     */
    public boolean exit() {
        boolean success = ScriptEnvManager.getInstance().prepareEnv();
        if(Thread.currentThread().getName() != null && Thread.currentThread().getName().contains("main-script-thread")) {
            throw new ScriptAbortMarker();
        }
        return success;
    }

    /**
     * The wait has a floor of one second, so 500 becomes 1000 and 3000 stays 3000. Text that is
     * not a JSON array leaves the list with whatever was read before the error. When all
     * permissions are already held, no activity is started.
     */
    public boolean requestRuntimePermission(String permissionJson, int timeout) {
        timeout = timeout > 1000 ? timeout : 1000;
        List<String> permissions =  new ArrayList<String>();

        try {
            JSONArray jsonArray = new JSONArray(permissionJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                permissions.add(jsonArray.optString(i));
            }
        } catch (Exception e) {
            return false;
        }

        if(EasyPermissions.hasPermissions(App.getContext(), permissions.toArray(new String[0]))) {
            System.out.println("已经有权限了 " + permissions);
            return true;
        }else{
            // A one-element array lets the callback lambda write the result. If the latch times
            // out, the default false is returned.
            boolean result[] = new boolean[]{false};
            CountDownLatch latch = new CountDownLatch(1);
            PerSRActivity.start(App.getContext(), permissions, resultReq -> {
                result[0] = resultReq;
                latch.countDown();
            });
            try {
                latch.await(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return result[0];
        }
    }

    public boolean closeEnv(boolean value) {
        return AppController.getInstance().setFloatEnabled(value);
    }
    public boolean startEnv() {
        return AppController.getInstance().canDrawOverlay();
    }
    public boolean isServiceOk() {
        return AppController.getInstance().isScriptRunning();
    }

    /**
     * The worker releases the latch after the activator is set up. The caller waits at most
     * timeout+5000 ms and then returns whatever activeMessage holds. If the worker throws, the
     * latch is never released and the full wait runs out. An interrupt stores the timeout message
     * before returning.
     */
    public String activeSelf(int mode, int timeout) {
        CountDownLatch latch = new CountDownLatch(1);
        DeviceInfo deviceBean = BaseAdbTask.create();

        new Thread() {
            public void run() {
                try {
                    DeviceActivator activator = new ActivateTask(App.getContext(), deviceBean);
                    activator.setTimeout(timeout);
                    activator.setActiveType(mode);
                    latch.countDown();
                } catch (Exception ignored) {
                    
                }
            }
        }.start();

        try {
            latch.await(timeout + 5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            deviceBean.activeMessage = "激活超时";
        }
        return deviceBean.activeMessage;
    }

    /**
     * Same flow as activeSelf, but the device record is built from the given ip, which is passed
     * for all three create arguments.
     */
    public String activeDevice(String ip, int mode, int timeout) {
        CountDownLatch latch = new CountDownLatch(1);
        DeviceInfo deviceBean = BaseAdbTask.create(ip, ip, ip);

        new Thread() {
            public void run() {
                try {
                    DeviceActivator activator = new ActivateTask(App.getContext(), deviceBean);
                    activator.setTimeout(timeout);
                    activator.setActiveType(mode);
                    latch.countDown();
                } catch (Exception ignored) {

                }
            }
        }.start();

        try {
            latch.await(timeout + 5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            deviceBean.activeMessage = "激活超时";
        }
        return deviceBean.activeMessage;
    }

    public Handler getHandler() {
        return App.getHandler();
    }

    /**
     * Null, empty or malformed JSON yields false. Exceptions from applyConfig other than
     * JSONException propagate.
     */
    public boolean setECSystemConfig(String jsonStr) {
        if(TextUtils.isEmpty(jsonStr)) {
            return false;
        }
        try {
            JSONObject config = new JSONObject(jsonStr);
            AppController.getInstance().applyConfig(config);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context and
     * not from an activity. Any failure to start, such as a missing activity, yields false.
     */
    public boolean openECSystemSetting() {
        Intent intent = new Intent();
        intent.setClassName(App.getContext().getPackageName(), "com.android.ui.SettingActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            App.getContext().startActivity(intent);
            return true;
        }catch (Exception e) {
            return false;
        }
    }

    public boolean openECloudSetting() {
        Intent intent = new Intent();
        intent.setClassName(App.getContext().getPackageName(), "com.android.ui.CloudSettingActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            App.getContext().startActivity(intent);
            return true;
        }catch (Exception e) {
            return false;
        }
    }

    public String getIECPath() {
        return PkgManager.getInstance(App.getContext()).getScriptPath();
    }

    /**
     * Returns true only if the stored path reads back equal to the argument, ignoring case. A null
     * or empty path is rejected without touching storage.
     */
    public boolean setIECPath(String path) {
        if (path != null && path.length() > 0) {
            PkgManager.getInstance(App.getContext()).saveStorePath(path);
            return path.equalsIgnoreCase(getIECPath());
        } else {
            return false;
        }
    }

    public long time() {
        return System.currentTimeMillis();
    }

    /**
     * Clears all appenders first and then installs the console appender, so it is used both at
     * construction and as the reset step in setSaveLog.
     */
    private void init() {
        LogManager.reset();
        LogConfig consoleConfig = LogConfig.builder()
                .setName("JSLog")
                .setLevel(0)
                .setMaxCount(0)
                .setConsole(false)
                .build();
        LogManager.addAppender(new ConsoleAppender(consoleConfig));
    }

    /**
     * Adds a file appender next to the console one; LogManager keeps it until the next reset.
     */
    private void saveToFileAdapter(String dir, int level, String tag) {
        LogRecord logRecord = LogRecord.builder()
                .setDir(tag)
                .setTag("JSLog")
                .setMessage(dir)
                .setLevel(level)
                .setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
                .build();
        LogManager.addAppender(new FileAppender(logRecord));
    }

    public boolean isWallpaperServiceSet() {
        return MyWallpaperService.isWallpaperSet(App.getContext());
    }
    public boolean setWallpaperService() {
        return MyWallpaperService.setWallpaper(App.getContext());
    }

    /**
     * Always returns true. It affects the window text of later logs and the text chosen by
     * cloudLog.
     */
    public boolean setFloatDisplayLineNumber(boolean value) {
        this.displayLineNo = value;
        return true;
    }

    public Bitmap readResBitmap(String resId) {
        return PkgManager.getInstance(App.getContext()).decodeResBitmap(resId);
    }

    public String readResString(String resId) {
        return PkgManager.getInstance(App.getContext()).readResString(resId);
    }

    /**
     * Decodes with the platform default charset and passes a missing resource through as null.
     */
    public String getPkgContent(String path) {
        byte[] bytes = PkgManager.getInstance(App.getContext()).readResource(path);
        if (bytes != null) {
            return new String(bytes);
        } else {
            return null;
        }
    }

    public byte[] getPkgContentAsByte(String path) {
        return PkgManager.getInstance(App.getContext()).readResource(path);
    }

    /**
     * Simply delegates to FileUtils.readAssetText with the app assets and the given path.
     */
    public String readAssetsThenClasspath(String path) {
        checkDestroyException();
        return FileUtils.readAssetText(App.getContext().getAssets(), path);
    }

    public boolean saveResToFile(String resId, String fileName) {
        return PkgManager.getInstance(App.getContext()).extractResource(resId, fileName);
    }

    /**
     * Base implementation has no position to report, so appendLineMsg leaves messages unprefixed
     * unless a subclass overrides this.
     */
    public String getFileNameAndLine() {
        return null;
    }

    /**
     * These four methods delegate to the HotUpdate instance created in the constructor, which
     * dispose later clears.
     */
    public String getHotUpdateResp() {
        return updatePkgBackground.getResp();
    }
    public String hotUpdateErrorMsg() {
        return updatePkgBackground.errorMsg();
    }
    public boolean hotUpdateReq() {
        return updatePkgBackground.request();
    }
    public String hotUpdateDownload() {
        return updatePkgBackground.download();
    }

    /**
     * Always returns true, even when no engine manager exists and the callback is not stored.
     */
    public boolean onScriptExCallback(ScriptExceptionCallback callback) {
        if(ScriptEngineManager.getInstance() != null) {
            ScriptEngineManager.getInstance().setExceptionCallback(callback);
        }
        return true;
    }
    public boolean onScriptStopCallback(ScriptEndCallback callback) {
        if(ScriptEngineManager.getInstance() != null) {
            ScriptEngineManager.getInstance().setEndCallback(callback);
        }
        return true;
    }

    /**
     * True only when a daemon thread exists to receive the flag.
     */
    public boolean setDaemonAutoService(boolean b) {
        if(ScriptEnvManager.getInstance().getDaemonThread() != null) {
            ScriptEnvManager.getInstance().getDaemonThread().setAutoService(b);
            return true;
        }
        return false;
    }
    /**
     * Formats the current time with the caller's pattern.
     */
    public String timeFormat(String formatPattern) {
        return TimeFormatter.format(new Date(), formatPattern);
    }
    /**
     * Base cleanup runs first, then the hot-update reference is dropped.
     */
    @Override
    public void dispose() {
        super.dispose();
        try {
            updatePkgBackground = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
