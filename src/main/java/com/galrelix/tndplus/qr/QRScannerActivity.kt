/*
 * Opens the camera while the screen is in the foreground and releases it when the screen leaves.
 * The preview starts once the drawing surface exists. Each preview frame is run through a QR
 * decoder, and frames with no readable code are skipped. The first decoded text is shown, and then
 * the screen closes.
 */
package com.galrelix.tndplus.qr

import android.hardware.Camera
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.galrelix.tndplus.AppResources
import com.galrelix.tndplus.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Camera preview that shows the text of the first QR code found in a frame, then closes
 */
class QRScannerActivity : AppCompatActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {

    var camera: Camera? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scanner)
        findViewById<SurfaceView>(AppResources.Ids.preview).holder.addCallback(this)
    }

    override fun onResume() {
        super.onResume()
        // The activity registers itself for preview frames, so onPreviewFrame receives them from
        // now on.
        camera = Camera.open().apply { setPreviewCallback(this@QRScannerActivity) }
    }

    override fun onPause() {
        super.onPause()
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        // After release the reference is cleared, so surfaceCreated does nothing rather than using
        // a released camera.
        camera = null
    }

    /**
     * The preview starts only if a camera is open at the moment the surface is created.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        camera?.apply {
            setPreviewDisplay(holder)
            startPreview()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        // The crop covers the full frame from 0,0 at the preview's width and height, so the whole
        // image is scanned. PlanarYUVLuminanceSource reads the first width×height bytes as
        // brightness, and false means the image is not mirrored.
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        val text = try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            return
        }
        com.zennorel.a.a_2.a.b(this, text, 3000, false).show()
        finish()
    }
}
