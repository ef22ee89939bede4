/*
 * Checks the phone and TV settings screens, their rename, rate, privacy and licence actions, and
 * the TV info screen, in Robolectric. Screens are built with open, or reached through fromHome,
 * which replays the intent a home icon recorded. click runs the main looper after each tap, so
 * dialogs and saved values exist before the asserts. dialogView always searches the newest dialog,
 * so it must follow the tap that opened it. Values are read back through AppPref to show that a
 * change outlived its screen.
 */
package com.sm.tvfiletansfer

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.common.module.activity.PrivacyPolicyActivity
import com.common.module.storage.AppPref
import com.sm.tvfiletansfer.activities.InfoActivity
import com.sm.tvfiletansfer.activities.LicenseDetailActivity
import com.sm.tvfiletansfer.activities.MainActivity
import com.sm.tvfiletansfer.activities.MainTVActivity
import com.sm.tvfiletansfer.activities.SettingActivity
import com.sm.tvfiletansfer.activities.SettingTVActivity
import com.sm.tvfiletansfer.services.FileTransferService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** Settings, rename, rate, privacy policy, licences and info, on the phone and the TV. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Getters, so each access returns the current test's application and preferences rather than a
     * value captured once.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val pref get() = AppPref.getInstance(app)

    private fun tv() = shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
        .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)

    /**
     * setup() takes the activity through create, start and resume, with the given intent or a
     * plain one for the class.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        // Idles afterwards so work the click posts, such as showing a dialog, runs before the test
        // looks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * getLatestDialog is null until a dialog has been shown, so this fails if called before one
     * opens.
     */
    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    /** Taps a home screen icon and opens the screen it starts, checking which one it is. */
    private fun <T : Activity> fromHome(home: Class<out Activity>, icon: Int, cls: Class<T>): T {
        // A device has a shared storage volume, which the home screens' all-files check reads.
        ShadowEnvironment.addExternalDir("emulated")
        val h = open(home)
        click(h, icon)
        // The recorded intent is opened as is, so the target sees exactly the component and extras
        // the home screen sent.
        val intent = shadowOf(h).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return open(cls, intent)
    }

    @Test
    fun phoneSettingsShowNameAndRowsFlipSavedSwitches() {
        val a = fromHome(MainActivity::class.java, R.id.ivSettings, SettingActivity::class.java)
        // With no saved model, the phone screen shows Build.MODEL as the device name.
        assertEquals(Build.MODEL, a.findViewById<TextView>(R.id.tvModel).text.toString())
        val sound = a.findViewById<CheckBox>(R.id.cbNotificationSound)
        val overwrite = a.findViewById<CheckBox>(R.id.cbOverWrite)
        // Defaults with empty preferences: notification sound on, overwrite off.
        assertTrue(sound.isChecked)
        assertFalse(overwrite.isChecked)

        click(a, R.id.rlOverWrite)
        click(a, R.id.rlNotificationSound)
        // Each row tap flips both its checkbox and the stored value.
        assertTrue(overwrite.isChecked && pref.getValue("isOverwrite", false))
        assertFalse(sound.isChecked || pref.getValue("isNotificationSound", true))

        assertFalse(a.findViewById<CheckBox>(R.id.cbReceiveTransfer).isChecked)
        click(a, R.id.rlReceiveTransfer)
        // A fresh SettingActivity shows the receive switch on, so the change was stored, not only
        // drawn.
        assertTrue(open(SettingActivity::class.java).findViewById<CheckBox>(R.id.cbReceiveTransfer).isChecked)
    }

    @Test
    @Config(qualifiers = "television")
    fun tvSettingsShowSavedNameAndRowsFlipSavedSwitches() {
        tv()
        // Values saved before the screen opens must appear on it.
        pref.setValue("model", "Hall TV")
        pref.setValue("isOverwrite", true)
        val a = fromHome(MainTVActivity::class.java, R.id.ivSettings, SettingTVActivity::class.java)
        assertEquals("Hall TV", a.findViewById<TextView>(R.id.tvDeviceName).text.toString())
        assertTrue(a.findViewById<CheckBox>(R.id.cbOverwrite).isChecked)

        click(a, R.id.rlOverWrite)
        click(a, R.id.rlNotificationSound)
        // The TV rows flip the saved values: overwrite from true to false, and sound from its
        // default true to false.
        assertFalse(pref.getValue("isOverwrite", true))
        assertFalse(pref.getValue("isNotificationSound", true))

        assertFalse(a.findViewById<CheckBox>(R.id.cbReceiveTransfer).isChecked)
        click(a, R.id.rlReceiveTransfer)
        assertTrue(open(SettingTVActivity::class.java).findViewById<CheckBox>(R.id.cbReceiveTransfer).isChecked)
    }

    @Test
    fun phoneRenameRejectsBlankThenSavesTrimmedName() {
        val a = open(SettingActivity::class.java)
        click(a, R.id.llDeviceName)
        val dialog = ShadowDialog.getLatestDialog()
        val edit = dialogView(R.id.edtFileName) as EditText
        assertEquals(Build.MODEL, edit.text.toString())

        // Only spaces count as blank. The dialog stays open with an error on the field, and the
        // saved model is still Build.MODEL or unset.
        edit.setText("   ")
        dialogView(R.id.tvOK).performClick()
        assertTrue(dialog.isShowing)
        assertNotNull(edit.error)
        assertEquals(Build.MODEL, pref.getValue("model", Build.MODEL))

        // Leading and trailing spaces are cut before the name is saved and shown.
        edit.setText("  Den phone ")
        dialogView(R.id.tvOK).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("Den phone", a.findViewById<TextView>(R.id.tvModel).text.toString())
        assertEquals("Den phone", pref.getValue("model", ""))
    }

    @Test
    @Config(qualifiers = "television")
    fun tvRenameByDoneKeySavesNameAndRestartsTransferService() {
        tv()
        val a = open(SettingTVActivity::class.java)
        click(a, R.id.llDeviceName)
        val dialog = ShadowDialog.getLatestDialog()
        // The TV dialog has no OK button; the keyboard's done action submits instead.
        assertEquals(View.GONE, dialogView(R.id.tvOK).visibility)
        val edit = dialogView(R.id.edtFileName) as EditText

        edit.setText(" ")
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(dialog.isShowing)

        val shadowApp = shadowOf(app)
        // Drains the starts recorded so far, so the next recorded start is the one the rename
        // causes.
        while (shadowApp.nextStartedService != null) Unit
        edit.setText("Living room")
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertFalse(dialog.isShowing)
        assertEquals("Living room", a.findViewById<TextView>(R.id.tvDeviceName).text.toString())
        assertEquals("Living room", pref.getValue("model", ""))
        // The service is stopped and started again, so its NsdHelper reads the new "model".
        assertEquals(FileTransferService::class.java.name, shadowApp.nextStoppedService.component!!.className)
        assertEquals(FileTransferService::class.java.name, shadowApp.nextStartedService.component!!.className)
    }

    @Test
    @Config(qualifiers = "television")
    fun tvRateDialogButtonOpensStorePage() {
        tv()
        val a = open(SettingTVActivity::class.java)
        click(a, R.id.tvRateApp)
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog's own rate button dismisses it and opens, with ACTION_VIEW, the store page
        // for this package.
        dialogView(R.id.tvRateApp).performClick()
        assertFalse(dialog.isShowing)
        val store = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=" + app.packageName, store.dataString)
    }

    @Test
    @Config(qualifiers = "television")
    fun tvPrivacyPolicyOpensUrlOnlineAndInternetDialogOffline() {
        tv()
        val a = open(SettingTVActivity::class.java)
        click(a, R.id.tvPrivacyPolicy)
        val policy = shadowOf(a).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, policy.component!!.className)
        // The URL comes from the intent, so the check follows the hand-off rather than a fixed
        // address.
        val url = policy.getStringExtra("url")!!
        val page = open(PrivacyPolicyActivity::class.java, policy)
        assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        // With no active network the app treats itself as offline.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        click(a, R.id.tvPrivacyPolicy)
        // Offline, no activity starts; a dialog shows instead, and its tvConnect button closes it.
        assertNull(shadowOf(a).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog()
        dialogView(R.id.tvConnect).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    @Config(qualifiers = "television")
    fun tvLicencesShowFirstLicenceFile() {
        tv()
        val a = open(SettingTVActivity::class.java)
        click(a, R.id.tvLicenceCredits)
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(LicenseDetailActivity::class.java.name, intent.component!!.className)
        val page = open(LicenseDetailActivity::class.java, intent)
        // The licence screen loads the bundled HTML asset, not a remote page.
        assertEquals("file:///android_asset/license/licenses.html", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    @Config(qualifiers = "television")
    fun tvHomeInfoIconOpensInfoAndBackCloses() {
        tv()
        val info = fromHome(MainTVActivity::class.java, R.id.ivInfo, InfoActivity::class.java)
        // ivEnd finishes the info screen.
        click(info, R.id.ivEnd)
        assertTrue(info.isFinishing)
    }
}
