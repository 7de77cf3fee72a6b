/*
 * Checks the chapter tree adapters against a real ListView. setTreeModels shows only top-level
 * chapters, a click on a chapter with children opens it in place, and a click on a row without
 * children reaches the practice or node listener. refreshTreeModels keeps the open chapters open,
 * while setTreeModels starts closed again. Each test gets a fresh ListView and its own tree from
 * tree().
 */
package com.android.tiku.architect.adapter;

import android.content.Context;
import android.widget.ListView;

import com.android.tiku.architect.common.ui.tree.Node;
import com.android.tiku.architect.model.view.ExerciseTreeModel;
import com.android.tiku.architect.model.view.ExerciseTreeModel.ChapterOrKnowledge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChapterExerciseTreeAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ListView listView = new ListView(context);

    /** Chapter 1 with knowledge point 1 under it, and chapter 2 without children. */
    private List<ExerciseTreeModel> tree() {
        ExerciseTreeModel first = new ExerciseTreeModel(new ChapterOrKnowledge(ChapterOrKnowledge.TYPE_CHAPTER, 1, 0, "第一章"));
        first.addChild(new ExerciseTreeModel(new ChapterOrKnowledge(ChapterOrKnowledge.TYPE_KNOWLEDGE, 1, 1, "知识点")));
        ExerciseTreeModel second = new ExerciseTreeModel(new ChapterOrKnowledge(ChapterOrKnowledge.TYPE_CHAPTER, 2, 0, "第二章"));
        return Arrays.asList(first, second);
    }

    @Test
    public void tappingChapterOpensItAndTappingLeafStartsPractice() {
        ChapterExerciseTreeAdapter adapter = new ChapterExerciseTreeAdapter(listView, context, 0);
        final List<String> practised = new ArrayList<>();
        adapter.setOnPracticeClickListener(new ChapterExerciseTreeAdapter.OnPracticeClickListener() {
            @Override
            public void onPracticeClick(ChapterOrKnowledge item, int position) {
                practised.add(item.name);
            }
        });
        listView.setAdapter(adapter);
        adapter.setTreeModels(tree());
        // Closed, only the two chapters are rows.
        assertEquals(2, adapter.getCount());

        // Opening chapter 1 inserts its knowledge point at row 1, giving three rows.
        listView.performItemClick(null, 0, 0);
        assertEquals(3, adapter.getCount());
        // Row 1 is now the knowledge point, which goes to the practice listener with its name.
        listView.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("知识点"), practised);

        // New counts keep the open chapter open; a fresh tree starts closed.
        adapter.refreshTreeModels(tree());
        // The tree is new but has the same shape, and chapter 1 stays open after a refresh.
        assertEquals(3, adapter.getCount());
        adapter.setTreeModels(tree());
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void wrongQuestionTreeHandsLeafToNodeListener() {
        WrongQuestionChapterAdapter adapter = new WrongQuestionChapterAdapter(listView, context, 0);
        final List<Node> clicked = new ArrayList<>();
        adapter.setOnTreeNodeClickListener(new ChapterExerciseTreeAdapter.OnTreeNodeClickListener() {
            @Override
            public void onTreeNodeClick(Node node, int position) {
                clicked.add(node);
            }
        });
        listView.setAdapter(adapter);
        adapter.setTreeModels(tree());
        // Nothing is open, so row 1 is chapter 2; having no children, it goes to the node
        // listener.
        listView.performItemClick(null, 1, 1);
        assertEquals("第二章", clicked.get(0).getName());
    }

    @Test(expected = NullPointerException.class)
    public void noModelsThrowForTheErrorPage() {
        // A null tree is not accepted: the adapter throws NullPointerException, which this test
        // pins.
        new ChapterExerciseTreeAdapter(listView, context, 0).setTreeModels(null);
    }
}
