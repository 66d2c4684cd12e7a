/*
 * Builds one SpecieAdvisoryReport from the latest rate record and its history. It first derives
 * the current ratios, premiums and buyback spreads, then rolling averages and percentiles of the
 * ratio series. Ordered threshold rules then pick a posture and a conviction. These values feed
 * four fixed playbook items, a Markdown narrative and a TradeThesis, which are returned with the
 * policy and source registry that were used. Helper math comes from SpecieMathEngine and
 * SpecieRotationEngine, and two rotation simulations must pass their invariant checks before any
 * output is assembled. The engine keeps no fields, so each call depends only on its arguments, the
 * clock and what the registry and policy report.
 */
package com.example.lyra.core.vega.math

import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.policy.AuthoritativeSourceRegistry
import com.example.lyra.core.vega.policy.FreshnessStatus
import com.example.lyra.core.vega.policy.PolicyManager
import com.example.lyra.core.vega.policy.PolicyVersion

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import kotlin.math.roundToInt

/**
 * Specie Advisory Engine.
 *
 * Transforms rate history (Alpine/UPMA GeSeR, COMEX GSR, spreads and spot-implied
 * premiums) into advisory metrics, tactical playbooks and a narrative report.
 */
object SpecieAdvisoryEngine {

    /**
     * Default arguments are evaluated on each call, so omitting registry builds a new
     * AuthoritativeSourceRegistry every time and freshness comes from that new instance. Callers
     * that track source status must pass their own registry.
     */
    fun generateReport(
        latest: UpmaRateRecord,
        history: List<UpmaRateRecord>,
        policy: PolicyVersion = PolicyManager.defaultPolicyVersion(),
        registry: AuthoritativeSourceRegistry = AuthoritativeSourceRegistry()
    ): SpecieAdvisoryReport {
        // Records with a non-positive gold or silver spot are dropped before sorting ascending by
        // rateDate, so every window below counts only priced records. The latest record itself is
        // not filtered here.
        val sorted = history.filter { it.goldSpot > 0.0 && it.silverSpot > 0.0 }.sortedBy { it.rateDate }

        // --- 1. Lateral / Cross-Sectional Metrics ---
        val gsrComex = latest.wmGsr
        val geserAlpine = latest.upmaGeser
        val spread = latest.spread
        val goldPremiumSpotImplied = latest.goldOuncePremiumPercent
        val silverPremiumSpotImplied = latest.silverDollarPremiumPercent
        // The silver-minus-gold premium gap is rounded to two decimals by Math.round(x * 100) /
        // 100. For example, premiums of 18.5 and 5.2 give 13.3. The same
        // round-then-divide-by-100.0 pattern recurs below for the derived percentages and
        // averages.
        val premiumDisparitySpotImplied = Math.round((silverPremiumSpotImplied - goldPremiumSpotImplied) * 100.0) / 100.0

        // Goldback fractional notes context
        val gbRateMember = if (latest.goldbackRate > 0) latest.goldbackRate else 8.40
        // A non-positive goldbackRate or goldbackOfficialPrice falls back to a fixed constant, so
        // gbRateMember and gbAer are always positive even when the record lacks them.
        val gbAer = if (latest.goldbackOfficialPrice > 0) latest.goldbackOfficialPrice else 8.74

        // The discount is measured against gbAer, not the member rate. A member rate of 9.00
        // against a gbAer of 10.00 gives (10.00 - 9.00) / 10.00 * 100 = 10.0. The extra * 100
        // before rounding keeps two decimals. The guard keeps a zero gbAer out of the division if
        // the fallbacks ever change.
        val gbAerDiscountPercent = if (gbAer > 0 && gbRateMember > 0) {
            Math.round((gbAer - gbRateMember) / gbAer * 100.0 * 100.0) / 100.0
        } else 0.0

        // Goldback melt value spread
        val gbMelt = latest.goldbackPureGoldMelt
        // The premium is relative to melt, so a member rate of 9.00 over a melt of 6.00 gives
        // 50.0. A zero or negative melt yields 0.0 instead of dividing by zero.
        val gbMeltPremiumPct = if (gbMelt > 0) {
            Math.round((gbRateMember - gbMelt) / gbMelt * 100.0 * 100.0) / 100.0
        } else 0.0

        // Member buyback spreads, falling back to the policy's standard spreads
        val goldBuybackSpread = if (latest.goldOunceRate > 0.0 && latest.goldBuyBack > 0.0) {
            // The spread is the share of the sell rate lost on buyback: a rate of 100 and a
            // buyback of 95 give 5.0. Both figures must be positive, otherwise the policy's
            // standard gold spread is used.
            Math.round((latest.goldOunceRate - latest.goldBuyBack) / latest.goldOunceRate * 100.0 * 100.0) / 100.0
        } else policy.depositRewards.standardGoldBuybackSpreadPct

        val silverBuybackSpread = if (latest.silverDollarRate > 0.0 && latest.silverBuyBack > 0.0) {
            // Silver follows the gold rule: the share of silverDollarRate lost at silverBuyBack,
            // or the policy standard when either figure is missing.
            Math.round((latest.silverDollarRate - latest.silverBuyBack) / latest.silverDollarRate * 100.0 * 100.0) / 100.0
        } else policy.depositRewards.standardSilverBuybackSpreadPct

        val goldbackBuybackSpread = if (latest.goldbackRate > 0.0 && latest.goldbackBuyBack > 0.0) {
            // This checks the raw goldbackRate, not gbRateMember, so the fixed fallback constant
            // never drives this spread. A missing rate uses the policy standard instead.
            Math.round((latest.goldbackRate - latest.goldbackBuyBack) / latest.goldbackRate * 100.0 * 100.0) / 100.0
        } else policy.depositRewards.standardGoldbackSpreadPct

        // gbRateMember and gbAer are stored with any fallback applied, so goldbackMemberRate and
        // goldbackAer may hold constants rather than record values.
        val lateral = LateralMetrics(
            comexGsr = gsrComex,
            upmaGeser = geserAlpine,
            spreadDelta = spread,
            goldSpot = latest.goldSpot,
            silverSpot = latest.silverSpot,
            goldOunceRate = latest.goldOunceRate,
            silverDollarRate = latest.silverDollarRate,
            goldOuncePremiumPercent = goldPremiumSpotImplied,
            silverDollarPremiumPercent = silverPremiumSpotImplied,
            premiumDisparityPercent = premiumDisparitySpotImplied,
            goldbackMemberRate = gbRateMember,
            goldbackAer = gbAer,
            goldbackDiscountPercent = gbAerDiscountPercent,
            goldbackMeltValue = gbMelt,
            goldbackMeltPremiumPercent = gbMeltPremiumPct,
            goldBuybackSpreadPercent = goldBuybackSpread,
            silverBuybackSpreadPercent = silverBuybackSpread,
            goldbackBuybackSpreadPercent = goldbackBuybackSpread
        )

        // The decomposition is built from spot and executable rates and is returned unchanged as
        // crossRateDecomposition. Nothing else in this method reads it.
        val decomposition = SpecieRotationEngine.decomposeCrossRate(
            spotGold = latest.goldSpot,
            spotSilver = latest.silverSpot,
            executableGold = latest.goldOunceRate,
            executableSilver = latest.silverDollarRate
        )

        // Latest is appended when history is empty or its newest date differs from
        // latest.rateDate, so the windows end at the current record. Only the last sorted record
        // is compared. When its date matches, that history copy is used in place of latest.
        val effectiveHistory = if (sorted.isEmpty() || sorted.last().rateDate != latest.rateDate) {
            sorted + latest
        } else {
            sorted
        }

        // --- 2. Longitudinal Metrics & Standard Statistical Analysis ---
        val windowSize = effectiveHistory.size

        // Trading day based slices
        val slice30 = effectiveHistory.takeLast(30)
        // Windows count records, not calendar days: slice30 is the newest 30 records whatever
        // their dates. takeLast returns the whole list when it is shorter than the requested size,
        // and slice252 stands for roughly one year of records.
        val slice90 = effectiveHistory.takeLast(90)
        val slice252 = effectiveHistory.takeLast(minOf(252, windowSize))

        // Averages are rounded to two decimals. The fallback to the current ratio applies only
        // when a slice is empty.
        val gsr30dSma = if (slice30.isNotEmpty()) Math.round(slice30.map { it.wmGsr }.average() * 100.0) / 100.0 else gsrComex
        val gsr90dSma = if (slice90.isNotEmpty()) Math.round(slice90.map { it.wmGsr }.average() * 100.0) / 100.0 else gsrComex

        // GeSeR averages use the same slices as the GSR averages, so each pair covers identical
        // records and can be compared directly.
        val geser30dSma = if (slice30.isNotEmpty()) Math.round(slice30.map { it.upmaGeser }.average() * 100.0) / 100.0 else geserAlpine
        val geser90dSma = if (slice90.isNotEmpty()) Math.round(slice90.map { it.upmaGeser }.average() * 100.0) / 100.0 else geserAlpine

        // Today's gsrComex is ranked within three windows of the same series. The current record
        // sits inside each window, so it counts toward its own rank (see calculatePercentile).
        val gsr90dPercentile = calculatePercentile(gsrComex, slice90.map { it.wmGsr })
        val gsr1yPercentile = calculatePercentile(gsrComex, slice252.map { it.wmGsr })
        val gsrAllTimePercentile = calculatePercentile(gsrComex, effectiveHistory.map { it.wmGsr })

        // The 52-week high and low come from the same 252-record window as gsr1yPercentile, so the
        // narrative's range and percentile describe the same records.
        val gsr52wHigh = if (slice252.isNotEmpty()) slice252.maxOf { it.wmGsr } else gsrComex
        val gsr52wLow = if (slice252.isNotEmpty()) slice252.minOf { it.wmGsr } else gsrComex

        val spread30dSma = if (slice30.isNotEmpty()) Math.round(slice30.map { it.spread }.average() * 100.0) / 100.0 else spread

        // Spread velocity trend (7-day vs 30-day average)
        val last7 = effectiveHistory.takeLast(7)
        // The 7-record average is left unrounded while the 30-record one is rounded to two
        // decimals, so the 0.5 comparisons below mix an exact value with a rounded one.
        val spread7dSma = if (last7.isNotEmpty()) last7.map { it.spread }.average() else spread

        // The difference is tested in both directions around a dead band of 0.5. Averages of 6.2
        // (7 records) and 5.5 (30 records) differ by 0.7, giving EXPANDING. Averages of 5.2 and
        // 5.5 differ by 0.3, which lands in STABLE.
        val velocityTrend = when {
            spread7dSma - spread30dSma > 0.5 -> "EXPANDING (SILVER PRODUCT PREMIUM OUTPACING GOLD)"
            spread30dSma - spread7dSma > 0.5 -> "CONTRACTING (NORMALIZING TOWARD SPOT RATIO)"
            else -> "STABLE (PERSISTENT PHYSICAL PREMIUM SPREAD)"
        }

        // recordCount counts effectiveHistory, including latest when it was appended.
        val longitudinal = LongitudinalMetrics(
            recordCount = effectiveHistory.size,
            gsrCurrent = gsrComex,
            gsr30dSma = gsr30dSma,
            gsr90dSma = gsr90dSma,
            geserCurrent = geserAlpine,
            geser30dSma = geser30dSma,
            geser90dSma = geser90dSma,
            gsr90dPercentile = gsr90dPercentile,
            gsr1yPercentile = gsr1yPercentile,
            gsrAllTimePercentile = gsrAllTimePercentile,
            gsr52wHigh = gsr52wHigh,
            gsr52wLow = gsr52wLow,
            spreadDeltaCurrent = spread,
            spreadDelta30dAvg = spread30dSma,
            spreadVelocityTrend = velocityTrend
        )

        // --- 3. Strategic Advisory Posture ---
        val overallFreshness = registry.getOverallFreshness()
        // Freshness is checked first. Only when the registry reports none of the three listed
        // states do the buyback fields decide between HIGH and MODERATE. A record missing either
        // buyback rate therefore caps confidence at MODERATE.
        val modelConfidence = when(overallFreshness) {
            FreshnessStatus.STALE -> ModelConfidence.MODERATE
            FreshnessStatus.CONFLICTED -> ModelConfidence.DEGRADED
            FreshnessStatus.SOURCE_UNAVAILABLE -> ModelConfidence.DEGRADED
            else -> if (latest.goldBuyBack > 0.0 && latest.silverBuyBack > 0.0) ModelConfidence.HIGH else ModelConfidence.MODERATE
        }

        // The first matching branch wins, so branch order sets precedence. A ratio of 82 with a
        // spread of 9 yields ACCUMULATE_SILVER with FAVORABLE, since 82 is below 85, and never
        // reaches the rotation branch. A ratio of 70 with a spread of 5 takes the rotation branch
        // with CONDITIONAL_ENTRY, unless the spread is at least 8 and the 1y percentile at least
        // 80.
        val (tradePosture, tradeConviction, bluf) = when {
            gsrComex >= 80.0 -> Triple(
                AdvisoryPosture.ACCUMULATE_SILVER,
                if (gsrComex >= 85.0) TradeConviction.STRONG_ENTRY else TradeConviction.FAVORABLE,
                "COMEX Spot GSR ($gsrComex:1) is in the ${gsr1yPercentile.roundToInt()}th percentile of historical valuation. " +
                "Physical silver is historically deeply undervalued relative to gold. Primary macro posture is aggressive silver bullion accumulation."
            )

            // Alpine/UPMA GeSeR premium rotation play
            spread >= 4.0 && gsrComex >= 60.0 -> Triple(
                AdvisoryPosture.ROTATE_GOLD_TO_SILVER_SPECULATIVE,
                if (spread >= 8.0 && gsr1yPercentile >= 80.0) TradeConviction.FAVORABLE else TradeConviction.CONDITIONAL_ENTRY,
                "Alpine/UPMA GeSeR (${geserAlpine}:1) sits +${spread} points below COMEX Spot GSR ($gsrComex:1) due to a ${premiumDisparitySpotImplied}% physical product premium disparity " +
                "(Silver Eagles +${silverPremiumSpotImplied}% vs Gold Eagles +${goldPremiumSpotImplied}%). Exchanging Gold Dollars into Silver Dollars yields ${geserAlpine} Silver Dollars per Gold Ounce. " +
                "To increase gold ounces, the exit ratio must CONTRACT below ${geserAlpine}:1; higher exit ratios produce a loss."
            )

            // This branch is reached only when the ratio is below 80 and the spread rule missed. A
            // ratio between 55 and 60 with a spread of 4 or more skips rotation and falls through
            // to the goldback or hold branch.
            gsrComex <= 45.0 -> Triple(
                AdvisoryPosture.ROTATE_SILVER_TO_GOLD,
                if (gsrComex <= 40.0) TradeConviction.STRONG_ENTRY else TradeConviction.FAVORABLE,
                "GSR ($gsrComex:1) has compressed into historical bull market cycle lows. " +
                "Rotate accumulated Silver Dollars into Gold Ounces to permanently lock in expanded gold ounce balances."
            )

            // Ratios above 45 up to 55 land here, because 45 and below were taken by the previous
            // branch.
            gsrComex <= 55.0 -> Triple(
                AdvisoryPosture.ACCUMULATE_GOLD,
                TradeConviction.DEFENSIVE,
                "GSR ($gsrComex:1) is compressed below historical means (55:1). " +
                "Gold represents optimal defensive wealth preservation relative to silver."
            )

            // Both conditions are required: a discount of at least 3.5 and a silver premium above
            // 20. Otherwise the result is EQUILIBRIUM_HOLD, whose text quotes the 30-record
            // average.
            gbAerDiscountPercent >= 3.5 && silverPremiumSpotImplied > 20.0 -> Triple(
                AdvisoryPosture.TACTICAL_GOLDBACK_PLAY,
                TradeConviction.FAVORABLE,
                "UPMA Member Goldback discount is active ($${"%.2f".format(gbRateMember)} vs $${"%.2f".format(gbAer)} AER, ${gbAerDiscountPercent}% discount). " +
                "Ideal for fractional trade and barter liquidity while silver product premiums remain high."
            )

            else -> Triple(
                AdvisoryPosture.EQUILIBRIUM_HOLD,
                TradeConviction.WATCH,
                "Market ratios are hovering near cyclical equilibrium (30D SMA $gsr30dSma:1). " +
                "Maintain balanced specie holdings and exploit intra-vault ratio dislocations as they emerge."
            )
        }

        // Conviction repeats the posture thresholds in the same order, but splits the rotation
        // case at spread 8. Edit it together with the posture rules, or the two will disagree. For
        // example, a ratio of 70 with a spread of 9 gives VERY_HIGH here.
        val conviction = when {
            gsrComex >= 80.0 -> ConvictionLevel.VERY_HIGH
            spread >= 8.0 && gsrComex >= 60.0 -> ConvictionLevel.VERY_HIGH
            spread >= 4.0 && gsrComex >= 60.0 -> ConvictionLevel.HIGH
            gsrComex <= 45.0 -> ConvictionLevel.HIGH
            gsrComex <= 55.0 -> ConvictionLevel.MODERATE
            gbAerDiscountPercent >= 3.5 && silverPremiumSpotImplied > 20.0 -> ConvictionLevel.MODERATE
            else -> ConvictionLevel.DEFENSIVE
        }

        // --- 4. Generate Playbook Items ---
        val breakEvenRatio = SpecieMathEngine.calculateGoldToSilverBreakEven(geserAlpine)
        // Both break-even figures start from the current GeSeR. They are reused in the playbook
        // text, the narrative and the thesis exit condition.
        val holdingBreakEven2Y = SpecieMathEngine.calculateHoldingAdjustedGoldToSilverBreakEven(
            entryGeSeR = geserAlpine, holdingMonths = 24
        )

        // Premium percentages are converted to fractions here. The silver premium is replaced by
        // 0.10 to show the ratio that would result if that premium fell to ten percent with spot
        // unchanged.
        val normalizedGsrIf10PctPremiumSpotImplied = SpecieMathEngine.calculateNormalizedGeSeR(
            spotGsr = gsrComex,
            goldPremiumFraction = goldPremiumSpotImplied / 100.0,
            normalizedSilverPremiumFraction = 0.10
        )

        // This message reaches the output only as the thesis invalidationRiskNote.
        val premiumNormalizationRiskMessage = "If physical silver product premium normalizes from ${"%.1f".format(silverPremiumSpotImplied)}% down to 10.0%, GeSeR expands from $geserAlpine:1 up to $normalizedGsrIf10PctPremiumSpotImplied:1 even if spot GSR remains at $gsrComex:1, generating an exit loss in gold ounces."

        // Two quotes are requested from policy.depositRewards at a notional 5000.0 each, gold then
        // silver, and returned as effectiveLiquidationQuotes.
        val effectiveLiquidationProjections = listOf(
            policy.depositRewards.calculateEffectiveLiquidation("GOLD", 5000.0),
            policy.depositRewards.calculateEffectiveLiquidation("SILVER", 5000.0)
        )

        // Sanity-check the rotation model at the 50:1 and 65:1 exit ratios
        val sim50 = SpecieRotationEngine.simulateGoldToSilverRotation(1.0, geserAlpine, 50.0)
        // The simulation results are used only by these checks. Any exception they raise
        // propagates out of generateReport before any playbook is built.
        SpecieRotationEngine.assertRotationInvariants(sim50)
        val sim65 = SpecieRotationEngine.simulateGoldToSilverRotation(1.0, geserAlpine, 65.0)
        SpecieRotationEngine.assertRotationInvariants(sim65)

        // Items are appended in a fixed order, so each report carries the same four playbooks,
        // with only their figures and some headlines varying.
        val playbooks = mutableListOf<TacticalPlaybookItem>()

        // Playbook 1: Alpine / UPMA Vault Rebalancing (Internal Intra-Vault Exchange)
        val silverDollarsPerGoldOunce = if (latest.silverDollarRate > 0.0) latest.goldOunceRate / latest.silverDollarRate else 0.0
        // silverDollarsPerGoldOunce is the rate quotient: 2600 / 48 gives about 54.17, and a
        // non-positive silver rate gives 0.0. The headline switches at a spread of 3.0, below the
        // 4.0 the rotation posture needs. A spread of 3.5 therefore shows the rotation headline
        // while the posture may still be a hold.
        val isSpreadFavorable = spread >= 3.0
        // The sample return at a 50:1 exit is (GeSeR / 50 - 1) * 100. For example, a GeSeR of 58
        // prints +16.0%. The same formula appears in the thesis profitLossProjection.
        playbooks += TacticalPlaybookItem(
            title = "Alpine / UPMA Vault Specie Conversion",
            category = "VAULT CONVERSION",
            conviction = conviction,
            headline = if (isSpreadFavorable) "Relative-Value Rotation: Exchange Gold Dollars (gd) into Silver Dollars (sd)" else "Neutral: Maintain Specie Balance in Vault",
            explanation = "In Alpine/UPMA, exchanging 1 Gold Ounce (50 Gold Dollars) yields ${"%.2f".format(silverDollarsPerGoldOunce)} physical Silver Dollars at the ${geserAlpine}:1 GeSeR. " +
                        "This captures physical Silver Eagles at parity without retail dealer friction. " +
                        "CRITICAL: To harvest additional gold ounces on this rotation, the exit ratio must CONTRACT below $breakEvenRatio:1 " +
                        "(e.g. at 50:1, return is +${"%.1f".format((geserAlpine / 50.0 - 1.0) * 100.0)}%). If the ratio expands to 65:1 or COMEX spot 67.69:1, " +
                        "rotating back yields fewer gold ounces (-12.9% to -16.4% loss). Net vaulting friction: 36 bps/year " +
                        "(0.05%/mo Ag vs 0.02%/mo Au), shifting 24M break-even to $holdingBreakEven2Y:1. This is speculative relative-value rotation, NOT risk-free arbitrage.",
            actionSteps = listOf(
                "Log into Alpine Gold member portal (alpinegold.com)",
                "Select 'Exchange Specie' from your Gold Dollar holdings into Silver Dollars",
                "Lock in the current GeSeR fix of $geserAlpine:1 (receiving ${"%.2f".format(silverDollarsPerGoldOunce)} sd per oz Au)",
                "Establish exit target: Hold Silver Dollars until GeSeR contracts below $breakEvenRatio:1 (target: 50:1 or lower), then rotate back into Gold Dollars to increase gold ounces",
                "Risk rule: If the ratio expands toward COMEX GSR ($gsrComex:1) or silver product premiums compress, do NOT rotate back unless willing to crystallize a gold ounce loss"
            )
        )

        // Playbook 2: Fresh Capital Deployment (Gold Dollars vs Silver Dollars)
        val preferredInjectionClass = if (goldPremiumSpotImplied < 8.0) ConvictionLevel.HIGH else ConvictionLevel.MODERATE
        // Conviction is HIGH when the gold premium is below 8.0, otherwise MODERATE. The headline
        // is fixed text and is not computed.
        playbooks += TacticalPlaybookItem(
            title = "New Capital Allocation (Cash Inflow)",
            category = "FRESH CAPITAL",
            conviction = preferredInjectionClass,
            headline = "Deposit USD -> Acquire Alpine Gold Dollars (Low 5.2% Friction)",
            explanation = "When deploying new cash fiat into Alpine Gold, Gold Dollars carry only a ${"%.2f".format(goldPremiumSpotImplied)}% physical product premium over spot, " +
                        "whereas Silver Dollars carry a hefty ${"%.2f".format(silverPremiumSpotImplied)}% premium. Depositing cash directly into Silver Dollars incurs an immediate ${"%.1f".format(silverPremiumSpotImplied)}% hurdle to break-even against member buyback.",
            actionSteps = listOf(
                "Fund your Alpine Gold account via ACH or wire in USD",
                "Direct capital into Gold Dollars (gd) to minimize product markup",
                "If you desire Silver exposure, use the intra-vault 'Exchange Specie' feature to convert Gold Dollars into Silver Dollars at the advantageous GeSeR ratio rather than paying high retail markups in cash"
            )
        )

        // Playbook 3: Goldback Fractional Play
        val gbClass = if (gbAerDiscountPercent >= 3.0) ConvictionLevel.HIGH else ConvictionLevel.MODERATE
        // gbClass turns HIGH at a discount of 3.0, a lower bar than the 3.5 the goldback posture
        // branch needs. The melt premium in the last action step is printed with no decimals.
        playbooks += TacticalPlaybookItem(
            title = "Fractional Goldback Deployment",
            category = "GOLDBACK DEPLOYMENT",
            conviction = gbClass,
            headline = "Tactical Allocation: 5% - 10% for Micro-Liquidity",
            explanation = "1 Goldback contains 1/1,000th oz of 24k gold ($${"%.2f".format(gbMelt)} melt value) and trades at $${"%.2f".format(gbRateMember)} (Member) vs $${"%.2f".format(gbAer)} (Official AER). " +
                        "Members receive an immediate ${"%.2f".format(gbAerDiscountPercent)}% discount. Vaulting is 100% free (0.0% fee). While manufacturing premiums make Goldbacks inefficient for macro bullion storage, their spendability and legal tender utility in commercial transactions are unmatched.",
            actionSteps = listOf(
                "Maintain 5% to 10% of total sound money allocation in physical Goldbacks",
                "Purchase Goldbacks through Alpine at the member rate of $${"%.2f".format(gbRateMember)} rather than open market AER ($${"%.2f".format(gbAer)})",
                "Use Goldbacks for everyday peer-to-peer barter, tips, and micro-commerce",
                "Avoid holding large multi-ounce reserves exclusively in Goldbacks due to the ~${"%.0f".format(gbMeltPremiumPct)}% premium over melt"
            )
        )

        // Playbook 4: Liquidity and Buyback Management
        playbooks += TacticalPlaybookItem(
            title = "Liquidity & Buyback Friction Advisory",
            category = "LIQUIDITY WARNING",
            conviction = ConvictionLevel.DEFENSIVE,
            headline = "Beware High Silver Round-Trip Friction (20.6%)",
            explanation = "If you ever need to liquidate specie back into USD fiat, Alpine pays member buyback rates: Gold Ounce spread is ~${"%.1f".format(goldBuybackSpread)}%, " +
                        "Goldback spread is ~${"%.1f".format(goldbackBuybackSpread)}%, and Silver Dollar spread is ~${"%.1f".format(silverBuybackSpread)}%. " +
                        "NOTE: Members applying Deposit Rewards points can achieve a 0% spread on up to 2,500 points/week ($2,500/week liquidation). Uncovered liquidations incur standard market buyback haircuts.",
            actionSteps = listOf(
                "Never treat Silver Dollars as short-term trading instruments; maintain a minimum 1-3 year horizon",
                "Utilize Deposit Rewards points to liquidate vaulted specie at 0% spread whenever cash is required",
                "For short-term emergency liquidity reserves, prioritize Gold Dollars (only 5.0% buyback spread)",
                "When taking profits on silver, always prefer internal vault exchange (Silver -> Gold) rather than cash liquidation"
            )
        )

        // --- 5. Compile the Markdown Narrative Summary ---
        val timeStamp = try {
            // The local clock at call time is formatted as yyyy-MM-dd HH:mm. On any exception the
            // timestamp falls back to latest.rateDate, so a formatting failure does not stop the
            // report.
            LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
        } catch (e: Exception) { latest.rateDate }

        // The narrative has three Markdown sections built only from values computed above. Apart
        // from string formatting, no new calculation happens here.
        val narrative = buildString {
            append("### EXECUTIVE SPECIE INTELLIGENCE BRIEFING\n")
            append("**Analysis Timestamp**: $timeStamp | **Base Rate Date**: ${latest.rateDate}\n")
            // The freshness and confidence labels shown here are the same values carried by the
            // report's modelConfidence and by the thesis dataFreshness.
            append("**Data Freshness**: ${overallFreshness.label} | **Model Confidence**: ${modelConfidence.label}\n\n")

            append("#### 1. Tactical Macro Posture\n")
            append("The sound money landscape is currently characterized by a **${tradePosture.title}** stance with **${tradeConviction.label}** conviction. \n")
            append("COMEX Gold/Silver spot ratio stands at **$gsrComex:1** against a 30-day moving average of **$gsr30dSma:1** and a 90-day average of **$gsr90dSma:1**. ")
            // The quoted percentile is the 252-record one rounded to a whole number, matching the
            // range from gsr52wLow to gsr52wHigh in the same sentence.
            append("Historically over the past 52 weeks, the GSR has ranged between **$gsr52wLow:1** and **$gsr52wHigh:1**, placing today's valuation at the **${gsr1yPercentile.roundToInt()}th percentile**.\n\n")

            append("#### 2. Specie Cross-Rate & Premium Dynamics\n")
            append("The Alpine/UPMA Gold Eagle to Silver Eagle Ratio (GeSeR) is currently fixed at **$geserAlpine:1**, generating a **+$spread point spread** relative to COMEX paper futures. \n")
            // Premiums print with one decimal, and the executable rate and spot beside each
            // premium print with two.
            append("Mathematical Decomposition: Physical American Silver Eagles command a **+${"%.1f".format(silverPremiumSpotImplied)}% physical product premium** over spot ($${"%.2f".format(latest.silverDollarRate)} vs $${"%.2f".format(latest.silverSpot)}), while American Gold Eagles carry **+${"%.1f".format(goldPremiumSpotImplied)}%** ($${"%.2f".format(latest.goldOunceRate)} vs $${"%.2f".format(latest.goldSpot)}). \n")
            append("The $spread-point spread is 100% accounted for by relative physical product premiums. This is a structural pricing difference, NOT executable arbitrage.\n")
            // This quotes both the plain and the 24-month break-even, matching the thesis
            // exitCondition.
            append("Specie Rotation Rule: Converting 1 Gold Ounce yields $geserAlpine Silver Dollars. To harvest additional gold ounces, the exit ratio must CONTRACT below $breakEvenRatio:1 (or <= $holdingBreakEven2Y:1 accounting for 24-month vaulting friction). If the ratio rises toward COMEX spot ($gsrComex:1), rotating back incurs a capital loss in gold terms.\n\n")

            append("#### 3. Strategic Execution Summary\n")
            append("- **Vault Specie**: Rotate Gold Dollars into Silver Dollars ONLY if expecting ratio contraction below $geserAlpine:1.\n")
            append("- **Fresh Capital**: Deposit fiat into Gold Dollars (lowest 5.2% premium) and exchange internally.\n")
            append("- **Deposit Rewards**: Apply points to achieve 0% spread liquidation (up to 2,500 pts/week).\n")
            append("- **Fractional Notes**: Exploit the ${"%.1f".format(gbAerDiscountPercent)}% member Goldback discount for everyday spendability; cap at 10% of portfolio.\n")
            append("- **Horizon**: Hold silver allocations for multi-year ratio normalization; avoid short-term cash buyback churning.\n")
        }

        // conviction holds the ConvictionLevel from the second rule set, while tradeConviction
        // holds the TradeConviction chosen with the posture. Both are returned, so consumers must
        // pick the one they mean.
        return SpecieAdvisoryReport(
            timestampFormatted = timeStamp,
            primaryPosture = tradePosture,
            conviction = conviction,
            bluf = bluf,
            lateral = lateral,
            longitudinal = longitudinal,
            playbooks = playbooks,
            analyticalNarrative = narrative,
            thesis = TradeThesis(
                strategy = when (tradePosture) {
                    // This when has no else branch, so as an expression it must cover every
                    // AdvisoryPosture value. CONVERT_GOLD_TO_SILVER_ARBITRAGE shares the rotation
                    // mapping here and in the next two mappings.
                    AdvisoryPosture.ROTATE_GOLD_TO_SILVER_SPECULATIVE, AdvisoryPosture.CONVERT_GOLD_TO_SILVER_ARBITRAGE -> "SPECIE RELATIVE-VALUE ROTATION (SPECULATIVE)"
                    AdvisoryPosture.ACCUMULATE_SILVER -> "MACRO SILVER BULLION ACCUMULATION"
                    AdvisoryPosture.ACCUMULATE_GOLD -> "DEFENSIVE GOLD ACCUMULATION"
                    AdvisoryPosture.ROTATE_SILVER_TO_GOLD -> "RATIO COMPRESSION PROFIT HARVEST"
                    AdvisoryPosture.TACTICAL_GOLDBACK_PLAY -> "FRACTIONAL GOLDBACK DEPLOYMENT"
                    AdvisoryPosture.EQUILIBRIUM_HOLD -> "EQUILIBRIUM PORTFOLIO REBALANCING"
                },
                classification = when (tradePosture) {
                    // Gold accumulation and the goldback play share DEFENSIVE_PRESERVATION, and
                    // equilibrium hold shares ACCUMULATION with silver accumulation.
                    AdvisoryPosture.ROTATE_GOLD_TO_SILVER_SPECULATIVE, AdvisoryPosture.CONVERT_GOLD_TO_SILVER_ARBITRAGE -> TradeClassification.RELATIVE_VALUE_SPECULATIVE
                    AdvisoryPosture.ROTATE_SILVER_TO_GOLD -> TradeClassification.MEAN_REVERSION
                    AdvisoryPosture.ACCUMULATE_SILVER -> TradeClassification.ACCUMULATION
                    AdvisoryPosture.ACCUMULATE_GOLD -> TradeClassification.DEFENSIVE_PRESERVATION
                    AdvisoryPosture.TACTICAL_GOLDBACK_PLAY -> TradeClassification.DEFENSIVE_PRESERVATION
                    AdvisoryPosture.EQUILIBRIUM_HOLD -> TradeClassification.ACCUMULATION
                },
                rotationDirection = when (tradePosture) {
                    // Only the rotation postures get a direction. Every other posture yields null,
                    // so readers of rotationDirection must handle null.
                    AdvisoryPosture.ROTATE_GOLD_TO_SILVER_SPECULATIVE, AdvisoryPosture.CONVERT_GOLD_TO_SILVER_ARBITRAGE -> RotationDirection.GOLD_TO_SILVER_TO_GOLD
                    AdvisoryPosture.ROTATE_SILVER_TO_GOLD -> RotationDirection.SILVER_TO_GOLD_TO_SILVER
                    else -> null
                },
                rationale = "GeSeR ${geserAlpine}:1 vs COMEX Spot ${gsrComex}:1 (Spread: ${"%+.2f".format(spread)}). " +
                        "Physical product premium disparity: Silver Eagle +${silverPremiumSpotImplied}% vs Gold Eagle +${goldPremiumSpotImplied}%.",
                macroManagementLogic = if (tradePosture == AdvisoryPosture.ROTATE_GOLD_TO_SILVER_SPECULATIVE || tradePosture == AdvisoryPosture.CONVERT_GOLD_TO_SILVER_ARBITRAGE)
                    "Contraction of GeSeR below ${breakEvenRatio}:1 driven by silver outperformance relative to gold."
                else "Macro wealth preservation and cyclical ratio rebalancing.",
                exitCondition = "Exit GeSeR <= ${breakEvenRatio}:1 (or <= ${holdingBreakEven2Y}:1 after 24M vaulting). " +
                        "STRICT INVARIANT: Higher exit ratios produce a LOSS in gold ounces.",
                profitLossProjection = "Target contraction to 50:1 yields +${"%.2f".format((geserAlpine / 50.0 - 1.0) * 100.0)}% gold ounces. " +
                        "Exit at 65:1 yields -${"%.2f".format((1.0 - geserAlpine / 65.0) * 100.0)}% gold ounces.",
                invalidationTrigger = "GeSeR expands above ${geserAlpine}:1, physical silver premium compresses toward spot, " +
                        "or gold outpaces silver during a macro flight to safety.",
                vaultingFrictionNotes = "Intra-vault exchange fee: ${policy.internalExchange.feeFraction * 100.0}%. " +
                        "Vaulting: ${policy.vaultingFees.silverDollarMonthlyPct}%/mo Ag vs ${policy.vaultingFees.goldBullionMonthlyPct}%/mo Au. " +
                        "Member USD buyback friction: ~${"%.1f".format(silverBuybackSpread)}% on silver vs ~${"%.1f".format(goldBuybackSpread)}% on gold " +
                        "(or 0% spread via Deposit Rewards points up to ${policy.depositRewards.weeklyRewardLimitPoints.toInt()} pts/wk).",
                confidenceScore = when (modelConfidence) {
                    // HIGH maps to 0.90 and MODERATE to 0.75. DEGRADED and any other confidence
                    // value fall to 0.50 through else.
                    ModelConfidence.HIGH -> 0.90
                    ModelConfidence.MODERATE -> 0.75
                    else -> 0.50
                },
                dataFreshness = overallFreshness.name,
                blockingRuleChecks = true,
                invalidationRiskNote = premiumNormalizationRiskMessage,
                modelQuality = modelConfidence.name,
                advisoryConfidence = tradeConviction.name
            ),
            crossRateDecomposition = decomposition,
            modelConfidence = modelConfidence,
            tradeConviction = tradeConviction,
            policyVersion = policy,
            sourceRegistry = registry,
            effectiveLiquidationQuotes = effectiveLiquidationProjections
        )
    }

    /**
     * Returns the share of values at or below target on a 0 to 100 scale, with one decimal. Ties
     * count as below, so a target equal to the maximum scores 100.0. For example, values [60, 65,
     * 70, 75] with target 70 count 3 of 4, giving 75.0.
     */
    private fun calculatePercentile(target: Double, values: List<Double>): Double {
        // An empty list has no rank, so the midpoint 50.0 is returned instead of dividing by zero.
        if (values.isEmpty()) return 50.0
        val countBelow = values.count { it <= target }
        // Multiplying by 10 before rounding and dividing by 10.0 afterwards keeps one decimal: 2
        // of 3 gives 66.666… and rounds to 66.7.
        return Math.round(countBelow.toDouble() / values.size * 100.0 * 10.0) / 10.0
    }
}
