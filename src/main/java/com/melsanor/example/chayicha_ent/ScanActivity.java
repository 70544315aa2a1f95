/*
 * Scans camera preview frames for QR and retail bar codes with ZXing. On the first hit it opens
 * Scan_returnActivity with "FORMAT:text" and finishes. The camera is opened in onResume and
 * released in onPause, while the SurfaceHolder callbacks track whether the drawing surface exists.
 * The preview starts only when both are present, from whichever of onResume and surfaceCreated
 * runs second. Every delivered frame is decoded in onPreviewFrame.
 */
package com.melsanor.example.chayicha_ent;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

// Reads QR codes and product bar codes from the back camera's preview
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private SurfaceHolder holder;
    private boolean hasSurface;
    private TextView scanText;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        scanText = (TextView) findViewById(R.id.scanText);
        // The preview surface is created here and placed in the layout's frame, so its holder
        // callbacks are what set hasSurface.
        SurfaceView preview = new SurfaceView(this);
        ((FrameLayout) findViewById(R.id.cameraPreview)).addView(preview);
        holder = preview.getHolder();
        holder.addCallback(this);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Limiting the formats keeps each frame's decode to these five symbologies.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() returns null when there is no back camera and throws when the camera
            // is busy. Both cases end with the message below and no preview.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            scanText.setText("无法打开摄像头");
            return;
        }
        camera.setPreviewCallback(this);
        scanText.setText("请将条码置于取景框内");
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so no frame reaches onPreviewFrame for a
            // released camera. Releasing also frees the camera for other apps, and onResume opens
            // it again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            scanText.setText("无法打开摄像头");
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview is not stopped here; only onPause stops it and releases the camera.
        hasSurface = false;
    }

    // one NV21 frame: its Y plane is the luminance the reader needs
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read for each frame, and the whole frame is used with no crop and no
        // mirroring.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // The callback is cleared first, so no later frame is decoded and no second result
            // screen starts.
            camera.setPreviewCallback(null);
            Intent intent = new Intent(this, Scan_returnActivity.class);
            // For example, a QR code holding "abc" gives "QR_CODE:abc". The format comes first
            // because Scan_returnActivity splits at the first colon.
            intent.putExtra("str", result.getBarcodeFormat() + ":" + result.getText());
            startActivity(intent);
            finish();
        } catch (ReaderException e) {
            // no code in this frame: the next one is tried
        } finally {
            // The reader is reset after every attempt, hit or miss, so state kept by
            // decodeWithState does not carry into the next frame.
            reader.reset();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scan, menu);
        return true;
    }
}
