/*
 * Hosts the background-music pages, track selection and track editing, in a pager that cannot be
 * swiped. refreshTabs reads the music state from VideoEditorManager. When the state allows
 * editing, the tabs become clickable and the edit page is shown and bound to the chosen music and
 * the video duration. Otherwise every tab is made unclickable and the edit title takes the
 * tertiary text colour. The refresh runs after view creation, on every resume and whenever the
 * select view reports a change. The edit view's time callback moves the music window in the shared
 * editer.
 */
package com.cs.glive.app.shortvideo.editor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.shortvideo.common.SlideViewPager;
import com.cs.glive.app.shortvideo.editor.adapter.ViewListAdapter;
import com.cs.glive.app.shortvideo.editor.tools.VideoEditorManager;
import com.cs.glive.app.shortvideo.editor.view.VideoBgmEditView;
import com.cs.glive.app.shortvideo.editor.view.VideoBgmEditViewGroup;
import com.cs.glive.app.shortvideo.editor.view.VideoMusicSelectView;
import com.cs.glive.view.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class VideoMusicFragment extends Fragment
        implements VideoBgmEditView.ProgressCallback, VideoMusicSelectView.BgmChangedListener {

    public static final String TAB_KEY = "b";

    private SlideViewPager viewPager;

    private SlidingTabLayout tabLayout;

    private VideoMusicSelectView musicSelectView;

    private VideoBgmEditViewGroup bgmEditGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_music, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        viewPager = (SlideViewPager) view.findViewById(R.id.video_music_choose_vp);
        viewPager.setSlideAble(false);
        musicSelectView = (VideoMusicSelectView) LayoutInflater.from(getActivity())
              .inflate(R.layout.view_video_music_select, null);
        musicSelectView.setBgmChangedListener(this);
        bgmEditGroup = (VideoBgmEditViewGroup) LayoutInflater.from(getActivity())
              .inflate(R.layout.view_video_music_edit, null);
        bgmEditGroup.setProgressCallback(this);

        List<View> viewList = new ArrayList<>();
        viewList.add(musicSelectView);
        viewList.add(bgmEditGroup);
        viewPager.setAdapter(new ViewListAdapter(viewList));

        String[] titles = new String[] { LiveApplication.getInstance()
              .getResources()
              .getText(R.string.activity_bgm_choose_text)
              .toString(), LiveApplication.getInstance()
              .getResources()
              .getText(R.string.activity_bgm_edit_text)
              .toString() };
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.video_music_choose_tab);
        tabLayout.setViewPager(viewPager, titles);

        // refreshTabs dereferences the views assigned above, so it can only run once initViews has
        // finished.
        refreshTabs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the shared music state on every resume. On first display, this is the second
        // refresh after initViews.
        refreshTabs();
    }

    public void refreshTabs() {
        musicSelectView.refresh();
        if (tabLayout.getTabsContainer() == null) {
            return;
        }
        // the edit tab is only usable when the bgm state is neither 2 nor 0
        if ((VideoEditorManager.getInstance().getMusicState() != 2) &&
                (VideoEditorManager.getInstance().getMusicState() != 0)) {
            tabLayout.getTitleView(tabLayout.getTabsContainer().getChildCount() - 1).setAlpha(1);
            for (int i = 0; i < tabLayout.getTabsContainer().getChildCount(); i++) {
                tabLayout.getTabsContainer().getChildAt(i).setClickable(true);
            }
            // Jumps to the edit page at index 1 and binds the track with the video duration in
            // milliseconds, cast to int.
            viewPager.setCurrentItem(1);
            bgmEditGroup.bindMusic(VideoEditorManager.getInstance().getBgmMusic(),
                  (int) VideoEditorManager.getInstance().getVideoInfo().duration);
        } else {
            tabLayout.getTitleView(tabLayout.getTabsContainer().getChildCount() - 1)
                  .setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorTertiary));
            // This branch disables every tab, including the select tab, so the pager stays on
            // whatever page it shows.
            for (int i = 0; i < tabLayout.getTabsContainer().getChildCount(); i++) {
                tabLayout.getTabsContainer().getChildAt(i).setClickable(false);
            }
        }
    }

    @Override
    public void onBgmChanged() {
        refreshTabs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (musicSelectView != null) {
            musicSelectView.release();
        }
    }

    /**
     * Sets the music window to begin at the chosen offset and span the video's length. For
     * example, start 5000 with a 15000 ms video gives 5000 to 20000.
     */
    @Override
    public void onTimeChanged(long start) {
        VideoEditorManager.getInstance()
              .getEditor()
              .setBGMStartTime(start, start + VideoEditorManager.getInstance().getVideoInfo().duration);
    }
}
