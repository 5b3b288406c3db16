package com.tencent;

/** Stand-in (Tencent IM SDK, not served): the result for one user of a black-list change. */
public class TIMFriendResult {
    final String identifier;

    TIMFriendResult(String identifier) {
        this.identifier = identifier;
    }
}
