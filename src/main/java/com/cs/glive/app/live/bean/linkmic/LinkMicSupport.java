/*
 * Builds the JSON body of a stream-mix request that places an optional overlay stream as a small
 * picture near the lower right of a main stream. toJson calls buildRequest, which nests
 * MixRequestInterface, MixStreamPara and a list of MixInputStream. Each of these is built fresh
 * from the fields the constructor set. The main stream is layer 1 and also serves as both the
 * session id and the output id, so the mixed result goes out under the main stream's own id.
 */
package com.cs.glive.app.live.bean.linkmic;

import android.os.Build;
import android.text.TextUtils;

import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.GsonUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkMicSupport {

    /**
     * Chosen once, when the class loads, from TestServerConfig.testEnv; it is sent as app_id.
     */
    private static int appId = TestServerConfig.testEnv ? 1252150734 : 1253359919; // 测试环境使用的id，正式环境另外的id

    private int canvasWidth = 360;
    private int canvasHeight = 640; // 横、竖版视频混合对应的画布宽高

    private int logoWidth = 110;
    private int logoHeight = 147; // logo宽高，不用过多关注，设置不要过大

    private int marginRight = 8;
    private int marginBottom = 87; // logo的位置，相对于画布右下角留出的缩进边距

    private String mainStreamId; // 主流
    private String overlayStreamId; // 叠加的流
    private boolean includeOverlay = true;

    /**
     * Includes the overlay, because includeOverlay keeps its default of true.
     */
    public LinkMicSupport(String mainPlayUrl, String overlayPlayUrl) {
        mainStreamId = mainPlayUrl;
        overlayStreamId = overlayPlayUrl;
    }

    /**
     * Leaves overlayStreamId null; the overlay entry is added only when overlay is true.
     */
    public LinkMicSupport(String mainPlayUrl, boolean overlay) {
        mainStreamId = mainPlayUrl;
        includeOverlay = overlay;
    }

    /**
     * Mixing is offered only on API 18 (Jelly Bean MR2) and above.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * 请求混流时需要使用的每路 streamId （由主播推流地址生成）
     *
     * @param playUrl 主播推流地址
     * @return 对应的由 "主播推流地址" 生成的 正则 下所用的 每路 streamId
     */
    public static String extractStreamName(String playUrl) {
        if (TextUtils.isEmpty(playUrl)) return "";
        //正则
        String regex = "[^/]*?(?=\\?)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(playUrl);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    private MixInputStream buildMainInput() {
        ImageLayoutParams mainImageLayoutParams = new ImageLayoutParams();
        mainImageLayoutParams.setImageLayer(1); // 主流所在图层为 1
        MixInputStream mainInputStream = new MixInputStream();
        mainInputStream.setInputStreamId(mainStreamId); // 主流id
        mainInputStream.setLayoutParams(mainImageLayoutParams);
        return mainInputStream;
    }

    private MixInputStream buildOverlayInput() {
        ImageLayoutParams overlayImageLayoutParams = new ImageLayoutParams();
        overlayImageLayoutParams.setImageLayer(2); // 叠加流所在图层为 2

        // Margins that are out of range fall back to their defaults so the logo stays on the
        // canvas: marginRight may be at most 360 - 110 = 250, and marginBottom at most 640 - 147 =
        // 493.
        if (marginRight > canvasWidth - logoWidth) marginRight = 8;
        if (marginBottom > canvasHeight - logoHeight) marginBottom = 87; // 参数合法性测试，防止出现不合法的设置

        overlayImageLayoutParams.setImageWidth(logoWidth);
        overlayImageLayoutParams.setImageHeight(logoHeight);
        // With the defaults, x = 360 - (110 + 8) = 242 and y = 640 - (147 + 87) = 406, which is
        // the logo's top-left corner.
        overlayImageLayoutParams.setLocationX(canvasWidth - (logoWidth + marginRight));
        overlayImageLayoutParams.setLocationY(canvasHeight - (logoHeight + marginBottom));

        MixInputStream overlayInputStream = new MixInputStream();
        overlayInputStream.setInputStreamId(overlayStreamId); // 叠加流id
        overlayInputStream.setLayoutParams(overlayImageLayoutParams);
        return overlayInputStream;
    }

    private MixStreamPara buildMixPara() {
        MixStreamPara mixStreamPara = new MixStreamPara();
        mixStreamPara.setAppId(appId);
        mixStreamPara.setMixSessionId(mainStreamId); // 原始流作为混流后保留的id，以后只需要该id就可操作原来的流
        mixStreamPara.setOutputStreamId(mainStreamId); // 混流的输出流为主流，也就是原来的流

        ArrayList<MixInputStream> list = new ArrayList<>();

        list.add(buildMainInput()); // 主流input
        if (includeOverlay) {
            list.add(buildOverlayInput()); // 叠加流input
        }

        mixStreamPara.setInputStreamList(list);
        return mixStreamPara;
    }

    private MixRequestInterface buildRequestInterface() {
        MixRequestInterface mixRequestInterface = new MixRequestInterface();
        mixRequestInterface.setPara(buildMixPara()); // req参数
        return mixRequestInterface;
    }

    public MixStreamEnvelope buildRequest() {
        MixStreamEnvelope mixStreamEnvelope = new MixStreamEnvelope();
        // Both values are the current time in seconds, cast to int.
        mixStreamEnvelope.setTimestamp((int) (System.currentTimeMillis() / 1000));
        mixStreamEnvelope.setEventId((int) (System.currentTimeMillis() / 1000));
        mixStreamEnvelope.setRequest(buildRequestInterface());
        return mixStreamEnvelope;
    }

    public String toJson() {
        return GsonUtils.toJson(buildRequest());
    }
}
