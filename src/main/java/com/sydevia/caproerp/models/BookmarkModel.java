/*
 * Bookmark record that can be serialized, with ids, a master id, table code and dates. Two
 * bookmarks are equal when their activityId matches, whatever the other fields hold, so list
 * lookups such as contains or remove match by activity.
 */
package com.sydevia.caproerp.models;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class BookmarkModel implements Serializable {
	public long id, bookmarkId, bookmarkCode, activityId, userId, employeeId, adminId, branchId;
	public String masterId, tableCode, date, dateTime;

	@Override
	public boolean equals(@Nullable Object obj) {
		BookmarkModel bookmarkModel = null;
		if (obj instanceof BookmarkModel) {
			bookmarkModel = (BookmarkModel) obj;
		}
		return bookmarkModel != null && bookmarkModel.activityId == this.activityId;
	}

	@Override
	public int hashCode() {
		// A constant hash is consistent with activityId equality, because equal bookmarks always
		// share the same hash.
		return 10101;
	}

	@Override
	public String toString() {
		return "BookmarkModel{" +
				"id=" + id +
				", bookmarkId=" + bookmarkId +
				", bookmarkCode=" + bookmarkCode +
				", activityId=" + activityId +
				", userId=" + userId +
				", employeeId=" + employeeId +
				", adminId=" + adminId +
				", branchId=" + branchId +
				", masterId='" + masterId + '\'' +
				", tableCode='" + tableCode + '\'' +
				", date='" + date + '\'' +
				", dateTime='" + dateTime + '\'' +
				'}';
	}
}
