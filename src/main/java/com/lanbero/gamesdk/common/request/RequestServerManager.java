/*
 * Chooses the server addresses the SDK talks to from the region and environment in AppSDKConfig. A
 * lazily built singleton picks the HostConst region once, in its constructor, from ServerArea.
 * Host getters and the inner IRequestServer classes then choose the dev, test or prod field of
 * that HostConst by the env value read on each call. The inner server classes are non-static, so
 * each reads the singleton's hostConst, and each is created on first request and reused.
 * getCommonParams is a static helper that fills the standard request fields into a caller's map.
 */
package com.lanbero.gamesdk.common.request;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.config.AppSDKConfig;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.model.BodyType;
import com.lanbero.gamesdk.common.request.api.HostConst;
import com.lanbero.gamesdk.common.utils.SignCheck;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.Map;

public class RequestServerManager {

    /**
     * volatile so that, under double-checked locking, a thread seeing a non-null reference also
     * sees the fully built object.
     */
    private static volatile RequestServerManager requestServerManager;
    private static final Object objectLock = new Object();

    /**
     * Instance field initializers run before the constructor body, so these region keys are
     * already set when the constructor uses them.
     */
    public String HOST_ASIA = "asia";
    public String HOST_US = "us";
    /**
     * Fixed for the life of the singleton; a later ServerArea change is not picked up.
     */
    private  HostConst hostConst;

    private OutHostServer outHostServer = null;
    private OutUserCenterServer outUserCenterServer = null;
    private OutPlatformServer outPlatformServer = null;
    private OutPayServer outPayServer = null;
    private VoiceServer voiceServer = null;
    private OutHTLogServer outHtLogServer = null;
    private OutSendPayServer outSendPayServer = null;
    private OutTranslationServer outTranslationServer = null;
    /**
     * 获取默认参数Map
     *
     * @return 填充了默认参数的Map
     */
    public static Map<String, Object> getCommonParams(Map<String, Object> params) {
        if (params != null) {
            params.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
            if (AppSDK.getInstance().getAppSDKConfig().Channel != null) {
                params.put("channel", AppSDK.getInstance().getAppSDKConfig().Channel);
            }
            params.put("gameTp", AppSDK.getInstance().getAppSDKConfig().GameTp);
            params.put("androidId", String.valueOf(Utils.getAndroidID()));
            params.put("sysInfo", "{\"system\":\"Android\"}");
            params.put("signPrint", new SignCheck().getCertificateSHA1Fingerprint());
            if (AppSDK.getInstance().getAppSDKConfig().isSupportOAID) {
                params.put("oaId", AppSDK.getInstance().getAppSDKConfig().OAID);
            }
        }
        return params;
    }

    /**
     * The unsynchronized first test skips the lock once the instance exists, and the second test
     * inside the lock stops two threads that both saw null from each building an instance.
     */
    public static RequestServerManager getInstance() {
        if (requestServerManager == null) {
            synchronized (objectLock) {
                if (null == requestServerManager) {
                    requestServerManager = new RequestServerManager();
                }
            }
        }
        return requestServerManager;
    }

    /**
     * Reads AppSDK's config, so AppSDK must hold its config before the first getInstance call.
     * ServerArea 1 selects "us"; any other value, 0 included, selects "asia".
     */
    private RequestServerManager() {
        if(1 == AppSDK.getInstance().getAppSDKConfig().ServerArea ) {
            hostConst = new HostConst(HOST_US);
        }else {
            hostConst = new HostConst(HOST_ASIA);
        }

    }

    // -----------------------------------------------封装 Request Server---------------------------------------------------------------

    public String getCheckNetWorHost() {
        // env 2 means dev, 1 test and anything else prod here, unlike the inner server classes
        // where only 0 is prod; for example, env 3 gives prod here but dev from OutHostServer.
        String HOST = "";
        AppSDKConfig config = AppSDK.getInstance().getAppSDKConfig();
        if (config.env == 2) {
            // The "combGameId" placeholder takes the game ID, then every underscore in the whole
            // host becomes a hyphen; for example, an ID "ab_c" appears as "ab-c".
            HOST = getInstance().hostConst.OUT_HOST_NET_CHECK_DEV.replace("combGameId", config.mComGameID).replaceAll("_", "-");
        } else if (config.env == 1) {
            HOST = getInstance().hostConst.OUT_HOST_NET_CHECK_TEST.replace("combGameId", config.mComGameID).replaceAll("_", "-");
        } else {
            HOST = getInstance().hostConst.OUT_HOST_NET_CHECK_PROD.replace("combGameId", config.mComGameID).replaceAll("_", "-");
        }

        // 韩日美服按包名替换域名前缀
        final String packageName = AppSDK.getInstance().getActContext().getPackageName();
        // The first match wins, in the order korea, japan, america, so a name containing both
        // korea and japan gets "kr"; a name matching none keeps the HostConst prefix.
        if (packageName.contains("korea")) {
            HOST = HOST.replace(HostConst.HostPrefix, "kr");
        } else if (packageName.contains("japan")) {
            HOST = HOST.replace(HostConst.HostPrefix, "jp");
        } else if (packageName.contains("america")) {
            HOST = HOST.replace(HostConst.HostPrefix, "us");
        }
        return HOST;
    }

    /**
     * env 1 and 2 both use the test URL; any other value uses production.
     */
    public String getCustomerHost() {
        int env = AppSDK.getInstance().getAppSDKConfig().env;
        if (env == 2 || env == 1) {
            return hostConst.URL_CUSTOMER_TEST;
        } else {
            return hostConst.URL_CUSTOMER;
        }

    }

    /**
     * Each server accessor builds its object on first call and returns the same one afterwards.
     */
    public OutHTLogServer getHTLogServer() {
        if (outHtLogServer == null) {
            outHtLogServer = new OutHTLogServer();
        }
        return outHtLogServer;
    }

    public OutHostServer getOutHostServer() {
        if (outHostServer == null) {
            outHostServer = new OutHostServer();
        }
        return outHostServer;
    }

    public OutPlatformServer getOutPlatformServer() {
        if (outPlatformServer == null) {
            outPlatformServer = new OutPlatformServer();
        }
        return outPlatformServer;
    }

    public OutSendPayServer getOutSendPayServer() {
        if (outSendPayServer == null) {
            outSendPayServer = new OutSendPayServer();
        }
        return outSendPayServer;
    }

    public OutTranslationServer getOutTranslationServer() {
        if (outTranslationServer == null) {
            outTranslationServer = new OutTranslationServer();
        }
        return outTranslationServer;
    }

    public OutUserCenterServer getOutUserCenterServer() {
        if (outUserCenterServer == null) {
            outUserCenterServer = new OutUserCenterServer();
        }
        return outUserCenterServer;
    }

    public OutPayServer getPayServer() {
        if (outPayServer == null) {
            outPayServer = new OutPayServer();
        }
        return outPayServer;
    }

    /**
     * Same two-way split as getCustomerHost: env 1 or 2 gives test, anything else production.
     */
    public String getPlatformNetWorkHost() {
        int env = AppSDK.getInstance().getAppSDKConfig().env;
        if (env == 2 || env == 1) {
            return hostConst.URL_PLATFORM_NET_WORK_TEST;
        } else {
            return hostConst.URL_PLATFORM_NET_WORK;
        }

    }

    /**
     * Three-way split like getCheckNetWorHost, but without the game ID or package-name prefix
     * substitution.
     */
    public String getPushMessageHost() {
        String HOST;
        int env = AppSDK.getInstance().getAppSDKConfig().env;

        if (env == 2) {
            HOST = hostConst.OUT_HOST_PUSH_DEV;
        } else if (env == 1) {
            HOST = hostConst.OUT_HOST_PUSH_TEST;
        } else {
            HOST = hostConst.OUT_HOST_PUSH_PROD;
        }
        return HOST;
    }


    public VoiceServer getVoiceServer() {
        if (voiceServer == null) {
            voiceServer = new VoiceServer();
        }
        return voiceServer;
    }


    /**
     * Defers body type and path to the IRequestServer defaults and supplies only the host, which
     * it reads from the enclosing singleton's hostConst.
     */
    public class OutHostServer implements IRequestServer {

        @Override
        public BodyType getType() {
            return IRequestServer.super.getType();
        }

        @Override
        public String getPath() {
            return IRequestServer.super.getPath();
        }

        /**
         * env is read on every call, so the returned host follows config changes without this
         * object being rebuilt.
         */
        @Override
        public String getHost() {
            String HOST = "";
            int env = AppSDK.getInstance().getAppSDKConfig().env;
            // env: 0-正式环境, 1-测试环境, 其他-开发环境
            if (env == 1) {
                HOST = hostConst.Out_HOST_TEST;
            } else if (env == 0) {
                HOST = hostConst.Out_HOST_PROD;
            } else {
                HOST = hostConst.Out_HOST_DEV;
            }
            return HOST;
        }

    }

    /**
     * Same split as OutHostServer, applied to the user center hosts: 1 test, 0 prod, any other
     * value dev.
     */
    public class OutUserCenterServer implements IRequestServer {

        @Override
        public BodyType getType() {
            return IRequestServer.super.getType();
        }

        @Override
        public String getPath() {
            return IRequestServer.super.getPath();
        }

        @Override
        public String getHost() {
            String HOST = "";

            int env = AppSDK.getInstance().getAppSDKConfig().env;
            if (env == 1) {
                HOST = hostConst.OUT_HOST_UC_TEST;
            } else if (env == 0) {
                HOST = hostConst.OUT_HOST_UC_PROD;
            } else {
                HOST = hostConst.OUT_HOST_UC_DEV;
            }
            return HOST;
        }

    }

    public class OutPlatformServer implements IRequestServer {

        @Override
        public BodyType getType() {
            return IRequestServer.super.getType();
        }

        @Override
        public String getPath() {
            return IRequestServer.super.getPath();
        }

        @Override
        public String getHost() {
            String HOST = "";

            int env = AppSDK.getInstance().getAppSDKConfig().env;
            if (env == 1) {
                HOST = hostConst.OUT_HOST_PLATFORM_TEST;
            } else if (env == 0) {
                HOST = hostConst.OUT_HOST_PLATFORM_PROD;
            } else {
                HOST = hostConst.OUT_HOST_PLATFORM_DEV;
            }
            return HOST;
        }

    }

    public class OutPayServer implements IRequestServer {

        @Override
        public BodyType getType() {
            return IRequestServer.super.getType();
        }

        @Override
        public String getPath() {
            return IRequestServer.super.getPath();
        }

        @Override
        public String getHost() {
            String HOST = "";

            int env = AppSDK.getInstance().getAppSDKConfig().env;
            if (env == 1) {
                HOST = hostConst.OUT_HOST_PAY_TEST;
            } else if (env == 0) {
                HOST = hostConst.OUT_HOST_PAY_PROD;
            } else {
                HOST = hostConst.OUT_HOST_PAY_DEV;
            }
            return HOST;
        }

    }

    /**
     * The private constructor still lets the enclosing class build it in getVoiceServer, while
     * classes outside cannot.
     */
    public class VoiceServer implements IRequestServer {

        private VoiceServer() {
        }

        @Override
        public BodyType getType() {
            return IRequestServer.super.getType();
        }

        @Override
        public String getPath() {
            return IRequestServer.super.getPath();
        }

        @Override
        public String getHost() {
            String HOST = "";

            int env = AppSDK.getInstance().getAppSDKConfig().env;
            if (env == 1) {
                HOST = hostConst.HOST_VOICE_TEST;
            } else if (env == 0) {
                HOST = hostConst.HOST_VOICE_PROD;
            } else {
                HOST = hostConst.HOST_VOICE_DEV;
            }
            return HOST;
        }

    }

    public class OutHTLogServer implements IRequestServer {

        @Override
        public BodyType getType() {
            return IRequestServer.super.getType();
        }

        @Override
        public String getPath() {
            return IRequestServer.super.getPath();
        }

        /**
         * Only env 0 gets the production log host; env 1 and every other value get the test host.
         */
        @Override
        public String getHost() {
            String HOST = "";

            int env = AppSDK.getInstance().getAppSDKConfig().env;
            if (env == 1) {
                HOST = hostConst.OUT_HOST_HT_LOG_TEST;
            } else if (env == 0) {
                HOST = hostConst.OUT_HOST_HT_LOG_PROD;
            } else {
                HOST = hostConst.OUT_HOST_HT_LOG_TEST;
            }
            return HOST;
        }

    }

    public class OutSendPayServer implements IRequestServer {

        @Override
        public BodyType getType() {
            return IRequestServer.super.getType();
        }

        @Override
        public String getPath() {
            return IRequestServer.super.getPath();
        }

        /**
         * Same 1 test, 0 prod, other dev split, applied to the pay-send hosts.
         */
        @Override
        public String getHost() {
            String HOST;

            int env = AppSDK.getInstance().getAppSDKConfig().env;
            if (env == 1) {
                HOST = hostConst.Out_PAY_SEND_TEST;
            } else if (env == 0) {
                HOST = hostConst.Out_PAY_SEND_PROD;
            } else {
                HOST = hostConst.Out_PAY_SEND_DEV;
            }

            return HOST;
        }

    }

    public class OutTranslationServer implements IRequestServer {

        @Override
        public BodyType getType() {
            return IRequestServer.super.getType();
        }

        @Override
        public String getPath() {
            return IRequestServer.super.getPath();
        }

        /**
         * Two-way split: env 0 gets the production translation host, and every other value gets
         * the test host.
         */
        @Override
        public String getHost() {
            String HOST;

            int env = AppSDK.getInstance().getAppSDKConfig().env;

            if (env == 0) {
                HOST = hostConst.OUT_HOST_TRANSLATE_PROD;
            } else {
                // 其他全都走测试环境
                HOST = hostConst.OUT_HOST_TRANSLATE_TEST;
            }
            return HOST;
        }

    }
}
