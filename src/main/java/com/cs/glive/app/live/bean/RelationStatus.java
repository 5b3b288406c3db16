/*
 * Wraps a relation status string and reports whether it means none, following, mutual following or
 * blocked. Each check is an exact, case-sensitive comparison against a fixed constant.
 */
package com.cs.glive.app.live.bean;

public class RelationStatus {

  protected String status;
  protected long timestamp;

  public RelationStatus(String status) {
    this.status = status;
  }

  public RelationStatus(String status, long timestamp) {
    this.status = status;
    this.timestamp = timestamp;
  }

  public RelationStatus() {

  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  /**
   * A null or unrecognised status makes all four predicates return false, isNone included.
   */
  public boolean isNone() {
    return "NONE".equals(status);
  }

  public boolean isFollowing() {
    return "FOLLOWING".equals(status);
  }

  public boolean isFollowingEachOther() {
    return "FOLLOWING_EACH_OTHER".equals(status);
  }

  public boolean isBlocked() {
    return "BE_BLACK".equals(status);
  }
}
