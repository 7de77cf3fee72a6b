package com.android.tiku.architect.dataconverter;

import com.android.tiku.architect.model.view.ExerciseTreeModel;
import com.android.tiku.architect.model.view.ExerciseTreeModel.ChapterOrKnowledge;
import com.android.tiku.architect.storage.KnowledgeStorage;
import com.android.tiku.architect.storage.bean.Chapter;
import com.android.tiku.architect.storage.bean.Knowledge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the chapters of a material (with their knowledge points) into the tree the chapter and
 * wrong-question screens show, and into the knowledge id list that asks for the user's counts.
 */
public class ChapterExerciseConverter {

    /**
     * The ids of all knowledge points of the chapters as a JSON array, e.g. "[4001,4002]"; "" when
     * the chapters hold none (then nothing is to be asked).
     */
    public static String toKnowledgeJson(List<Chapter> chapters) {
        StringBuilder json = new StringBuilder();
        if (chapters != null) {
            for (Chapter chapter : chapters) {
                if (chapter.getKnowledges() == null) {
                    continue;
                }
                for (Knowledge knowledge : chapter.getKnowledges()) {
                    json.append(json.length() == 0 ? "[" : ",").append(knowledge.getId());
                }
            }
        }
        return json.length() == 0 ? "" : json.append(']').toString();
    }

    /** The old chapter fragment's name for toKnowledgeJson. */
    public static String toJson(List<Chapter> chapters) {
        return toKnowledgeJson(chapters);
    }

    /** The tree with the knowledge counts last stored (KnowledgeStorage). */
    public static List<ExerciseTreeModel> toTreeModels(List<Chapter> chapters) {
        return toTreeModels(chapters, true);
    }

    /** The old chapter fragment's name for toTreeModels(chapters). */
    public static List<ExerciseTreeModel> buildTreeModels(List<Chapter> chapters) {
        return toTreeModels(chapters, true);
    }

    /** The wrong-question screens' name for toTreeModels. */
    public static List<ExerciseTreeModel> convert(List<Chapter> chapters, boolean storedCounts) {
        return toTreeModels(chapters, storedCounts);
    }

    /**
     * The chapter tree: roots are the chapters without a parent (or whose parent is not in the
     * list), each node's children its sub-chapters and then its knowledge points, in list order.
     * With storedCounts the knowledge points take their counts from KnowledgeStorage and each
     * chapter counts the sum over its knowledge points and sub-chapters; otherwise the counts are
     * the server's, as the chapters carry them.
     */
    public static List<ExerciseTreeModel> toTreeModels(List<Chapter> chapters, boolean storedCounts) {
        List<ExerciseTreeModel> roots = new ArrayList<>();
        if (chapters == null) {
            return roots;
        }
        Map<Long, Knowledge> stored = storedCounts ? storedKnowledges(chapters) : new HashMap<Long, Knowledge>();
        Map<Long, ExerciseTreeModel> nodes = new LinkedHashMap<>();
        for (Chapter chapter : chapters) {
            ChapterOrKnowledge data = new ChapterOrKnowledge(ChapterOrKnowledge.TYPE_CHAPTER, toInt(chapter.getId()),
                    toInt(chapter.getParent_id()), chapter.getName());
            data.question_total = orZero(chapter.getQuestion_total());
            data.done_total = orZero(chapter.getDone_total());
            data.err_total = orZero(chapter.getErr_total());
            nodes.put(chapter.getId(), new ExerciseTreeModel(data));
        }
        for (Chapter chapter : chapters) {
            ExerciseTreeModel node = nodes.get(chapter.getId());
            ExerciseTreeModel parent = chapter.getParent_id() == null ? null : nodes.get(chapter.getParent_id());
            if (parent != null && parent != node) {
                parent.addChild(node);
            } else {
                roots.add(node);
            }
        }
        for (Chapter chapter : chapters) {
            if (chapter.getKnowledges() == null) {
                continue;
            }
            ExerciseTreeModel node = nodes.get(chapter.getId());
            for (Knowledge knowledge : chapter.getKnowledges()) {
                Knowledge counts = stored.containsKey(knowledge.getId()) ? stored.get(knowledge.getId()) : knowledge;
                ChapterOrKnowledge data = new ChapterOrKnowledge(ChapterOrKnowledge.TYPE_KNOWLEDGE,
                        toInt(knowledge.getId()), toInt(chapter.getId()), knowledge.getName());
                data.question_total = orZero(counts.getQuestion_total());
                data.done_total = orZero(counts.getDone_total());
                data.err_total = orZero(counts.getError_total());
                node.addChild(new ExerciseTreeModel(data));
            }
        }
        if (storedCounts) {
            for (ExerciseTreeModel root : roots) {
                sumCounts(root);
            }
        }
        return roots;
    }

    private static Map<Long, Knowledge> storedKnowledges(List<Chapter> chapters) {
        List<String> ids = new ArrayList<>();
        for (Chapter chapter : chapters) {
            if (chapter.getKnowledges() != null) {
                for (Knowledge knowledge : chapter.getKnowledges()) {
                    ids.add(String.valueOf(knowledge.getId()));
                }
            }
        }
        Map<Long, Knowledge> byId = new HashMap<>();
        if (!ids.isEmpty()) {
            List<Knowledge> knowledges = KnowledgeStorage.getInstance().getKnowledgesByIds(ids);
            if (knowledges != null) {
                for (Knowledge knowledge : knowledges) {
                    byId.put(knowledge.getId(), knowledge);
                }
            }
        }
        return byId;
    }

    /** Sets each chapter's counts to the sum of its children's; returns the node's counts. */
    private static int[] sumCounts(ExerciseTreeModel node) {
        if (node.data.isKnowledge()) {
            return new int[]{node.data.question_total, node.data.done_total, node.data.err_total};
        }
        int[] sum = new int[3];
        for (ExerciseTreeModel child : node.children) {
            int[] counts = sumCounts(child);
            for (int i = 0; i < 3; i++) {
                sum[i] += counts[i];
            }
        }
        node.data.question_total = sum[0];
        node.data.done_total = sum[1];
        node.data.err_total = sum[2];
        return sum;
    }

    private static Integer toInt(Long value) {
        return value == null ? null : value.intValue();
    }

    private static Integer orZero(Integer value) {
        return value == null ? 0 : value;
    }
}
