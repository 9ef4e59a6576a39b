/*
 * Shows a full-screen camera preview with Cancel and Take Photo buttons, plus a switch-camera
 * button when the device has more than one camera, and hands the captured, rotated bitmap to an
 * ImageChooser.OnImageListener. Camera work runs on a CameraThread started when the preview
 * surface is created; the UI side never touches the camera but only sets flags on that thread and
 * calls notify() under its monitor. The thread reopens the camera and restarts the preview while
 * those flags ask for it, leaves its loop on any wake-up with no such flag, then either captures a
 * picture or releases the camera.
 */
package im.getsocial.sdk.UI.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.core.util.Log;

import java.util.List;

public class TakePicture extends FrameLayout implements View.OnClickListener {

    /**
     * View ids for the buttons; onClick dispatches on them, and any other id, CANCEL included,
     * only wakes the thread so that it exits.
     */
    private static final int CANCEL = 1;
    private static final int TAKE_PICTURE = 2;
    private static final int CHANGE_CAMERA = 3;

    /**
     * Target edge length used both to pick the camera picture size and to decode the captured
     * image.
     */
    int targetSize;
    ImageChooser.OnImageListener onImageListener;
    /**
     * Set on the camera thread and read again in the picture callback, hence volatile.
     */
    volatile int degrees;

    private CameraPreview cameraPreview;
    private CameraThread cameraThread;
    private static final String LOG_TAG = "TakePicture";

    public TakePicture(Context context, int size, ImageChooser.OnImageListener onImageListener) {
        super(context);
        targetSize = size;
        this.onImageListener = onImageListener;

        Utilities.Scaler scaler = new Utilities.Scaler(context);

        FrameLayout.LayoutParams cameraPreviewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        cameraPreview = new CameraPreview(context);
        cameraPreview.setLayoutParams(cameraPreviewLayoutParams);
        cameraPreview.setZOrderMediaOverlay(true);
        addView(cameraPreview);

        // Button bar: full width, 64 scaled units tall, pinned to the bottom over the preview.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, scaler.scale(64));
        layoutParams.gravity = Gravity.BOTTOM;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(layoutParams);
        addView(linearLayout);

        // Zero width with weight 1 lets Cancel and Take Photo split the width left over after the
        // fixed-size camera button.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        buttonParams.weight = 1;
        Button button = new Button(context);
        button.setId(CANCEL);
        button.setContentDescription("Cancel");
        button.setLayoutParams(buttonParams);
        button.setText(Localisation.getStrings().CancelButton);
        button.setOnClickListener(this);
        linearLayout.addView(button);

        buttonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        buttonParams.weight = 1;
        button = new Button(context);
        button.setId(TAKE_PICTURE);
        button.setContentDescription("Take Photo");
        button.setLayoutParams(buttonParams);
        button.setText(Localisation.getStrings().TakePhotoOption);
        button.setOnClickListener(this);
        linearLayout.addView(button);

        //We only want to show this button if there is more than one camera
        if (Camera.getNumberOfCameras() > 1) {
            LinearLayout.LayoutParams cameraParams = new LinearLayout.LayoutParams(scaler.scale(64), scaler.scale(64));
            Bitmap camera = GetSocial.getInstance().getConfiguration().getBitmap("takePictureChangeCamera");
            ImageButton imageButton = new ImageButton(context);
            imageButton.setId(CHANGE_CAMERA);
            imageButton.setLayoutParams(cameraParams);
            imageButton.setImageBitmap(camera);
            imageButton.setOnClickListener(this);
            imageButton.setContentDescription("Change Camera");
            imageButton.setPadding(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));
            imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            linearLayout.addView(imageButton);
        }
    }

    @Override
    public void onClick(View v) {
        // run() is synchronized on the thread object and holds that monitor except inside wait(),
        // so this block blocks until the camera thread is idle before setting a flag. cameraThread
        // is assigned in surfaceCreated, so clicks depend on the surface having been created.
        synchronized (cameraThread) {
            if (v.getId() == TAKE_PICTURE) {
                cameraThread.takePicture = true;
                cameraThread.notify();
            } else if (v.getId() == CHANGE_CAMERA) {
                cameraThread.changeCamera = true;
                cameraThread.notify();
            } else {
                // No flag is set, so the loop condition fails and the thread stops the preview,
                // releases the camera and ends.
                cameraThread.notify();
            }
        }
    }

    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

        public CameraPreview(Context context) {
            super(context);
            SurfaceHolder holder = getHolder();
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A new thread is made on each surface creation; its cameraId starts at 0, so a
            // re-created surface opens the first camera again.
            cameraThread = new CameraThread();
            cameraThread.start();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (holder.getSurface() != null) {
                synchronized (cameraThread) {
                    // Makes the thread rerun the stop, orient, attach and start-preview sequence
                    // for the new surface.
                    cameraThread.surfaceChanged = true;
                    cameraThread.notify();
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            synchronized (cameraThread) {
                // Wakes the thread with no flag set, so it leaves its loop, releases the camera
                // and ends.
                cameraThread.notify();
            }
        }
    }

    class CameraThread extends Thread {

        Camera.CameraInfo cameraInfo;
        private Camera.Parameters cameraParameters;
        private Camera camera;
        /**
         * Index of the open camera, starting at 0 and advanced cyclically on each switch.
         */
        private int cameraId;

        /**
         * Request flags, written by UI callbacks and read by run(), each access made while holding
         * this thread's monitor.
         */
        private boolean takePicture;
        private boolean changeCamera;
        private boolean surfaceChanged;

        private CameraThread() {
        }

        @Override
        public synchronized void run() {
            Log.i(LOG_TAG, "CameraThread run");
            try {
                // Each pass handles pending requests and then waits; another pass runs only if the
                // wake-up set changeCamera or surfaceChanged, so a wake-up carrying takePicture or
                // nothing ends the loop.
                do {
                    Log.i(LOG_TAG, "CameraThread loop");
                    // A null camera means the first pass, which opens cameraId 0 without advancing
                    // it.
                    if (camera == null || changeCamera) {
                        Log.i(LOG_TAG, "CameraThread changeCamera");
                        changeCamera = false;

                        if (camera != null) {
                            Log.i(LOG_TAG, "CameraThread release");
                            camera.stopPreview();
                            camera.release();

                            //switch to the next camera
                            cameraId++;
                            // Wraps the index: with two cameras the sequence is 0, 1, 0, 1.
                            if (cameraId == Camera.getNumberOfCameras()) {
                                cameraId = 0;
                            }
                        }

                        Log.i(LOG_TAG, "CameraThread open");
                        camera = Camera.open(cameraId);

                        cameraInfo = new Camera.CameraInfo();
                        cameraParameters = camera.getParameters();
                        List<Camera.Size> possiblePictureSizes = cameraParameters.getSupportedPictureSizes();

                        // The first supported size is the starting best; an empty list makes
                        // get(0) throw, and the outer catch logs it and releases the camera.
                        Camera.Size bestPictureSize = possiblePictureSizes.get(0);

                        Object logSize = possiblePictureSizes.get(0);
                        // shrink towards the target while above it, grow while the current best is below it
                        for (Camera.Size validSize : possiblePictureSizes) {
                            // Example with targetSize 500 and sizes 320x240, 800x600, 640x640:
                            // 320x240 starts as best; 800x600 replaces it because the best is
                            // below the target; 640x640 replaces that because both edges exceed
                            // 500 and 1280 is less than 1400, so 640x640 is chosen.
                            boolean b1largerThanTarget = validSize.width > targetSize && validSize.height > targetSize;
                            boolean sizesLessThanBest = (validSize.width + validSize.height) < (bestPictureSize.width + bestPictureSize.height);
                            if (b1largerThanTarget && sizesLessThanBest || !sizesLessThanBest && (bestPictureSize.width < targetSize || bestPictureSize.height < targetSize)) {
                                bestPictureSize = validSize;
                                logSize = validSize;
                            }
                        }

                        Log.i(LOG_TAG, "Best picture size, width: " + ((Camera.Size) logSize).width + ", height: " + ((Camera.Size) logSize).height);
                        cameraParameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
                        camera.setParameters(cameraParameters);
                        // Forces the preview setup below on this same pass, so a newly opened
                        // camera starts previewing without waiting for a surface callback.
                        surfaceChanged = true;
                    }

                    if (surfaceChanged) {
                        Log.i(LOG_TAG, "CameraThread surfaceChanged");
                        surfaceChanged = false;

                        camera.stopPreview();

                        Camera.getCameraInfo(cameraId, cameraInfo);
                        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

                        int deviceRotation = wm.getDefaultDisplay().getRotation();
                        // getRotation returns 0 to 3 in quarter turns, so this yields 0, 90, 180
                        // or 270.
                        degrees = deviceRotation * 90;

                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            Log.i(LOG_TAG, "CameraThread detected front facing camera");
                            // Example: sensor orientation 270 at rotation 0 gives (270 + 0) % 360
                            // = 270, then (360 - 270) % 360 = 90, turning the angle the other way
                            // for the front camera.
                            degrees = (cameraInfo.orientation + degrees) % 360;
                            degrees = (360 - degrees) % 360;
                        } else {
                            Log.i(LOG_TAG, "CameraThread detected rear facing camera");
                            // Example: orientation 90 at rotation 90 gives (90 - 90 + 360) % 360 =
                            // 0; adding 360 keeps the value non-negative before the modulo.
                            degrees = (cameraInfo.orientation - degrees + 360) % 360;
                        }

                        camera.setDisplayOrientation(degrees); //degrees is used to rotate the image on the next screen
                        // setPreviewDisplay can throw IOException, which reaches the outer catch
                        // and releases the camera.
                        camera.setPreviewDisplay(cameraPreview.getHolder());
                        camera.startPreview();

                    }

                    Log.i(LOG_TAG, "CameraThread wait");
                    wait();
                }
                while (changeCamera || surfaceChanged);

                // The picture is taken once autofocus reports, whether or not focusing succeeded;
                // run() then returns, and the camera is released inside the picture callback
                // rather than here.
                if (takePicture) {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {

                            camera.takePicture(null, null, new Camera.PictureCallback() {
                                @Override
                                public void onPictureTaken(byte[] bytes, Camera camera) {
                                    camera.release();

                                    try {
                                        Bitmap bitmap = Utilities.getBitmapFromBlob(bytes, targetSize, targetSize, false);

                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(degrees);

                                        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                                        Display display = wm.getDefaultDisplay();

                                        if (Build.VERSION.SDK_INT > 13 && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                            Matrix mirror = new Matrix();
                                            // This matrix negates x, a horizontal mirror, applied
                                            // after the rotation.
                                            float[] flipped = {-1, 0, 0, 0, 1, 0, 0, 0, 1};
                                            mirror.setValues(flipped);
                                            matrix.postConcat(mirror);

                                            if ((display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180)) {
                                                // preRotate puts an extra half turn before the
                                                // existing rotation and mirror, only at display
                                                // rotations 0 and 180.
                                                matrix.preRotate(180);
                                            }
                                        }

                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                                        onImageListener.onImageBitmap(bitmap);
                                    } catch (OutOfMemoryError e) {
                                        Log.e(LOG_TAG, "Ran out of memory while processing the data coming from the camera");
                                    } catch (NullPointerException e) {
                                        Log.e(LOG_TAG, "Null pointer exception while processing the data coming from the camera");
                                    }
                                }
                            });

                        }
                    });
                } else {
                    // Cancel or surface-destroyed path: the preview stops and the camera is
                    // released on this thread.
                    camera.stopPreview();
                    camera.release();
                }
            } catch (Exception e) {
                // Any failure while opening or configuring the camera lands here; the camera is
                // released and set to null so it is not used again.
                Log.e(LOG_TAG, e, "Exception in camera code");
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                GetSocial.getController().post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            Log.i(LOG_TAG, "CameraThread exit");
        }
    }
}
