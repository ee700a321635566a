/*
 * Which build variant this is, read once from the bundled config.json: "template" names the
 * variant ("easyclick", "1", "3" or "4"), "internal_build" marks an internal build and "cloud_url"
 * is the build's own cloud-control server address.
 */
package app.util;

import android.app.Application;
import android.util.Base64;

import org.json.JSONObject;

public class TemplateConfig {
    /**
     * Until loadTemplate runs these hold their defaults, and an empty template matches none of the
     * checks below.
     */
    private static String template = "";
    private static boolean internalBuild;
    private static String cloudUrl = "";

    public static void loadTemplate(Application application) {
        String text = FileUtils.readAssetText(application.getAssets(), "config.json");
        // A missing asset returns early and keeps whatever values were there before.
        if (text == null) {
            return;
        }
        // Text that does not open with a brace is taken as Base64 of the JSON and decoded first.
        if (!text.startsWith("{")) {
            text = new String(Base64.decode(text, Base64.DEFAULT));
        }
        try {
            JSONObject config = new JSONObject(text);
            template = config.optString("template");
            internalBuild = config.optBoolean("internal_build");
            cloudUrl = config.optString("cloud_url");
        } catch (Exception e) {
            template = "";
            internalBuild = false;
            cloudUrl = "";
        }
    }

    public static boolean isEasyClick() {
        // Only this check ignores case; the numbered templates must match exactly.
        return "easyclick".equalsIgnoreCase(template);
    }

    public static boolean isTemplateOne() {
        return "1".equals(template);
    }

    public static boolean isTemplateThree() {
        return "3".equals(template);
    }

    public static boolean isTemplateFour() {
        return "4".equals(template);
    }

    public static boolean isInternalBuild() {
        return internalBuild;
    }

    public static String getCloudUrl() {
        return cloudUrl;
    }
}
