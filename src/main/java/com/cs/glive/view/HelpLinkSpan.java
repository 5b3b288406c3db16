package com.cs.glive.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cs.glive.activity.FeedbackActivity;

/**
 * The underlined "help" link in a tip; a tap opens the feedback screen, where the user reaches
 * support.
 */
public class HelpLinkSpan extends ClickableSpan {

    private final Activity activity;

    /**
     * text is the tip the link sits in.
     */
    public HelpLinkSpan(String text, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setUnderlineText(true);
    }
}
