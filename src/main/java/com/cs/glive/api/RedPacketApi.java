/*
 * Opens a red packet in a live room and reports the award together with the sender's id and name,
 * which the caller supplies and which are echoed back unchanged so one listener can tell several
 * packets apart.
 */
package com.cs.glive.api;

import com.cs.glive.app.redpacket.data.RedPacketAward;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RedPacketApi {

    public interface RedPacketOpenListener {
        /**
         * The award can be null when the reply cannot be turned into a RedPacketAward.
         */
        void onOpenLoaded(RedPacketAward award, String uid, String name);
        void onOpenError(int errorCode, String message, String uid, String name);
    }

    /**
     * 打开某个用户发出的红包
     *
     * @param roomId 红包所在房间id
     * @param redId 红包id
     * @param uid 发出红包的用户id
     * @param name 发出红包的用户name
     * @param listener APi返回结果回调
     */
    public static void openRedPacket(String roomId, final String uid, String redId, final String name, final String
            contentTheme, final RedPacketOpenListener listener) {
        // Held weakly so a pending request does not keep the listener reachable; if it is
        // collected, the result is dropped.
        final WeakReference<RedPacketOpenListener> listenerRef = new WeakReference<>(listener);

        // A POST with no body; for example room "r1" and packet "p2" give
        // "/v1/live_room/r1/red_packet/p2/opening".
        NetworkManager.getInstance().getMainApi().requestPost(String.format("/v1/live_room/%s/red_packet/%s/opening",
                roomId, redId), null, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // "result" is read as a string holding the award JSON; optString gives "" when it
                // is absent.
                String jsonContent = data.optString("result");
                RedPacketOpenListener openListener = listenerRef.get();
                if (openListener != null) {
                    // The award is parsed only when a listener is still there to receive it.
                    RedPacketAward award = RedPacketAward.fromJson(jsonContent);
                    if (award != null) {
                        // The theme is set only when parsing succeeded, but a null award is still
                        // delivered to the listener.
                        award.setThemeName(contentTheme);
                    }
                    openListener.onOpenLoaded(award, uid, name);
                }
            }

            @Override
            public void onError(int errorCode, String message, Object... otherArgs) {
                RedPacketOpenListener openListener = listenerRef.get();
                if (openListener != null) {
                    // The sender's uid and name go back on error too, so the caller knows which
                    // packet failed.
                    openListener.onOpenError(errorCode, message, uid, name);
                }
            }
        });
    }
}
