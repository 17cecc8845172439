/*
 * Immutable name/value pair used as a request parameter, where the name is required and the value
 * may be null. Equality compares both name and value, hashing combines them through
 * DimensionUtils.hash, and toString renders "name=value" or the bare name.
 */
package com.ss.union.appid;

import com.ss.union.core.util.DimensionUtils;

import java.io.Serializable;

public class TaskPriority implements NameValuePair, Serializable, Cloneable {
    private final String name;// 名称
    private final String value;// 值

    /**
     * A null name is rejected with IllegalArgumentException, which lets equals, hashCode and
     * toString use the name without null checks.
     */
    public TaskPriority(String name, String value) {
        if (name != null) {
            this.name = name;
            this.value = value;
            return;
        }
        throw new IllegalArgumentException("Name may not be null");
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TaskPriority)) {
            return false;
        }
        TaskPriority other = (TaskPriority) obj;
        if (!this.name.equals(other.name)) {
            return false;
        }
        // Identical references, including the case where both values are null, pass straight
        // through; otherwise a null value on this side never equals a non-null one.
        if (this.value != other.value) {
            if (this.value == null || !this.value.equals(other.value)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return DimensionUtils.hash(DimensionUtils.hash(17, this.name), this.value);
    }

    @Override
    public String toString() {
        // A pair with a null value prints as its name alone; for example ("debug", null) gives
        // "debug", while ("id", "7") gives "id=7".
        if (this.value == null) {
            return this.name;
        }
        // Capacity is the name length plus one for '=' plus the value length, so the builder never
        // has to grow.
        StringBuilder stringBuilder = new StringBuilder(this.name.length() + 1 + this.value.length());
        stringBuilder.append(this.name);
        stringBuilder.append("=");
        stringBuilder.append(this.value);
        return stringBuilder.toString();
    }
}
