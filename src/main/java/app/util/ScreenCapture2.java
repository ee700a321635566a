/*
 * Captures the device screen through a MediaProjection mirrored into a VirtualDisplay, whose
 * frames land in an ImageReader. The single process-wide instance must be initialized first, which
 * records the display density and context. startProjection then builds the display for the current
 * orientation and starts a daemon thread that polls the configuration and rebuilds the display
 * whenever the orientation changes. Frames are taken either as a retained Image through
 * getLatestImage or as a Bitmap through captureBitmap. release stops the projection, the polling
 * loop and the display, and lets startProjection run again.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.welririx.App;
import com.welririx.model.AutoImage;

import java.util.concurrent.atomic.AtomicReference;

public class ScreenCapture2 {
    private static String displayNamePrefix = "ScreenD2";
    private static ScreenCapture2 instance;
    private Context context;
    private OrientationEventListener orientationListener;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private int densityDpi;
    /**
     * Holds the single frame that getLatestImage hands out; whoever replaces it closes the
     * previous one so that reader buffers are given back.
     */
    private volatile AtomicReference<Image> latestImage  = new AtomicReference<>();
    private int screenOrientation;
    /**
     * Starts at 0 rather than -1, so the first setRequestedOrientation(-1) always differs and
     * builds the display.
     */
    private int requestedOrientation = 0;
    private volatile boolean running = false;
    Thread observerThread = null;
    WindowManager windowManager= null;
    private MediaProjection mediaProjection;
    private MediaProjectionManager projectionManager;
    private Intent resultIntent;
    public synchronized static ScreenCapture2 getInstance() {
        if (instance == null) {
            instance = new ScreenCapture2();
        }
        return instance;
    }
    private ScreenCapture2() {

    }


    private void setupVirtualDisplay(int width, int height, int density) {
        try {
            // Three buffers let one frame be kept here while new ones keep arriving; RGBA_8888
            // gives 4 bytes per pixel.
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 3);
            // AUTO_MIRROR shows the default display's content on the virtual display, so the
            // reader receives the screen.
            virtualDisplay = mediaProjection.createVirtualDisplay(displayNamePrefix + PortScanner.randomSuffix(2),
                    width, height, density, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader.getSurface(), null, null);


        } catch (Exception e) {
            // Failure is only logged, so imageReader and virtualDisplay may be left from this
            // attempt or stay null.
            e.printStackTrace();
            AppLog.log("e","截图申请错误:"+e.getLocalizedMessage());
        }
    }

    private void startOrientationObserver() {
        // Only one observer thread runs at a time; the thread clears this field itself when its
        // loop ends. One still sleeping after release sees running again and goes on.
        running = true;
        if (observerThread != null) {
            return;
        }
        observerThread = new Thread(){
            @Override
            public void run() {
                while (running) {
                    if (virtualDisplay == null) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                    } else {

                        try {
                            // Each poll passes the current orientation to setRequestedOrientation,
                            // which does nothing unless it changed. Right after startProjection
                            // the stored value is -1, so the first poll rebuilds the display once
                            // with the concrete value.
                            Configuration configuration = context.getResources().getConfiguration();
                            int ori = configuration.orientation;
                            setRequestedOrientation(ori);
                        } catch (Exception e) {
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                observerThread = null;
            }
        };
        observerThread.setDaemon(true);
        observerThread.setName("observeOrientationThread");
        observerThread.start();
    }

    private void rebuildDisplay(int orientationHint) {
        // The old reader and display are released before new ones are created at the new size,
        // and the frame kept from the old reader with them.
        Image image = latestImage.getAndSet(null);
        if (image != null) {
            image.close();
        }
        if(imageReader != null) {
            imageReader.close();
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        int width = ScreenMetrics.getWidthFor(orientationHint);
        int height = ScreenMetrics.getHeightFor(orientationHint);
        // Width and height are swapped when needed so portrait is taller than wide and landscape
        // wider than tall. For example, a portrait hint with 2340 by 1080 reported becomes 1080
        // wide and 2340 tall.
        if (orientationHint == Configuration.ORIENTATION_PORTRAIT) {
            if (height > width) {
                setupVirtualDisplay(width, height, densityDpi);
            } else {
                setupVirtualDisplay(height, width, densityDpi);
            }
        } else if (orientationHint == Configuration.ORIENTATION_LANDSCAPE) {
            if (width > height) {
                setupVirtualDisplay(width, height, densityDpi);
            } else {
                setupVirtualDisplay(height, width, densityDpi);
            }

        } else {
            // Any other value, such as ORIENTATION_UNDEFINED, always swaps the reported size.
            setupVirtualDisplay(height, width, densityDpi);
        }
    }
    public synchronized void setRequestedOrientation(int req) {
        if (requestedOrientation == req) {
            return;
        }
        requestedOrientation = req;
        screenOrientation = context.getResources().getConfiguration().orientation;
        // -1 is replaced by the orientation read from the configuration.
        rebuildDisplay(requestedOrientation == -1 ? screenOrientation : requestedOrientation);
    }

    public void startProjection(Intent resultData) {
        // A second call while a projection is active is ignored. resultData is passed together
        // with RESULT_OK, so it must be the result data returned for the projection request.
        if (mediaProjection != null) {
            return;
        }
        resultIntent = resultData;
        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, resultIntent);
        // -1 means: follow the current screen orientation
        setRequestedOrientation(-1);
        startOrientationObserver();

    }

    public VirtualDisplay getVirtualDisplay() {
        return virtualDisplay;
    }

    public void release() {
        // Ends the observer loop after its current sleep; resetting requestedOrientation lets the
        // next startProjection rebuild the display.
        running = false;
        requestedOrientation = 0;
        System.out.println("===release screencap====== ");
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        // The retained frame is closed before the reader that owns it.
        Image image = latestImage.getAndSet(null);
        if (image != null) {
            image.close();
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
        if(imageReader != null) {
            imageReader.getSurface().release();
            imageReader.close();
        }
        mediaProjection = null;
        virtualDisplay = null;

    }

    /**
     * If no new frame is ready, the previously stored one is returned again. A returned image
     * stays valid only until a newer frame replaces it or release runs, since both close it here.
     */
    public synchronized Image getLatestImage() {
        if (imageReader == null) {
            return null;
        }

        try {

            final Image image = imageReader.acquireLatestImage();
            if (image != null) {
                Image oldImage = latestImage.getAndSet(image);
                if (oldImage != null) {
                    oldImage.close();
                }
            }
            return latestImage.get();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("EasyClick", "capture: ", e);
        }
        return null;
    }

    public synchronized Bitmap captureBitmap() {
        Image image = null;
        try {
            // This frame is converted and then always closed in finally, apart from latestImage.
            // Before any reader exists, the null reader throws here, and null is returned.
            image = imageReader.acquireLatestImage();
            if(image!=null) {

                Bitmap result = AutoImage.toBitmap(image);
                return result;
            }

        } catch (Throwable e) {
            Log.d("EasyClick", "capture: ", e);
            e.printStackTrace();
        } finally {
            if (image != null) {
                image.close();
            }

        }
        return null;
    }

    public void initialize() {
        windowManager = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Only densityDpi is kept, for creating the virtual display; this must run before
        // startProjection because context is set here.
        display.getRealMetrics(metrics);
        densityDpi = metrics.densityDpi;
        context = App.getContext();
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public Intent getResultIntent() {
     return resultIntent;
    }
}
