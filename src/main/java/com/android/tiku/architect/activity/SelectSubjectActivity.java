/*
 * Lets the user pick one or more question boxes for the exam whose id arrives in the launching
 * intent, then saves the choice and returns it. Loading is a chain of fallbacks. Categories come
 * from local storage. Boxes are fetched from the network and, on failure or empty data, read from
 * local storage. Box permissions are fetched the same way and, on failure, read locally; when a
 * local read comes back empty, a tap-to-retry error page is shown. questionBoxes is the shared
 * state: each loading step replaces it, applyPermissions marks it, and the list adapter and the
 * click handler both use it, so initListView runs only after its last assignment. Confirming
 * either reports a changed exam to the server first or, when the exam is unchanged, goes straight
 * to finishWithSelection.
 */
package com.android.tiku.architect.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.adapter.SelectSubjectAdapter;
import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.dataconverter.CategoriesDataConverter;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.CourseDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.frg.BaseFullLoadingFragment;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.service.YYPushService;
import com.android.tiku.architect.storage.CategoriesStorage;
import com.android.tiku.architect.storage.PermissionStorage;
import com.android.tiku.architect.storage.QuestionBoxStorage;
import com.android.tiku.architect.storage.bean.Categories;
import com.android.tiku.architect.storage.bean.Permission;
import com.android.tiku.architect.storage.bean.PermissionTwo;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.StringUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;
import com.tiku.user.DataApiFactory;
import com.tiku.user.response.UserResponseRes;
import com.yy.android.educommon.log.YLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class SelectSubjectActivity extends BaseActivity {

    /**
     * Box ids removed by filterExcludedBoxes, and only from boxes whose second category is 7484.
     */
    private static final int[] excludedIds = {9582,
            9583,
            9584};

    @Bind(R.id.lv_subject_list)
    ListView lvSubjectList;
    private SelectSubjectAdapter subjectAdapter;
    @Bind(R.id.select_subject_error_page)
    CryErrorPage errorPage;
    @Bind(R.id.select_subject_header)
    RelativeLayout rlytHeader;
    @Bind(R.id.tv_arrow_title)
    TextView tvArrowTitle;
    @Bind(R.id.tv_middle_title)
    TextView tvMiddleTitle;
    @Bind(R.id.btn_title_right)
    Button btnTitleRight;
    private String examId; //一级目录id
    private String categoryName; //二级目录名称
    /**
     * Comma-separated box ids read from preferences in getDataLoadHandler and passed to every
     * joinBoxIds call alongside the loaded boxes.
     */
    private String savedSubjectIds;
    /**
     * Set from the isRegister intent extra; in finishWithSelection it decides between opening the
     * home screen and returning a result.
     */
    private boolean fromRegister = false;

    /**
     * Replaced as a whole by each network or local load. The adapter keeps whatever list this
     * holds when initListView runs, while item clicks read the field itself, so the two agree only
     * if it is not reassigned after the list is shown.
     */
    private List<QuestionBox> questionBoxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_select_subject);
        // Binding must come before getEnvironment, which writes to the bound header views straight
        // away.
        ButterKnife.bind(this);
        getEnvironment();
        // Despite its name, this starts the loading chain rather than returning a handler.
        getDataLoadHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Styles the header as a white bar with a back arrow that finishes the activity, and shows an
     * OK button that drives confirmation.
     */
    private void getEnvironment() {
        rlytHeader.setBackgroundColor(getResources().getColor(android.R.color.white));
        tvMiddleTitle.setText(getString(R.string.select_exam));
        tvArrowTitle.setTextColor(getResources().getColor(R.color.common_text_color_333333));
        tvArrowTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // setBounds is required because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws nothing for a drawable whose bounds are empty.
        Drawable ddrawable = getResources().getDrawable(R.drawable.selector_common_back);
        ddrawable.setBounds(0, 0, ddrawable.getIntrinsicWidth(), ddrawable.getIntrinsicHeight());
        tvArrowTitle.setCompoundDrawables(ddrawable, null, null, null);

        btnTitleRight.setVisibility(View.VISIBLE);
        btnTitleRight.setText(getString(com.tiku.user.R.string.ok));
        btnTitleRight.setTextColor(getResources().getColor(R.color.common_text_color_333333));
        // Confirming does nothing while no boxes are loaded, shows a toast when none is ticked,
        // and otherwise passes the ticked boxes on. The server round trip in submitSelection
        // happens only when the exam id saved in preferences differs from this one.
        btnTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        /*已选列表*/
                if (questionBoxes == null || questionBoxes.size() == 0) {
                    return;
                }
                List<QuestionBox> selectedList = new ArrayList<>();
                for (QuestionBox questionBox : questionBoxes) {
                    if (questionBox.getIsSelected()) {
                        selectedList.add(questionBox);
                    }
                }
                if (selectedList.size() == 0) {
                    ToastUtils.showShort(getApplicationContext(), "请选择科目");
                } else {
                    if (!EduPrefStore.getInstance().getSavedExamId(getApplicationContext()).equals(examId)) { //之前选择的考试 与当前 不一致
                        submitSelection(selectedList);
                    } else {
                        finishWithSelection(selectedList);
                    }

                }
            }
        });
    }

    /**
     * Reads the exam id and the isRegister flag from the intent and the saved box ids from
     * preferences. It then loads the exam's categories from local storage with argument 3 and
     * starts loading boxes for them. With no categories it shows the error page, without retry,
     * and stops.
     */
    @SuppressWarnings("unchecked")
    private void getDataLoadHandler() {
        examId = getIntent().getStringExtra("examId");
        List<Categories> categories = CategoriesStorage.getInstance().getCategories(examId, 3);
        savedSubjectIds = EduPrefStore.getInstance().getBoxIds(this);
        fromRegister = getIntent().getBooleanExtra("isRegister", false);

        if (categories == null || categories.size() == 0) {
            showKickOutDialog("没有查找到相关科目QAQ");
            return;
        }
        // The first category's name is what finishWithSelection returns as second_category_name.
        categoryName = categories.get(0).getName();

        loadCategories(categories);
    }

    /**
     * Shows the error page with the given hint; callers that want a retry attach their own click
     * listener afterwards.
     */
    private void showKickOutDialog(String errHint) {
        errorPage.setVisibility(View.VISIBLE);
        errorPage.setErrorDest(errHint);
    }

    /**
     * The adapter keeps the list passed here, while the click handler reads the questionBoxes
     * field at click time, so the field must already hold its final list.
     */
    private void initListView() {
        subjectAdapter = new SelectSubjectAdapter(this, questionBoxes);
        lvSubjectList.setAdapter(subjectAdapter);
        lvSubjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QuestionBox questionBox = questionBoxes.get(position);
                SelectSubjectAdapter.ViewHolder viewHolder = (SelectSubjectAdapter.ViewHolder) view.getTag();

                // Toggles the box's selected flag and restyles the tapped row directly through its
                // view holder instead of notifying the adapter. Selected rows get the blue text
                // colour and make the holder's a visible; unselected rows turn black and make it
                // invisible.
                questionBox.setIsSelected(!questionBox.getIsSelected());
                if (questionBox.getIsSelected()) {
                    viewHolder.b.setTextColor(getResources().getColor(R.color.main_blue_0b86e5));
                    viewHolder.a.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.b.setTextColor(Color.parseColor("#000000"));
                    viewHolder.a.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void loadCategories(List<Categories> categories) {
        String categoryIds = CategoriesDataConverter.joinCategoryIds(categories);
        // An empty joined id string hides any full-screen loading fragment and shows the error
        // page without a retry listener.
        if (StringUtils.isEmpty(categoryIds)) {
            hideDialogFragment(BaseFullLoadingFragment.class);
            showKickOutDialog("没有查找到相关科目QAQ");
            return;
        }

        /*从网络获取课程id列表*/
        fetchCourseData(categories, categoryIds);
    }

    /**
     * Fetches the boxes for the joined category ids from the network. Every failure falls back to
     * loadQuestionBoxes on local storage. That includes the null, empty or id-less results that
     * the success path routes to onDataFail itself.
     */
    private void fetchCourseData(final List<Categories> categories, String categoryIds) {
        showLoading2();
        IBaseLoadHandler courseDataLoader = new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object responseData) {
                if (responseData == null) {
                    onDataFail(DataFailType.DATA_EMPTY);
                    return;
                }
                questionBoxes = (List<QuestionBox>) responseData;

                if (questionBoxes.size() == 0) {
                    onDataFail(DataFailType.DATA_EMPTY);
                    return;
                }

                // The box id string is built from the full fetched list, with the saved box ids,
                // before the local exclusion below runs.
                String box_ids = CategoriesDataConverter.joinBoxIds(questionBoxes, savedSubjectIds);
                if (StringUtils.isEmpty(box_ids)) {
                    onDataFail(DataFailType.DATA_EMPTY);
                    return;
                }

                /*进行本地排除*/
                questionBoxes = filterExcludedBoxes(questionBoxes);
                // 数据罗加载回来就缓存.
                QuestionBoxStorage.getInstance().saveBoxes(questionBoxes);
                // Only the filtered list is cached, so a later local fallback in loadQuestionBoxes
                // reads the boxes without the excluded ones.
                loadCourseInfo(box_ids);
            }

            @Override
            public void onDataFail(DataFailType failStatus) {
                // Loading is hidden before the local fallback, which shows no loading indicator of
                // its own.
                hideLoading();
                loadQuestionBoxes(categories);
            }
        };

        CourseDataLoader.getInstance().loadQuestionBoxes(this.getApplicationContext(), this, courseDataLoader, categoryIds);
    }

    /**
     * Local fallback for the box list: looks boxes up by the categories' ids converted to strings,
     * then goes on to permissions just as the network path does.
     */
    private void loadQuestionBoxes(final List<Categories> categories) {

        List<String> category_ids = new ArrayList<>();
        for (Categories category : categories) {
            category_ids.add(category.getId().toString());
        }

        questionBoxes = QuestionBoxStorage.getInstance().loadByCategoryIds(category_ids);

        if (questionBoxes == null || questionBoxes.size() == 0) {
            showKickOutDialog("没有查找到相关科目QAQ，点击重试");
            // The retry clears its own listener and hides the page before rerunning the whole
            // chain from loadCategories, which shows loading again through fetchCourseData.
            errorPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorPage.setVisibility(View.GONE);
                    errorPage.setOnClickListener(null);
                    loadCategories(categories);
                }
            });
            return;
        }
        String box_ids = CategoriesDataConverter.joinBoxIds(questionBoxes, savedSubjectIds);

        /*加载课程信息*/
        loadCourseInfo(box_ids);
    }

    /**
     * Requests permissions for the joined box ids, with the user's Passport sent as the token. A
     * null response still shows the list, leaving each box's permission as it was. A failure falls
     * back to locally stored permissions.
     */
    private void loadCourseInfo(final String box_ids) {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserHelper.getUser(this).Passport);
        params.put("box_ids", box_ids.toString());

        IBaseLoadHandler courseDataLoader = new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object responseData) {
                if (responseData != null) {
                    List<Permission> permissions = (List<Permission>) responseData;
                    applyPermissions(permissions);
                }
                // The list is built only after applyPermissions has run, so the adapter receives
                // boxes that are already marked.
                initListView();
                hideLoading();
            }

            @Override
            public void onDataFail(DataFailType failStatus) {
                // Hides the full-screen loading fragment; the local fallback below then shows
                // either the list or a retry page.
                hideDialogFragment(BaseFullLoadingFragment.class);

                loadPermissions(box_ids);
            }
        };

        CourseDataLoader.getInstance().loadBoxPermissions(getApplicationContext(), this, courseDataLoader, params);
    }

    /**
     * Local fallback keyed by the current user's id and each loaded box's id as a string. On an
     * empty result, the error page retries the network permission request, showing loading again
     * first.
     */
    private void loadPermissions(final String box_ids) {
        List<String> category_ids = new ArrayList<>();
        for (QuestionBox questionBox : questionBoxes) {
            category_ids.add(questionBox.getId().toString());
        }
        int userId = UserHelper.getUserId(this);
        List<Permission> permissions = PermissionStorage.getInstance().loadPermissions(userId, category_ids);

        if (permissions == null || permissions.size() == 0) {
            showKickOutDialog("获取权限失败QAQ，点击重试");
            errorPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading2();
                    errorPage.setVisibility(View.GONE);
                    errorPage.setOnClickListener(null);
                    loadCourseInfo(box_ids);
                }
            });
        } else {
            applyPermissions(permissions);
            initListView();
        }
    }

    /**
     * Maps each permission by id, then gives each loaded box a code. The code is 0 when there is
     * no matching permission or its getPermisson value is non-null. Otherwise it comes from the
     * PermissionTwo list: 1 if the first entry grants permission (or either of the first two does,
     * when there are two or more), else 2.
     */
    private void applyPermissions(List<Permission> permissions) {
        Map<Integer, Permission> permMap = new HashMap<>();
        for (Permission permission : permissions) { //将Permission信息存到map中，方便下次取用
            permMap.put(permission.getId(), permission);
        }
        for (QuestionBox questionBox : questionBoxes) {
            // The id is converted with intValue so that the lookup key is an Integer, matching the
            // map's keys.
            Permission permission = permMap.get(questionBox.getId().intValue());//默认permission为0,null
            if (permission != null) {
                List<PermissionTwo> permissions2;
                if (permission.getPermisson() != null) {
                    questionBox.setPermission(0);
                }
                else {
                    permissions2 = permission.getPermissionTwos();
                    // Example: entries [false, true] give 1 and [false, false] give 2. Only the
                    // first two entries are consulted, and continue skips the single-entry check
                    // below.
                    if (permissions2.size() > 1) {
                        if (permissions2.get(0).getPermission() || permissions2.get(1).getPermission()) {
                            questionBox.setPermission(1);
                        } else {
                            //都无权限
                            questionBox.setPermission(2);
                        }
                        continue;
                    }
                    if (permissions2.get(0).getPermission()) { //有权限
                        questionBox.setPermission(1);
                    } else {
                        questionBox.setPermission(2);
                    }
                }
            } else {//权限为null，置为可用
                questionBox.setPermission(0);
            }
        }
    }

    /**
     * With no user it only shows a toast. Otherwise it calls the user API method c with the user's
     * id, Passport and this exam id on the io scheduler, showing loading on subscription and
     * handling results on the main thread.
     */
    private void submitSelection(final List<QuestionBox> selectedList) {
        User user = UserHelper.getUser(getApplicationContext());
        if (user == null) {
            ToastUtils.showShort(getApplicationContext(), "用户信息异常");
            return;
        }
        subscriptions.add(
                DataApiFactory.getInstance()
                        .getUserApi()
                        .c(user.Id, user.Passport, examId)
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                showLoading2();
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UserResponseRes>() {

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // The error is only logged; the selection still completes and the
                                // push service is still started.
                                YLog.error(this, e);
                                hideLoading();
                                startPushConnect(selectedList);
                            }

                            @Override
                            public void onNext(UserResponseRes userResponseRes) {
                                handleResponse(userResponseRes);
                            }

                            public void handleResponse(UserResponseRes userResponseRes) {
                                hideLoading();
                                // startPushConnect runs before the success check, so the selection
                                // completes whatever the server answers. saveExam runs only on
                                // success, and its result is ignored.
                                startPushConnect(selectedList);
                                if (userResponseRes.isSuccessful()) {
                                    CommonDataLoader.getInstance().saveExam(SelectSubjectActivity.this, SelectSubjectActivity.this, new IBaseLoadHandler() {
                                        @Override
                                        public void onDataBack(Object responseData) {

                                        }

                                        @Override
                                        public void onDataFail(DataFailType failStatus) {

                                        }
                                    }, examId);
                                }
                            }
                        }));
    }

    /**
     * Completes the selection first, then starts the push service with the connect action, passing
     * the exam id and the current user as extras.
     */
    private void startPushConnect(List<QuestionBox> selectedList) {
        finishWithSelection(selectedList);
        Intent service = YYPushService.createIntent(this, "com.android.tiku.yy_push.ACTION_CONNECT");
        service.putExtra("examId", examId);
        service.putExtra("user", UserHelper.getUser(getApplicationContext()));
        startService(service);
    }

    /**
     * Stores the exam id and the selected box ids in preferences. On the registration path it sets
     * RESULT_OK and opens the home screen. Otherwise it returns the comma-joined ids and the first
     * category's name to the caller and finishes.
     */
    private void finishWithSelection(List<QuestionBox> selectedList) {
        EduPrefStore.getInstance().setSavedExamId(getApplicationContext(), examId);
        saveSelectedIds(selectedList);
        if (fromRegister) {
            this.setResult(RESULT_OK);
            ActUtils.startHomeAct(this, true);
        } else {
            StringBuilder questionIdList = new StringBuilder();
            for (QuestionBox questionBox : selectedList) {
                questionIdList.append(questionBox.getId() + ",");
            }
            // Drops the trailing comma: for boxes 12 and 15 the builder holds "12,15," and becomes
            // "12,15". The length check keeps an empty selection from deleting at index -1.
            if (questionIdList.length() > 0) {
                questionIdList.deleteCharAt(questionIdList.length() - 1);
            }
            Intent result = new Intent();
            result.putExtra("second_category_name", categoryName);
            result.putExtra("question_ids", questionIdList.toString());
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * Puts commas only between ids, so 12 and 15 give "12,15", and stores the string as the
     * selected box ids in preferences.
     */
    private void saveSelectedIds(List<QuestionBox> selectedList) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selectedList.size(); i++) {
            builder.append(selectedList.get(i).getId());
            if (i < selectedList.size() - 1) {
                builder.append(",");
            }
        }
        EduPrefStore.getInstance().setSelectedBoxIds(getApplicationContext(), builder.toString());
    }

    /**
     * 本地排除科目
     */
    private List<QuestionBox> filterExcludedBoxes(List<QuestionBox> boxes) {
        // Removes, in place through the list iterator, each box whose second category is 7484 and
        // whose id is in excludedIds; boxes in other second categories are kept even if their id
        // is listed. The same list that was passed in is returned, now shorter.
        LogUtils.d(this, String.format("except pool:" + Arrays.toString(excludedIds) + ", original size=%d", boxes.size()));
        ListIterator<QuestionBox> iter = boxes.listIterator();
        while (iter.hasNext()) {
            QuestionBox currentBox = iter.next();
            for (int i = 0; i < excludedIds.length; i++) {
                if (currentBox.getSecond_category() == 7484 && excludedIds[i] == currentBox.getId()) {
                    iter.remove();
                }
            }
        }
        LogUtils.d(this, String.format(Locale.CHINESE, "after filter size=%d", boxes.size()));
        return boxes;
    }
}
