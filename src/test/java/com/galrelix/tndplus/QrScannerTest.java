/*
 * Drives the scan flow under Robolectric: picking the scan item on Home's bottom navigation starts
 * the scanner activity, which is then built from that same intent. Preview frames are pushed
 * through the shadow camera's preview callback. A blank frame must produce no toast and leave the
 * activity open. A frame carrying a QR code must toast the code's text and finish the activity.
 */
package com.galrelix.tndplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.support.design.widget.BottomNavigationView;
import android.view.SurfaceView;

import com.galrelix.tndplus.home.HomeActivity;
import com.galrelix.tndplus.qr.QRScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class QrScannerTest extends AppTestBase {

    @Test
    public void showsThePreviewAndTheTextOfAQrCodeInAFrame() throws Exception {
        HomeActivity home = home("ravi", "ravi123");
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.scan);
        Intent scan = shadowOf(home).getNextStartedActivity();
        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, scan).setup().get();
        assertTrue(scanner.findViewById(AppResources.Ids.preview) instanceof SurfaceView);

        Camera camera = scanner.getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is sized as a YUV 4:2:0 preview frame: one luminance byte per pixel plus half
        // as many chroma bytes, so a 640x480 preview would give 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A luminance of 255 everywhere is a plain white image with nothing to decode.
        Arrays.fill(frame, (byte) 255);
        // A clone is passed so nothing the callback does to its buffer can alter frame, which is
        // reused below.
        shadowOf(camera).invokePreviewCallback(frame.clone());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(scanner.isFinishing());

        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode("9876543210", BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            // Only the first width*height bytes are luminance, so dark modules are written there
            // as 0 at the row-major index y*width+x. The code fills a square of the shorter side
            // in the top-left corner.
            for (int x = 0; x < side; x++) if (code.get(x, y)) frame[y * size.width + x] = 0;
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals("9876543210", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
    }
}
