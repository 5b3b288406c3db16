/*
 * Writes files straight into the app's draft folder and then calls loadDraftList. The result is
 * expected to hold only the .mp4 files, newest modification time first, each titled from the
 * video_draft preferences.
 */
package com.cs.glive.app.shortvideo.common.file;

import static org.junit.Assert.assertEquals;

import com.cs.glive.app.shortvideo.common.bean.DraftVideo;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoFileHelperTest {

    @Test
    public void draftsAreTheVideosOfTheDraftFolderNewestFirstWithTheirTitles() throws Exception {
        File dir = new File(AppConstants.PathConstants.DRAFT_DIR);
        dir.mkdirs();
        File older = new File(dir, "older.mp4");
        File newer = new File(dir, "newer.mp4");
        File note = new File(dir, "note.txt");
        older.createNewFile();
        newer.createNewFile();
        note.createNewFile();
        // Explicit times fix the order, since both files are otherwise created within the same
        // moment.
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);
        // The key is the fixed prefix followed by the file name; only the newer video gets a
        // title.
        PrefsHelper.getInstance("video_draft").putString("video_titlenewer.mp4", "At the beach");

        List<DraftVideo> drafts = VideoFileHelper.loadDraftList();

        // note.txt is left out, so two drafts remain out of three files.
        assertEquals(2, drafts.size());
        assertEquals(newer.getAbsolutePath(), drafts.get(0).getPath());
        assertEquals("At the beach", drafts.get(0).getTitle());
        assertEquals(older.getAbsolutePath(), drafts.get(1).getPath());
        // getTime is expected to report the file's last-modified time as set above.
        assertEquals(1_000_000L, drafts.get(1).getTime());
    }
}
