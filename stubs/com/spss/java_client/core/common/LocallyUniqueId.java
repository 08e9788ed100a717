// Stand-in for the host's id of a document within this process: an int.
package com.spss.java_client.core.common;

public class LocallyUniqueId {
    private final int id;

    public LocallyUniqueId(int id) {
        this.id = id;
    }

    public int asInt() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LocallyUniqueId && ((LocallyUniqueId) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
