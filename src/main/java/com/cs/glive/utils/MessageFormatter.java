package com.cs.glive.utils;

import com.cs.glive.app.live.bean.BaseMessageBean;
import com.cs.glive.manager.MultiLanguageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts of a pushed message in the user's language: a text that names a language key ("#key")
 * is translated, its {placeholders} filled from the message's attach data.
 */
public class MessageFormatter {

    public static String format(String content, BaseMessageBean message) {
        return MultiLanguageManager.getInstance().resolve(content, message.getAttach());
    }

    /**
     * The notification's title and text, in that order.
     */
    public static List<String> formatNotification(int notificationId, BaseMessageBean message) {
        List<String> texts = new ArrayList<>(2);
        texts.add(format(message.getTitle(), message));
        texts.add(format(message.getContent(), message));
        return texts;
    }
}
