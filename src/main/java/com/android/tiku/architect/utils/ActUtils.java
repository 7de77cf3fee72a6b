/*
 * Static helpers, each of which builds an explicit intent for one screen and puts its arguments in
 * as extras. Each helper launches through start(), which finishes the caller afterwards when
 * asked. Several routes are aliases that send older entry points to the screens now used. The
 * exercise routes share buildExerciseIntent so the exercise screen and its question-count screen
 * get the same keys. The home is reached either by reusing a running instance on a tab or by
 * recreating it.
 */
package com.android.tiku.architect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.tiku.architect.activity.AnnounceActivity;
import com.android.tiku.architect.activity.BannerDetailActivity;
import com.android.tiku.architect.activity.ChapterExerciseActivityV2;
import com.android.tiku.architect.activity.CollectionActivity;
import com.android.tiku.architect.activity.CourseManagerActivity;
import com.android.tiku.architect.activity.ExcellentCourseDetailActivity;
import com.android.tiku.architect.activity.ExcellentRecommendCourseActivity;
import com.android.tiku.architect.activity.ExerciseActivity;
import com.android.tiku.architect.activity.ExerciseRecordActivity;
import com.android.tiku.architect.activity.ExerciseSelectQuestionNumberActivity;
import com.android.tiku.architect.activity.FeedBackActivity;
import com.android.tiku.architect.activity.FivePapersActivity;
import com.android.tiku.architect.activity.HistoryExamActivity;
import com.android.tiku.architect.activity.HomeActivityV3;
import com.android.tiku.architect.activity.LoginActivity;
import com.android.tiku.architect.activity.MyWrongQuestionActivity;
import com.android.tiku.architect.activity.PaperBriefActivity;
import com.android.tiku.architect.activity.PhoneVerifyActivity;
import com.android.tiku.architect.activity.QRScanActivity;
import com.android.tiku.architect.activity.RegisterActivity;
import com.android.tiku.architect.activity.SettingActivity;
import com.android.tiku.architect.activity.TenThousandSimExamActivity;
import com.android.tiku.architect.activity.VideoPlayerActivity;
import com.android.tiku.architect.alipay.PayWebActivity;
import com.android.tiku.architect.common.base.BaseWebViewActivity;
import com.android.tiku.architect.model.ChapterHomeworkRecord;
import com.android.tiku.architect.model.PaperExerciseRecord;
import com.android.tiku.architect.model.PaperInfo;
import com.android.tiku.architect.model.Recommend;
import com.android.tiku.architect.storage.sp.EduPrefStore;

/**
 * Starts the app's screens. Each toX builds the intent of its screen, with the arguments as
 * extras under their parameter names (or the keys the screen already reads), starts it and,
 * when finish is set, finishes the calling activity.
 */
public class ActUtils {

    /** The user agreement shown from the register screen. */
    private static final String USER_AGREEMENT_URL = "http://www.learning.example/user_center/v2/html/agreement.html";

    /**
     * Launching first and finishing second keeps the caller alive while the new screen starts.
     * With finish false, the caller stays under the new screen on the back stack.
     */
    private static void start(Activity activity, Intent intent, boolean finish) {
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
    }

    // ---- home ----

    public static Intent buildHomeIntent(Context context, int tab) {
        // CLEAR_TOP with SINGLE_TOP: if the home is already in the task, the screens above it
        // close and that same instance receives this intent through onNewIntent instead of being
        // recreated. It can then switch to tab.
        Intent intent = new Intent(context, HomeActivityV3.class);
        intent.putExtra("extra_tab", tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * The home started anew, the running one finished: it loads again for the user signed in and
     * the subjects chosen now, as at the app's start.
     */
    private static Intent newHomeIntent(Context context) {
        // The only difference from buildHomeIntent is the missing SINGLE_TOP flag.
        return new Intent(context, HomeActivityV3.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static void startHomeAct(Activity activity, boolean finish) {
        start(activity, newHomeIntent(activity), finish);
    }

    public static void startHomeAct(Activity activity, int tab) {
        // Never finishes the caller itself, but CLEAR_TOP still closes the caller when it sits
        // above the home.
        start(activity, buildHomeIntent(activity, tab), false);
    }

    /** Opens the home with another screen on top of it. */
    public static void startHomeWithAnother(Activity activity, Intent another) {
        // startActivities stacks both intents, so back from the other screen lands on the home;
        // the caller is not finished.
        activity.startActivities(new Intent[]{newHomeIntent(activity), another});
    }

    // ---- account ----

    public static void toLoginAct(Activity activity, boolean finish) {
        // The account routes pass no extras; each screen opens in its default state, and the
        // caller is finished only on request.
        start(activity, new Intent(activity, LoginActivity.class), finish);
    }

    public static void toRegisterAct(Activity activity, boolean finish) {
        start(activity, new Intent(activity, RegisterActivity.class), finish);
    }

    public static void toPhoneVerifyAct(Activity activity, boolean finish) {
        start(activity, new Intent(activity, PhoneVerifyActivity.class), finish);
    }

    public static void toUserHelpAct(Activity activity, boolean finish) {
        // The agreement page goes in as the url extra of the shared web screen.
        Intent intent = new Intent(activity, BaseWebViewActivity.class);
        intent.putExtra("url", USER_AGREEMENT_URL);
        start(activity, intent, finish);
    }

    // ---- exam and subjects ----

    /**
     * jumpToHome: after saving, the subject screen opens the home; hideBack: the choice cannot be
     * left without choosing (nothing is chosen yet).
     */
    public static void toCourseMangerAct(Activity activity, boolean jumpToHome, boolean hideBack, boolean finish) {
        // Both flags are always written, so the screen always finds them set.
        Intent intent = new Intent(activity, CourseManagerActivity.class);
        intent.putExtra("jumpToHome", jumpToHome);
        intent.putExtra("hideBack", hideBack);
        start(activity, intent, finish);
    }

    /** For a result: the course manager answers RESULT_OK with an intent once a choice is saved. */
    public static void toCourseMangerAct(Activity activity, int requestCode, boolean finish) {
        Intent intent = new Intent(activity, CourseManagerActivity.class);
        // The flags are fixed to false here. start() is not used because the result must return to
        // this activity's onActivityResult under requestCode.
        intent.putExtra("jumpToHome", false);
        intent.putExtra("hideBack", false);
        activity.startActivityForResult(intent, requestCode);
        if (finish) {
            activity.finish();
        }
    }

    // ---- exercises ----

    /**
     * classId: 1 chapter, 2 knowledge point; type: 1 daily practice, 2 chapter exercise.
     */
    public static void toExerciseAct(Activity activity, long materialId, int chapterId, int classId, int state,
                                     int type, String title, boolean finish) {
        // classId and type go in as ints exactly as given; the values listed above are not checked
        // here.
        start(activity, buildExerciseIntent(activity, ExerciseActivity.class, materialId, chapterId, classId, state,
                type, title), finish);
    }

    /** The same, resuming the stored homework of the chapter. */
    public static void toExerciseAct(Activity activity, long materialId, int chapterId, int classId, int state,
                                     int type, String title, ChapterHomeworkRecord homework, boolean finish) {
        Intent intent = buildExerciseIntent(activity, ExerciseActivity.class, materialId, chapterId, classId, state,
                type, title);
        // Uses the same keys as the plain call plus homework, which has to be Serializable or
        // Parcelable for this putExtra overload to apply.
        intent.putExtra("homework", homework);
        start(activity, intent, finish);
    }

    /** An intent to the screen with what an exercise is of (the exercise or its question-count choice). */
    private static Intent buildExerciseIntent(Activity activity, Class<? extends Activity> screen, long materialId,
                                              int chapterId, int classId, int state, int type, String title) {
        // materialId is written as a long and the other ids as ints, so a reader needs the
        // matching typed getter; getIntExtra on a long extra returns its default.
        Intent intent = new Intent(activity, screen);
        intent.putExtra("materialId", materialId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("classId", classId);
        intent.putExtra("state", state);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        return intent;
    }

    /** A paper in the exercise screen (extra paperMode true), resuming record when given. */
    public static void toPaperAct(Activity activity, boolean finish, long paperId, int paperType, long schId,
                                  int exerciseMode, boolean isMockExam, PaperExerciseRecord record) {
        // Passes a null title, which is stored as a null extra.
        toPaperAct(activity, finish, paperId, paperType, schId, exerciseMode, isMockExam, record, null);
    }

    /** As above, titled with the paper's name. */
    public static void toPaperAct(Activity activity, boolean finish, long paperId, int paperType, long schId,
                                  int exerciseMode, boolean isMockExam, PaperExerciseRecord record, String title) {
        Intent intent = new Intent(activity, ExerciseActivity.class);
        intent.putExtra("paperMode", true);
        intent.putExtra("paperId", paperId);
        intent.putExtra("paperType", paperType);
        intent.putExtra("schId", schId);
        intent.putExtra("exerciseMode", exerciseMode);
        intent.putExtra("isMockExam", isMockExam);
        // record and title may be null; the extras are then present but null.
        intent.putExtra("record", record);
        intent.putExtra("title", title);
        start(activity, intent, finish);
    }

    public static void toPaperBriefAct(Activity activity, boolean finish, PaperInfo paperInfo, boolean isMockExam,
                                       String title) {
        Intent intent = new Intent(activity, PaperBriefActivity.class);
        intent.putExtra("paperInfo", paperInfo);
        // paperInfo must not be null, because its id is read here; the id is also sent on its own
        // as paperId.
        intent.putExtra("paperId", paperInfo.id);
        intent.putExtra("isMockExam", isMockExam);
        intent.putExtra("title", title);
        start(activity, intent, finish);
    }

    /** From a scanned code "paperId,paperType". */
    public static void toPaperBriefAct(Activity activity, boolean finish, String paperId, String paperType,
                                       String title) {
        // Here paperId is a String under the same key the PaperInfo overload fills with a long,
        // and paperType is also a String.
        Intent intent = new Intent(activity, PaperBriefActivity.class);
        intent.putExtra("paperId", paperId);
        intent.putExtra("paperType", paperType);
        intent.putExtra("title", title);
        start(activity, intent, finish);
    }

    public static void toSelectQueNumForChapterExerciseActivity(Activity activity, long materialId, int chapterId,
                                                                int classId, int state, int type, String title,
                                                                Integer doneTotal, Integer questionTotal,
                                                                boolean finish) {
        Intent intent = buildExerciseIntent(activity, ExerciseSelectQuestionNumberActivity.class, materialId, chapterId,
                classId, state, type, title);
        // Null counts are sent as 0, so both extras are always ints.
        intent.putExtra("doneTotal", doneTotal == null ? 0 : doneTotal.intValue());
        intent.putExtra("questionTotal", questionTotal == null ? 0 : questionTotal.intValue());
        start(activity, intent, finish);
    }

    public static void toSelectQueNumForChapterExerciseActivityForWrong(Activity activity, long boxId,
                                                                        long materialId, int chapterId, int classId,
                                                                        int state, int type, String title,
                                                                        boolean finish) {
        Intent intent = buildExerciseIntent(activity, ExerciseSelectQuestionNumberActivity.class, materialId, chapterId,
                classId, state, type, title);
        // boxId goes in as a long here, while toCollectionAct sends boxId as a String.
        intent.putExtra("boxId", boxId);
        start(activity, intent, finish);
    }

    public static void toChapterExerciseActV2New(Activity activity, String title, int permission, boolean finish) {
        Intent intent = new Intent(activity, ChapterExerciseActivityV2.class);
        // The title key here is arrow_title, not title as in the other routes.
        intent.putExtra("arrow_title", title);
        intent.putExtra("permission", permission);
        start(activity, intent, finish);
    }

    public static void toChapterExerciseActNew(Activity activity, String title, int permission, boolean finish) {
        // Alias of toChapterExerciseActV2New, as is toChapterExerciseAct below.
        toChapterExerciseActV2New(activity, title, permission, finish);
    }

    public static void toChapterExerciseAct(Activity activity, String title, int permission, boolean finish) {
        toChapterExerciseActV2New(activity, title, permission, finish);
    }

    /** Intensive handouts (old home): the chapter screen, whose second tab holds them. */
    public static void toIntensivelyTeachAct(Activity activity, String title, boolean finish) {
        // Permission is fixed at 0 for both of these older entries.
        toChapterExerciseActV2New(activity, title, 0, finish);
    }

    /** High-frequency points (old home): the chapter and knowledge-point tree. */
    public static void toHighFrequencyAct(Activity activity, String title, boolean finish) {
        toChapterExerciseActV2New(activity, title, 0, finish);
    }

    public static void toFivePapersAct(Activity activity, int type, boolean finish) {
        Intent intent = new Intent(activity, FivePapersActivity.class);
        intent.putExtra("type", type);
        start(activity, intent, finish);
    }

    public static void toHistoryRealAct(Activity activity, String title, boolean finish) {
        Intent intent = new Intent(activity, HistoryExamActivity.class);
        intent.putExtra("title", title);
        start(activity, intent, finish);
    }

    public static void toSimulExamAct(Activity activity, String title, boolean finish) {
        // Like HistoryExamActivity, this screen gets only a title extra.
        Intent intent = new Intent(activity, TenThousandSimExamActivity.class);
        intent.putExtra("title", title);
        start(activity, intent, finish);
    }

    /** The wrong-question book. */
    public static void toReviewProblemAct(Activity activity, boolean finish) {
        start(activity, new Intent(activity, MyWrongQuestionActivity.class), finish);
    }

    /** type: 1 favourites, 2 wrong questions. */
    public static void toCollectionAct(Activity activity, boolean finish, long[] questionIds, int type, String boxId,
                                       String title) {
        Intent intent = new Intent(activity, CollectionActivity.class);
        intent.putExtra("questionIds", questionIds);
        intent.putExtra("type", type);
        intent.putExtra("boxId", boxId);
        intent.putExtra("title", title);
        start(activity, intent, finish);
    }

    public static void toCollectionAct(Activity activity, boolean finish, long[] questionIds, int type, String boxId,
                                       String[] materialIds, String title) {
        // Same as the overload above, plus materialIds as a String array.
        Intent intent = new Intent(activity, CollectionActivity.class);
        intent.putExtra("questionIds", questionIds);
        intent.putExtra("type", type);
        intent.putExtra("boxId", boxId);
        intent.putExtra("materialIds", materialIds);
        intent.putExtra("title", title);
        start(activity, intent, finish);
    }

    /** The favourites (type 1): the questions marked in the current box. */
    public static void toCollectListAct(Activity activity, boolean finish) {
        Intent intent = new Intent(activity, CollectionActivity.class);
        intent.putExtra("type", 1);
        // The ids are read from preferences for the box current at call time, so marks made later
        // are not in this intent.
        intent.putExtra("questionIds", EduPrefStore.getInstance().getCollectedIds(activity,
                EduPrefStore.getInstance().getCurrentBoxId(activity)));
        start(activity, intent, finish);
    }

    public static void toExerciseRecordAct(Activity activity, boolean finish) {
        start(activity, new Intent(activity, ExerciseRecordActivity.class), finish);
    }

    public static void toQRScanAct(Activity activity, boolean finish) {
        start(activity, new Intent(activity, QRScanActivity.class), finish);
    }

    public static void toVideoPlayerAct(Activity activity, boolean finish, String videoId, String title, int type,
                                        String url) {
        // videoId, title, type and url are written as given; a null one becomes an extra whose
        // value is null.
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra("videoId", videoId);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        start(activity, intent, finish);
    }

    // ---- courses ----

    public static void toExcellentCourseDetailAct(Activity activity, Recommend recommend, boolean finish) {
        // The base intent comes from createIntent with the course id and false. The full Recommend
        // is added too, so recommend must not be null.
        Intent intent = ExcellentCourseDetailActivity.createIntent(activity, recommend.id, false);
        intent.putExtra("recommend", recommend);
        start(activity, intent, finish);
    }

    /** A course's video page (old homes): the course detail. */
    public static void toVideoDetailAct(Activity activity, boolean finish, String courseId, boolean isFree) {
        // The string id goes through parseId, so a non-numeric courseId opens course 0.
        start(activity, ExcellentCourseDetailActivity.createIntent(activity, parseId(courseId), false), finish);
    }

    public static void toVideoDetailAct(Activity activity, boolean finish, String courseId, String goodId,
                                        boolean isFree) {
        toVideoDetailAct(activity, finish, courseId, isFree);
    }

    /** The recommended courses of the exam (old homes). */
    public static void toExcellentCourseActivity(Activity activity, boolean finish) {
        // No title extra here, unlike toHotVideoAct, which opens the same screen.
        start(activity, new Intent(activity, ExcellentRecommendCourseActivity.class), finish);
    }

    /** Hot video lectures (old homes): the recommended courses, under the item's title. */
    public static void toHotVideoAct(Activity activity, String title, boolean finish) {
        Intent intent = new Intent(activity, ExcellentRecommendCourseActivity.class);
        intent.putExtra("title", title);
        start(activity, intent, finish);
    }

    // ---- web, pay and others ----

    /** The activation (buy) page of the current subject. */
    public static void toPayWebAct(Activity activity, boolean finish) {
        start(activity, new Intent(activity, PayWebActivity.class), finish);
    }

    /** type: 2 exam, 3 course goods, -1 orders; url the page. */
    public static void toPayWebAct(Activity activity, int type, String url, boolean finish) {
        // type and url go in as given; the no-argument overload sends neither.
        Intent intent = new Intent(activity, PayWebActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        start(activity, intent, finish);
    }

    public static void toBannerActivity(Activity activity, boolean finish, String url) {
        Intent intent = new Intent(activity, BannerDetailActivity.class);
        intent.putExtra("url", url);
        start(activity, intent, finish);
    }

    public static void toBrowerApp(Activity activity, String url) {
        // The url goes to whatever app handles ACTION_VIEW, in its own task. With no such app,
        // startActivity throws ActivityNotFoundException. The caller is never finished here.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void toAnnounceAct(Activity activity, boolean finish) {
        start(activity, new Intent(activity, AnnounceActivity.class), finish);
    }

    public static void toFeedBackAct(Activity activity, boolean finish) {
        start(activity, new Intent(activity, FeedBackActivity.class), finish);
    }

    public static void toSettingAct(Activity activity, boolean finish) {
        start(activity, new Intent(activity, SettingActivity.class), finish);
    }

    /**
     * Returns 0 for any text Integer.parseInt rejects: "42" gives 42, while null, "", "abc" and
     * "3000000000" (past int range) all give 0.
     */
    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
