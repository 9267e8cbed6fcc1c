/*
 * Serializable filter option with an id, a status id and names in two languages plus an image;
 * toString prints every field.
 */
package com.sydevia.caproerp.models;

import java.io.Serializable;

public class ItemFilterModel implements Serializable {

	public long itemFilterId;
	public long itemFilterStatusId;
	public String itemFilterName, itemFilterNameLocal, itemFilterImage;

	@Override
	public String toString() {
		return "ItemFilterModel{" +
				"itemFilterId=" + itemFilterId +
				", itemFilterStatusId=" + itemFilterStatusId +
				", itemFilterName='" + itemFilterName + '\'' +
				", itemFilterNameLocal='" + itemFilterNameLocal + '\'' +
				", itemFilterImage='" + itemFilterImage + '\'' +
				'}';
	}
}
