/*
 * Key and value pair for lists, with spare id and float slots; unlike the other models here it is
 * not Serializable. toString returns only keyName, so anything that shows items through toString
 * displays the key. Equality ignores keyName and ids, so entries "Cash" and "Card" that both have
 * value "1" count as equal.
 */
package com.sydevia.caproerp.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class KeyValueModel {

    public long id,id2;
    public String keyName, value, value2;
    public float floatValue, floatValue2;
    /**
     * Stored by setCompareValue; this class has no getter for it.
     */
    private String compareValue;

    public KeyValueModel() {
    }

    @NonNull
    @Override
    public String toString() {
        return keyName;
    }

    public KeyValueModel(String keyName, String value) {
        this.keyName = keyName;
        this.value = value;
    }

    public void setCompareValue(String compareValue) {
        this.compareValue = compareValue;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getValue() {
        return value;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Equality looks only at value. A null value equals only another null value.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        KeyValueModel keyValueModel = null;
        if (obj instanceof KeyValueModel) {
            keyValueModel = (KeyValueModel) obj;
        }
        if (keyValueModel != null) {
            return keyValueModel.getValue() == null ? this.getValue() == null
                    : keyValueModel.getValue().equals(this.getValue());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A constant hash agrees with value-only equality, because equal entries always share the
        // same hash.
        return 145;
    }
}
