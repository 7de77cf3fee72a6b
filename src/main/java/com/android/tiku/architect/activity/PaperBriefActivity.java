/*
 * Shows one paper's detail and a button whose action depends on the paper's state. The paper
 * either arrives whole as the "paperInfo" parcel or as a bare "paperId". With a bare id, findInBox
 * pages through the current box's papers, then findInUserPapers searches the user's papers, and
 * found() stores the match and calls showPaper. showPaper recomputes locked and record, which
 * onClick reads to choose between activation, resume and a fresh start. onResume runs showPaper
 * again so the state follows what happened in the exercise screen.
 */
package com.android.tiku.architect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.CourseDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.PaperExerciseRecord;
import com.android.tiku.architect.model.PaperInfo;
import com.android.tiku.architect.storage.PermissionStorage;
import com.android.tiku.architect.storage.QuestionBoxStorage;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.StringUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 试卷详情: a paper's name, its subject and state, and the button that starts it in the exercise
 * screen (or resumes its unfinished exercise; a locked paper of a box not activated leads to the
 * activation page). Given only the paper's id (a scanned code, an app link), the paper is looked
 * up among the current box's papers (of the given type), then among the user's own papers.
 */
public class PaperBriefActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A page that returns fewer than this many rows is taken as the box's last page.
     */
    private static final int PAGE_ROWS = 15;

    public static Intent createIntent(Context context, String paperId) {
        Intent intent = new Intent(context, PaperBriefActivity.class);
        intent.putExtra("paperId", paperId);
        return intent;
    }

    private View contentView;
    private CryErrorPage errorPage;
    private TextView startView;

    private PaperInfo paperInfo;
    private String paperId;
    private String paperType;
    /**
     * Defaults to true when paperType is "3", unless the caller passes "isMockExam" explicitly.
     */
    private boolean isMockExam;
    private PaperExerciseRecord record;
    /**
     * Written only by showPaper, and read by onClick to choose what the start button does.
     */
    private boolean locked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_brief);
        contentView = findViewById(R.id.paper_brief_content);
        errorPage = (CryErrorPage) findViewById(R.id.error_page);
        startView = (TextView) findViewById(R.id.paper_brief_start_view);
        startView.setOnClickListener(this);
        findViewById(R.id.tv_arrow_title).setOnClickListener(this);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        ((TextView) findViewById(R.id.tv_middle_title)).setText(
                TextUtils.isEmpty(title) ? getString(R.string.paper_brief_title) : title);
        paperInfo = intent.getParcelableExtra("paperInfo");
        paperId = intent.getStringExtra("paperId");
        paperType = intent.getStringExtra("paperType");
        isMockExam = intent.getBooleanExtra("isMockExam", "3".equals(paperType));
        if (paperInfo != null) {
            showPaper();
        } else if (TextUtils.isEmpty(paperId)) {
            showError(getString(R.string.paper_brief_not_found));
        } else {
            // The loading view stays up until found() matches or the user-paper lookup finally
            // fails.
            showLoading2();
            findInBox(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check is needed because paperInfo is still null while the lookup by id is running.
        if (paperInfo != null) {
            // The exercise may have been left unfinished or finished meanwhile.
            showPaper();
        }
    }

    /** Looks for the paper in the current box's papers, page by page. */
    private void findInBox(final int from) {
        String boxId = EduPrefStore.getInstance().getCurrentBoxId(this);
        // Without a current box there is no list to page through, so the search goes straight to
        // the user's papers.
        if (TextUtils.isEmpty(boxId)) {
            findInUserPapers();
            return;
        }
        Map<String, String> params = new HashMap<>();
        String token = UserHelper.getUserPassport(this);
        // A missing token is sent as an empty string.
        params.put("token", token == null ? "" : token);
        params.put("boxId", boxId);
        // paper_type is sent only when given; otherwise the list is not narrowed by type.
        if (!TextUtils.isEmpty(paperType)) {
            params.put("paper_type", paperType);
        }
        params.put("from", String.valueOf(from));
        params.put("rows", String.valueOf(PAGE_ROWS));
        CourseDataLoader.getInstance().getPaperList(getApplicationContext(), this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                @SuppressWarnings("unchecked")
                List<PaperInfo> page = (List<PaperInfo>) data;
                if (found(page)) {
                    return;
                }
                // A full page means more may follow, so the next request starts after it. For
                // example, from 0 with 15 rows and no match gives from 15, and a page of 7 then
                // ends the box search.
                if (page.size() >= PAGE_ROWS) {
                    findInBox(from + page.size());
                } else {
                    findInUserPapers();
                }
            }

            @Override
            public void onDataFail(DataFailType failType) {
                // A failed box request does not end the search; it falls through to the user's
                // papers.
                findInUserPapers();
            }
        }, params);
    }

    private void findInUserPapers() {
        CommonDataLoader.getInstance().getUserPaperList(getApplicationContext(), this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                @SuppressWarnings("unchecked")
                List<PaperInfo> papers = (List<PaperInfo>) data;
                if (!found(papers)) {
                    // A paper missing from the user's papers is reported as DATA_EMPTY, which
                    // shows the not-found text.
                    onDataFail(DataFailType.DATA_EMPTY);
                }
            }

            @Override
            public void onDataFail(DataFailType failType) {
                hideLoading();
                // Only a no-network failure shows that failure's own description; every other
                // failure reads as not found.
                showError(failType == DataFailType.DATA_NO_NET ? failType.getDescription()
                        : getString(R.string.paper_brief_not_found));
            }
        }, UserHelper.getUserPassport(this));
    }

    /** Shows the paper of paperId if the list holds it. */
    private boolean found(List<PaperInfo> papers) {
        // Ids are compared as strings; paperId is non-null here because the lookup only starts
        // when it is non-empty.
        for (PaperInfo paper : papers) {
            if (paperId.equals(paper.id)) {
                hideLoading();
                paperInfo = paper;
                showPaper();
                return true;
            }
        }
        return false;
    }

    private void showPaper() {
        errorPage.show(false);
        contentView.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.paper_brief_name)).setText(paperInfo.name);
        // The box name is shown when the box is in storage; otherwise the raw sch_id number is
        // shown.
        QuestionBox box = QuestionBoxStorage.getInstance().loadById(paperInfo.sch_id);
        ((TextView) findViewById(R.id.paper_brief_box)).setText(getString(R.string.paper_brief_box,
                box != null ? box.getName() : String.valueOf(paperInfo.sch_id)));
        ((TextView) findViewById(R.id.paper_brief_type)).setText(isMockExam
                ? getString(R.string.paper_brief_mock) : getString(R.string.paper_brief_practice));

        // A paper is locked only when it is flagged is_lock 1 and the permission for this user and
        // box is not open.
        locked = paperInfo.is_lock == 1 && !PermissionStorage.getInstance().isOpen(
                StringUtils.intToString(UserHelper.getUserId(this), paperInfo.sch_id));
        // The record is stored per box and paper type, so it may belong to another paper of that
        // type. For example, a record with paperId 12 seen on paper "15" is dropped, and the paper
        // starts fresh.
        record = EduPrefStore.getPaperExerciseRecord(this, paperInfo.sch_id, paperInfo.type);
        if (record != null && !String.valueOf(record.paperId).equals(paperInfo.id)) {
            record = null;
        }
        TextView stateView = (TextView) findViewById(R.id.paper_brief_state);
        // Locked takes precedence, so an unfinished record of a locked paper still leads to
        // activation.
        if (locked) {
            stateView.setText(R.string.paper_brief_locked);
            startView.setText(R.string.paper_brief_activate);
        } else if (record != null) {
            stateView.setText(R.string.paper_brief_unfinished);
            startView.setText(R.string.paper_brief_resume);
        } else {
            stateView.setText("");
            startView.setText(R.string.paper_brief_start);
        }
    }

    private void showError(String text) {
        contentView.setVisibility(View.GONE);
        errorPage.setErrorDest(text).show(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_arrow_title:
                finish();
                break;
            case R.id.paper_brief_start_view:
                if (locked) {
                    ActUtils.toPayWebAct(this, false);
                } else if (record != null) {
                    // Resuming reuses the record's id and exercise mode and passes the record
                    // along.
                    ActUtils.toPaperAct(this, true, record.paperId, paperInfo.type, paperInfo.sch_id,
                            record.exerciseMode, isMockExam, record, paperInfo.name);
                } else {
                    // A fresh start parses the paper's string id as a long and passes mode 0 with
                    // no record.
                    ActUtils.toPaperAct(this, true, Long.parseLong(paperInfo.id), paperInfo.type, paperInfo.sch_id,
                            0, isMockExam, null, paperInfo.name);
                }
                break;
        }
    }
}
