/*
 * Holds a typed item with a string-to-string data map and compares it as a value. equals and
 * hashCode both use id, type and data, and they treat two nulls as equal.
 */
package com.fenteria.backend.domain;

import java.util.Map;

public class Markup {

    private String id;

    private String type;

    private Map<String, String> data;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Markup markup = (Markup) o;

        // Each field check treats null as equal only to null; the data maps compare entry by entry
        // through Map.equals.
        if (id != null ? !id.equals(markup.id) : markup.id != null)
            return false;
        if (type != null ? !type.equals(markup.type) : markup.type != null)
            return false;
        return data != null ? data.equals(markup.data) : markup.data == null;

    }

    public Map<String, String> getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 fold over id, then type, then data, with null contributing
        // 0, so it stays consistent with equals.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }


    @Override
    public String toString() {
        // data is labelled payload in this output.
        return "Markup{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", payload=" + data +
                '}';
    }
}
