package com.alipay.log;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;

/**
 * Batch upload of queued logs to the log server; the body is the JSON LogReporter builds.
 */
public class LogReportRequest implements IRequestServer, IRequestApi {

    @Override
    public String getApi() {
        return "/wxlog/api/v1/log/app/batch";
    }

    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getHTLogServer().getHost();
    }
}
