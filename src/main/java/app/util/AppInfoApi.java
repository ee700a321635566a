/*
 * Serves a device and app status report as JSON. register binds one handler to both GET and POST
 * on /api/ecappinfo, and handle ignores the request and body and converts the map from
 * buildDeviceInfo. The map reads the version and screen size through the App context, not the
 * context given to the constructor.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import com.gdactive.main.adapter.DeviceInfo;
import com.welririx.App;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppInfoApi extends AbstractWebHandler
{
    private Context context;

    public AppInfoApi(Context context)
    {
        this.context = context;
    }

    public static void register(AsyncHttpRoutes routes, Context context)
    {
        AppInfoApi handler = new AppInfoApi(context);
        routes.addGet("/api/ecappinfo", handler);
        routes.addPost("/api/ecappinfo", handler);
    }

    public static Map<String, Object> buildDeviceInfo()
    {
        Map<String, Object> m = new HashMap<>();

        m.put("version",PackageInfoUtil.getVersionName(App.getContext(), App.getContext().getPackageName()));
        m.put("brand", Build.BRAND);
        m.put("model", Build.MODEL);
        m.put("sdk_int", Build.VERSION.SDK_INT);
        int []ss = DeviceInfo.getScreenSize(App.getContext());

        // The screen_width and screen_height keys are left out when getScreenSize returns null or
        // an empty array.
        if(ss!=null && ss.length>0)
        {
            m.put("screen_width",ss[0]);
            m.put("screen_height",ss[1]);
        }
        m.put("os_version", Build.VERSION.RELEASE);
        // The mode and setting values are Chinese display strings meaning accessibility mode or
        // proxy mode, and yes or no.
        m.put("running_mode", AppController.getInstance().isAccessibilityMode() ? "无障碍模式" : "代理模式");
        m.put("auto_start_service", AppController.getInstance().getSettings().isAutoStartService() ? "是" : "否");
        m.put("volume_start_tc", AppController.getInstance().getSettings().isVolumeStartTc() ? "是" : "否");
        m.put("log_float_window", AppController.getInstance().getSettings().isLogFloatWindow() ? "是" : "否");
        m.put("ctrl_float_window", AppController.getInstance().getSettings().isCtrlFloatWindow() ? "是" : "否");

        return m;
    }

    @Override
    protected JSONObject handle(HttpRequest request, JSONObject jsonObject)
    {
        return toJson(buildDeviceInfo());
    }
}
