package jalsanor.hamastars.ebook.synchronism;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Camera preview that, once start() is called, JPEG-encodes every other preview frame and
 * broadcasts it with its port; position 0 uses the front camera and is mirrored.
 */
public class CameraSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {
    final String DEV = "CameraSurfaceView";
    private SurfaceHolder surfaceHolder;
    public Camera camera;
    private boolean isPreviewRunning = false;
    Context context;
    SurfaceView surfaceView;
    private int frameCounter = 0;
    public boolean senderStart = false;
    final Matrix mirrorMatrix = new Matrix();
    Rect rect;
    final int quality = 50;
    int position = 0;
    public int port;
    RelativeLayout.LayoutParams thisParams;
    /**
     * Placeholder sizes, replaced by the preview size that is chosen in surfaceChanged.
     */
    int cameraW = 51;
    int cameraH = 41;
    final int videoWidth = 207;
    final int videoHeight = 166;

    public CameraSurfaceView(Context context, int position) {
        super(context); // call super
        this.context = context;
        this.surfaceView = this;

        ((Activity) context).getWindow().setFormat(PixelFormat.TRANSLUCENT);

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Draws above the window so that the small preview is not hidden by other views.
        this.setZOrderOnTop(true);
        // A horizontal flip, so the front camera looks like a mirror to the user.
        mirrorMatrix.postScale(-1, 1);
        this.position = position;
        Log.d(DEV, "CameraView");
    }

    public void start() {
        frameCounter = 0;
        senderStart = true;

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.d(DEV, "surfaceChanged SurfaceHolder holder, int format, int w, int h = " + w + ", " + h);

        // The preview must be stopped before its size is changed.
        if (isPreviewRunning) {
            camera.stopPreview();
        }
        // Tablets ask for a fixed 80x60 preview; other devices take the first supported size that
        // the camera accepts.
        if (Config.platForm == GlobalSetting.PlatForm.Tablet)
            setCameraParameters2();
        else
            setCameraParameters();

        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {

        }
        // Set even if starting the preview failed, so the next change will call stopPreview.
        isPreviewRunning = true;

    }

    private void setCameraParameters() {

        Camera.Parameters cprms = camera.getParameters();

        List<Camera.Size> sizes = cprms.getSupportedPreviewSizes();
        Iterator<Camera.Size> it = null;
        if (sizes != null)
            it = sizes.iterator();
        // Throws if the camera reports no sizes, because the iterator stays null.
        while (it.hasNext()) {
            Camera.Size size = it.next();
            Log.i(DEV, "Camera Parameters:" + size.width + "," + size.height);
            cameraW = size.width;
            cameraH = size.height;
            Camera.Parameters p = camera.getParameters();
            p.setPreviewSize(cameraW, cameraH);
            try {
                camera.setParameters(p);
                break;
            } catch (Exception e) {
                Log.e(DEV, "setParameters failed=" + e.toString());
            }
        }
    }

    private void setCameraParameters2() {
        try {
            cameraW = 80;
            cameraH = 60;
            Camera.Parameters p = camera.getParameters();
            p.setPreviewSize(cameraW, cameraH);
            camera.setParameters(p);
        } catch (Exception e) {
            Log.e(DEV, "setParameters failed=" + e.toString());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(DEV, "surfaceCreated holder");
        try {
            if (position == 0) {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            }

            camera.setPreviewCallback(new Camera.PreviewCallback() {
                public void onPreviewFrame(byte[] frame, Camera c) {
                    // only every other frame is sent
                    if (frameCounter == 1) {
                        if (senderStart) {
                            ByteArrayOutputStream YUVout = new ByteArrayOutputStream();

                            YuvImage yuvImage = new YuvImage(frame, ImageFormat.NV21,
                                    cameraW, cameraH, null);
                            Bitmap bitmap = null;
                            byte[] videoByte = null;
                            // rect is built once from the first frame and reused, so it assumes
                            // the preview size never changes afterwards.
                            if (rect == null) {
                                rect = new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight());
                            }
                            yuvImage.compressToJpeg(rect, quality, YUVout);
                            if (position == 0) {
                                Bitmap oldBitmap = BitmapFactory.decodeByteArray(YUVout.toByteArray(), 0, YUVout.toByteArray().length);
                                // Large front frames are scaled down to 207x166; cameraW and
                                // cameraH are then overwritten, so the next YuvImage is built with
                                // the smaller size.
                                if (cameraW > videoWidth && cameraH > videoHeight) {
                                    if (oldBitmap.getWidth() != videoWidth || oldBitmap.getHeight() != videoHeight) {
                                        bitmap = Bitmap.createScaledBitmap(oldBitmap, videoWidth, videoHeight, false);
                                        oldBitmap.recycle();
                                    } else {
                                        bitmap = oldBitmap;
                                    }
                                    cameraW = videoWidth;
                                    cameraH = videoHeight;
                                } else bitmap = oldBitmap;

                                // The mirror copy is cut from oldBitmap at the YUV frame size, not
                                // from the scaled bitmap.
                                Bitmap mirrorBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, yuvImage.getWidth(), yuvImage.getHeight(), mirrorMatrix, true);
                                bitmap.recycle();
                                ByteArrayOutputStream os = new ByteArrayOutputStream();
                                mirrorBitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                                videoByte = os.toByteArray();
                            }
                            else{
                                // Back camera frames are sent as the first JPEG, with no scaling
                                // or mirroring.
                                videoByte=YUVout.toByteArray();
                            }

                            Intent i = new Intent(Config.PackageName + "SERVICE_RECEIVER");
                            i.setPackage(context.getPackageName());
                            Bundle bundle = new Bundle();
                            bundle.putByteArray("VideoStream", videoByte);
                            bundle.putInt("port", port);
                            i.putExtras(bundle);
                            context.sendBroadcast(i);
                        }


                        // The counter moves 1→0→1, so only every second frame is encoded.
                        frameCounter = 0;
                    }
                    frameCounter++;
                }
            });
        } catch (Exception e) {
            Log.e(DEV, "Camera.open failed " + e.toString());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            Log.d(DEV, "surfaceDestroyed");
            // The callback is removed before the camera is released so that no frame arrives for a
            // released camera.
            camera.setPreviewCallback(null);

            camera.stopPreview();
            isPreviewRunning = false;

            camera.release();
            camera = null;
        } catch (Exception e) {

        }
    }

    public void release() {
        try {
            camera.setPreviewCallback(null);

            camera.stopPreview();
            isPreviewRunning = false;

            camera.release();
            camera = null;
        } catch (Exception e) {

        }
    }

    public void setPreviewCallback() {
        camera.setPreviewCallback(null);
    }


    Camera.PictureCallback mPictureCallbackRaw = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] _data, Camera _camera) {
            camera.startPreview();
        }
    };

    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };


}
