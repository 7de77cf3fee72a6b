// Stand-in for the classroom SDK's notice: a text (with an optional link) the teacher shows the
// class. Notices order by id; two are equal when all their fields are.
package com.zaltenex.edusdk;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice implements Comparable<Notice> {

    public long id;
    public boolean enabled;
    public String content = "";
    public String url = "";

    public Notice() {
    }

    public Notice(long id, boolean enabled, String content, String url) {
        this.id = id;
        this.enabled = enabled;
        this.content = content;
        this.url = url;
    }

    public static Notice fromJson(JSONObject json) throws JSONException {
        return new Notice(json.getLong("id"), json.optBoolean("enabled"), json.optString("content"),
                json.optString("url"));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("enabled", enabled);
            json.put("content", content);
            json.put("url", url);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public int compareTo(Notice other) {
        return Long.compare(id, other.id);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Notice)) {
            return false;
        }
        Notice other = (Notice) o;
        return id == other.id && enabled == other.enabled && content.equals(other.content)
                && url.equals(other.url);
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32)) * 31 + content.hashCode();
    }
}
