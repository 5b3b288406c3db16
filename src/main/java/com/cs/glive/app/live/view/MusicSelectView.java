/*
 * Music picker panel shown over a blurred copy of the user's avatar, or over a plain dark color
 * when there is no avatar. The constructors only keep the context. setup inflates the layout,
 * binds the views and passes the given list to the embedded MusicListView, so it must run before
 * musicList or any other view field is used. The close button later hides the AudioControlLayout's
 * music list layout and shows its controller buttons again.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cs.glive.R;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.utils.ImageLoader;

import java.util.List;

public class MusicSelectView extends LinearLayout {

    public MusicListView musicList;
    private Context context;
    private ImageView backgroundView;
    private AudioControlLayout audioControl;

    private ImageView closeButton;

    public MusicSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public MusicSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MusicSelectView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * audioControl is stored first because the close handler reads its musicListSelectLayout and
     * btnCtrllerLayout fields when it runs.
     */
    public void setup(AudioControlLayout audioControl, List<AudioControlLayout.MediaEntity> list) {
        this.audioControl = audioControl;
        // 先inflate出来,才能findViewById
        LayoutInflater.from(context).inflate(R.layout.audio_ctrl_music_list, this);
        backgroundView = findViewById(R.id.music_bg);
        // An empty avatar URL gives a solid transparent-gray background. Otherwise the image is
        // loaded through the Glide blur transformation into the same view.
        if (TextUtils.isEmpty(UserProfile.getInstance().getAvatarUrl())) {
            backgroundView.setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.colorDarkTransparentGray));
        } else {
            ImageLoader.loadTransformedImage(context, UserProfile.getInstance().getAvatarUrl(),
                    new jp.wasabeef.glide.transformations.BlurTransformation(context), backgroundView);
        }
        musicList = findViewById(R.id.xml_music_list_view);
        // This only hands over the list; no adapter is created here.
        musicList.setData(list);

        closeButton = findViewById(R.id.music_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The visibility switch is posted to run 250 ms after the tap, not inside the
                // click.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicSelectView.this.audioControl.musicListSelectLayout.setVisibility(GONE);
                        MusicSelectView.this.audioControl.btnCtrllerLayout.setVisibility(VISIBLE);
                    }
                }, 250);
            }
        });
    }
}
