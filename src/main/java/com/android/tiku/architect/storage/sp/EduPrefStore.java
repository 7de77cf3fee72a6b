package com.android.tiku.architect.storage.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.tiku.architect.model.ChapterHomeworkRecord;
import com.android.tiku.architect.model.HomeworkRecord;
import com.android.tiku.architect.model.PaperExerciseRecord;
import com.android.tiku.architect.model.SplashBanner;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.utils.UserHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's preferences. The selection is kept as: the exam (second category) id and name, the
 * exam last saved to the server, the selected boxes of each exam, their ids joined by commas, and
 * the current box with its subject category. Ids are kept as strings, "" when none is stored.
 */
public class EduPrefStore {

    private static final String PREF_NAME = "edu_pref";

    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_SAVED_EXAM_ID = "saved_exam_id";
    private static final String KEY_SECOND_CATEGORY_ID = "second_category_id";
    private static final String KEY_SECOND_CATEGORY_NAME = "second_category_name";
    private static final String KEY_SELECTED_BOX_IDS = "selected_box_ids";
    private static final String KEY_SELECTED_BOXES = "selected_boxes_";
    private static final String KEY_CURRENT_BOX_ID = "current_box_id";
    private static final String KEY_BOX_CATEGORY_ID = "box_category_id";
    private static final String KEY_LAST_OPEN_TIME = "last_open_time";
    private static final String KEY_CONTINUOUS_BEGIN_TIME = "continuous_begin_time";
    private static final String KEY_PRAISE_PERIOD = "praise_period";
    private static final String KEY_BANNER_SHOW_TIME = "banner_show_time";
    private static final String KEY_SPLASH_BANNER = "splash_banner_";
    private static final String KEY_HAS_NEW_VERSION = "has_new_version";
    private static final String KEY_QR_SOLUTION = "qr_solution";
    private static final String KEY_QR_PAPER = "qr_paper";
    private static final String KEY_QR_KNOWLEDGE = "qr_knowledge";
    private static final String KEY_STORED_CONFIG = "stored_config";
    private static final String KEY_SYNC_STATE = "sync_state";
    private static final String KEY_RECEIVE_PUSH = "receive_push";
    private static final String KEY_NEED_REFRESH_PRACTICE_TOTAL = "need_refresh_practice_total";
    private static final String KEY_EXERCISE_QUESTION_NUM = "exercise_question_num";
    private static final String KEY_SHARE_NOTICE_SHOWN_TIME = "share_notice_shown_time";
    private static final String KEY_SHARED_COURSE_IDS = "shared_course_ids";
    private static final String KEY_COLLECTED_IDS = "collected_ids_";
    private static final String KEY_CHAPTER_HOMEWORK_RECORD = "chapter_homework_record_";
    private static final String KEY_HOMEWORK_RECORD = "homework_record_";
    private static final String KEY_PAPER_EXERCISE_RECORD = "paper_exercise_record_";
    private static final String KEY_BRUSH_RECORD = "brush_record_";

    /** Periodicity of the praise tip before the user praised: the tip shows on the third day. */
    private static final int DEFAULT_PRAISE_PERIOD = 3;
    private static final int DEFAULT_EXERCISE_QUESTION_NUM = 10;

    private static final Gson GSON = new Gson();

    private static EduPrefStore instance;

    public static synchronized EduPrefStore getInstance() {
        if (instance == null) {
            instance = new EduPrefStore();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value == null ? "" : value).apply();
    }

    // ---- account

    public String getUserName(Context context) {
        return getString(context, KEY_USER_NAME);
    }

    public void saveUserName(Context context, String userName) {
        putString(context, KEY_USER_NAME, userName);
    }

    public void savePassword(Context context, String password) {
        prefs(context).edit().remove(KEY_PASSWORD).apply();
    }

    /** Token for re-login (IUserApi.reLogin): the token of the last login, kept as the user's passport. */
    public String getToken(Context context) {
        User user = UserHelper.getUser(context);
        return user == null || user.Passport == null ? "" : user.Passport;
    }

    /** Sign for re-login (IUserApi.reLogin): the security info the last login gave. */
    public String getSign(Context context) {
        User user = UserHelper.getUser(context);
        return user == null || user.secInfo == null ? "" : user.secInfo;
    }

    // ---- exam, boxes and current box

    /** The exam id last saved to the server (CommonDataLoader.saveExam). */
    public String getSavedExamId(Context context) {
        return getString(context, KEY_SAVED_EXAM_ID);
    }

    public void setSavedExamId(Context context, String examId) {
        putString(context, KEY_SAVED_EXAM_ID, examId);
    }

    /** The chosen exam (second-level category) id. */
    public String getSecondCategoryId(Context context) {
        return getString(context, KEY_SECOND_CATEGORY_ID);
    }

    public void setSecondCategoryId(Context context, String categoryId) {
        putString(context, KEY_SECOND_CATEGORY_ID, categoryId);
    }

    /** The chosen exam's name. */
    public String getSecondCategoryName(Context context) {
        return getString(context, KEY_SECOND_CATEGORY_NAME);
    }

    public void setSecondCategoryName(Context context, String categoryName) {
        putString(context, KEY_SECOND_CATEGORY_NAME, categoryName);
    }

    /** True once an exam and its boxes have been chosen. */
    public boolean isCourseSelected(Context context) {
        return !getSecondCategoryId(context).isEmpty() && !getBoxIds(context).isEmpty();
    }

    /** The selected box ids joined by commas, e.g. "11,12,13". */
    public String getBoxIds(Context context) {
        return getString(context, KEY_SELECTED_BOX_IDS);
    }

    public void setSelectedBoxIds(Context context, String boxIds) {
        putString(context, KEY_SELECTED_BOX_IDS, boxIds);
    }

    /**
     * The boxes selected for the exam, in the user's order, with the fields they had when
     * selected; empty when none are stored.
     */
    public List<QuestionBox> getSelectedQuestionBoxes(Context context, int secondCategoryId) {
        String json = getString(context, KEY_SELECTED_BOXES + secondCategoryId);
        List<QuestionBox> boxes = null;
        if (!json.isEmpty()) {
            try {
                boxes = GSON.fromJson(json, new TypeToken<List<QuestionBox>>() {
                }.getType());
            } catch (Exception e) {
                boxes = null;
            }
        }
        return boxes == null ? new ArrayList<QuestionBox>() : boxes;
    }

    public void setSelectedQuestionBoxes(Context context, int secondCategoryId, List<QuestionBox> boxes) {
        putString(context, KEY_SELECTED_BOXES + secondCategoryId, boxes == null ? "" : GSON.toJson(boxes));
    }

    /** The current box id. */
    public String getCurrentBoxId(Context context) {
        return getString(context, KEY_CURRENT_BOX_ID);
    }

    public void setCurrentBoxId(Context context, String boxId) {
        putString(context, KEY_CURRENT_BOX_ID, boxId);
    }

    /** The subject category of the current box (its category_id). */
    public String getBoxCategoryId(Context context) {
        return getString(context, KEY_BOX_CATEGORY_ID);
    }

    public void setBoxCategoryId(Context context, String categoryId) {
        putString(context, KEY_BOX_CATEGORY_ID, categoryId);
    }

    // ---- open streak and praise tip

    /** When the app was last opened, in ms; 0 at first. */
    public long getLastOpenTime(Context context) {
        return prefs(context).getLong(KEY_LAST_OPEN_TIME, 0L);
    }

    public void setLastOpenTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_OPEN_TIME, time).apply();
    }

    /** When the current streak of daily opens began, in ms; 0 at first. */
    public long getContinuousBeginTime(Context context) {
        return prefs(context).getLong(KEY_CONTINUOUS_BEGIN_TIME, 0L);
    }

    public void setContinuousBeginTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_CONTINUOUS_BEGIN_TIME, time).apply();
    }

    /** How many days of opening in a row bring up the praise tip; 3 until the user praised. */
    public int getPraisePeriod(Context context) {
        return prefs(context).getInt(KEY_PRAISE_PERIOD, DEFAULT_PRAISE_PERIOD);
    }

    public void setPraisePeriod(Context context, int days) {
        prefs(context).edit().putInt(KEY_PRAISE_PERIOD, days).apply();
    }

    // ---- banners and versions

    /** When the daily banner dialog was last shown, in ms; 0 at first. */
    public long getBannerShowTime(Context context) {
        return prefs(context).getLong(KEY_BANNER_SHOW_TIME, 0L);
    }

    public void setBannerShowTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_BANNER_SHOW_TIME, time).apply();
    }

    /** Keeps the category's splash banner as JSON; null removes it. */
    public void setSplashBanner(Context context, String category, SplashBanner banner) {
        if (banner == null) {
            prefs(context).edit().remove(KEY_SPLASH_BANNER + category).apply();
        } else {
            putString(context, KEY_SPLASH_BANNER + category, GSON.toJson(banner));
        }
    }

    public boolean hasNewVersion(Context context) {
        return prefs(context).getBoolean(KEY_HAS_NEW_VERSION, false);
    }

    public void setHasNewVersion(Context context, boolean hasNewVersion) {
        prefs(context).edit().putBoolean(KEY_HAS_NEW_VERSION, hasNewVersion).apply();
    }

    // ---- values of scanned QR codes, handled once by the home screen

    public String getQrSolution(Context context) {
        return getString(context, KEY_QR_SOLUTION);
    }

    public void setQrSolution(Context context, String value) {
        putString(context, KEY_QR_SOLUTION, value);
    }

    /** "paperId,type" of a scanned paper. */
    public String getQrPaper(Context context) {
        return getString(context, KEY_QR_PAPER);
    }

    public void setQrPaper(Context context, String value) {
        putString(context, KEY_QR_PAPER, value);
    }

    public String getQrKnowledge(Context context) {
        return getString(context, KEY_QR_KNOWLEDGE);
    }

    public void setQrKnowledge(Context context, String value) {
        putString(context, KEY_QR_KNOWLEDGE, value);
    }

    // ---- other settings

    /** The stored config string, read into Constants.storedConfig at start. */
    public String getStoredConfig(Context context) {
        return getString(context, KEY_STORED_CONFIG);
    }

    public String getSyncState(Context context) {
        return getString(context, KEY_SYNC_STATE);
    }

    /** Whether the user wants push messages; true unless turned off. */
    public boolean isReceivePush(Context context) {
        return prefs(context).getBoolean(KEY_RECEIVE_PUSH, true);
    }

    public boolean isNeedRefreshPracticeTotal(Context context) {
        return prefs(context).getBoolean(KEY_NEED_REFRESH_PRACTICE_TOTAL, false);
    }

    public void setNeedRefreshPracticeTotal(Context context, boolean needRefresh) {
        prefs(context).edit().putBoolean(KEY_NEED_REFRESH_PRACTICE_TOTAL, needRefresh).apply();
    }

    /** The question count of the daily practice; 10 until chosen. */
    public int getExerciseQuestionNum(Context context) {
        return prefs(context).getInt(KEY_EXERCISE_QUESTION_NUM, DEFAULT_EXERCISE_QUESTION_NUM);
    }

    public void setExerciseQuestionNum(Context context, int num) {
        prefs(context).edit().putInt(KEY_EXERCISE_QUESTION_NUM, num).apply();
    }

    /** When the brush-rank share notice was last shown or closed, in ms; 0 at first. */
    public long getShareNoticeShownTime(Context context) {
        return prefs(context).getLong(KEY_SHARE_NOTICE_SHOWN_TIME, 0L);
    }

    /** Records now as the share notice's shown time. */
    public void saveShareNoticeShownTime(Context context) {
        prefs(context).edit().putLong(KEY_SHARE_NOTICE_SHOWN_TIME, System.currentTimeMillis()).apply();
    }

    /** Ids of the courses the user has shared; empty when none. */
    public ArrayList<Long> getSharedCourseIds(Context context) {
        String json = getString(context, KEY_SHARED_COURSE_IDS);
        ArrayList<Long> ids = null;
        if (!json.isEmpty()) {
            try {
                ids = GSON.fromJson(json, new TypeToken<ArrayList<Long>>() {
                }.getType());
            } catch (Exception e) {
                ids = null;
            }
        }
        return ids == null ? new ArrayList<Long>() : ids;
    }

    public void setSharedCourseIds(Context context, ArrayList<Long> ids) {
        putString(context, KEY_SHARED_COURSE_IDS, ids == null ? "" : GSON.toJson(ids));
    }

    /** Ids of the questions the user marked as favourites (收藏) in the box, in marking order. */
    public long[] getCollectedIds(Context context, String boxId) {
        List<Long> ids = collectedIds(context, boxId);
        long[] array = new long[ids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ids.get(i);
        }
        return array;
    }

    public boolean isCollected(Context context, String boxId, long questionId) {
        return collectedIds(context, boxId).contains(questionId);
    }

    /** Marks the question as a favourite of the box, or takes the mark away. */
    public void setCollected(Context context, String boxId, long questionId, boolean collected) {
        List<Long> ids = collectedIds(context, boxId);
        ids.remove(questionId);
        if (collected) {
            ids.add(questionId);
        }
        putString(context, KEY_COLLECTED_IDS + boxId, GSON.toJson(ids));
    }

    private List<Long> collectedIds(Context context, String boxId) {
        List<Long> ids = GSON.fromJson(getString(context, KEY_COLLECTED_IDS + boxId), new TypeToken<ArrayList<Long>>() {
        }.getType());
        return ids == null ? new ArrayList<Long>() : ids;
    }

    // ---- unfinished exercises, kept as JSON by the exercise screens under these keys:
    // chapter_homework_record_<boxId>, homework_record_<boxId>, paper_exercise_record_<boxId>_<type>

    /** The unfinished chapter exercise of the box, or null. */
    public static ChapterHomeworkRecord getChapterHomeworkRecord(Context context, long boxId) {
        return ChapterHomeworkRecord.fromJson(getString(context, KEY_CHAPTER_HOMEWORK_RECORD + boxId));
    }

    /** The unfinished daily practice of the box, or null. */
    public static HomeworkRecord getHomeworkRecord(Context context, long boxId) {
        return HomeworkRecord.fromJson(getString(context, KEY_HOMEWORK_RECORD + boxId));
    }

    /** The unfinished paper of the box and paper type, or null. */
    public static PaperExerciseRecord getPaperExerciseRecord(Context context, long boxId, int paperType) {
        return PaperExerciseRecord.fromJson(getString(context, KEY_PAPER_EXERCISE_RECORD + boxId + "_" + paperType));
    }

    /** The last brush challenge of the box (its questions and the answers given), or null. */
    public static HomeworkRecord getBrushRecord(Context context, long boxId) {
        return HomeworkRecord.fromJson(getString(context, KEY_BRUSH_RECORD + boxId));
    }

    public static void setBrushRecord(Context context, HomeworkRecord record) {
        putString(context, KEY_BRUSH_RECORD + record.courseId, GSON.toJson(record));
    }

    /** The id of the unfinished paper of the box and paper type, or 0 when there is none. */
    public static long getPaperExerciseId(Context context, long boxId, int paperType) {
        PaperExerciseRecord record = getPaperExerciseRecord(context, boxId, paperType);
        return record == null ? 0 : record.paperId;
    }
}
