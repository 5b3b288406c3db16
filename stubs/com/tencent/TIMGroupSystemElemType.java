package com.tencent;

/** Stand-in (Tencent IM SDK, not served): the group system notices the app handles. */
public enum TIMGroupSystemElemType {
    TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE, TIM_GROUP_SYSTEM_CUSTOM_INFO
}
