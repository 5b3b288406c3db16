/*
 * Tracks the tasks of live-room activity templates and counts the user's progress on them. Task
 * groups are keyed by activity id and arrive through register(), whose server callback replaces
 * the map. Each activity's condition status decides whether its tasks may advance. Counting
 * methods walk that map for groups of a given task type, advance DURING tasks and mark them
 * COMPLETED at their threshold. Counters live in the in-memory progressCounts map or in
 * date-scoped preferences, and completions are reported back through ActivityRequests with this
 * object as callback. A template registry feeds entrance methods that open a web dialog or a
 * ranking result page.
 */
package com.cs.glive.manager;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;

import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.api.ActivityRequests;
import com.cs.glive.app.act.template.ActTemplateInfo;
import com.cs.glive.app.act.template.ActTemplateTaskBean;
import com.cs.glive.app.act.template.ActTemplateTaskGroup;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.common.constant.LiveStatus;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.ActivityWebDialog;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.SystemHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActTaskManager implements ActivityRequests.TaskListCallback, ActivityRequests.TaskEventCallback {
    private static final String TAG = "a";


    /**
     * Makes sure the template directory exists before any template work; for the shared instance
     * this runs once, when InstanceHolder is initialised.
     */
    public ActTaskManager() {
        FileUtils2.createDir(AppConstants.PathConstants.ACT_TEMPLATE_PATH);
    }

    /**
     * The JVM initialises this holder on the first getInstance() call, so the shared instance is
     * created lazily and only once.
     */
    private static class InstanceHolder {
        private static final ActTaskManager INSTANCE = new ActTaskManager();
    }

    public static ActTaskManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Starts an asynchronous task-list fetch; the result reaches onTaskListLoaded, which replaces
     * taskGroups. Until then every lookup that checks isTaskGroupsEmpty() gives its empty result.
     */
    public void register() {
        ActivityRequests.getTaskList(this);
    }

    /**
     * Starts false. While false, getGroupTaskIds returns null and isGroupActive returns false.
     */
    private boolean tasksEnabled;
    /**
     * Activity id to that activity's task groups. Stays null until setTaskGroups or
     * onTaskListLoaded assigns it.
     */
    private HashMap<String, List<ActTemplateTaskGroup>> taskGroups;
    /**
     * Activity or group id to its status string, as read by LiveStatus.StatusCheck (ongoing,
     * frozen and so on).
     */
    private HashMap<String, String> conditions = new HashMap<>();
    /**
     * Task id to the group it belongs to; used to filter activeTaskIds by group.
     */
    private HashMap<String, String> taskGroupIds = new HashMap<>();
    private List<String> activeTaskIds = new ArrayList<>();
    private HashMap<String, ActTemplateInfo> templates = new HashMap<>();
    /**
     * In-memory counter per task id, used by incrementProgress and incrementLimitedProgress. The
     * value -1 marks a limited task whose limit has been reached. The reset methods only zero keys
     * that already exist here.
     */
    private Map<String, Integer> progressCounts = new HashMap<>();

    public void setTaskGroups(HashMap<String, List<ActTemplateTaskGroup>> taskGroups) {
        this.taskGroups = taskGroups;
    }

    /**
     * The lazy null checks in these setters only matter if the maps are nulled elsewhere, since
     * both start initialised. A repeated group simply overwrites the earlier condition.
     */
    public void putCondition(String group, String condition) {
        if (conditions == null) {
            conditions = new HashMap<>();
        }
        conditions.put(group, condition);
    }

    public void putTaskGroupId(String taskId, String group) {
        if (taskGroupIds == null) {
            taskGroupIds = new HashMap<>();
        }
        taskGroupIds.put(taskId, group);
    }

    /**
     * Unlike the other lookups there is no empty check here, so taskGroups must already be set
     * before this is called.
     */
    public List<ActTemplateTaskGroup> getTaskGroup(String group) {
        return taskGroups.get(group);
    }

    /**
     * Every persisted counter and flag in this class goes through this dated preference store
     * named "ACT_TEMPLATE".
     */
    public PrefsHelper getTaskCache() {
        return UserProfile.getInstance().getDatedPrefs("ACT_TEMPLATE");
    }

    /**
     * Builds the key for a cached integer counter, e.g. group "a1" and task "t7" give "INT#a1#t7".
     */
    public String intKey(String group, String taskId) {
        return "INT" + "#" + group + "#" + taskId;
    }

    /**
     * Builds the key for the cached "#"-joined list of unique keys, e.g. "STRING#a1#t7"; the
     * prefix keeps it apart from the intKey entry of the same task.
     */
    public String stringKey(String group, String taskId) {
        return "STRING" + "#" + group + "#" + taskId;
    }

    private boolean isTaskGroupsEmpty() {
        return taskGroups == null || taskGroups.isEmpty();
    }

    private boolean isConditionsEmpty() {
        return conditions == null || conditions.isEmpty();
    }

    private boolean isTaskGroupIdsEmpty() {
        return taskGroupIds == null || taskGroupIds.isEmpty();
    }

    /**
     * Reads the flag written by markTasksLoaded from the same dated store; it is false until that
     * method runs.
     */
    public boolean hasLoadedTasks() {
        return getTaskCache().getBoolean("KEY_ACT_TEMPLATE_HAS_LOAD_TASKS");
    }

    public void markTasksLoaded() {
        getTaskCache().putBoolean("KEY_ACT_TEMPLATE_HAS_LOAD_TASKS", true);
    }

    public boolean getTasksEnabled() {
        return tasksEnabled;
    }

    public void setTasksEnabled(boolean tasksEnabled) {
        this.tasksEnabled = tasksEnabled;
    }

    /**
     * Returns the ids of templates that carry ranking data. It returns null when no template is
     * stored at all, and an empty list when templates exist but none has a ranking.
     */
    public List<String> getTemplateKeys() {
        List<String> keys;
        if (templates != null && !templates.isEmpty()) {
            keys = new ArrayList<>(activeTaskIds.size());
            for (Map.Entry<String, ActTemplateInfo> entry : templates.entrySet()) {
                if (entry != null) {
                    ActTemplateInfo info = entry.getValue();
                    if (info != null && info.getRanking() != null) {
                        keys.add(entry.getKey());
                    }
                }
            }
        } else {
            keys = null;
        }
        return keys;
    }

    public void clearActiveTaskIds() {
        activeTaskIds.clear();
    }

    /**
     * A task id is kept while its status is ongoing or frozen and dropped for any other status.
     * Re-adding an id already present is skipped, so the list holds no duplicates. An empty id or
     * status leaves the list untouched.
     */
    public void updateActiveTask(String taskId, String taskStatus) {
        if (!TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(taskStatus)) {
            if (LiveStatus.StatusCheck.isOngoingOrFrozen(taskStatus)) {
                if (!activeTaskIds.contains(taskId)) {
                    activeTaskIds.add(taskId);
                }
            } else {
                activeTaskIds.remove(taskId);
            }
        }
    }

    /**
     * Returns null when tasks are disabled or the group is empty, and otherwise a new list,
     * possibly empty, of active task ids that taskGroupIds maps to this group, in activeTaskIds
     * order.
     */
    public List<String> getGroupTaskIds(String group) {
        if (tasksEnabled && !TextUtils.isEmpty(group) && activeTaskIds != null) {
            List<String> list = new ArrayList<>();
            String taskId;
            for (String activeTaskId : activeTaskIds) {
                taskId = activeTaskId;
                if (!TextUtils.isEmpty(taskId)
                        && taskGroupIds != null
                        && group.equals(taskGroupIds.get(taskId))) {
                    list.add(taskId);
                }
            }
            return list;
        } else {
            return null;
        }
    }

    public boolean isTaskActive(String taskId) {
        if (activeTaskIds != null && !TextUtils.isEmpty(taskId)) {
            return activeTaskIds.contains(taskId);
        }
        return false;
    }

    public boolean hasTaskGroup(String group) {
        if (!isTaskGroupsEmpty() && !TextUtils.isEmpty(group)) {
            return taskGroups.containsKey(group);
        }
        return false;
    }

    /**
     * Same filter as getGroupTaskIds but stops at the first active task of the group. It answers
     * false when tasks are disabled or no task-to-group mapping exists.
     */
    public boolean isGroupActive(String group) {
        if (!TextUtils.isEmpty(group)
                && tasksEnabled
                && !isTaskGroupIdsEmpty()
                && activeTaskIds != null) {
            String taskId;
            for (String activeTaskId : activeTaskIds) {
                taskId = activeTaskId;
                if (!TextUtils.isEmpty(taskId) && group.equals(taskGroupIds.get(taskId))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the group's stored condition is ongoing. A missing entry passes null to
     * isOngoing.
     */
    public boolean isConditionValid(String group) {
        if (!TextUtils.isEmpty(group) && !isConditionsEmpty()) {
            String condition = conditions.get(group);
            return LiveStatus.StatusCheck.isOngoing(condition);
        }
        return false;
    }

    /**
     * True only when the group's condition is frozen. openTemplateEntrance uses the same frozen
     * test to choose the result page.
     */
    public boolean isConditionEnabled(String group) {
        if (!TextUtils.isEmpty(group) && !isConditionsEmpty()) {
            String condition = conditions.get(group);
            return LiveStatus.StatusCheck.isFrozen(condition);
        }
        return false;
    }

    public String getCondition(String group) {
        if (!TextUtils.isEmpty(group) && !isConditionsEmpty()) {
            return conditions.get(group);
        }
        return null;
    }

    /**
     * Searches every activity's groups and returns the first task with this id. With a HashMap the
     * activity order is unspecified, so an id shared by two activities may match either.
     */
    public ActTemplateTaskBean findTask(String taskId) {
        if (!isTaskGroupsEmpty() && !TextUtils.isEmpty(taskId)) {
            for (List<ActTemplateTaskGroup> taskGroupList : taskGroups.values()) {
                for (ActTemplateTaskGroup taskGroup : taskGroupList) {
                    for (ActTemplateTaskBean task : taskGroup.getTaskDetails()) {
                        if (task != null && taskId.equals(task.getTaskId())) {
                            return task;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unlike findTask this does not stop at the first hit: every task with the id, in any
     * activity, gets the new status.
     */
    public void setTaskStatus(String taskId, String taskStatus) {
        if (!isTaskGroupsEmpty() && !TextUtils.isEmpty(taskId)) {
            for (List<ActTemplateTaskGroup> taskGroupList : taskGroups.values()) {
                for (ActTemplateTaskGroup taskGroup : taskGroupList) {
                    for (ActTemplateTaskBean task : taskGroup.getTaskDetails()) {
                        if (task != null && taskId.equals(task.getTaskId())) {
                            task.setStatus(taskStatus);
                        }
                    }
                }
            }
        }
    }

    /**
     * The group here is matched against the activity-id key of taskGroups. Every group under that
     * key has its task states reset, existing in-memory counters zeroed, and both cached keys of
     * each task removed. Counters absent from progressCounts stay absent.
     */
    public void resetGroupProgress(String group) {
        if (!TextUtils.isEmpty(group) && !isTaskGroupsEmpty()) {
            PrefsHelper prefs = getTaskCache();

            String taskKey;

            // The loop variable shadows the field only inside the body; the entrySet() call still
            // reads the field.
            for (Map.Entry<String, List<ActTemplateTaskGroup>> taskGroups : taskGroups.entrySet()) {
                if (group.equals(taskGroups.getKey())) {
                    for (ActTemplateTaskGroup taskGroup : taskGroups.getValue()) {
                        if (taskGroup != null) {
                            taskGroup.resetTaskStates();

                            for (ActTemplateTaskBean task : taskGroup.getTaskDetails()) {
                                if (task != null) {
                                    taskKey = task.getTaskId();
                                    // Only existing entries are zeroed, and this also clears the
                                    // -1 "limit reached" mark, so incrementLimitedProgress starts
                                    // counting again.
                                    if (progressCounts.containsKey(taskKey)) {
                                        progressCounts.put(taskKey, 0);
                                    }

                                    prefs.remove(new String[]{
                                            intKey(group, task.getTaskId()),
                                            stringKey(group, task.getTaskId())
                                    });
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void clearProgressCounts() {
        progressCounts.clear();
    }

    /**
     * The argument is compared with each task's id, not with the map key. For every task whose id
     * equals it, the enclosing map key supplies the group part of both cache keys, and the counter
     * is zeroed if present.
     */
    public void clearTaskCacheFor(String group) {
        if (!TextUtils.isEmpty(group) && !isTaskGroupsEmpty()) {
            for (Map.Entry<String, List<ActTemplateTaskGroup>> taskGroups : taskGroups.entrySet()) {
                for (ActTemplateTaskGroup taskGroup : taskGroups.getValue()) {
                    if (taskGroup != null) {
                        for (ActTemplateTaskBean task : taskGroup.getTaskDetails()) {
                            String taskKey;
                            if (task != null && group.equals(task.getTaskId())) {
                                taskKey = taskGroups.getKey();
                                if (progressCounts.containsKey(task.getTaskId())) {
                                    progressCounts.put(task.getTaskId(), 0);
                                }

                                String intCacheKey = intKey(taskKey, task.getTaskId());
                                String stringCacheKey = stringKey(taskKey, task.getTaskId());
                                getTaskCache().remove(new String[]{intCacheKey, stringCacheKey});
                            }
                        }
                    }
                }
            }
        }
    }

    public void clearTemplates() {
        templates.clear();
    }

    /**
     * Counts completed tasks across all groups of the activity keyed by the argument, but only
     * while that activity's condition is ongoing. A frozen or missing condition, or an unknown
     * key, gives 0.
     */
    public int countCompletedTasks(String group) {
        int completed = 0;
        if (!TextUtils.isEmpty(group) && !isTaskGroupsEmpty()) {
            for (Map.Entry<String, List<ActTemplateTaskGroup>> taskGroups : taskGroups.entrySet()) {
                if (group.equals(taskGroups.getKey()) && !isConditionsEmpty()) {
                    String condition = conditions.get(group);
                    if (LiveStatus.StatusCheck.isOngoing(condition)) {
                        for (ActTemplateTaskGroup taskGroup : taskGroups.getValue()) {
                            for (ActTemplateTaskBean task : taskGroup.getTaskDetails()) {
                                if (task != null && task.isCompleted()) {
                                    completed++;
                                }
                            }
                        }
                        return completed;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Adds increment to the progress of DURING tasks in groups whose task type equals the
     * argument, but only under activities with an ongoing condition. Only the first group of
     * matching type is handled per activity, because of the break after it. It returns true when
     * any task crosses its threshold in this call, and only then asks the server for the task list
     * through the given callback.
     */
    public boolean addTaskProgress(String group, String extra, int increment, ActivityRequests.TaskListCallback callback) {
        boolean updated = false;
        if (!isTaskGroupsEmpty() && !TextUtils.isEmpty(group)) {
            for (Map.Entry<String, List<ActTemplateTaskGroup>> taskGroups : taskGroups.entrySet()) {
                String taskKey = taskGroups.getKey();
                if (!isConditionsEmpty()) {
                    String condition = conditions.get(taskKey);
                    if (LiveStatus.StatusCheck.isOngoing(condition)) {

                        for (ActTemplateTaskGroup taskGroup : taskGroups.getValue()) {
                            if (taskGroup != null && group.equals(taskGroup.getTaskType())) {
                                for (ActTemplateTaskBean task : taskGroup.getTaskDetails()) {
                                    if (task != null && task.isDuring()) {
                                        ActTemplateTaskBean.AttachInfo attachInfo;
                                        if (!TextUtils.isEmpty(extra)) {
                                            attachInfo = task.getAttachInfo();
                                            if (attachInfo != null) {
                                                if ("FIX_GIFT_SENDING_COUNT".equals(group)) {
                                                    attachInfo.getGiftId();
                                                } else if ("FIX_BARRAGE_SENDING_COUNT".equals(group)) {
                                                    attachInfo.getBarrageType();
                                                }

                                                if (!extra.equals(null)) {
                                                    break;
                                                }
                                            }
                                        }

                                        // Reached for a DURING task when extra is empty or the
                                        // task has no attach info. With threshold 5 and progress
                                        // 4, an increment of 1 gives 5 and marks the task
                                        // COMPLETED.
                                        task.setProgress(task.getProgress() + increment);
                                        if (task.getProgress() >= task.getThreshold()) {
                                            task.setStatus("COMPLETED");
                                            updated = true;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }

            if (updated && callback != null) {
                ActivityRequests.getTaskList(callback);
            }
        }
        return updated;
    }

    /**
     * Adds 1 to each matching DURING task at most once per uniqueKey. A null attach matches every
     * task; otherwise the task's attach info must be equal to it. An empty uniqueKey skips the
     * duplicate check, so every call counts. When any task advanced, one report with amount 1 is
     * sent regardless of how many tasks moved.
     */
    public boolean recordUniqueProgress(String group, ActTemplateTaskBean.AttachInfo attach, String uniqueKey) {
        boolean eventSent = false;
        boolean updated = false;
        if (!isTaskGroupsEmpty() && !TextUtils.isEmpty(group)) {
            for (Map.Entry<String, List<ActTemplateTaskGroup>> taskGroups : taskGroups.entrySet()) {
                String taskKey = taskGroups.getKey();
                if (!isConditionsEmpty()) {
                    String condition = conditions.get(taskKey);
                    if (LiveStatus.StatusCheck.isOngoing(condition)) {
                        for (ActTemplateTaskGroup taskGroup : taskGroups.getValue()) {
                            if (taskGroup != null && group.equals(taskGroup.getTaskType())) {
                                for (ActTemplateTaskBean task : taskGroup.getTaskDetails()) {
                                    if (task != null && task.isDuring() && (attach == null || attach.equals(task.getAttachInfo()))) {
                                        if (!TextUtils.isEmpty(uniqueKey)) {
                                            // already counted keys are kept "#"-separated in the cache
                                            String cacheKey = stringKey(taskKey, task.getTaskId());
                                            String cached = getTaskCache().getString(cacheKey);
                                            if (!TextUtils.isEmpty(cached)) {
                                                // Example: with cached "u1#u2", uniqueKey "u2"
                                                // returns false at once, before later tasks and
                                                // without any report, while "u3" goes on and stores
                                                // "u1#u2#u3".
                                                String[] cachedKeys = cached.split("#");
                                                for (String cachedKey : cachedKeys) {
                                                    if (uniqueKey.equals(cachedKey)) {
                                                        // Returning here also skips the report for tasks
                                                        // already advanced earlier in this call.
                                                        return false;
                                                    }
                                                }
                                            }

                                            if (TextUtils.isEmpty(cached)) {
                                                getTaskCache().putString(cacheKey, uniqueKey);
                                            } else {
                                                getTaskCache().putString(cacheKey, cached + "#" + uniqueKey);
                                            }
                                        }

                                        // Persistent progress comes only from the task bean; the
                                        // cached string only remembers which keys were counted.
                                        task.setProgress(task.getProgress() + 1);
                                        if (task.getProgress() >= task.getThreshold()) {
                                            task.setStatus("COMPLETED");
                                        }

                                        eventSent = true;
                                        updated = true;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }

            if (eventSent) {
                ActivityRequests.reportTaskProgress(group, null, 1, this);
            }
        }
        return updated;
    }

    /**
     * Zeroes existing in-memory counters for all tasks in groups of this task type, whatever the
     * activity's condition. Persisted counters and task progress are left as they are.
     */
    public void resetProgress(String group) {
        if (!isTaskGroupsEmpty() && !TextUtils.isEmpty(group)) {
            for (Map.Entry<String, List<ActTemplateTaskGroup>> taskGroups : taskGroups.entrySet()) {
                for (ActTemplateTaskGroup taskGroup : taskGroups.getValue()) {
                    if (taskGroup != null && group.equals(taskGroup.getTaskType())) {
                        for (ActTemplateTaskBean task : taskGroup.getTaskDetails()) {
                            if (task != null) {
                                String key = task.getTaskId();
                                if (progressCounts.containsKey(key)) {
                                    progressCounts.put(key, 0);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts one event per call for each matching DURING task in progressCounts, not in the task
     * bean. Unlike the other counters it has no break, so every group of this type under an
     * ongoing activity is visited. It returns true when any task was counted.
     */
    public boolean incrementProgress(String group) {
        boolean updated = false;
        if (!isTaskGroupsEmpty() && !TextUtils.isEmpty(group)) {
            int increment = 0;
            int amount = 0;
            for (Map.Entry<String, List<ActTemplateTaskGroup>> taskGroups : taskGroups.entrySet()) {
                String taskKey = taskGroups.getKey();
                if (!isConditionsEmpty()) {
                    String condition = conditions.get(taskKey);
                    if (LiveStatus.StatusCheck.isOngoing(condition)) {
                        for (ActTemplateTaskGroup taskGroup : taskGroups.getValue()) {
                            if (taskGroup != null && group.equals(taskGroup.getTaskType())) {
                                for (ActTemplateTaskBean task : taskGroup.getTaskDetails()) {
                                    if (task != null && task.isDuring()) {
                                        taskKey = task.getTaskId();
                                        int progress = 0;
                                        if (progressCounts.containsKey(taskKey)) {
                                            progress = progressCounts.get(taskKey);
                                        }

                                        // With threshold 3, three calls store 1, 2 and 3; the
                                        // third marks the task COMPLETED and the report carries
                                        // amount 3. If several tasks complete, the amount of the
                                        // last one visited is reported.
                                        progress++;
                                        progressCounts.put(taskKey, progress);
                                        if (progress >= task.getThreshold()) {
                                            task.setStatus("COMPLETED");
                                            increment = 1;
                                            amount = progress;
                                        }
                                        updated = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (increment != 0) {
                ActivityRequests.reportTaskProgress(group, null, amount, this);
            }
        }
        return updated;
    }

    /**
     * Turns a number of events into one unit of task progress. The per-task limit comes from the
     * attach info's condition, and tasks without attach info are ignored. It returns true for any
     * counted event, even one that stays below the limit.
     */
    public boolean incrementLimitedProgress(String group) {
        boolean updated;
        if (!isTaskGroupsEmpty() && !TextUtils.isEmpty(group)) {
            ActTemplateTaskBean.AttachInfo attachInfo = null;
            int increment = 0;
            updated = false;
            for (Map.Entry<String, List<ActTemplateTaskGroup>> taskGroups : taskGroups.entrySet()) {
                String taskKey = taskGroups.getKey();
                if (!isConditionsEmpty()) {
                    String condition = conditions.get(taskKey);
                    if (LiveStatus.StatusCheck.isOngoing(condition)) {
                        for (ActTemplateTaskGroup taskGroup : taskGroups.getValue()) {
                            if (taskGroup != null && group.equals(taskGroup.getTaskType())) {
                                for (ActTemplateTaskBean task : taskGroup.getTaskDetails()) {
                                    if (task != null && task.isDuring()) {
                                        ActTemplateTaskBean.AttachInfo details = task.getAttachInfo();
                                        if (details != null) {
                                            int limit = details.getCondition();
                                            taskKey = task.getTaskId();
                                            int count = 0;
                                            if (progressCounts.containsKey(taskKey)) {
                                                count = progressCounts.get(taskKey);
                                            }

                                            // -1 marks a task whose limit was already reached
                                            if (count == -1) {
                                                continue;
                                            }

                                            // With limit 3, calls store 1, 2 and 3 in
                                            // progressCounts. On the third the counter becomes -1,
                                            // the task's own progress goes up by 1, and further
                                            // calls skip the task until a reset zeroes the entry.
                                            count++;
                                            progressCounts.put(taskKey, count);
                                            if (count >= limit) {
                                                progressCounts.put(taskKey, -1);
                                                count = task.getProgress() + 1;
                                                task.setProgress(count);
                                                if (count >= task.getThreshold()) {
                                                    task.setStatus("COMPLETED");
                                                }
                                                // Only the attach info of the last task to reach its
                                                // limit is sent, with amount 1, even if several
                                                // reached theirs in this call.
                                                increment = 1;
                                                attachInfo = details;
                                            }

                                            updated = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (increment != 0) {
                ActivityRequests.reportTaskProgress(group, attachInfo, 1, this);
            }
        } else {
            updated = false;
        }
        return updated;
    }

    /**
     * Keeps each DURING task's count in the dated preferences under intKey(activity id, task id),
     * so it survives restarts. Tasks in a group are visited in list order, and finishing one
     * starts the next waiting task. Only the first group of matching type per activity is handled.
     */
    public boolean incrementCachedProgress(String group) {
        boolean updated = false;
        if (!isTaskGroupsEmpty() && !TextUtils.isEmpty(group)) {
            int increment = 0;
            int amount = 0;
            for (Map.Entry<String, List<ActTemplateTaskGroup>> taskGroups : taskGroups.entrySet()) {
                String taskKey = taskGroups.getKey();
                if (!isConditionsEmpty()) {
                    String condition = conditions.get(taskKey);
                    if (LiveStatus.StatusCheck.isOngoing(condition)) {
                        for (ActTemplateTaskGroup taskGroup : taskGroups.getValue()) {
                            if (taskGroup != null && group.equals(taskGroup.getTaskType())) {
                                List<ActTemplateTaskBean> taskList = taskGroup.getTaskDetails();
                                ActTemplateTaskBean task;
                                boolean found = false;
                                for (Iterator<ActTemplateTaskBean> iterator = taskList.iterator(); iterator.hasNext(); ) {
                                    task = iterator.next();
                                    if (task != null) {
                                        // Example: list [A DURING, threshold 2, cached 1; B WAIT].
                                        // A goes to 2 and is COMPLETED with found set, then B
                                        // becomes DURING. Clearing found means one completion
                                        // promotes only the next waiting task.
                                        if (task.isWait()) {
                                            // a waiting task following a just completed one starts
                                            if (found) {
                                                task.setStatus("DURING");
                                                found = false;
                                            }
                                        } else if (task.isDuring()) {
                                            String cacheKey = intKey(taskKey, task.getTaskId());
                                            PrefsHelper prefs = getTaskCache();
                                            // A missing cache entry counts as 0, so the first
                                            // event stores 1. The progress value is overwritten
                                            // from the cache, not added to the bean's own value.
                                            amount = prefs.getIntWithDefault(cacheKey, 0) + 1;
                                            prefs.putInt(cacheKey, amount);
                                            task.setProgress(amount);
                                            if (amount >= task.getThreshold()) {
                                                task.setStatus("COMPLETED");
                                                increment = 1;
                                                found = true;
                                            }
                                            updated = true;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // amount holds the count of the last DURING task visited, which need not be the task
            // that completed.
            if (increment != 0) {
                ActivityRequests.reportTaskProgress(group, null, amount, this);
            }
        }
        return updated;
    }

    /**
     * An empty id is ignored. A null template can still be stored, and getTemplateKeys skips it.
     */
    public void putTemplate(String templateId, ActTemplateInfo template) {
        if (!TextUtils.isEmpty(templateId)) {
            templates.put(templateId, template);
        }
    }

    public void removeTemplate(String templateId) {
        if (!TextUtils.isEmpty(templateId)) {
            templates.remove(templateId);
        }
    }

    public ActTemplateInfo getTemplate(String templateId) {
        return !TextUtils.isEmpty(templateId) ? templates.get(templateId) : null;
    }

    /**
     * While the activity's condition is frozen this shows the ranking result; otherwise it opens
     * the rankings page. The condition is looked up by the template's activity id.
     */
    public void openTemplateEntrance(Context context, ActTemplateInfo template, String itemName) {
        if (template != null) {
            if (LiveStatus.StatusCheck.isFrozen(getInstance().getCondition(template.getActivityId()))) {
                showRankResult(context, template, itemName);
            } else {
                showWebDialog(context, template.getRankingsPageUrl(), template.getActivityId());
            }
        }
    }

    /**
     * Same choice as openTemplateEntrance, but the non-frozen case opens the task page instead of
     * the rankings page.
     */
    public void openTemplateAlternate(Context context, ActTemplateInfo template, String itemName) {
        if (template != null) {
            if (LiveStatus.StatusCheck.isFrozen(getInstance().getCondition(template.getActivityId()))) {
                showRankResult(context, template, itemName);
            } else {
                showWebDialog(context, template.getTaskPageUrl(), template.getActivityId());
            }
        }
    }

    /**
     * Nothing is shown for a publisher activity in landscape. The tracked room type is "1" for the
     * anchor, "2" for other viewers, and empty when the context is not a LiveViewHost. The event
     * is tracked before the frozen page opens.
     */
    public void showRankResult(Context context, ActTemplateInfo template, String itemName) {
        if (context != null
                && context instanceof LivePublisherActivity
                && SystemHelper.isLandscape(context)) {
            return;
        }

        if (template != null) {
            String actId = template.getActivityId();
            String store = "";
            if (context != null && context instanceof LiveViewHost) {
                LiveViewHost viewHost = (LiveViewHost) context;
                store = viewHost.getPresenter().isAnchor() ? "1" : "2";
            }
            EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("f000_template_result_rank_show")
                    .setRoomType(store).setActId(actId).setSource(itemName));
            showWebDialog(context, template.getFrozenPageUrl(), template.getActivityId());
        }
    }

    /**
     * Needs an Activity context to reach its FragmentManager. Any other context, or null, shows
     * nothing.
     */
    private void showWebDialog(Context context, String url, String actId) {
        if (context != null && context instanceof Activity) {
            FragmentManager manager = ((Activity) context).getFragmentManager();
            ActivityWebDialog.showWebDialog(manager, url, actId,
                    "WEB_TYPE_ACT_ENTRANCE");
        }
    }

    /**
     * Replaces the whole map, including a null result. Task beans changed in place by the counting
     * methods are dropped together with the old map.
     */
    @Override
    public void onTaskListLoaded(HashMap<String, List<ActTemplateTaskGroup>> result) {
        taskGroups = result;
    }

    /**
     * A failed load leaves the previous taskGroups untouched.
     */
    @Override
    public void onTaskListFailed(int code) {}

    /**
     * Report callbacks from reportTaskProgress are ignored, so local progress is not rolled back
     * if a report fails.
     */
    @Override
    public void onTaskEventReported() {}

    @Override
    public void onTaskEventFailed(int code) {}
}
