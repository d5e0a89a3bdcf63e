/*
 * Tests the update flow against the local ApiServer. A newer version is offered both at start and
 * on checkUpdate over the app channel, and confirming it downloads and opens the installer. The
 * tests also cover how versions compare, a forced update that cannot be dismissed, and an apk link
 * from WebSchemeRedirect that downloads once into other_apk and later installs from disk. The last
 * test covers DownloadManager's progress and success rules for sized, chunked and cut-off bodies.
 * Every served archive is the real file from target/resources.ap_, so installer() can compare the
 * bytes read back through the FileProvider URI with it. Checks and downloads finish
 * asynchronously, so dialogAfter and installer poll with waitFor.
 */
package com.cyvadex.dning

import android.Manifest.permission.READ_PHONE_STATE
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.cyvadex.dning.b.Config
import com.cyvadex.dning.network.UpdateChecker
import com.cyvadex.dning.network.download.DownloadListener
import com.cyvadex.dning.network.download.DownloadManager
import com.cyvadex.dning.stub.ApiServer
import com.cyvadex.dning.util.DialogFactory.LoadingDialog
import com.cyvadex.dning.web.WebSchemeRedirect
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class UpdateTest : AppTest() {

    // A real package archive: the resources and manifest the build packed with aapt.
    private val apk = File("target/resources.ap_").readBytes()

    // FileProvider keeps each authority's roots in a static map; each test has new directories.
    @Before
    fun forgetFileProviderRoots() = (FileProvider::class.java.getDeclaredField("sCache")
        .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /**
     * Waits for a showing LoadingDialog that is not old; passing the previous dialog skips it, and
     * null accepts the first one.
     */
    private fun dialogAfter(old: Any?): LoadingDialog {
        waitFor { ShadowDialog.getLatestDialog().let { it !== old && it is LoadingDialog && it.isShowing } }
        return ShadowDialog.getLatestDialog() as LoadingDialog
    }

    private fun LoadingDialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Consumes the next started intent, so each call needs one more installer start; it checks the
     * action, the archive MIME type, the URI prefix and the bytes.
     */
    private fun installer(): Intent {
        var started: Intent? = null
        // The also both stores the intent and lets the condition see it, so started is set once
        // the poll ends.
        waitFor { nextStarted()?.also { started = it } != null }
        val intent = started!!
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", intent.action to intent.type)
        assertEquals("content://com.cyvadex.dning.fileprovider", intent.data.toString().substringBeforeLast("/other_apk/"))
        // Reads the file back through the content resolver, so this also proves the provider
        // exposes the downloaded file.
        assertArrayEquals(apk, app.contentResolver.openInputStream(intent.data!!)!!.readBytes())
        return intent
    }

    @Test
    fun checkUpdateOffersNewerVersionAndInstallsIt() {
        // put serves the archive and returns its URL; 1.2.0 is above the app's v1.0.0.
        ApiServer.setNewestVersion("1.2.0", "修复了一些问题", ApiServer.put("new.apk", apk))
        launch(MainActivity::class.java)
        // Launching MainActivity runs the check by itself and shows the first dialog.
        val atStart = dialogAfter(null)
        assertEquals("发现新版本 1.2.0" to "修复了一些问题", atStart.text(R.id.dialog_title) to atStart.text(R.id.dialog_message))
        atStart.dismiss()
        FlutterEngineCache.getInstance().get("io.flutter")!!.dartExecutor.binaryMessenger
            .deliver("com.pages.flutter.iOSTest.demo", MethodCall("checkUpdate", null))
        // Passing atStart skips the dismissed start dialog, so this is the one checkUpdate opened.
        val dialog = dialogAfter(atStart)
        // A non-forced offer can be cancelled.
        assertTrue(shadowOf(dialog).isCancelable)
        // Confirming starts the download, and the installer opens once it finishes.
        dialog.getPositiveButton().performClick()
        installer()
    }

    @Test
    fun needUpdateComparesNumberByNumberAndSameVersionShowsNoDialog() {
        // The stored version keeps its "v" prefix; the checks below show needUpdate compares it by
        // number all the same.
        assertEquals("v1.0.0", Config.AppInfo.getVersion())
        assertTrue(UpdateChecker.needUpdate("1.2.0"))
        // An equal version, and the lower prefixed v0.9.12, are both not updates.
        assertFalse(UpdateChecker.needUpdate("1.0.0") || UpdateChecker.needUpdate("v0.9.12"))
        Config.AppInfo.setVersion("1.0.9")
        try {
            // 10 > 9 numerically, while as strings "1.0.10" sorts before "1.0.9"; so this passing
            // shows comparison part by part as numbers.
            assertTrue(UpdateChecker.needUpdate("1.0.10"))
            assertFalse(UpdateChecker.needUpdate("1.0.9"))
        } finally {
            // Restores the value asserted above, even if an assertion fails.
            Config.AppInfo.setVersion("v1.0.0")
        }
        ApiServer.setNewestVersion("1.0.0", "同一版本", ApiServer.put("same.apk", apk))
        val main = launch(MainActivity::class.java).get()
        var offered: Boolean? = null
        // The callback receives whether an update was offered; its two flags are passed as false.
        UpdateChecker(main, main).check(false, false) { offered = it }
        waitFor { offered != null }
        assertFalse(offered!!)
        // An equal version opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun forceUpdateFromStartCannotBeCancelled() {
        // The launcher path runs with phone-state permission already granted, so it goes on to the
        // start call.
        shadowOf(app).grantPermissions(READ_PHONE_STATE)
        ApiServer.setForceVersion("2.0.0", "必须更新", ApiServer.put("force.apk", apk))
        launchFromLauncher()
        val dialog = dialogAfter(null)
        assertEquals("发现新版本 2.0.0", dialog.text(R.id.dialog_title))
        // A forced update cannot be cancelled, and its negative button is hidden, leaving no way
        // past it.
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(View.GONE, dialog.getNegativeButton().visibility)
    }

    @Test
    fun apkLinkDownloadsIntoOtherApkOnceThenInstallsAtOnce() {
        val url = ApiServer.put("link.apk", apk)
        val main = launch(MainActivity::class.java).get()
        // An apk link is handled in place (true) even with newPage false.
        assertTrue(WebSchemeRedirect.openScheme(main, url, false))
        // The toast reads "开始下载..." when the download starts, and "下载成功！" once it succeeds.
        assertEquals("开始下载...", lastToast())
        installer()
        assertEquals("下载成功！", lastToast())
        // The file name is the URL's MD5 in lowercase hex, two digits per digest byte, 32
        // characters in all.
        val md5 = MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
        assertArrayEquals(apk, File(app.getExternalFilesDir(null), "other_apk/$md5.apk").readBytes())
        ApiServer.reset() // not served any more: only the file on disk can install
        // The second open shows the success toast again and installs from the file already on
        // disk.
        assertTrue(WebSchemeRedirect.openScheme(main, url, false))
        assertEquals("下载成功！", lastToast())
        installer()
    }

    @Test
    fun downloadTaskReportsProgressAndSucceedsOnlyOnAWholeBody() {
        // Records percent, speed and elapsed milliseconds for each report; ok stays null until
        // success or failure, which the waits poll for.
        class Listener : DownloadListener() {
            val t0 = System.currentTimeMillis()
            val progress = mutableListOf<Triple<Int, Long, Long>>()
            var ok: Boolean? = null
            override fun onProgress(percent: Int, speed: Long) { progress += Triple(percent, speed, System.currentTimeMillis() - t0) }
            override fun onSuccess() { ok = true }
            override fun onFailure() { ok = false }
        }
        val file = File(app.filesDir, "d/file.bin")
        // Each download gets a new listener but writes to the same target file.
        fun download(url: String) = Listener().also { DownloadManager.download(url, file, it); waitFor { it.ok != null } }
        // 10,000 bytes counting 0..255 over and over, because toByte wraps.
        val body = ByteArray(10_000) { it.toByte() }
        val whole = download(ApiServer.put("file.bin", body))
        assertTrue(whole.ok!!)
        assertArrayEquals(body, file.readBytes())
        val percents = whole.progress.map { it.first }
        // There must be more than one report, the first below 100, and the percents must never
        // decrease.
        assertTrue(percents.size > 1 && percents.first() < 100 && percents == percents.sorted())
        val (percent, speed, ms) = whole.progress.last()
        assertEquals(100, percent)
        // Speed is bounded by whole seconds elapsed: at ms = 2500, ms/1000+1 = 3, so the bounds
        // are 10000/3 = 3333 to 10000.
        assertTrue(speed in body.size / (ms / 1000 + 1)..body.size) // bytes per whole second
        // A path the server does not serve ends in failure.
        assertFalse(download(ApiServer.start() + "files/missing.bin").ok!!)
        val server = MockWebServer()
        // Sent in 2048-byte chunks without a Content-Length.
        server.enqueue(MockResponse().setChunkedBody(Buffer().write(body), 2048)) // no length
        // The connection is cut partway through the body.
        server.enqueue(MockResponse().setBody(Buffer().write(body)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        server.start()
        try {
            val chunked = download(server.url("/chunked.bin").toString())
            // Without a length the percent stays 0 in every report, yet the download still
            // succeeds with the whole body.
            assertTrue(chunked.ok!! && chunked.progress.all { it.first == 0 })
            assertArrayEquals(body, file.readBytes())
            // A body cut off partway counts as failure even though bytes arrived.
            assertFalse(download(server.url("/short.bin").toString()).ok!!)
        } finally {
            server.shutdown()
        }
    }
}
