/*
 * Groups the tasks of one task type and parses them from an org.json object through Gson.
 * resetTaskStates rewrites each task's status, and for some types its progress, according to rules
 * tied to the group's task type. It reads the user's level from UserProfile.
 */
package com.cs.glive.app.act.template;

import com.cs.glive.common.level.UserProfile;
import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

/**
 * 任务详情页面-任务列表
 */
public class ActTemplateTaskGroup {

    /**
     * 直播相关
     * */
    public static final String TYPE_LIVING_WATCH_ACCUMULATE_TIME = "LIVING_WATCH_ACCUMULATE_TIME";  //累计观看直播时长

    /**
     * 登录相关
     */
    public static final String TYPE_USER_LOGIN = "USER_LOGIN";

    @SerializedName("task_type")
    private String taskType;            //任务类型

    @SerializedName("task_details")
    private List<ActTemplateTaskBean> taskDetails;

    public String getTaskType() {
        return taskType;
    }

    public List<ActTemplateTaskBean> getTaskDetails() {
        return taskDetails;
    }

    public boolean isLivingWatchAccumulateTime() {
        return TYPE_LIVING_WATCH_ACCUMULATE_TIME.equals(taskType);
    }

    /**
     * 用途：解析json对象
     */
    public static ActTemplateTaskGroup fromJson(JSONObject jsonObject) {
        // A null object gives null; otherwise the object is turned back into a string so GsonUtils
        // can map it by the SerializedName keys.
        return jsonObject != null ? GsonUtils.fromJson(jsonObject.toString(), ActTemplateTaskGroup.class) : null;
    }

    /**
     * 重置任务状态
     */
    public void resetTaskStates() {
        if (null == taskType || null == taskDetails) {
            return;
        }

        switch (taskType) {
            // 登录相关
            case ActTemplateTaskGroup.TYPE_USER_LOGIN:
                for (ActTemplateTaskBean taskDetail : taskDetails) {
                    taskDetail.setStatus("COMPLETED");
                }
                break;
            // 等级相关
            case "USER_LEVEL":
                for (ActTemplateTaskBean taskDetail : taskDetails) {
                    // Compares the user's level with the task's progress value. At level 12, a
                    // task with progress 10 becomes COMPLETED and one with progress 15 becomes
                    // DURING.
                    if (UserProfile.getInstance().getLevel() >= taskDetail.getProgress()) {
                        taskDetail.setStatus("COMPLETED");
                    } else {
                        taskDetail.setStatus("DURING");
                    }
                }
                break;
            case ActTemplateTaskGroup.TYPE_LIVING_WATCH_ACCUMULATE_TIME: {
                for (int i = 0; i < taskDetails.size(); i++) {
                    ActTemplateTaskBean task = taskDetails.get(i);
                    // Only the first task of the chain starts as DURING; for three tasks this
                    // gives DURING, WAIT, WAIT, each with progress 0.
                    if (i == 0) {
                        task.setStatus("DURING");
                    } else {
                        task.setStatus("WAIT");
                    }
                    //设置为0
                    task.setProgress(0);
                }
                break;
            }
            default: {
                for (ActTemplateTaskBean ele : taskDetails) {
                    ele.setStatus("DURING");
                    ele.setProgress(0);
                }
                break;
            }

        }
    }
}
