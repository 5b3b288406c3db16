/*
 * Bottom sheet dialog that lists the loaded sound effects in a horizontal RecyclerView and hands
 * them, with the live pusher, to SoundEffectAdapter. newInstance sets the pusher before showing,
 * so the adapter built in onAfterInit receives it. onAfterInit relies on setupViews having run
 * first, since setupViews finds effectList and gives it its layout manager.
 */
package com.cs.glive.app.soundeffect.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import com.cs.glive.R;
import com.cs.glive.app.shortvideo.editor.bean.NetworkMusicBean;
import com.cs.glive.app.soundeffect.adapter.SoundEffectAdapter;
import com.cs.glive.app.game.session.SoundEffectManager;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.manager.LivePushController2;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class SoundEffectDialog extends BaseDialogFragment {

    public static SoundEffectDialog newInstance(FragmentManager fm, LivePushController2 pusher) {
        SoundEffectDialog dialog = new SoundEffectDialog();
        dialog.setPusher(pusher);
        dialog.show(fm, "LiveSoundEffectDialog");
        return dialog;
    }

    private List<NetworkMusicBean> soundEffects;

    private RecyclerView effectList;
    private SoundEffectAdapter adapter;

    private LivePushController2 pusher;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the dialog already created, so the layout is built only once per fragment.
        if (dialog != null) {
            return dialog;
        }
        return createDialog(R.layout.dialog_sound_effect, new DialogConfig()
                .setTheme(R.style.LiveBottomDialog)
                .setCancelOnTouchOutside(true)
                .setGravity(Gravity.BOTTOM)
                .setWidth(isValidState() ? ScreenUtil.screenHeight : ScreenUtil.screenWidth)
                .setHeight(ScreenUtil.dip2px(120)));
    }

    @Override
    public void setupViews() {
        effectList = (RecyclerView) findView(R.id.sound_effect_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectList.setLayoutManager(layoutManager);
    }

    @Override
    public void onAfterInit() {
        if (SoundEffectManager.getInstance().getSounds() != null) {
            soundEffects = SoundEffectManager.getInstance().getSounds();
        } else {
            SoundEffectManager.getInstance().register();
            soundEffects = new ArrayList<>();
        }
        adapter = new SoundEffectAdapter(getActivity(), soundEffects, pusher, effectList);
        effectList.setAdapter(adapter);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the dismiss listener after each dismissal, so a listener has to be set again for
        // the next showing.
        setDismissListener((DismissListener) null);
    }

    public void setPusher(LivePushController2 pusher) {
        this.pusher = pusher;
    }
}
