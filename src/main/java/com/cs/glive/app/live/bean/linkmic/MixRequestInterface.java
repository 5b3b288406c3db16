/*
 * Wraps the mix parameters under para, with the fixed interface name Mix_StreamV2, for Gson
 * output.
 */
package com.cs.glive.app.live.bean.linkmic;

import com.google.gson.annotations.SerializedName;

public class MixRequestInterface {

    @SerializedName("interfaceName")
    private String interfaceName = "Mix_StreamV2";
    @SerializedName("para")
    private MixStreamPara para;

    public void setPara(MixStreamPara para) {
        this.para = para;
    }
}
