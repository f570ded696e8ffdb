/* Stand-in for the AT ad SDK's entry point: it keeps what it is given for StandInNetwork to read. */
package com.anythink.core.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ATSDK {
    public static void setGDPRUploadDataLevel(Context context, int level) {
        StandInNetwork.gdprLevel = level;
    }

    public static void setNetworkLogDebug(boolean debug) {
        StandInNetwork.networkLogDebug = debug;
    }

    public static void initCustomMap(Map<String, Object> customMap) {
        StandInNetwork.customMap = new HashMap<>(customMap);
    }

    public static void init(Context context, String appId, String appKey) {
        StandInNetwork.appId = appId;
        StandInNetwork.appKey = appKey;
    }

    public static String getSDKVersionName() {
        return "stand-in-1.0";
    }
}
