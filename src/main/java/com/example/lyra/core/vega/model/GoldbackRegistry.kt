/*
 * Supplies fixed reference data: the Goldback denomination list, one StateSpecieJurisdiction
 * record per listed state, and a newsroom feed of GoldbackNewsItem entries. All three are
 * read-only Lists held on a singleton object, so every caller shares the same instances and no
 * loading step or call order is needed. The newsroom feed holds six items with ids 101 to 106.
 * Their timestamps are display text, not parsed dates, and they are listed from the latest date
 * text downward. isGoldbackSpecific is true for three of the six items (101, 103 and 105).
 */
package com.example.lyra.core.vega.model

/**
 * Kotlin builds these lists once, when the object is first accessed. DENOMINATIONS copies
 * GoldbackDenomination.values(), so its order matches the enum's declaration order.
 * STATE_JURISDICTIONS has twelve entries: six ACTIVE_SERIES, five LEGISLATION_ENACTED and one
 * PENDING_BILLS, so no entry uses LIMITED_SERIES, SALES_TAX_EXEMPT or RESTRICTED. For
 * ACTIVE_SERIES states, virtues holds five names tagged with the denominations 1, 5, 10, 25 and 50
 * in that order, such as "Prudentia (1)". Every other state carries a single descriptive string.
 * mapX and mapY are fractions of the map, for example UT at (0.24, 0.44).
 */
object GoldbackRegistry {
    /** All Goldback denominations in declaration order */
    val DENOMINATIONS: List<GoldbackDenomination> = GoldbackDenomination.values().toList()

    /** State Jurisdictions & Legislative Status Registry */
    val STATE_JURISDICTIONS: List<StateSpecieJurisdiction> = listOf(
        StateSpecieJurisdiction(
            stateCode = "UT",
            stateName = "Utah",
            status = SpecieJurisdictionStatus.ACTIVE_SERIES,
            seriesYear = "2019 Founding Series",
            virtues = listOf("Prudentia (1)", "Veritas (5)", "Justitia (10)", "Fortitudo (25)", "Libertas (50)"),
            statutoryAct = "Utah Legal Tender Act (H.B. 317, 2011)",
            taxExemptionStatus = "100% Sales & State Capital Gains Tax Exempt",
            circulationOverview = "Founding Goldback territory with over 450+ physical brick-and-mortar merchants accepting Goldbacks at full AER. Alpine Gold Exchange headquarters.",
            mapX = 0.24f, mapY = 0.44f
        ),
        StateSpecieJurisdiction(
            stateCode = "NV",
            stateName = "Nevada",
            status = SpecieJurisdictionStatus.ACTIVE_SERIES,
            seriesYear = "2020 Series",
            virtues = listOf("Caritas (1)", "Sophia (5)", "Justitia (10)", "Fortitudo (25)", "Libertas (50)"),
            statutoryAct = "Nevada Gold Bullion Legislation",
            taxExemptionStatus = "Sales-tax exempt on physical specie",
            circulationOverview = "Extensive mining heritage circulation network across Las Vegas, Reno, Elko, and rural mining districts.",
            mapX = 0.14f, mapY = 0.44f
        ),
        StateSpecieJurisdiction(
            stateCode = "WY",
            stateName = "Wyoming",
            status = SpecieJurisdictionStatus.ACTIVE_SERIES,
            seriesYear = "2020 Series",
            virtues = listOf("Reverentia (1)", "Audacia (5)", "Fidelitas (10)", "Industria (25)", "Libertas (50)"),
            statutoryAct = "Wyoming Legal Tender Act (H.B. 103, 2018)",
            taxExemptionStatus = "100% Sales & Income Tax Free (Sound Money Pioneer)",
            circulationOverview = "Recognizes gold and silver specie as official legal tender with zero tax friction. High commercial merchant adoption in Cheyenne, Jackson, and Casper.",
            mapX = 0.33f, mapY = 0.32f
        ),
        StateSpecieJurisdiction(
            stateCode = "NH",
            stateName = "New Hampshire",
            status = SpecieJurisdictionStatus.ACTIVE_SERIES,
            seriesYear = "2021 Series",
            virtues = listOf("Gloria (1)", "Providencia (5)", "Spes (10)", "Fortitudo (25)", "Libertas (50)"),
            statutoryAct = "Live Free or Die Specie Resolution",
            taxExemptionStatus = "Zero sales tax state",
            circulationOverview = "Thriving East Coast sound money hub driven by the Free State Project with hundreds of participating merchants.",
            mapX = 0.90f, mapY = 0.23f
        ),
        StateSpecieJurisdiction(
            stateCode = "SD",
            stateName = "South Dakota",
            status = SpecieJurisdictionStatus.ACTIVE_SERIES,
            seriesYear = "2022 Series",
            virtues = listOf("Pax (1)", "Concordia (5)", "Harmonia (10)", "Industria (25)", "Libertas (50)"),
            statutoryAct = "South Dakota Specie Framework",
            taxExemptionStatus = "Sales-tax exempt on investment coins",
            circulationOverview = "Active Black Hills mining culture circulation with rapid expansion across Rapid City and Sioux Falls commerce.",
            mapX = 0.45f, mapY = 0.30f
        ),
        StateSpecieJurisdiction(
            stateCode = "FL",
            stateName = "Florida",
            status = SpecieJurisdictionStatus.ACTIVE_SERIES,
            seriesYear = "2024 Series",
            virtues = listOf("Victoria (1)", "Gratia (5)", "Fides (10)", "Abundantia (25)", "Libertas (50)"),
            statutoryAct = "Florida Sound Money Act (H.B. 989, 2024)",
            taxExemptionStatus = "Sales tax eliminated on sound money transactions",
            circulationOverview = "Fastest growing Goldback market in North America. Extensive agricultural, hospitality, and marine trade circulation.",
            mapX = 0.81f, mapY = 0.82f
        ),
        StateSpecieJurisdiction(
            stateCode = "TX",
            stateName = "Texas",
            status = SpecieJurisdictionStatus.LEGISLATION_ENACTED,
            seriesYear = "Texas Bullion Depository",
            virtues = listOf("State Bullion Depository active"),
            statutoryAct = "Texas Bullion Depository Act (H.B. 483)",
            taxExemptionStatus = "100% Sales-tax exempt on precious metals",
            circulationOverview = "Operates independent State Bullion Depository in Leander, TX. Strong grassroots movement advancing official Texas Goldback edition.",
            mapX = 0.46f, mapY = 0.76f
        ),
        StateSpecieJurisdiction(
            stateCode = "OK",
            stateName = "Oklahoma",
            status = SpecieJurisdictionStatus.LEGISLATION_ENACTED,
            seriesYear = "Sound Money Legal Tender",
            virtues = listOf("Statutory Legal Tender"),
            statutoryAct = "Senate Bill 862 (2014 Legal Tender Act)",
            taxExemptionStatus = "Zero sales or state income tax on gold/silver",
            circulationOverview = "Recognizes gold and silver coins as legal tender without capital gains tax liability.",
            mapX = 0.50f, mapY = 0.62f
        ),
        StateSpecieJurisdiction(
            stateCode = "AR",
            stateName = "Arkansas",
            status = SpecieJurisdictionStatus.LEGISLATION_ENACTED,
            seriesYear = "Sound Money Legal Tender",
            virtues = listOf("Statutory Legal Tender"),
            statutoryAct = "Senate Bill 295 (Legal Tender Act 2023)",
            taxExemptionStatus = "Sales and capital gains tax eliminated",
            circulationOverview = "Eliminated all state sales and income taxes on gold and silver specie.",
            mapX = 0.58f, mapY = 0.62f
        ),
        StateSpecieJurisdiction(
            stateCode = "MO",
            stateName = "Missouri",
            status = SpecieJurisdictionStatus.LEGISLATION_ENACTED,
            seriesYear = "Sound Money Legal Tender",
            virtues = listOf("Statutory Legal Tender"),
            statutoryAct = "Senate Bill 736 (2024)",
            taxExemptionStatus = "Sales and capital gains taxes repealed",
            circulationOverview = "State tax on gold and silver bullion eliminated; actively considering state specie depository.",
            mapX = 0.57f, mapY = 0.49f
        ),
        StateSpecieJurisdiction(
            stateCode = "ID",
            stateName = "Idaho",
            status = SpecieJurisdictionStatus.PENDING_BILLS,
            seriesYear = "Candidate Series",
            virtues = listOf("Active Specie Bills"),
            statutoryAct = "Idaho Sound Money Reserve Act",
            taxExemptionStatus = "Sales tax exempt on bullion",
            circulationOverview = "Active legislative push to allow Idaho State Treasurer to hold physical gold and silver in state reserves.",
            mapX = 0.20f, mapY = 0.26f
        ),
        StateSpecieJurisdiction(
            stateCode = "AZ",
            stateName = "Arizona",
            status = SpecieJurisdictionStatus.LEGISLATION_ENACTED,
            seriesYear = "Sound Money Legal Tender",
            virtues = listOf("Statutory Legal Tender"),
            statutoryAct = "H.B. 2014 (Capital Gains Elimination)",
            taxExemptionStatus = "100% Tax free on gold/silver transactions",
            circulationOverview = "Abolished state income tax on capital gains derived from gold and silver specie.",
            mapX = 0.22f, mapY = 0.64f
        )
    )

    /** Newsroom announcements feed */
    val NEWSROOM_FEED: List<GoldbackNewsItem> = listOf(
        GoldbackNewsItem(
            id = 101L,
            timestamp = "Sep 16, 2026",
            category = "SERIES_RELEASE",
            headline = "Goldback Inc. Unveils 2026 Anti-Counterfeit Micro-Optic Polymer Enhancements",
            body = "Next-generation security printing incorporating diffraction grating optics and atomic vacuum deposition layer verification now active across all mint facilities.",
            isGoldbackSpecific = true
        ),
        GoldbackNewsItem(
            id = 102L,
            timestamp = "Sep 12, 2026",
            category = "ALPINE_CHAPTER",
            headline = "Alpine Gold Exchange Opens New Regional Depository Chapter in Florida",
            body = "Physical member counter and secure specie fulfillment facility launched in Orlando, supporting the accelerating Southeast commercial merchant corridor.",
            isGoldbackSpecific = false
        ),
        GoldbackNewsItem(
            id = 103L,
            timestamp = "Sep 08, 2026",
            category = "LEGISLATIVE_VICTORY",
            headline = "Utah Sound Money Commission Reaffirms Voluntary Specie Tax Exemption",
            body = "State revenue memorandum confirms 0% state sales or transaction tax across all micro-barter gold specie notes complying with Utah Legal Tender guidelines.",
            isGoldbackSpecific = true
        ),
        GoldbackNewsItem(
            id = 104L,
            timestamp = "Aug 29, 2026",
            category = "VAULT_UPDATE",
            headline = "Legal Tender Services Expands Insured Bullion Vaulting Capacity",
            body = "Depository operator adds dual-redundant Class 3 vaulting modules in Salt Lake City, maintaining 100% allocated physical reserve audit compliance.",
            isGoldbackSpecific = false
        ),
        GoldbackNewsItem(
            id = 105L,
            timestamp = "Aug 15, 2026",
            category = "MERCHANT_NETWORK",
            headline = "Intermountain Merchant Network Surpasses 1,200 Active Accepting Locations",
            body = "Independent retail, automotive repair, food service, and medical practices throughout UT, WY, and NV now accept Goldbacks at daily published AER.",
            isGoldbackSpecific = true
        ),
        GoldbackNewsItem(
            id = 106L,
            timestamp = "Jul 22, 2026",
            category = "ALPINE_CHAPTER",
            headline = "UPMA Introduces Automated Member Specie Sweep into Free Goldback Vaulting",
            body = "Members can now automatically direct fractional dollar balances into 0.0% vaulting fee Goldback allocations with zero transaction penalty.",
            isGoldbackSpecific = false
        )
    )
}
