package com.calldorado.lint.checks

/**
 * Kept as a string but must stay a plain integer: TargetAPIDetector parses it with toInt(), and
 * non-numeric text would throw and stop every target API report.
 */
const val CDO_TARGET_API = "31"
/**
 * Keys end in ":" so a contains() match hits only that exact group:artifact, never a longer
 * artifact name. Each value is the highest version allowed; anything newer is reported.
 * Ending with ':' also means key plus value gives a full Gradle coordinate, e.g.
 * "io.insert-koin:koin-core:" + "3.1.2" is "io.insert-koin:koin-core:3.1.2".
 */
val RISKY_DEPENDENCIES = hashMapOf(
	"io.insert-koin:koin-android:" to KOIN_VERSION,
	"io.insert-koin:koin-core:" to KOIN_VERSION,
	"com.google.android.gms:play-services-ads:" to DFP_VERSION,
	"com.google.android.gms:play-services-location:" to GMS_PLAY_VERSION,
	"com.google.android.gms:play-services-ads-identifier:" to GMS_ADS_IDENTIFIER_VERSION,
	"com.facebook.android:audience-network-sdk:" to FAN_VERSION,
	"com.google.ads.mediation:facebook:" to GOOGLE_MEDIATION_FACEBOOK_VERSION,
	"com.applovin:applovin-sdk:" to APPLOVIN_VERSION,
	"com.applovin.mediation:facebook-adapter:" to APPLOVIN_FACEBOOK_ADAPTER_VERSION,
	"com.applovin.mediation:bytedance-adapter:" to APPLOVIN_PANGLE_ADAPTER_VERSION,
	"com.applovin.mediation:google-ad-manager-adapter:" to APPLOVIN_GOOGLE_ADAPTER_VERSION,
	"com.applovin.mediation:google-adapter:" to APPLOVIN_ADMOB_ADAPTER_VERSION
)

/**
 * Used by both koin-android and koin-core, so the two always map to the same version.
 */
private const val KOIN_VERSION = "3.1.2"
private const val DFP_VERSION = "21.1.0"
private const val GMS_PLAY_VERSION = "20.0.0"
private const val GMS_ADS_IDENTIFIER_VERSION = "18.0.1"
private const val FAN_VERSION = "6.11.0"
/**
 * Starts with the same digits as FAN_VERSION, as does APPLOVIN_FACEBOOK_ADAPTER_VERSION.
 */
private const val GOOGLE_MEDIATION_FACEBOOK_VERSION = "6.11.0.1"
private const val APPLOVIN_VERSION = "11.4.4"
private const val APPLOVIN_FACEBOOK_ADAPTER_VERSION = "6.11.0.5"
private const val APPLOVIN_PANGLE_ADAPTER_VERSION = "4.5.0.7.0"
private const val APPLOVIN_GOOGLE_ADAPTER_VERSION = "21.1.0.3"
private const val APPLOVIN_ADMOB_ADAPTER_VERSION = "21.1.0.2"
