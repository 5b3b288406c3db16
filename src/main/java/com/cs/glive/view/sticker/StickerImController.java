/*
 * Applies sticker messages that arrive as JSON to a StickerView. Each public method parses the
 * payload into FloatingText, then adds, restyles, retexts, moves or removes stickers in the view's
 * list. Text, move and delete match stickers by message id, while refresh and the removal done
 * before adding match by type. Adding and refreshing fetch a ThemeStyle through
 * StickerAdapter.loadSticker and act inside its listener. checkSendTime is a separate filter: it
 * keeps the latest accepted send time per message type, so callers can drop stale or repeated
 * messages before applying them.
 */
package com.cs.glive.view.sticker;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cs.glive.app.live.adapter.StickerAdapter;
import com.cs.glive.app.live.bean.ThemeStyle;
import com.cs.glive.app.live.bean.payload.FloatingText;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.LogUtils;

import java.util.List;

public class StickerImController {
    /**
     * Last accepted send time for each IM type key; only checkSendTime writes it.
     */
    private SparseArray<Long> lastSendTimes = new SparseArray<>();
    private Context context;
    private StickerView stickerView;

    public StickerImController(Context context, StickerView stickerView) {
        this.context = context;
        this.stickerView = stickerView;
    }

    /**
     * Accepts the first message of a type, and after that only a strictly newer send time, which
     * it stores as the new mark. For example, with 100 stored, a message at 100 returns false,
     * while one at 101 returns true and stores 101. JSON that fails to parse returns false and
     * changes nothing.
     */
    public boolean checkSendTime(String jsonMsg, int imType) {    // 检查imStickerBean是否为最新消息。
        FloatingText imStickerBean = GsonUtils.fromJson(jsonMsg,
                FloatingText.class);
        if (imStickerBean != null) {
            // Stays 0 for the first message of a type, so the log then reports 0 as the last time.
            long sendTime = 0l;
            boolean result = false;
            if (lastSendTimes.get(imType) == null) {
                result = true;
                lastSendTimes.put(imType, imStickerBean.getSendTime());
            } else {
                sendTime = lastSendTimes.get(imType);
                if (imStickerBean.getSendTime() > sendTime) {
                    result = true;
                    lastSendTimes.put(imType, imStickerBean.getSendTime());
                }
            }
            LogUtils.logError("StickerImController", "key:",imType,",last sendTime:", sendTime, ",imStickerBean time:", imStickerBean.getSendTime(), ",resllt:", result);
            return result;
        }
        return false;
    }

    /**
     * Replaces the text of the sticker whose id equals the message id and rebuilds its layout; if
     * no sticker matches, it falls back to addSticker with the same JSON.
     */
    public void updateSticker(String jsonMsg) {
        FloatingText imStickerBean = GsonUtils.fromJson(jsonMsg,
                FloatingText.class);
        List<Sticker> stickerList = stickerView.getStickerList();
        if (imStickerBean != null) {
            boolean isNewSticker = true;
            for (int i = 0; i < stickerList.size(); i++) {
                Sticker sticker = stickerList.get(i);
                if (sticker.getStickerData().getId().equals(imStickerBean.getMessageId())) {
                    isNewSticker = false;
                    // The cast assumes the sticker carrying this id is a TextSticker.
                    TextSticker textSticker = (TextSticker) sticker;
                    textSticker.setText(imStickerBean.getText());
                    // buildLayout is needed after setText because drawing uses the prebuilt
                    // layout, not the text field.
                    textSticker.buildLayout();
                    stickerView.invalidate();
                    break;
                }
            }
            if (isNewSticker) {
                addSticker(jsonMsg);
            }
        }
    }

    /**
     * Loads the theme named by the message id and restyles the first sticker of the same type,
     * PATTERN or TEXT, keeping its position; the message's text and coordinates are not applied
     * here. When nothing matches, addSticker parses the JSON again and loads the theme a second
     * time.
     */
    public void refreshSticker(final String jsonMsg) {
        final FloatingText imStickerBean = GsonUtils.fromJson(jsonMsg,
                FloatingText.class);
        if (imStickerBean != null) {
            StickerAdapter.loadSticker(context, imStickerBean.getMessageId(), new StickerAdapter.OnStickerLoadListener() {
                @Override
                public void onStickerLoaded(ThemeStyle resultThemeData) {
                    List<Sticker> stickerList = stickerView.getStickerList();
                    boolean isNewSticker = true;
                    for (int i = 0; i < stickerList.size(); i++) {
                        Sticker sticker = stickerList.get(i);
                        if (sticker.getStickerData().getType().equals(resultThemeData.getType())
                                && sticker.getStickerData().getType().equals("PATTERN")) {
                            isNewSticker = false;
                            ((DrawableSticker) sticker).setDrawable(resultThemeData.getDrawable());
                            // Swapping in the new theme data keeps later type matches in step with
                            // the new style.
                            sticker.setStickerData(resultThemeData);
                            stickerView.invalidate();
                            break;
                        }
                        if (sticker.getStickerData().getType().equals(resultThemeData.getType())
                                && sticker.getStickerData().getType().equals("TEXT")) {
                            // Padding and size change the text area, so buildLayout runs last in
                            // the chain below.
                            isNewSticker = false;
                            ((TextSticker) sticker)
                                    .setDrawable(resultThemeData.getDrawable())
                                    .setTextColor(resultThemeData.getFontColor())
                                    .setTextSize(resultThemeData.getFontSize())
                                    .setPadding(new StickerPadding(resultThemeData.getPadding().left,
                                            resultThemeData.getPadding().right, resultThemeData.getPadding().top, resultThemeData.getPadding().bottom))
                                    .buildLayout();
                            sticker.setStickerData(resultThemeData);
                            stickerView.invalidate();
                            break;
                        }
                    }
                    if (isNewSticker){
                        addSticker(jsonMsg);
                    }
                }
            });
        }
    }

    /**
     * Removes only the first sticker whose id equals the message id; with no match the view is
     * left unchanged.
     */
    public void deleteSticker(String jsonMsg) {
        LogUtils.logError("StickerImController", "Sticker Delete");
        FloatingText imstickerBean = GsonUtils.fromJson(jsonMsg,
                FloatingText.class);
        List<Sticker> stickerList = stickerView.getStickerList();
        LogUtils.logError("StickerImController", "Sticker Delete stickerList size:" + stickerList.size());
        if (imstickerBean != null) {
            for (int i = 0; i < stickerList.size(); i++) {
                Sticker sticker = stickerList.get(i);
                if (imstickerBean.getMessageId().equals(sticker.getStickerData().getId())) {
                    stickerView.removeSticker(stickerList.get(i));
                    // Stopping here keeps the index loop from running on over a list the removal
                    // may have shortened.
                    break;
                }
            }
        }
    }

    /**
     * Animates the sticker with the message id to the message's x and y percentages. An unknown id
     * is added at those coordinates instead, so a move message can create a sticker.
     */
    public void transformSticker(String jsonMsg) {
        LogUtils.logError("StickerImController", "Sticker Trans");
        FloatingText imStickerBean = GsonUtils.fromJson(jsonMsg,
                FloatingText.class);
        List<Sticker> stickerList = stickerView.getStickerList();
        if (imStickerBean != null) {
            boolean isNewSticker = true;
            for (Sticker sticker : stickerList) {
                if (imStickerBean.getMessageId().equals(sticker.getStickerData().getId())) {
                    isNewSticker = false;
                    stickerView.animateStickerTo(sticker, imStickerBean.getXPercentage(), imStickerBean.getYPercentage());
                    break;
                }
            }
            if (isNewSticker) {
                addSticker(jsonMsg);
            }
        }
    }

    /**
     * Creates a sticker from the loaded theme at the message's percentage position. It first
     * removes an existing sticker whose type equals the message's type, so this path keeps at most
     * one sticker of each such type. Theme types other than PATTERN and TEXT add nothing.
     */
    public void addSticker(final String jsonMsg) {
        final FloatingText imStickerBean = GsonUtils.fromJson(jsonMsg,
                FloatingText.class);
        if (imStickerBean != null) {
            removeStickerOfType(imStickerBean);
            LogUtils.logError("StickerImController", "load sticerview id:" + imStickerBean.getMessageId());
            StickerAdapter.loadSticker(context, imStickerBean.getMessageId(), new StickerAdapter.OnStickerLoadListener() {
                @Override
                public void onStickerLoaded(ThemeStyle resultThemeData) {
                    LogUtils.logError("StickerImController", "load sticerview success");
                    // Removing again inside the listener also replaces a sticker of that type
                    // added between the request and the callback.
                    removeStickerOfType(imStickerBean);
                    if ("PATTERN".equals(resultThemeData.getType())) {
                        DrawableSticker drawableSticker = new DrawableSticker(resultThemeData.getDrawable());
                        drawableSticker.setStickerData(resultThemeData);
                        stickerView.addStickerAt(drawableSticker, imStickerBean.getXPercentage(), imStickerBean.getYPercentage());
                        LogUtils.logError("StickerImController", "handleStickerAdd DrawableSticker");
                    } else if ("TEXT".equals(resultThemeData.getType())) {
                        TextSticker textSticker = new TextSticker(context);
                        // The drawable must be set before buildLayout because the text bounds come
                        // from its intrinsic size; a null or empty text becomes "".
                        textSticker.setDrawable(resultThemeData.getDrawable())
                                .setText(TextUtils.isEmpty(imStickerBean.getText()) ? "" : imStickerBean.getText())
                                .setTextColor(resultThemeData.getFontColor())
                                .setTextSize(resultThemeData.getFontSize())
                                .setPadding(new StickerPadding(resultThemeData.getPadding().left,
                                        resultThemeData.getPadding().right, resultThemeData.getPadding().top, resultThemeData.getPadding().bottom))
                                .buildLayout();

                        textSticker.setStickerData(resultThemeData);
                        stickerView.addStickerAt(textSticker, imStickerBean.getXPercentage(), imStickerBean.getYPercentage());
                        LogUtils.logError("StickerImController", "handleStickerAdd TextSticker");
                    }
                }
            });
        }
    }

    /**
     * Compares sticker theme types with the message's own type field and removes only the first
     * match.
     */
    private void removeStickerOfType(FloatingText imStickerBean) {
        List<Sticker> stickerList = stickerView.getStickerList();
        for (int i = 0; i < stickerList.size(); i++) {
            Sticker sticker = stickerList.get(i);
            if (sticker.getStickerData().getType().equals(imStickerBean.getType())) {
                stickerView.removeSticker(sticker);
                break;
            }
        }
    }

    /**
     * Returns the map itself, so changes the caller makes affect later checkSendTime results.
     */
    public SparseArray<Long> getLastSendTimes() {
        return lastSendTimes;
    }
}
