/*
 * Host contract for live views: registers views conflicting with the ViewPager and supplies the
 * presenter.
 */
package com.cs.glive.app.live;

import android.view.View;

public interface LiveViewHost {
    void addViewPagerConflictView(View view);
    void removeViewPagerConflictView(View view);
    boolean isViewPagerConflicted();

    LiveCommonPresenter getPresenter();
}
