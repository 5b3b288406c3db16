/*
 * Feeds AnchorLevelInfo.fromJson a hand-built object. It checks the level numbers copied out, and
 * how the current level's task array is folded into a map keyed by task_type.
 */
package com.cs.glive.app.live.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnchorLevelInfoTest {

    @Test
    public void theLevelTasksAreReadByTypeSkippingWhatHasNone() throws Exception {
        // The five entries, traced: FANS 3 is kept, the bare string is skipped, the empty
        // task_type is skipped, GIFT with no value is kept as 0, and the second FANS 5 overwrites
        // the first. That leaves two keys.
        JSONArray current = new JSONArray()
                .put(new JSONObject().put("task_type", "FANS").put("value", 3))
                .put("not a task")
                .put(new JSONObject().put("task_type", "").put("value", 9))
                .put(new JSONObject().put("task_type", "GIFT"))
                .put(new JSONObject().put("task_type", "FANS").put("value", 5));
        // No next_level_task key is given, so the next-level task map is expected to come back
        // empty rather than null.
        JSONObject json = new JSONObject().put("current_anchor_level", 4).put("current_level_experience", 1600)
                .put("continue_live_days", 3).put("current_level_task", current)
                .put("next_anchor_level", 5).put("next_level_experience", 2500);

        AnchorLevelInfo info = AnchorLevelInfo.fromJson(json);

        assertEquals(4, info.getCurrentAnchorLevel());
        assertEquals(1600, info.getCurrentLevelExperience());
        assertEquals(2500, info.getNextLevelExperience());
        assertEquals(3, info.getContinueLiveDays());
        Map<String, Integer> tasks = info.getCurrentLevelTask();
        assertEquals(2, tasks.size());
        assertEquals(5, (int) tasks.get("FANS"));
        assertEquals(0, (int) tasks.get("GIFT"));
        assertTrue(info.getNextLevelTask().isEmpty());
    }
}
