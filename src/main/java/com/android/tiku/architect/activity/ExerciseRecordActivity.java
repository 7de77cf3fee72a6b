/*
 * Collects, on every resume, the exercise records EduPrefStore holds for the current box and lists
 * each one with its answered/total progress. The box can have a daily record, a chapter record, a
 * brush record and one paper record for each type in PAPER_TYPES. loadRecords empties and refills
 * the shared entries list, which RecordAdapter draws and onItemClick indexes by position. When the
 * list is empty, the ListView is hidden and the error page is shown instead. A tap picks its
 * target by the record's class: a paper record resumes in the paper screen, a chapter record
 * resumes in the exercise screen, and any other record starts ExerciseActivity with only the
 * entry's type and name.
 */
package com.android.tiku.architect.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.model.ChapterHomeworkRecord;
import com.android.tiku.architect.model.HomeworkRecord;
import com.android.tiku.architect.model.PaperExerciseRecord;
import com.android.tiku.architect.model.Question;
import com.android.tiku.architect.model.wrapper.QuestionWrapper;
import com.android.tiku.architect.storage.QuestionBoxStorage;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.daoyou.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 练习记录: the unfinished exercises kept for the current box (the daily practice, the chapter
 * exercise and the papers of each type), with how far each got; tapping one resumes it. The box's
 * last brush challenge is listed too; tapping it shows its questions with their solutions.
 */
public class ExerciseRecordActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /** The paper types whose unfinished paper is kept: past, simulated, essence, mock exam. */
    private static final int[] PAPER_TYPES = {2, 3, 5, 7};

    /** One exercise: its kind, its record and its type (a paper's paper type, else ExerciseActivity's). */
    private static class Entry {
        final String name;
        final HomeworkRecord record;
        /**
         * onItemClick hands this value on as the paper type, and compares it with 7 to pass the
         * mock-exam flag.
         */
        final int type;

        Entry(String name, HomeworkRecord record, int type) {
            this.name = name;
            this.record = record;
            this.type = type;
        }
    }

    private ListView listView;
    private CryErrorPage errorPage;
    /**
     * Shared by loadRecords (writer), RecordAdapter (reader) and onItemClick, so a list position
     * is always an index into this list.
     */
    private final List<Entry> entries = new ArrayList<>();
    private final RecordAdapter adapter = new RecordAdapter();
    /**
     * Kept from the last load so that the rows and the taps use the same box that the records were
     * read for; 0 means no usable box.
     */
    private long boxId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_list);
        ((TextView) findViewById(R.id.tv_middle_title)).setText(R.string.exercise_record_title);
        findViewById(R.id.tv_arrow_title).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.screen_list);
        errorPage = (CryErrorPage) findViewById(R.id.error_page);
        // The adapter is attached while entries is still empty; the first fill happens in
        // onResume.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming or finishing an exercise changes what is kept.
        loadRecords();
    }

    private void loadRecords() {
        // Cleared first so a record that was resumed or finished since the last resume drops out;
        // without it, every resume would append the same records again.
        entries.clear();
        try {
            // Long.parseLong throws NumberFormatException on null as well as on non-numeric text,
            // so both cases end with boxId 0 and no records are read.
            boxId = Long.parseLong(EduPrefStore.getInstance().getCurrentBoxId(this));
        } catch (NumberFormatException e) {
            boxId = 0;
        }
        if (boxId != 0) {
            HomeworkRecord daily = EduPrefStore.getHomeworkRecord(this, boxId);
            if (daily != null) {
                entries.add(new Entry(getString(R.string.everyday_exercise), daily, ExerciseActivity.TYPE_DAILY));
            }
            ChapterHomeworkRecord chapter = EduPrefStore.getChapterHomeworkRecord(this, boxId);
            if (chapter != null) {
                entries.add(new Entry(getString(R.string.chapter_exercise), chapter, ExerciseActivity.TYPE_CHAPTER));
            }
            HomeworkRecord brush = EduPrefStore.getBrushRecord(this, boxId);
            if (brush != null) {
                entries.add(new Entry(getString(R.string.brush_act_title_notice), brush, ExerciseActivity.TYPE_BRUSH));
            }
            // Entries keep the order daily, chapter, brush, then papers in PAPER_TYPES order, with
            // at most one record per paper type, so there are at most seven rows.
            for (int paperType : PAPER_TYPES) {
                PaperExerciseRecord paper = EduPrefStore.getPaperExerciseRecord(this, boxId, paperType);
                if (paper != null) {
                    entries.add(new Entry(getString(R.string.exercise_record_paper), paper, paperType));
                }
            }
        }
        // The adapter is notified before the visibility switch, so the list already holds the new
        // rows when it is shown.
        adapter.notifyDataSetChanged();
        // The list is empty both when there is no box and when the box has no records, and both
        // cases show the same empty message.
        if (entries.isEmpty()) {
            listView.setVisibility(View.GONE);
            errorPage.setErrorDest(getString(R.string.exercise_record_empty)).show(true);
        } else {
            errorPage.show(false);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /** "answered / total" topics of a record. */
    private static String progress(HomeworkRecord record) {
        // Each question counts its topics, or 1 when it has none. For example, questions with 3
        // topics, a null topic list and an empty topic list give a total of 3+1+1=5.
        int total = 0;
        if (record.homework != null && record.homework.questionList != null) {
            for (Question question : record.homework.questionList) {
                total += question.topic_list == null || question.topic_list.isEmpty() ? 1 : question.topic_list.size();
            }
        }
        // Every answer in every list of the map is counted when isAnswered holds, so three filled
        // answers give "3/5". Nothing caps answered at total.
        int answered = 0;
        if (record.answers != null) {
            for (Map.Entry<Long, List<QuestionWrapper.Answer>> entry : record.answers.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                for (QuestionWrapper.Answer answer : entry.getValue()) {
                    if (isAnswered(answer)) {
                        answered++;
                    }
                }
            }
        }
        return answered + "/" + total;
    }

    /**
     * An answer counts once it has at least one chosen option, or at least one blank that is
     * non-null and non-empty; blanks of only "" or null do not count.
     */
    private static boolean isAnswered(QuestionWrapper.Answer answer) {
        if (answer == null) {
            return false;
        }
        if (answer.optionAnswers != null && !answer.optionAnswers.isEmpty()) {
            return true;
        }
        if (answer.blankAnswers != null) {
            for (String blank : answer.blankAnswers) {
                if (blank != null && !blank.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into entries, just as RecordAdapter.getItem does.
        Entry entry = entries.get(position);
        if (entry.record instanceof PaperExerciseRecord) {
            PaperExerciseRecord paper = (PaperExerciseRecord) entry.record;
            // The paper record itself is passed so the paper screen can resume from it, together
            // with its saved exercise mode.
            ActUtils.toPaperAct(this, false, paper.paperId, entry.type, boxId, paper.exerciseMode,
                    entry.type == 7, paper);
        } else if (entry.record instanceof ChapterHomeworkRecord) {
            ChapterHomeworkRecord chapter = (ChapterHomeworkRecord) entry.record;
            // The chapter record is passed so the exercise resumes at its chapter instead of
            // starting anew.
            ActUtils.toExerciseAct(this, 0, chapter.chapterId, 1, 2, ExerciseActivity.TYPE_CHAPTER, entry.name,
                    chapter, false);
        } else {
            // Daily and brush entries reach this branch; every id is 0 and no record is passed, so
            // only entry.type tells ExerciseActivity what to open.
            ExerciseActivity.start(this, 0, 0, 0, 0, entry.type, entry.name, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_arrow_title) {
            finish();
        }
    }

    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Entry getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no ids of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and every view in it is rewritten below, so no text is
            // left over from an earlier entry.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_course_child, parent, false);
            }
            Entry entry = getItem(position);
            // The box is looked up each time a row is bound; when the box is not in storage, the
            // title is the entry name alone.
            QuestionBox box = QuestionBoxStorage.getInstance().loadById(boxId);
            ((TextView) convertView.findViewById(R.id.tv_child_title)).setText(
                    box != null ? entry.name + " · " + box.getName() : entry.name);
            TextView subtitle = (TextView) convertView.findViewById(R.id.tv_child_subtitle);
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(getString(R.string.exercise_record_progress, progress(entry.record)));
            TextView button = (TextView) convertView.findViewById(R.id.tv_child_btn);
            // The instanceof test keeps a paper entry whose paper type happens to equal TYPE_BRUSH
            // labelled as resume; only the brush record itself reads as analysis.
            button.setText(entry.type == ExerciseActivity.TYPE_BRUSH && !(entry.record instanceof PaperExerciseRecord)
                    ? R.string.exercise_record_analysis : R.string.paper_brief_resume);
            // A non-clickable child leaves the touch to the row, so the list's onItemClick handles
            // the tap instead of the button swallowing it.
            button.setClickable(false);
            return convertView;
        }
    }
}
