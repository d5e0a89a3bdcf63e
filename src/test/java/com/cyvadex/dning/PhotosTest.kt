/*
 * Checks picture picking and image loading. pick sends a Dart method call on the app channel,
 * checks that the expected PictureSelector screen started with GlideImageLoader as its image
 * engine, then hands the chosen media straight to the selector's result listener. The first test
 * follows a picked file through upload to the URL sent back to Dart, and a missing file to the
 * error toast. The second test runs each GlideImageLoader method and GlideFileCache against images
 * served by ApiServer.
 */
package com.cyvadex.dning

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.cyvadex.dning.stub.ApiServer
import com.cyvadex.dning.wiget.GlideFileCache
import com.cyvadex.dning.wiget.GlideImageLoader
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.PictureSelectorCameraEmptyActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.util.concurrent.atomic.AtomicReference
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PhotosTest : AppTest() {
    private val dart get() = FlutterEngineCache.getInstance().get("io.flutter")!!.dartExecutor.binaryMessenger

    /**
     * Encodes a blank w×h ARGB bitmap as PNG. The last check of glideLoadsReachTheirViews compares
     * two separate encodings of the same size byte for byte.
     */
    private fun png(w: Int, h: Int) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** Dart asks for a picture; PictureSelector opens and the user picks [media]. */
    private fun pick(method: String, screen: Class<*>, media: LocalMedia) {
        Thread.sleep(850) // PictureSelector drops a second open within 800 ms
        // The call is answered true before any picture is chosen.
        assertEquals(true, dart.deliver("com.pages.flutter.iOSTest.demo", MethodCall(method, null)).result)
        assertEquals(screen.name, nextStarted()!!.component!!.className)
        assertSame(GlideImageLoader.getInstance(), PictureSelectionConfig.imageEngine)
        // Calling the listener directly acts as the user's choice, without going through the
        // selector screen.
        PictureSelectionConfig.listener.onResult(listOf(media))
    }

    @Test
    fun pickedImageUploadedAndUrlSentToDart() {
        shadowOf(app).checkActivities(true) // as Android: undeclared screens throw
        launch(MainActivity::class.java)
        val updates = { dart.invocations.filter { it.method == "updateImage" }.map { it.arguments as String } }
        // These bytes must later be readable back from the URL that Dart receives.
        val file = File(app.cacheDir, "pick.png").apply { writeBytes(png(8, 8)) }
        pick("openPhotos", PictureSelectorActivity::class.java, LocalMedia().apply {
            path = "content://media/external/images/media/7"; realPath = file.path
        })
        // A loading dialog shows while the upload runs and is gone once the URL has been sent.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitFor { updates().isNotEmpty() }
        // Reading the URL back checks that exactly the picked bytes were stored.
        assertArrayEquals(file.readBytes(), URL(updates()[0]).readBytes())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The picked file is gone: the request fails with an IOException, as with no network.
        pick("toPicture", PictureSelectorCameraEmptyActivity::class.java, LocalMedia().apply {
            // Only path is set, and no file exists there.
            path = File(app.cacheDir, "gone.jpg").path
        })
        waitFor { lastToast() == "咦？网络开小差了？\n快去检查一下网络设置吧" }
        // The failed upload sends no second updateImage.
        assertEquals(1, updates().size)
        // The camera's provider keeps the library's paths (any file), not the app's APK paths.
        FileProvider.getUriForFile(app, app.packageName + ".luckProvider", file)
    }

    @Test
    fun glideLoadsReachTheirViews() {
        val ctx = launch(MainActivity::class.java).get()
        val loader = GlideImageLoader.getInstance()
        val url = ApiServer.put("p.png", png(40, 30))
        val gifOut = ByteArrayOutputStream()
        // A 4×4 image encoded as GIF, so loadAsGifImage gets an animated-image source.
        ImageIO.write(java.awt.image.BufferedImage(4, 4, 1), "gif", gifOut)
        // Each view is given a 40×30 layout size before loading.
        val views = List(5) { ImageView(ctx).apply { layoutParams = ViewGroup.LayoutParams(40, 30) } }
        loader.loadImage(ctx, url, views[0])
        loader.loadAsGifImage(ctx, ApiServer.put("a.gif", gifOut.toByteArray()), views[1])
        loader.loadGridImage(ctx, url, views[2])
        loader.loadFolderImage(ctx, url, views[3])
        waitFor { (views[0].drawable as? BitmapDrawable)?.bitmap?.width == 40 }
        waitFor { views[1].drawable is GifDrawable }
        // The grid loader yields a 200 px wide bitmap from the 40 px source.
        waitFor { (views[2].drawable as? BitmapDrawable)?.bitmap?.width == 200 }
        waitFor { views[3].drawable is RoundedBitmapDrawable }
        // The folder loader rounds the corners with radius 8.
        assertEquals(8f, (views[3].drawable as RoundedBitmapDrawable).cornerRadius)
        val long = SubsamplingScaleImageView(ctx)
        // Given a SubsamplingScaleImageView, the tall 20×100 image is shown in it and the
        // ImageView is hidden.
        loader.loadImage(ctx, ApiServer.put("l.png", png(20, 100)), views[4], long)
        waitFor { long.visibility == View.VISIBLE && views[4].visibility == View.GONE }
        val file = AtomicReference<File>()
        // loadFile runs on its own thread, so waitFor can keep the main looper turning while the
        // file is fetched.
        Thread { file.set(GlideFileCache.loadFile(ctx, url)) }.start()
        waitFor { file.get() != null }
        // The cached file holds the served bytes unchanged.
        assertArrayEquals(png(40, 30), file.get().readBytes())
    }
}
