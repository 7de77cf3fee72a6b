package com.android.tiku.architect.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user's answer to one topic, as shown on solution pages.
 */
public class TopicAnswer implements Serializable {

    /**
     * Id of the topic answered.
     */
    public long id;
    /**
     * 1 right, 0 wrong, -1 not answered.
     */
    public int is_right;
    /**
     * The answer texts, one per option or blank; null when not answered.
     */
    public List<String> answer;
}
