/*
 * Tests the barcode path: the home button that opens ScanActivity, and ScanActivity decoding
 * preview frames into a Scan_returnActivity intent whose str extra is the format name, a colon and
 * the text. Frames are drawn by ZXing's writer into a blank NV21 buffer and fed through the shadow
 * camera's preview callback once previewing has started the preview by calling the surface
 * callbacks by hand.
 */
package com.melsanor.example.chayicha_ent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    // a 640x480 NV21 preview frame: white, the code's dark modules in the middle of its Y plane
    private static byte[] frame(String text, BarcodeFormat format, int width, int height) throws Exception {
        // 640x480 luma bytes then half as many chroma bytes: 307200 + 153600 = 460800; luma is set
        // white and chroma to the neutral 0x80, so only drawn modules are dark.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 0x80);
        if (text != null) {
            BitMatrix code = new MultiFormatWriter().encode(text, format, width, height);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // The offsets center the matrix, e.g. a 380x160 EAN-13 starts at x 130, y
                        // 160, using the size the writer returned rather than the one requested.
                        nv21[(y + (480 - code.getHeight()) / 2) * 640 + x + (640 - code.getWidth()) / 2] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    private static ShadowCamera previewing(ScanActivity a) {
        SurfaceView view = (SurfaceView) ((FrameLayout) a.findViewById(R.id.cameraPreview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // The fake holder does not announce the surface by itself, so its callbacks are called
            // here; only then is the preview expected to be running.
            callback.surfaceCreated(holder);
        }
        // The activity's private camera field is read by reflection to reach its shadow.
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(a, "camera"));
        assertTrue(camera.isPreviewing());
        return camera;
    }

    private static ActivityController<ScanActivity> scan() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        // A back-facing camera is registered at index 0 before the activity is built, so one
        // exists when the activity looks for it.
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        return Robolectric.buildActivity(ScanActivity.class).setup();
    }

    @Test
    public void buButtonVibratesAndOpensTheScanner() {
        MIDActivity a = Testing.launch();
        // The click itself ends in System.exit, caught by Testing.exits; the vibration and the
        // started ScanActivity are checked afterwards.
        assertTrue(Testing.exits(() -> a.findViewById(R.id.bu_button).performClick()));
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        assertEquals(ScanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(a.findViewById(R.id.bottom_home_layout_ly).isSelected());
    }

    @Test
    public void frameWithAProductCodeShowsItsKindAndValue() throws Exception {
        ScanActivity a = scan().get();
        previewing(a).invokePreviewCallback(frame("6901234567892", BarcodeFormat.EAN_13, 380, 160));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("EAN_13:6901234567892", next.getStringExtra("str"));
        assertTrue(a.isFinishing());
        Scan_returnActivity r = Robolectric.buildActivity(Scan_returnActivity.class, next).setup().get();
        assertEquals("EAN_13", Testing.text(r, R.id.scan_return_codetpye_txt));
        assertEquals("6901234567892", Testing.text(r, R.id.scan_return_txt));
    }

    @Test
    public void blankFrameReadsNothingAndScanningGoesOnUntilPaused() throws Exception {
        ActivityController<ScanActivity> c = scan();
        ShadowCamera camera = previewing(c.get());
        camera.invokePreviewCallback(frame(null, null, 0, 0));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertFalse(c.get().isFinishing());
        // The same camera decodes a second frame after the blank one, so a frame without a code
        // leaves scanning running.
        camera.invokePreviewCallback(frame("http://www.vendor-site.example/", BarcodeFormat.QR_CODE, 240, 240));
        assertEquals("QR_CODE:http://www.vendor-site.example/",
                shadowOf(c.get()).getNextStartedActivity().getStringExtra("str"));
        c.pause();
        assertTrue(camera.isReleased());
    }
}
