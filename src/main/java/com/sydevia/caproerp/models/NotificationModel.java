/*
 * Notification record with id, text, image URL and timestamps; not Serializable, and toString
 * prints every field.
 */
package com.sydevia.caproerp.models;

public class NotificationModel {
	public long id;
	public String title, body, imageUrl, postedTime, createdAt;

	@Override
	public String toString() {
		return "NotificationModel{" +
				"id=" + id +
				", title='" + title + '\'' +
				", body='" + body + '\'' +
				", imageUrl='" + imageUrl + '\'' +
				", postedTime='" + postedTime + '\'' +
				", createdAt='" + createdAt + '\'' +
				'}';
	}
}
