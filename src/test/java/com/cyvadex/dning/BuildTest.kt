/*
 * Checks that the launcher intent opens the welcome screen with one consent dialog whose text
 * includes both agreement titles and the app name.
 */
package com.cyvadex.dning

import android.widget.TextView
import com.cyvadex.dning.dialog.CommonDialog
import com.cyvadex.dning.ui.activity.WelcomeUI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuildTest : AppTest() {

    @Test
    fun launcherShowsWelcomeWithPrivacyDialog() {
        val welcome = launchFromLauncher().get() as WelcomeUI
        // single() fails if the welcome screen holds no CommonDialog or more than one.
        val dialog = welcome.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().single()
        val content = dialog.requireView().findViewById<TextView>(R.id.tv_protocol_content).text.toString()
        assertTrue(content.contains("《用户服务协议》") && content.contains("和《隐私协议》"))
        assertTrue(content.contains("dningApp"))
        assertEquals(WelcomeUI::class.java, welcome.javaClass)
    }
}
