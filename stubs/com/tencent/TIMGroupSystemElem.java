/*
 * A group notice; getUserData returns its stored text as UTF-8 bytes.
 */
package com.tencent;

import java.nio.charset.StandardCharsets;

/** Stand-in (Tencent IM SDK, not served): a notice from the relay about a group. */
public class TIMGroupSystemElem extends TIMElem {
    private final String groupId;
    private final TIMGroupSystemElemType subtype;
    private final String userData;

    TIMGroupSystemElem(String groupId, TIMGroupSystemElemType subtype, String userData) {
        super(TIMElemType.GroupSystem);
        this.groupId = groupId;
        this.subtype = subtype;
        this.userData = userData;
    }

    public String getGroupId() {
        return groupId;
    }

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }

    public byte[] getUserData() {
        return userData.getBytes(StandardCharsets.UTF_8);
    }
}
