package com.lanbero.gamesdk.common.request.api;

/**
 * Every server host of one region ("asia" or "us"), for prod, test and dev. Each is built from the
 * region's base for that environment, "https://SERVICE[-test|-dev].REGION.gamesdk.example" (a
 * placeholder domain). The JVM system property "gamesdk.host" (e.g. "http://localhost:43210")
 * replaces the base, so that every service is reached on that one server (paths are distinct).
 */
public class HostConst {

    /** The region part of the net-check host, swapped for "kr", "jp" or "us" by package name. */
    public static final String HostPrefix = "global";

    private static final String PROD = "";
    private static final String TEST = "-test";
    private static final String DEV = "-dev";

    private final String region;
    private final String local;

    public final String Out_HOST_PROD, Out_HOST_TEST, Out_HOST_DEV;
    public final String OUT_HOST_UC_PROD, OUT_HOST_UC_TEST, OUT_HOST_UC_DEV;
    public final String OUT_HOST_PLATFORM_PROD, OUT_HOST_PLATFORM_TEST, OUT_HOST_PLATFORM_DEV;
    public final String OUT_HOST_PAY_PROD, OUT_HOST_PAY_TEST, OUT_HOST_PAY_DEV;
    public final String HOST_VOICE_PROD, HOST_VOICE_TEST, HOST_VOICE_DEV;
    public final String OUT_HOST_HT_LOG_PROD, OUT_HOST_HT_LOG_TEST;
    public final String Out_PAY_SEND_PROD, Out_PAY_SEND_TEST, Out_PAY_SEND_DEV;
    public final String OUT_HOST_TRANSLATE_PROD, OUT_HOST_TRANSLATE_TEST;
    public final String OUT_HOST_PUSH_PROD, OUT_HOST_PUSH_TEST, OUT_HOST_PUSH_DEV;
    /** Hold "combGameId" (replaced by the game's id) and HostPrefix. */
    public final String OUT_HOST_NET_CHECK_PROD, OUT_HOST_NET_CHECK_TEST, OUT_HOST_NET_CHECK_DEV;
    public final String URL_CUSTOMER, URL_CUSTOMER_TEST;
    public final String URL_PLATFORM_NET_WORK, URL_PLATFORM_NET_WORK_TEST;

    public HostConst(String region) {
        this.region = region;
        String property = System.getProperty("gamesdk.host");
        local = property == null || property.isEmpty() ? null : property.replaceAll("/+$", "");
        Out_HOST_PROD = host("api", PROD);
        Out_HOST_TEST = host("api", TEST);
        Out_HOST_DEV = host("api", DEV);
        OUT_HOST_UC_PROD = host("ucenter", PROD);
        OUT_HOST_UC_TEST = host("ucenter", TEST);
        OUT_HOST_UC_DEV = host("ucenter", DEV);
        OUT_HOST_PLATFORM_PROD = host("platform", PROD);
        OUT_HOST_PLATFORM_TEST = host("platform", TEST);
        OUT_HOST_PLATFORM_DEV = host("platform", DEV);
        OUT_HOST_PAY_PROD = host("pay", PROD);
        OUT_HOST_PAY_TEST = host("pay", TEST);
        OUT_HOST_PAY_DEV = host("pay", DEV);
        HOST_VOICE_PROD = host("voice", PROD);
        HOST_VOICE_TEST = host("voice", TEST);
        HOST_VOICE_DEV = host("voice", DEV);
        OUT_HOST_HT_LOG_PROD = host("log", PROD);
        OUT_HOST_HT_LOG_TEST = host("log", TEST);
        Out_PAY_SEND_PROD = host("paysend", PROD);
        Out_PAY_SEND_TEST = host("paysend", TEST);
        Out_PAY_SEND_DEV = host("paysend", DEV);
        OUT_HOST_TRANSLATE_PROD = host("translate", PROD);
        OUT_HOST_TRANSLATE_TEST = host("translate", TEST);
        OUT_HOST_PUSH_PROD = host("push", PROD);
        OUT_HOST_PUSH_TEST = host("push", TEST);
        OUT_HOST_PUSH_DEV = host("push", DEV);
        OUT_HOST_NET_CHECK_PROD = netCheck(PROD);
        OUT_HOST_NET_CHECK_TEST = netCheck(TEST);
        OUT_HOST_NET_CHECK_DEV = netCheck(DEV);
        URL_CUSTOMER = host("support", PROD);
        URL_CUSTOMER_TEST = host("support", TEST);
        URL_PLATFORM_NET_WORK = host("network", PROD);
        URL_PLATFORM_NET_WORK_TEST = host("network", TEST);
    }

    private String host(String service, String env) {
        return local != null ? local : "https://" + service + env + "." + region + ".gamesdk.example";
    }

    /** On the local server the ids go in the path, so the host stays that server. */
    private String netCheck(String env) {
        String ids = "combGameId-" + HostPrefix;
        return local != null ? local + "/netcheck/" + ids : host(ids + "-netcheck", env);
    }
}
