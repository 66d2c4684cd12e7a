/*
 * Runs VegaHubClient under Robolectric. One test parses JSON records through parseRecord and
 * checks how each field is chosen among its accepted names and how missing prices are derived from
 * fixed defaults. The other test points fetchAdvisorySynthesis at a local socket that never
 * answers, records every byte the client sends and checks that the API key is absent from them.
 */
package com.example.lyra.core.vega.api

import java.io.ByteArrayOutputStream
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VegaHubClientTest {
    /**
     * Builds a fresh client for each parse, so no state is carried from one record to the next.
     */
    private fun parse(json: String) = VegaHubClient().parseRecord(JSONObject(json))

    @Test
    fun recordParsingFallsBackAcrossNamesAndDerivesMissingPrices() {
        // Every field here uses its snake_case name, and each goldback and buy-back value that is
        // sent comes back unchanged.
        val snake = parse("""{"rate_date":"2026-12-01","gold_spot":4000,"silver_spot":50,"gold_1oz":4200,"silver_1oz":62,"goldback_aer":9.5,"goldback_1":9.1,"gold_buy_back":3990,"silver_buy_back":49,"goldback_buy_back":8.5}""")
        assertEquals("2026-12-01", snake.rateDate)
        assertEquals(84.0, snake.goldDollarRate, 1e-9) // gold_1oz / 50 when no dollar rate is sent
        assertEquals(listOf(9.5, 9.1, 3990.0, 49.0, 8.5), listOf(snake.goldbackOfficialPrice, snake.goldbackRate, snake.goldBuyBack, snake.silverBuyBack, snake.goldbackBuyBack))

        // camelCase names, then the fixed defaults: AER 8.74, member 96% of AER, buy-backs 99.1% of
        // spot and 90% of the member rate, ounce rate 50 gold dollars.
        val camel = parse("""{"rateDate":"2026-12-02","goldSpot":4000,"silverSpot":50,"goldDollarRate":85,"silver_dollar_rate":61}""")
        assertEquals("2026-12-02", camel.rateDate)
        // No ounce rate was sent, so it is derived from the gold dollar rate: 85 × 50 = 4250.
        assertEquals(4250.0, camel.goldOunceRate, 1e-9)
        // silver_dollar_rate is snake_case among camelCase names, which shows that the name is
        // resolved separately for each field.
        assertEquals(61.0, camel.silverDollarRate, 1e-9)
        assertEquals(8.74, camel.goldbackOfficialPrice, 1e-9)
        // 8.74 × 0.96 = 8.3904. The expected 8.39 at a 1e-9 tolerance means the member rate is
        // rounded to cents.
        assertEquals(8.39, camel.goldbackRate, 1e-9)
        // 4000 × 0.991 = 3964. Silver below it works the same way: 50 × 0.991 = 49.55.
        assertEquals(3964.0, camel.goldBuyBack, 1e-9)
        assertEquals(49.55, camel.silverBuyBack, 1e-9)
        // 90% of the member rate, 7.551 or 7.5514, rounds to 7.55 either way.
        assertEquals(7.55, camel.goldbackBuyBack, 1e-9)

        // A non-positive value counts as missing, and no spot leaves the buy-back at 0.
        val empty = parse("""{"goldback_aer":0,"goldbackAer":-1,"goldback_official_price":9.0}""")
        // The first two names hold 0 and -1, so both are skipped and the third name supplies 9.0.
        assertEquals(9.0, empty.goldbackOfficialPrice, 1e-9)
        assertEquals(0.0, empty.goldBuyBack, 1e-9)
    }

    @Test
    fun advisoryWithAProviderKeyNeverSendsTheKeyInPlainText() {
        // Port 0 lets the system choose a free port, and use closes the server socket when the
        // test ends.
        ServerSocket(0).use { server ->
            val wire = ByteArrayOutputStream()
            // The reader thread takes exactly one connection and copies everything it receives
            // into wire.
            val reader = thread {
                server.accept().use { socket ->
                    socket.soTimeout = 1500
                    runCatching { socket.getInputStream().copyTo(wire) }
                }
            }
            val result = runBlocking {
                // The client is given a bare host:port with no scheme.
                VegaHubClient("127.0.0.1:${server.localPort}").fetchAdvisorySynthesis(aiProvider = "openai", apiKey = "sk-secret-key")
            }
            // Joining first makes sure wire holds every byte before it is searched.
            reader.join()
            // ISO-8859-1 turns each byte into exactly one char, so the key is found if it appears
            // anywhere in the raw bytes, headers and body alike.
            assertFalse(wire.toString(Charsets.ISO_8859_1).contains("sk-secret-key"))
            // The local server never sends a reply, so the call has to end in failure.
            assertFalse(result.isSuccess)
        }
    }
}
