/*
 * Drives the whole app under Robolectric from launch. The tests cover starting on the seeded cache
 * with nothing reachable, syncing with a local hub process from HubStand, falling back to the
 * direct web source, editing the hub address, and downloading an update APK to the installer. Each
 * test launches MainActivity through HubStand, which points the settings at the given hubs before
 * the activity starts. The tests then wait on view-model state or on-screen text. Every hub a test
 * starts is recorded in stands, and stop closes the activity first and then those processes.
 */
package com.example.lyra.vega

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start and its jobs: cache, hub sync, direct-web fallback, hub configuration, updates. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Holds every HubStand started through stand, so that stop can end their processes even when
     * an assertion fails mid-test.
     */
    private val stands = mutableListOf<HubStand>()
    private lateinit var app: ActivityScenario<MainActivity>

    private fun stand(vararg args: String) = HubStand.start(*args).also { stands += it }

    @After
    fun stop() {
        app.close()
        stands.forEach { it.close() }
    }

    @Test
    fun hubDownStartsFromSeededCache() {
        // openOnCache points both the hub and the direct source at closed ports, so only the cache
        // seeded at start can fill the screen.
        app = compose.openOnCache()
        compose.waitForText("🟠 CACHED")
        assertEquals("2026-12-04", app.viewModel.latestRecord.value?.rateDate)
        // The seed's full row count: nothing was added by a sync.
        assertEquals(46, app.viewModel.records.value.size)
    }

    @Test
    fun syncPullsFromHubPushesNewerRowsAndFetchesNarrative() {
        // The hub starts with fewer recent rows than the app's seed, so the wait below passes only
        // once the app has pushed its newer rows up to the hub.
        val hub = stand("--data", HubStand.recordsUpTo("2026-11-20"))
        app = HubStand.launchApp(hub)
        compose.waitForText("🟢 SBX ONLINE")
        compose.waitFor { hub.get("/api/status").getJSONObject("database").getString("latestDate") == "2026-12-04" }
        val hubHistory = hub.get("/api/soundmoney?limit=500").getJSONArray("history")
        val stored = app.viewModel.records.value.map { it.rateDate }.toSet()
        // The hub held records up to 2026-11-20; the app asked for 180 of them and stored each.
        val asked = (0 until hubHistory.length()).map { hubHistory.getJSONObject(it).getString("rate_date") }
            .filter { it <= "2026-11-20" }.takeLast(180)
        // Finding 180 shows the hub held at least that many rows up to its cut-off, so containsAll
        // checks a request of the full size.
        assertEquals(180, asked.size)
        assertTrue(stored.containsAll(asked))
        // Only the hub's narrative carries a timestamp; the on-device one is a Markdown briefing.
        compose.waitFor { app.viewModel.aiTimestamp.value != null }
        // The on-device briefing opens with that Markdown heading, so its absence shows the hub's
        // text replaced it.
        assertTrue(!app.viewModel.aiNarrative.value!!.startsWith("### EXECUTIVE"))

        // The refresh icon syncs again and brings in what reached the hub since.
        hub.push("""{"rateDate":"2026-12-10","goldSpot":4300.0,"silverSpot":54.0,"goldOunceRate":4500.0,"silverDollarRate":68.0}""")
        compose.onNodeWithContentDescription("Sync").performClick()
        // Passes only once the row pushed above has been pulled and is the newest stored record.
        compose.waitFor { app.viewModel.latestRecord.value?.rateDate == "2026-12-10" }
    }

    @Test
    fun hubDownFallsBackToDirectWeb() {
        // A HubStand started with no arguments answers at directUrl, while the hub address is a
        // closed port, so only the direct path can deliver data.
        val source = stand()
        app = HubStand.launchApp(HubStand.down(), direct = source)
        compose.waitForText("🌐 DIRECT WEB")
        // The newest date comes from the direct source and is later than anything in the seeded
        // cache.
        assertEquals("2026-12-11", app.viewModel.latestRecord.value?.rateDate)
    }

    @Test
    fun hubConfigurationSavesCancelsAndChecks() {
        val hub = stand()
        app = compose.openOnCache()
        compose.onNodeWithContentDescription("Hub Settings").performClick()
        // The address typed before CANCEL must not reach the view model; hubHost still names the
        // loopback port set at launch.
        compose.onNode(hasSetTextAction()).performTextReplacement("10.9.9.9:1")
        compose.onNodeWithText("CANCEL").performClick()
        assertTrue(app.viewModel.hubHost.value.startsWith("127.0.0.1:"))

        compose.onNodeWithContentDescription("Hub Settings").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement(hub.host)
        // Saving the live hub's host starts a sync, which the ONLINE badge below waits for.
        compose.onNodeWithText("SAVE & CLOSE").performClick()
        compose.waitForText("🟢 SBX ONLINE")
        assertEquals(hub.host, app.viewModel.hubHost.value)

        compose.onNodeWithContentDescription("Hub Settings").performClick()
        // This hub was given no APK folder, so the radar is expected to report the installed build
        // as current.
        compose.onNodeWithText("CHECK FOR REPO UPDATES").performClick()
        compose.waitForText("SBX RELEASE RADAR")
        compose.onNodeWithText("OPERATIONAL BASELINE UP TO DATE").assertExists()
        compose.onNodeWithText("RE-CHECK NOW").performClick()
        // RE-CHECK runs the check again; the wait ends when isCheckingUpdates is back to false.
        compose.waitFor { !app.viewModel.isCheckingUpdates.value }
        compose.onNodeWithText("CLOSE").performClick()
        compose.onNodeWithText("SBX RELEASE RADAR").assertDoesNotExist()
    }

    @Test
    fun updateDownloadsApkAndStartsInstaller() {
        val apks = Files.createTempDirectory("apks").toFile()
        // The file name carries the offered version, v1.6.0, newer than the installed v1.5.39. The
        // bytes are filler, checked only for an exact copy in the cache.
        val apk = File(apks, "LYRA-VEGA-v1.6.0.apk").apply { writeBytes(ByteArray(300_000) { (it % 251).toByte() }) }
        val hub = stand("--apk-dir", apks.path)
        app = HubStand.launchApp(hub)
        compose.waitForText("🟢 SBX ONLINE")
        // Tapping the installed version label opens the release radar.
        compose.onNodeWithText("v1.5.39").performClick()
        compose.waitForText("v1.6.0")
        compose.onNodeWithText("NEW RELEASE AVAILABLE").assertExists()

        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // With install permission denied, the tap must still download the file, but it then opens
        // the unknown-sources settings screen instead of the installer.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(false)
        compose.onNodeWithText("DOWNLOAD & INSTALL").performClick()
        // peekNextStartedActivity leaves the intent queued, so the assertion below can pop it with
        // nextStartedActivity.
        compose.waitFor { shadowOf(context).peekNextStartedActivity() != null }
        assertArrayEquals(apk.readBytes(), File(context.cacheDir, "updates/LYRA-VEGA-v1.6.0.apk").readBytes())
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(context).nextStartedActivity.action)

        // Once permission is granted, the same button starts the installer with an ACTION_VIEW
        // intent typed as an APK.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        compose.onNodeWithText("DOWNLOAD & INSTALL").performClick()
        compose.waitFor { shadowOf(context).peekNextStartedActivity() != null }
        val install = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
    }
}
