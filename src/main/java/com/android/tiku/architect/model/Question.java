package com.android.tiku.architect.model;

import java.io.Serializable;
import java.util.List;

/**
 * A question as the question APIs send it. A plain question has one topic; a case question has
 * a shared material (content) and several topics. Media of the analysis hang on the question.
 */
public class Question implements Serializable {

    public long id;
    public int qtype;
    /**
     * Stem or shared material (html or a js link).
     */
    public String content;
    public List<Topic> topic_list;
    /**
     * Analysis media: images, audios and videos.
     */
    public List<RichText> pics;
    public List<RichText> mp3s;
    public List<RichText> videos;

    /**
     * One sub-question ("小题").
     */
    public static class Topic implements Serializable {

        public long id;
        public int qtype;
        /**
         * Topic text (html or a js link).
         */
        public String content;
        public List<Option> option_list;
        /**
         * The right answers: option values for choice topics, texts for blanks.
         */
        public List<String> answer_option;
        public String analysis_text;
    }

    /**
     * One option of a choice topic, or one blank of a fill-in topic.
     */
    public static class Option implements Serializable {

        /**
         * Option letter such as "A", or the blank's index.
         */
        public String value;
        /**
         * Option text (html or a js link); for a blank, its right answer.
         */
        public String content;
    }
}
