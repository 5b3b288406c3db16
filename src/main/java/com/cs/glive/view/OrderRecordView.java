/*
 * Displays one payment record as a list row. The constructor inflates the row layout and keeps
 * references to its fields, and setBean fills those fields from a PaymentTransaction, so the same
 * row can be refilled with another record.
 */
package com.cs.glive.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.PaymentTransaction;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TimeFormatUtils;
import com.cs.glive.view.effect.RippleRelativeLayout;

/**
 * 订单记录
 */
public class OrderRecordView extends RippleRelativeLayout {

    private TextView dateView;
    private TextView timeView;
    private TextView statusView;
    private TextView bodyView;
    private TextView coinsView;
    private TextView orderNumberView;
    private ImageView logoView;

    /**
     * This is the only constructor, so the row is created in code rather than inflated from XML.
     */
    public OrderRecordView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_line_order_record, this);
        dateView = (TextView) findViewById(R.id.tv_date);
        timeView = (TextView) findViewById(R.id.tv_time);
        statusView = (TextView) findViewById(R.id.tv_stau);
        bodyView = (TextView) findViewById(R.id.tv_body);
        coinsView = (TextView) findViewById(R.id.tv_coins_amount);
        orderNumberView = (TextView) findViewById(R.id.tv_order_number);
        logoView = (ImageView) findViewById(R.id.img_logo);
    }

    /**
     * Date and time are formatted separately from the same timestamp, as "MM-dd" and "HH:mm:ss".
     * The readable amount is wrapped in parentheses, so "$0.99" shows as "($0.99)".
     */
    public void setBean(PaymentTransaction bean) {
        dateView.setText(TimeFormatUtils.formatTimestamp(bean.getTranTime(), "MM-dd"));
        timeView.setText(TimeFormatUtils.formatTimestamp(bean.getTranTime(), "HH:mm:ss"));
        Resources resources = getResources();
        // Shows the localized success or fail string, chosen by isSuccess.
        statusView.setText(bean.isSuccess() ? resources.getString(R.string.success) : resources.getString(R.string.fail));
        bodyView.setText(bean.getBody());
        coinsView.setText("(" + bean.getAmountReadable() + ")");
        // The transaction id is shown unchanged as the order number.
        orderNumberView.setText(bean.getTranId());
        // The provider logo is handed to ImageLoader together with this view's context.
        ImageLoader.loadImage(getContext(), bean.getProviderLogo(), logoView);
    }
}
