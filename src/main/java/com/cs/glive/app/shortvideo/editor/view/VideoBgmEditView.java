/*
 * Draws a strip of bars for choosing where a background-music clip starts, with a draggable
 * selector that shows the chosen time. On the first draw after construction or reset, it fits as
 * many bars as the width allows and fills their heights from shuffled random sets. The bars
 * covered by the selector range are tinted. A drag moves the selector both in bar steps and in raw
 * pixels. The pixel offset becomes a time in milliseconds that is shown in the selector and
 * reported through the callback when the finger lifts. Duration and range duration must be set
 * before these ratios mean anything.
 */
package com.cs.glive.app.shortvideo.editor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.utils.CommonUtils;
import com.gau.go.gostaticsdk.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VideoBgmEditView extends View {

    public static final String TAG = "VideoBgmEditView";

    // 两边留空
    private static final int leftMargin = ScreenUtil.dip2px(42f);
    /**
     * Both margins are taken off the width to get the bar area, and drag offsets and the selected
     * time are measured against that area.
     */
    private static final int rightMargin = ScreenUtil.dip2px(42f);

    // 柱子宽度和间隔
    private static final int barWidth = ScreenUtil.dip2px(2f);
    /**
     * One bar plus one gap is a 6 dp stride, used both to lay out bars and to turn drag distance
     * into bar steps.
     */
    private static final int barGap = ScreenUtil.dip2px(4f);

    // 柱子最大高度
    private static final int maxBarHeight = ScreenUtil.dip2px(52f);

    // 滑块宽高
    private static final int selectorWidth = ScreenUtil.dip2px(52f);
    /**
     * The selector band sits at the top, so every bar is drawn below this height.
     */
    private static final int selectorHeight = ScreenUtil.dip2px(32f);


    /**
     * Filled in init with six heights from 12 dp to 52 dp in 8 dp steps; every bar height comes
     * from this table.
     */
    private Integer[] barHeightLevels; // 不同高度模板

    // 范围持续时间
    private int rangeDuration;
    // 总持续时间
    private int duration; // 音乐时长

    // 屏幕能画几个符号
    private int barCount;
    // 滑块当前选中起到结束之间间隔了几个符号
    private int selectorSpan;

    // 滑块选中位置对应的时间
    private long selectedTime;

    private ProgressCallback progressCallback; // 回调

    // 游标播放位置,数量索引
    private int playPosition;

    // 当前播放时间
    private int currentPlayTime;

    // 坐标滑动选中位置,对应数组索引
    private int selectorIndex;
    /**
     * Captured at ACTION_DOWN with downX, so each move is computed from the gesture start instead
     * of adding up small deltas.
     */
    private int downSelectorIndex;

    // 整体偏移位置
    private int scrollOffset;
    /**
     * Captured at ACTION_DOWN together with scrollOffset, which is the selector's pixel distance
     * from the left of the bar area; selectedTime is derived from that offset, not from
     * selectorIndex.
     */
    private int downScrollOffset;

    // 标记是否已经初始化
    private boolean initialized = false;

    private Paint paint;
    private RectF rect;
    private Context context;

    // 很多高度样本,提供给后续生成用的
    private List<Integer> sampleHeights;

    // 生成一个列表,用来储存算好的数组
    private List<Integer> barHeights;


    /**
     * Shown inside the selector and only changed while dragging or by reset.
     */
    private String timeText = "00:00";

    private int downX;

    private Bitmap selectorBitmap;

    /**
     * Reads duration from attribute index 1 (default 100) and range duration from index 0 (default
     * 0); when attrs is null both stay 0 until the setters run.
     */
    public VideoBgmEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VideoBgmEditView);
            // 总持续时间
            duration = typedArray.getInteger(1, 100);
            // 范围时间
            rangeDuration = typedArray.getInteger(0, 0);
            typedArray.recycle();
        }

        this.context = context;
        // init must run after this.context is set because it decodes the selector bitmap from that
        // context's resources.
        init();

    }

    public VideoBgmEditView(Context context) {
        this(context, null);
    }

    public VideoBgmEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        rect = new RectF();

        // 柱子高度列表
        barHeights = new ArrayList<>();
        selectorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_video_adjust);

        // 单独柱子高度值档次
        barHeightLevels = new Integer[]{
                ScreenUtil.dip2px(12f),
                ScreenUtil.dip2px(20f),
                ScreenUtil.dip2px(28f),
                ScreenUtil.dip2px(36f),
                ScreenUtil.dip2px(44f),
                ScreenUtil.dip2px(52f)
        };

        // Seeds the first five-height sample that getRandomHeightList consumes.
        buildSampleHeights();

    }

    /**
     * Clears the bars and the selection so the next onDraw regenerates bars for new music;
     * scrollOffset and selectedTime keep their previous values.
     */
    public void reset() {
        initialized = false;
        currentPlayTime = 0;
        playPosition = 0;
        selectorIndex = 0;
        downSelectorIndex = 0;
        timeText = "00:00";

        if (barHeights != null) {
            barHeights.clear();
        }

    }


    /**
     * 生成柱子高度的初始样本
     */
    private void buildSampleHeights() {

        // 随机起始下标,取 0 或 1
        int singlePos = (int) (Math.random() * 2);
        Integer[] singleHeights = new Integer[5];
        // Copies five consecutive levels starting at index 0 or 1, so the sample is either the
        // five lowest (12 to 44 dp) or the five highest (20 to 52 dp) heights; j never passes the
        // last of the six entries.
        for (int i=0, j = singlePos;j < singlePos + 5; i++, j++) {
            singleHeights[i] = barHeightLevels[j];
        }

        // Arrays.asList gives a fixed-size list backed by the array; it is only read afterwards.
        sampleHeights = Arrays.asList(singleHeights);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bar count is recomputed every frame: at 3 px per dp on a 1080 px width, the margins take
        // 252 px and the stride is 18 px, so (1080 - 252) / 18 = 46 bars. selectorSpan is
        // rangeDuration / duration of that count, e.g. 15000 / 60000 of 46 truncates to 11.
        super.onDraw(canvas);

        // 能画几个bar
        barCount = (getWidth() - leftMargin - rightMargin) / (barGap + barWidth);

        // 选中范围包括几个Bar
        selectorSpan = (int) ((rangeDuration * 1.0f/ duration)*  barCount);

        // Bars are generated once per reset, using the count from this first frame; later frames
        // index into that list, so it must hold at least barCount entries.
        if (!initialized) {
            generateBars(barCount);
            initialized = true;
        }

        if (selectorSpan < 0) {
            selectorSpan = 1;
        }

        // 画bar
        for (int i=0;i<barCount;i++) {
            // Each bar is drawn in its own space shifted to leftMargin plus i strides, and restore
            // drops the shift before the next bar.
            canvas.save();
            canvas.translate(leftMargin + (barWidth + barGap) * i, 0);

            // 画bar
            int heightBar = barHeights.get(i);
            int topOffset = selectorHeight;

            // Centres the bar in the maxBarHeight band under the selector: a 20 dp bar gets (52 -
            // 20) / 2 = 16 dp above it.
            int actualBarHeight = maxBarHeight - heightBar;
            int marginTop = actualBarHeight / 2;
            rect.set(0, topOffset + marginTop, barWidth, topOffset + marginTop + heightBar);

            setPaintColor(i);
            canvas.drawRect(rect, paint);

            // 画滑块
            if (i == selectorIndex) {

                // Centres the selector image over the bar: with a 2 dp bar and a 52 dp selector,
                // its left edge is 1 - 26 = -25 dp from the bar.
                int offsetLeft = barWidth / 2 - selectorWidth / 2;
                rect.set(offsetLeft, 0, offsetLeft + selectorWidth, selectorHeight);
                canvas.drawBitmap(selectorBitmap, null, rect, paint);

                // 画时间在滑块之内
                paint.setColor(Color.WHITE);
                // The shared paint keeps this text colour, size and alignment; setPaintColor sets
                // the colour again before the next bar is filled.
                paint.setTextSize(ScreenUtil.dip2px(12));
                paint.setTextAlign(Align.CENTER);
                int x = barWidth / 2;
                // y is the text baseline at half the band height, so the glyphs sit just above the
                // band's centre line.
                int y = (selectorHeight / 2);
                canvas.drawText(timeText,x, y, paint);
            }

            canvas.restore();

        }
    }

    private void setPaintColor(int i) {

        // 在选中范围之内用拖动颜色,否则用次要文字颜色

        boolean inTheRange = i >= selectorIndex && i <= selectorIndex + selectorSpan;

        // Both ends are inclusive, so selectorSpan + 1 bars are tinted, e.g. index 5 and span 11
        // tint bars 5 to 16.
        if (inTheRange) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.music_edit_drag));
        } else {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
        }
    }

    public void setCurrentPlayTime(int currentPlayTime) {
        this.currentPlayTime = currentPlayTime;
        // Maps play time to a bar index with the barCount of the last frame, e.g. 30000 of 60000
        // ms over 46 bars gives 23; before the first draw barCount is 0, so the result is 0.
        playPosition = (int) (((this.currentPlayTime * 1.0f) / duration) * barCount);
        invalidate();
    }

    /**
     * Only stores and redraws; selectorSpan picks up the new value on the next onDraw.
     */
    public void setRangeDuration(int rangeDuration) {
        this.rangeDuration = rangeDuration;
        invalidate();
    }

    public void setDuration(int duration) {
        this.duration = duration;
        invalidate();
    }

    public void setProgressCallback(ProgressCallback callback) {
        this.progressCallback = callback;
    }

    /**
     * Always returns true, so the view keeps getting the move and up events of every gesture it
     * sees.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downScrollOffset = scrollOffset;
                downSelectorIndex = selectorIndex;
                break;
            case MotionEvent.ACTION_CANCEL:
            // On lift or cancel the last computed selectedTime is reported; a tap with no movement
            // reports the value left by the previous drag.
            case MotionEvent.ACTION_UP:
                // 通知新位置,然后松开
                if (progressCallback != null) {
                    progressCallback.onTimeChanged(selectedTime);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getX();
                int offsetX = currentX - downX;

                // 选中在哪里
                selectorIndex = (int) (downSelectorIndex + 1.0f * offsetX / (barWidth + barGap));
                // The index moves in whole strides, truncated toward zero, while the offset moves
                // by raw pixels: with an 18 px stride, a 40 px drag from index 3 gives 3 + 2 = 5
                // and adds 40 px to the offset.
                scrollOffset = downScrollOffset + offsetX;

                // 选中范围到达末尾时,固定在最右边
                if (selectorIndex >= barCount - selectorSpan - 1) {
                    // From barCount - selectorSpan - 1 upward, the index snaps to barCount -
                    // selectorSpan and the offset to the bar-area width minus selectorSpan
                    // strides; with 46 bars and a span of 11, reaching 34 snaps to 35.
                    selectorIndex = barCount - selectorSpan;
                    scrollOffset = getWidth() - rightMargin - leftMargin - (barWidth + barGap) * selectorSpan;
                }

                // Dragging left past the first bar pins both index and offset to zero.
                if (selectorIndex < 0) {
                    selectorIndex = 0;
                    scrollOffset = 0;
                }

                // 算要滑到哪里
                selectedTime = (long) ((scrollOffset * 1.0f / (getWidth() - leftMargin - rightMargin)) * duration);
                // selectedTime is the offset's share of the bar-area width times duration, e.g.
                // 414 of 828 px over 60000 ms gives 30000 ms, which is then formatted as the
                // selector label.
                timeText = CommonUtils.formatMillisDuration(selectedTime);

                // 刷新UI
                invalidate();

                break;


            default:
                break;
        }
        return true;
    }

    /**
     * 生成n个bar高度,用于绘制
     */
    private void generateBars(int count) {
        // Heights come in blocks of 12: a fresh shuffled list is fetched at bar 0 and at every
        // multiple of 12, and bar i takes entry i % 12; 46 bars use four lists and only the first
        // 10 entries of the last one.
        List<Integer> heightList = getRandomHeightList();
        for (int i= 0;i<count; i++){
            // 每12格随机生成一次高度序列
            if (i!=0 && i % 12 == 0){
                heightList = getRandomHeightList();
            }
            int index = i % 12;
            int heightIndex = heightList.get(index);
            // Appends rather than sets, so the list must be cleared by reset before the bars are
            // generated again.
            barHeights.add(heightIndex);
        }
    }

    /**
     * 使用基准间隔再随机生成几个,随机打乱显出之并返回
     */
    public List<Integer> getRandomHeightList() {

        // Builds 12 heights from the current five-value sample plus seven levels picked at random
        // from all six, then shuffles them; the starting capacity of 8 simply grows.
        List<Integer> ra = new ArrayList<>(8);


        for (int i = 0; i < 5;i++) {
            ra.add(sampleHeights.get(i));
        }

        // 再生成随机几个
        for (int i=ra.size();i<12;i++) {
            int pos = (int) (Math.random() * barHeightLevels.length);
            ra.add(barHeightLevels[pos]);
        }

        // Draws a new sample window after use, so the next list may come from the other five-level
        // window.
        buildSampleHeights();

        // 打乱
        Collections.shuffle(ra);

        return ra;
    }


    /**
     * Receives the chosen start time in milliseconds when a drag ends.
     */
    public interface ProgressCallback {

        void onTimeChanged(long time);
    }

}
