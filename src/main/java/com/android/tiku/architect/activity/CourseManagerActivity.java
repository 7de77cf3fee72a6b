/*
 * Lets the user pick the subjects (question boxes) of one exam from an expandable list of exams.
 * loadExams flattens the course tree into level-2 Categories, falling back to the stored
 * categories when the request fails. showExams refreshes the adapter and expands the exam whose id
 * matches the stored second category id. Expanding an exam loads its boxes once, marks those
 * stored as chosen and, for a logged-in user, fetches permissions for them. exams and examBoxes
 * are shared with the adapter, which reads them and toggles selections, so they are changed in
 * place and followed by notifyDataSetChanged. confirm stores the first exam with a selection and
 * starts EditSubjectActivity.
 */
package com.android.tiku.architect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.tiku.architect.activity.editsubject.EditSubjectActivity;
import com.android.tiku.architect.adapter.CourseManagerAdapter;
import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.dataconverter.CategoriesDataConverter;
import com.android.tiku.architect.dataloader.CourseDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.storage.CategoriesStorage;
import com.android.tiku.architect.storage.bean.Categories;
import com.android.tiku.architect.storage.bean.Course;
import com.android.tiku.architect.storage.bean.CourseSecond;
import com.android.tiku.architect.storage.bean.Permission;
import com.android.tiku.architect.storage.bean.PermissionTwo;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程管理: the exams (second categories) as groups, each with its subjects (question boxes).
 * Choosing subjects of one exam and confirming hands the exam on to EditSubjectActivity, which
 * saves the choice; its RESULT_OK is passed back to the caller.
 */
public class CourseManagerActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_EDIT_SUBJECT = 0;

    private TextView tvArrowTitle;
    private Button btnTitleRight;
    private ExpandableListView listView;
    private CryErrorPage errorPage;

    /**
     * Given to the adapter at creation and only changed in place (clear and addAll), never
     * replaced by a new list.
     */
    private final List<Categories> exams = new ArrayList<>();
    /**
     * Keyed by exam id. A present key means that exam's boxes were loaded, even as an empty list,
     * so a later expansion does not reload them. A failed load puts nothing, so the next expansion
     * tries again.
     */
    private final Map<Long, List<QuestionBox>> examBoxes = new HashMap<>();
    private CourseManagerAdapter adapter;
    /**
     * Passed on to EditSubjectActivity unchanged.
     */
    private boolean jumpToHome;
    /**
     * Hides the back arrow and makes onBackPressed leave the whole app while no exam has been
     * chosen yet.
     */
    private boolean hideBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_course_manager);
        tvArrowTitle = (TextView) findViewById(R.id.tv_arrow_title);
        btnTitleRight = (Button) findViewById(R.id.btn_title_right);
        listView = (ExpandableListView) findViewById(R.id.elv_course_manager);
        errorPage = (CryErrorPage) findViewById(R.id.course_manager_error_page);
        jumpToHome = getIntent().getBooleanExtra("jumpToHome", false);
        hideBack = getIntent().getBooleanExtra("hideBack", false);

        tvArrowTitle.setVisibility(hideBack ? View.GONE : View.VISIBLE);
        tvArrowTitle.setOnClickListener(this);
        btnTitleRight.setVisibility(View.VISIBLE);
        btnTitleRight.setOnClickListener(this);

        adapter = new CourseManagerAdapter(this, exams, examBoxes);
        listView.setAdapter(adapter);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                Categories exam = exams.get(groupPosition);
                // Boxes load lazily on the first expansion of each exam, not for every exam up
                // front.
                if (!examBoxes.containsKey(exam.getId())) {
                    loadBoxes(exam);
                }
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // Returning true consumes the click, so the list does no default handling of its
                // own.
                adapter.toggleSelected(groupPosition, childPosition);
                return true;
            }
        });
        loadExams();
    }

    private void loadExams() {
        showLoading2();
        CourseDataLoader.getInstance().getCourseTree(this, this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                hideLoading();
                // Each Course is a field whose children are exams. Each child becomes
                // Categories(exam id, exam name, field id, 2), and fields without children are
                // skipped. Null data gives an empty list, which leads to the error page.
                List<Categories> loaded = new ArrayList<>();
                if (data != null) {
                    for (Course field : (List<Course>) data) {
                        if (field.getChildren() == null) {
                            continue;
                        }
                        for (CourseSecond exam : field.getChildren()) {
                            loaded.add(new Categories(exam.getId(), exam.getName(), field.getId(), 2));
                        }
                    }
                }
                showExams(loaded);
            }

            @Override
            public void onDataFail(DataFailType type) {
                hideLoading();
                // The exams stored by an earlier load.
                List<Categories> stored = new ArrayList<>();
                // The fallback reads the level-1 categories under parent "0", then each one's
                // level-2 children. For example, two fields with 3 and 2 stored exams give 5
                // exams.
                for (Categories field : CategoriesStorage.getInstance().getCategories("0", 1)) {
                    stored.addAll(CategoriesStorage.getInstance().getCategories(String.valueOf(field.getId()), 2));
                }
                showExams(stored);
            }
        }, null);
    }

    private void showExams(List<Categories> loaded) {
        exams.clear();
        exams.addAll(loaded);
        adapter.notifyDataSetChanged();
        // No exams shows the error page with a retry on click. The listener is removed before
        // retrying, so one click starts only one load.
        if (exams.isEmpty()) {
            errorPage.setErrorDest("没有查找到相关考试QAQ，点击重试").show(true);
            errorPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorPage.setOnClickListener(null);
                    errorPage.show(false);
                    loadExams();
                }
            });
            return;
        }
        // The exam chosen before opens with its subjects.
        String current = EduPrefStore.getInstance().getSecondCategoryId(this);
        for (int i = 0; i < exams.size(); i++) {
            // Ids are compared as strings with the stored second category id. Every matching exam
            // is expanded, which also starts its box load through the expand listener.
            if (String.valueOf(exams.get(i).getId()).equals(current)) {
                listView.expandGroup(i);
            }
        }
    }

    private void loadBoxes(final Categories exam) {
        showLoading2();
        CourseDataLoader.getInstance().getQuestionBoxes(this, this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                hideLoading();
                // A null answer becomes an empty list, which is still stored, so the exam counts
                // as loaded.
                List<QuestionBox> boxes = data == null ? new ArrayList<QuestionBox>() : (List<QuestionBox>) data;
                // The boxes are marked before they are stored and shown, so the list never shows
                // them unmarked.
                markChosen(exam, boxes);
                examBoxes.put(exam.getId(), boxes);
                adapter.notifyDataSetChanged();
                // Permissions load after the list is shown. Until they arrive, every box shows the
                // 0 set by markChosen.
                loadPermissions(boxes);
            }

            @Override
            public void onDataFail(DataFailType type) {
                hideLoading();
                ToastUtils.showShort(getApplicationContext(), type.getDescription());
            }
        }, String.valueOf(exam.getId()));
    }

    /** Marks the subjects stored for the current exam; every box starts free (0). */
    private void markChosen(Categories exam, List<QuestionBox> boxes) {
        List<QuestionBox> chosen = null;
        // Stored choices apply only to the current exam. Boxes of any other exam start unselected.
        if (String.valueOf(exam.getId()).equals(EduPrefStore.getInstance().getSecondCategoryId(this))) {
            chosen = EduPrefStore.getInstance().getSelectedQuestionBoxes(this, exam.getId().intValue());
        }
        for (QuestionBox box : boxes) {
            // Permission and selection are reset on every load, whatever state the returned
            // objects carried.
            box.setPermission(0);
            box.setIsSelected(false);
            if (chosen != null) {
                for (QuestionBox c : chosen) {
                    // Ids are compared by their long values, not as boxed objects.
                    if (c.getId().longValue() == box.getId().longValue()) {
                        box.setIsSelected(true);
                    }
                }
            }
        }
    }

    /** The user's permissions on the boxes: 0 free, 1 activated, 2 not activated (as EditSubjectActivity). */
    private void loadPermissions(final List<QuestionBox> boxes) {
        // With no login or no boxes, no request is sent and every box keeps permission 0.
        if (!UserHelper.isLogined(this) || boxes.isEmpty()) {
            return;
        }
        Map<String, String> fields = new HashMap<>();
        fields.put("token", UserHelper.getUserPassport(this));
        fields.put("box_ids", CategoriesDataConverter.joinBoxIds(boxes));
        CourseDataLoader.getInstance().loadBoxPermissions(this, this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                if (data == null) {
                    return;
                }
                for (Permission permission : (List<Permission>) data) {
                    for (QuestionBox box : boxes) {
                        // Permissions are matched to boxes by their int id values, and a box with
                        // no matching permission keeps its 0.
                        if (box.getId().intValue() == permission.getId().intValue()) {
                            box.setPermission(permissionCode(permission));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDataFail(DataFailType type) {
            }
        }, fields);
    }

    /**
     * A non-null getPermisson, or no PermissionTwo entries, gives 0. Otherwise only the first two
     * entries are checked: any TRUE gives 1, else 2. For example, [false, true] gives 1, and
     * [false, false, true] gives 2.
     */
    private static int permissionCode(Permission permission) {
        List<PermissionTwo> twos = permission.getPermissionTwos();
        if (permission.getPermisson() != null || twos == null || twos.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < twos.size() && i < 2; i++) {
            if (Boolean.TRUE.equals(twos.get(i).getPermission())) {
                return 1;
            }
        }
        return 2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_arrow_title:
                finish();
                break;
            case R.id.btn_title_right:
                confirm();
                break;
        }
    }

    /**
     * The subjects chosen here (all of one exam) are stored as that exam's choice, and the exam
     * goes on to EditSubjectActivity, where the choice is confirmed and saved.
     */
    private void confirm() {
        // Exams are checked in list order, and only those whose boxes have loaded. The first one
        // with a selection wins, and selections in later exams are ignored.
        for (Categories exam : exams) {
            List<QuestionBox> boxes = examBoxes.get(exam.getId());
            if (boxes == null) {
                continue;
            }
            List<QuestionBox> selected = new ArrayList<>();
            for (QuestionBox box : boxes) {
                if (box.getIsSelected()) {
                    selected.add(box);
                }
            }
            if (!selected.isEmpty()) {
                // The choice is stored before EditSubjectActivity starts, so it is already saved
                // for that screen.
                EduPrefStore.getInstance().setSelectedQuestionBoxes(getApplicationContext(), exam.getId().intValue(),
                        selected);
                EditSubjectActivity.startForResult(this, exam.getId(), exam.getName(), false, jumpToHome);
                return;
            }
        }
        // Reached when no loaded exam has a selected box, and then no screen is started.
        ToastUtils.showShort(getApplicationContext(), "请选择考试科目");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK answer to this request code closes this screen with OK for the caller. Any
        // other answer leaves the user here.
        if (requestCode == REQUEST_EDIT_SUBJECT && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Nothing is chosen yet: leaving the choice leaves the app.
        if (hideBack && TextUtils.isEmpty(EduPrefStore.getInstance().getSecondCategoryId(this))) {
            BaseApplication.getInstance().finishAllActivities();
            return;
        }
        super.onBackPressed();
    }
}
