package app.util;

import android.webkit.ValueCallback;

/**
 * JavaScript 执行接口
 */
public interface JsEvaluator {
    /**
     * 执行 JavaScript 代码
     * @param script JavaScript 代码
     * @param args 参数
     */
    public void evaluate(String script, String... args);

    /**
     * 执行 JavaScript 代码并处理返回值
     * @param script JavaScript 代码
     * @param callback 执行结果回调
     * @param args 参数
     */
    public void evaluate(String script, ValueCallback<String> callback, String... args);
}
