package com.cs.glive.common.constant;

import java.util.LinkedList;
import java.util.List;

import com.cs.glive.test.config.TestServerConfig;

public class ServerHosts {
    /**
     * Filled once when the class loads. Changing the test-server setting afterwards does not
     * rebuild it.
     */
    public static final List<String> hosts = new LinkedList<>();
    
    static {
        // Test and live sets hold the same seven roles in the same order, so index positions line
        // up.
        if (!TestServerConfig.isTestServer()) {
            hosts.add("8090.livepush.myqcloud.com");  //直播推流
            hosts.add("8090.liveplay.myqcloud.com");  //直播拉流
            hosts.add("accountcenter.appsite.example");        //账号中心
            hosts.add("vcoin.corpsite.example");              //余额服务
            hosts.add("pay.appsite.example");      //支付服务
            hosts.add("api.appsite.example");          //Api
            hosts.add("share.appsite.example");              //share
        } else {
            hosts.add("9940.livepush.myqcloud.com");  //直播推流
            hosts.add("9940.liveplay.myqcloud.com");  //直播拉流
            hosts.add("accountcenter.stage.corpsite.example");        //账号中心
            hosts.add("vcoin.testsite.example");             //余额服务
            hosts.add("paygateway.stage.corpsite.example");     //支付服务
            hosts.add("appapi.stage.corpsite.example");          //Api
            hosts.add("ftest.testsite.example");               //share
        }
    }

    /**
     * These three fixed values ignore the test-server switch above.
     */
    public static String accountCenterHost = "accountcenter.appsite.example";     //账号中心

    public static String tradeHost = "trade.appsite.example";

    public static String payHost = "pay.appsite.example";     //支付服务

    /**
     * The one setting that points every base url of the app at another server: the system property
     * glive.server, a base url such as "http://127.0.0.1:8080" (the server stand-in on this
     * machine). Unset, the default, keeps the real hosts. With it set, a url's scheme and host are
     * replaced by it and the path and query are kept.
     */
    public static String resolve(String url) {
        String override = System.getProperty("glive.server");
        if (override == null || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        return override + (path < 0 ? "" : url.substring(path));
    }
}
