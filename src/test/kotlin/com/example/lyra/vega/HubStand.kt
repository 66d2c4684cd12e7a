package com.example.lyra.vega

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.lyra.vega.data.VegaLocalDatabase
import com.example.lyra.vega.viewmodel.VegaViewModel
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/**
 * Starts the hub stand-in (stubs/hub_stub.py) on 127.0.0.1 and points the app's settings at it,
 * or at a closed loopback port while a test wants the hub or the direct source down.
 */
class HubStand private constructor(val port: Int, private val process: Process?) : AutoCloseable {
    /**
     * Loopback with the port the stub reported.
     */
    val host get() = "127.0.0.1:$port"
    val directUrl get() = "http://$host/rates/latest.json"

    fun get(path: String): JSONObject = JSONObject(URL("http://$host$path").readText())

    /** Pushes rates to the stand-in as another hub client would (keys of VegaHubClient.pushUpmaRates). */
    fun push(vararg rates: String) = (URL("http://$host/api/push").openConnection() as HttpURLConnection).run {
        requestMethod = "POST"
        doOutput = true
        outputStream.write("""{"upmaRates":[${rates.joinToString(",")}]}""".toByteArray())
        // Any status but 200 throws.
        check(responseCode == 200)
        disconnect()
    }

    override fun close() {
        // Waits for exit as well, so the stub has freed its port before the next test.
        process?.destroy()
        process?.waitFor()
    }

    companion object {
        fun start(vararg args: String): HubStand {
            // Port 0 lets the system pick a free port; the stub reports it on its first stdout
            // line, parsed after the last colon. Its stderr goes to the test output.
            val process = ProcessBuilder("python3", "stubs/hub_stub.py", "--port", "0", *args)
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start()
            // If the stub dies first, readLine gives null and the check below fails with that
            // message.
            val line = process.inputStream.bufferedReader().readLine().orEmpty()
            check(line.startsWith("hub stub listening")) { "hub stand-in did not start: $line" }
            return HubStand(line.substringAfterLast(':').trim().toInt(), process)
        }

        /** A loopback port nothing listens on. */
        fun down() = HubStand(ServerSocket(0).use { it.localPort }, null)

        /**
         * Settings are read when the view model is created, so this comes before the activity
         * starts. The database helper is a process-wide singleton: each test gets a fresh one.
         */
        fun pointAppAt(hub: HubStand, direct: HubStand) {
            System.setProperty("vega.hub.host", hub.host)
            System.setProperty("vega.direct.url", direct.directUrl)
            // Clears the private singleton field so getInstance builds a new helper for this
            // test's context.
            VegaLocalDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
            // Robolectric keeps the first test's database folder for the whole run: empty the
            // table, and the app's start seeds it again.
            VegaLocalDatabase.getInstance(ApplicationProvider.getApplicationContext()).writableDatabase.delete("upma_rates", null, null)
        }

        /** Starts MainActivity as the launcher does, with the settings pointed at [hub] and [direct]. */
        fun launchApp(hub: HubStand, direct: HubStand = down()): ActivityScenario<MainActivity> {
            pointAppAt(hub, direct)
            return ActivityScenario.launch(MainActivity::class.java)
        }

        /** Writes the stand-in's own records up to [lastDate] into a data file of its own. */
        fun recordsUpTo(lastDate: String): String {
            val all = org.json.JSONArray(File("stubs/hub_records.json").readText())
            val kept = org.json.JSONArray()
            for (i in 0 until all.length()) {
                // rate_date is an ISO date string, so string order is date order.
                if (all.getJSONObject(i).getString("rate_date") <= lastDate) kept.put(all.getJSONObject(i))
            }
            // Removed when the JVM exits.
            return File.createTempFile("hub", ".json").apply { writeText(kept.toString()); deleteOnExit() }.path
        }
    }
}

/** The activity's own view model, the instance its screens observe. */
val ActivityScenario<MainActivity>.viewModel: VegaViewModel
    get() {
        var vm: VegaViewModel? = null
        // onActivity runs on the main thread and returns after the block, so vm is set; the
        // provider hands back the activity's existing instance.
        onActivity { vm = ViewModelProvider(it)[VegaViewModel::class.java] }
        return vm!!
    }

/**
 * Waits until [condition] holds. In Robolectric the test runs on the main thread, so the main
 * looper is run between checks for the app's coroutines to post their results.
 */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(20_000) {
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}

/**
 * Fetches rather than asserts, so a missing node keeps the wait going instead of throwing.
 */
fun ComposeTestRule.waitForText(text: String) = waitFor { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

/** Waits for the start's cache load and its first sync to end. */
fun ComposeTestRule.waitForStart(app: ActivityScenario<MainActivity>) =
    waitFor { app.viewModel.latestRecord.value != null && !app.viewModel.isSyncing.value }

/** Starts the app on its seeded cache, with the hub and the direct source down, and opens [tab]. */
fun ComposeTestRule.openOnCache(tab: String? = null): ActivityScenario<MainActivity> =
    HubStand.launchApp(HubStand.down()).also { app ->
        waitForStart(app)
        // The tab may be off screen, so it is scrolled into view before the click.
        tab?.let { onNodeWithText(it).performScrollTo().performClick() }
    }
