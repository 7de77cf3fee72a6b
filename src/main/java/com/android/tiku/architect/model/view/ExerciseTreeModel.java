package com.android.tiku.architect.model.view;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a chapter tree for the exercise and wrong-question screens: a chapter or a
 * knowledge point, with its sub-chapters and knowledge points as children. A list of these holds
 * the roots; the tree adapters turn them into Nodes whose obj is the ChapterOrKnowledge.
 */
public class ExerciseTreeModel {

    public ChapterOrKnowledge data;
    public List<ExerciseTreeModel> children = new ArrayList<>();

    public ExerciseTreeModel() {
    }

    public ExerciseTreeModel(ChapterOrKnowledge data) {
        this.data = data;
    }

    public void addChild(ExerciseTreeModel child) {
        children.add(child);
    }

    /**
     * What a tree row shows: a chapter or a knowledge point with the user's question counts.
     */
    public static class ChapterOrKnowledge {

        public static final int TYPE_CHAPTER = 1;
        public static final int TYPE_KNOWLEDGE = 2;

        public Integer id;
        public Integer parent_id;
        public String name;
        public int type = TYPE_CHAPTER;
        public Integer question_total = 0;
        public Integer done_total = 0;
        public Integer err_total = 0;

        public ChapterOrKnowledge() {
        }

        public ChapterOrKnowledge(int type, Integer id, Integer parentId, String name) {
            this.type = type;
            this.id = id;
            this.parent_id = parentId;
            this.name = name;
        }

        public boolean isKnowledge() {
            return type == TYPE_KNOWLEDGE;
        }
    }
}
