/*
 * Shows the locally saved draft videos in a vertical list and lets the user delete all of them at
 * once. onCreate binds the views, builds the adapter around the shared drafts list and starts a
 * LoadDraftsTask. That task fills the same list off the main thread and then tells the adapter to
 * redraw. The header's right icon opens a one-item menu and then a confirm dialog, which deletes
 * the draft directory on a worker, empties the list and sends a local refresh broadcast. finish
 * cancels the load task so a late result does not refresh the adapter.
 */
package com.cs.glive.app.shortvideo.play.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.shortvideo.common.bean.DraftVideo;
import com.cs.glive.app.shortvideo.common.file.VideoFileHelper;
import com.cs.glive.app.shortvideo.play.adapter.DraftVideoAdapter;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.dialog.MenuPopWindow;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.view.LoadingView;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class DraftVideosActivity extends BaseAppCompatActivity implements NormalHeadLayout.OnNormalHeadClickListener {

    private static final String TAG = DraftVideosActivity.class.getSimpleName();

    private NormalHeadLayout headLayout;
    private LoadingView loadingView;
    private RecyclerView recyclerView;
    private DraftVideoAdapter adapter;
    /**
     * Kept so finish can cancel the load; it is created once in onFansGiftReceived.
     */
    private LoadDraftsTask loadTask;

    private ImageView rightIcon;

    /**
     * One list shared with the adapter: the loader appends to it and the delete path clears it. It
     * must not be swapped for a new list after the adapter is built.
     */
    private List<DraftVideo> drafts;

    public static void start(Context context) {
        Intent intent = new Intent(context, DraftVideosActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_video);
        // Views must be bound first, because the next step hands recyclerView its adapter and
        // starts loading.
        onComplete();
        onFansGiftReceived();
        initListeners();
    }

    private void onComplete() {
        headLayout = findViewById(R.id.head_layout);
        loadingView = findViewById(R.id.loading_view);
        recyclerView = findViewById(R.id.rv_draft_video);
        rightIcon = headLayout.getRightImageView();
        rightIcon.setColorFilter(Color.BLACK);
    }

    private void onFansGiftReceived() {
        drafts = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives this same list instance, so items added later show up once
        // notifyDataSetChanged runs.
        adapter = new DraftVideoAdapter(this, drafts);
        recyclerView.setAdapter(adapter);
        loadTask = new LoadDraftsTask();
        loadTask.execute();
    }

    /**
     * Called from doInBackground, so it runs off the main thread. It appends everything
     * VideoFileHelper returns to drafts and returns that batch; updateList refreshes from drafts
     * rather than from the returned batch.
     */
    private List<DraftVideo> getPresenter() {
        List<DraftVideo> list = VideoFileHelper.loadDraftList();
        drafts.addAll(list);
        return list;
    }

    private void initListeners() {
        headLayout.setNormalHeadOnClickListener(this);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        // LEFT closes the screen; RIGHT opens the delete menu anchored to the right icon.
        switch (clickIndex) {
            case LEFT:
                finish();
                break;
            case RIGHT:
                showDeleteMenu();
                break;
            default:
                break;
        }
    }

    private void showDeleteMenu() {
        final List<MenuPopWindow.MenuItem> items = new ArrayList<>();
        final Resources resources = getResources();
        items.add(new MenuPopWindow.MenuItem(resources.getString(R.string.delete_draft_video)));
        final MenuPopWindow menu = new MenuPopWindow(this, items);
        menu.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menu.dismiss();
                // The tapped item is matched by its text rather than its position; with the single
                // item built above, only the delete entry leads to the confirm dialog.
                if (resources.getString(R.string.delete_draft_video).equals(items.get(position).getText())) {
                    showDeleteConfirm();
                }
            }
        });
        menu.showAligned(rightIcon, MenuPopWindow.GravityOrientation.ALIGN_RIGHT, -com.gau.go.gostaticsdk.f.b.a(16.0F)
                , MenuPopWindow.GravityOrientation.TOP, com.gau.go.gostaticsdk.f.b.a(16.0F));
    }

    private void showDeleteConfirm() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.addTitleAndMessage((CharSequence) getString(R.string.live_remind), (CharSequence) getString(R.string.sure_delete_draft_video));
        dialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The directory removal runs on the worker thread, while the list is cleared and
                // the adapter refreshed at once on the main thread without waiting for it.
                LiveApplication.postToWorker(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils2.deleteDir(AppConstants.PathConstants.DRAFT_DIR);
                    }
                });
                drafts.clear();
                adapter.notifyDataSetChanged();
                // Notifies in-process receivers registered for this action that the drafts
                // changed.
                sendRefreshBroadcast("com.cs.glive.action.video_refresh");
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void sendRefreshBroadcast(String action) {
        // Goes through the application-wide LocalBroadcastManager, so only receivers inside this
        // process get it.
        LocalBroadcastManager.getInstance(LiveApplication.getInstance()).sendBroadcast(new Intent(action));
    }

    @Override
    public void onBackPressed() {
        // Routed through finish so that back navigation also cancels the load task.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // After cancel, AsyncTask delivers onCancelled instead of onPostExecute, and updateList
        // also checks isCancelled, so the adapter is not refreshed after the screen closes.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Reads the drafts through getPresenter in doInBackground and refreshes the adapter from
     * onPostExecute on the main thread.
     */
    private class LoadDraftsTask extends AsyncTask<Integer, Integer, List<DraftVideo>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<DraftVideo> doInBackground(Integer... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(List<DraftVideo> result) {
            updateList(result);
        }

        protected List<DraftVideo> loadInBackground(Integer... offset) {
            return getPresenter();
        }

        protected void updateList(List<DraftVideo> orgList) {
            // Guards against a refresh once finish has cancelled the task.
            if (isCancelled()) {
                LogUtils.logInfo(TAG, "onPostExecute Cancelled");
                return;
            }
            if (adapter != null) {
                LogUtils.logInfo(TAG, "onPostExecute");
                adapter.notifyDataSetChanged();
            }
        }
    }

}
