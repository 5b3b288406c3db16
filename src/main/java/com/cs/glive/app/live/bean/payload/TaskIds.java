/*
 * Gson wrapper around the task_ids string list, which is null when the key is absent.
 */
package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TaskIds {
    @SerializedName("task_ids")
    private List<String> taskIds;

    public List<String> getTaskIds() {
        return taskIds;
    }
}
