/*
 * Ignores setImageLevel calls that repeat the last stored level, so the level reaches ImageView
 * only when it changes. The stored value starts at 0, so a first call with 0 is skipped.
 */
package com.cs.glive.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 此类已重写setimagelevel方法，在此方法中控制图片是否改变
 */
public class AnimateImageView extends ImageView{


    private int level = 0;

    public AnimateImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageLevel(int level) {

        // 等级未变化时不重新设置图片
        if (this.level == level){
            return;
        }

        super.setImageLevel(level);
        this.level = level;

    }

    public int getImageLevel() {
        return this.level;
    }

    public void setMaxLevel(int level){
        this.maxLevel = level;
    }

    private int maxLevel = 10;

}
