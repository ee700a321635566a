/*
 * A live wallpaper that keeps the app's process alive: it paints the screen in one colour.
 * isWallpaperSet tells whether it is the current wallpaper, setWallpaper opens the system screen
 * that sets it.
 */
package com.welririx.abtest.testcase.service;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class MyWallpaperService extends WallpaperService {

    /**
     * False also where the host has no wallpaper service to ask.
     */
    public static boolean isWallpaperSet(Context context) {
        try {
            WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
            return info != null && MyWallpaperService.class.getName().equals(info.getServiceName())
                    && context.getPackageName().equals(info.getPackageName());
        } catch (LinkageError e) {
            return false;
        }
    }

    public static boolean setWallpaper(Context context) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, MyWallpaperService.class))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public Engine onCreateEngine() {
        return new Engine() {
            @Override
            public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.rgb(0x4f, 0x95, 0xff));
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        };
    }
}
