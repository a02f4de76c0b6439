/*
 * Holds a fixed table pairing Gradle dependency coordinates with version strings, plus an API
 * level constant.
 */
package com.calldorado.lint.checks;

import java.util.HashMap;

public class AutoGenRiskyDeps {

    public static final int TARGET_API = 31;

    /**
     * Builds a fresh map on each call, so callers may alter it freely; the raw type returns
     * entries as Object.
     */
    public static HashMap getDependencyMap() {
     HashMap depMap = new HashMap<String, String>();
     // Keys end in a colon, so key plus value forms group:artifact:version.
     depMap.put("io.insert-koin:koin-android:", "3.1.2");
   depMap.put("io.insert-koin:koin-core:", "3.1.2");
   depMap.put("com.google.android.gms:play-services-ads:", "21.3.0");
   depMap.put("com.google.android.gms:play-services-location:", "20.0.0");
   depMap.put("com.google.android.gms:play-services-ads-identifier:", "18.0.1");
   depMap.put("com.facebook.android:audience-network-sdk:", "6.12.0");
   depMap.put("com.google.ads.mediation:facebook:", "6.12.0.0");
   depMap.put("com.applovin:applovin-sdk:", "11.5.5");
   depMap.put("com.applovin.mediation:facebook-adapter:", "6.12.0.0");
   depMap.put("com.applovin.mediation:bytedance-adapter:", "4.8.0.5.0");
   depMap.put("com.applovin.mediation:google-ad-manager-adapter:", "21.3.0.2");
   depMap.put("com.applovin.mediation:google-adapter:", "21.3.0.2");

        return depMap;
    }
}
