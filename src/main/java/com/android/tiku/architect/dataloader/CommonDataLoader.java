package com.android.tiku.architect.dataloader;

import android.content.Context;

import com.android.tiku.architect.dataloader.base.BaseDataLoader;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.CourseActivity;
import com.android.tiku.architect.model.CourseComent;
import com.android.tiku.architect.model.CourseList;
import com.android.tiku.architect.model.ErrorQuestionTotalInfo;
import com.android.tiku.architect.model.HQCourse;
import com.android.tiku.architect.model.HomeLive;
import com.android.tiku.architect.model.IntentCourseCategory;
import com.android.tiku.architect.model.LessonAllListRes;
import com.android.tiku.architect.model.LiveClass;
import com.android.tiku.architect.model.PaperInfo;
import com.android.tiku.architect.model.Recommend;
import com.android.tiku.architect.model.SplashBanner;
import com.android.tiku.architect.model.TempPraticeTotal;
import com.android.tiku.architect.model.UdbToken;
import com.android.tiku.architect.model.Banner;
import com.android.tiku.architect.net.HttpUtils;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.architect.storage.KnowledgeStorage;
import com.android.tiku.architect.storage.MaterialeStorage;
import com.android.tiku.architect.storage.PraticeTotalStorage;
import com.android.tiku.architect.storage.bean.Announce;
import com.android.tiku.architect.storage.bean.Chapter;
import com.android.tiku.architect.storage.bean.Knowledge;
import com.android.tiku.architect.storage.bean.Materiale;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Loads what the home, chapter, wrong-question and course screens show: announcements, banners,
 * practice totals, live lessons, recommended courses, materials, chapter trees with the user's
 * counts, the user's courses and papers. Saves materials, knowledge points and practice totals.
 */
public class CommonDataLoader extends BaseDataLoader {

    private static CommonDataLoader instance;

    public static synchronized CommonDataLoader getInstance() {
        if (instance == null) {
            instance = new CommonDataLoader();
        }
        return instance;
    }

    private CommonDataLoader() {
    }

    /** The announcements for the user (List&lt;Announce&gt;, all unread). */
    public void loadAnnounces(Context context, IEnvironment env, IBaseLoadHandler handler) {
        get("/qbox/announces", params("token", token(context), "uid", uid(context)), env, handler,
                as(new TypeToken<List<Announce>>() {
                }.getType()));
    }

    /**
     * Banners of a category for a type and position (List&lt;Banner&gt;): ("6", cat, "0") the home
     * pager, ("1", cat, "4") the daily dialog, ("1", cat, "2") the chapter screen.
     */
    public void loadBanners(Context context, IEnvironment env, String type, String categoryId, String position,
                            IBaseLoadHandler handler) {
        get("/qbox/banners", params("type", type, "category_id", categoryId, "position", position), env, handler,
                as(new TypeToken<List<Banner>>() {
                }.getType()));
    }

    /** The splash images of an exam (List&lt;SplashBanner&gt;). */
    public void loadSplashBanners(Context context, IEnvironment env, IBaseLoadHandler handler, String categoryId,
                                  String type, String position) {
        get("/qbox/splash_banners", params("type", type, "category_id", categoryId, "position", position), env,
                handler, as(new TypeToken<List<SplashBanner>>() {
                }.getType()));
    }

    /**
     * The user's answered and wrong totals (TempPraticeTotal) in one box, or (boxId null) in all
     * boxes of a subject category; saved for the user under the box or category id.
     */
    public void getPracticeTotal(final Context context, IEnvironment env, final String boxId, final String categoryId,
                                 IBaseLoadHandler handler) {
        get("/qbox/practice/total", params("token", token(context), "uid", uid(context), "box_id", boxId,
                "category_id", categoryId), env, handler, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                TempPraticeTotal total = GSON.fromJson(data, TempPraticeTotal.class);
                PraticeTotalStorage.getInstance().savePraticeTotal(total, (int) uid(context),
                        boxId != null ? boxId : categoryId);
                return total;
            }
        });
    }

    /** At most count activities of a category (List&lt;CourseActivity&gt;). */
    public void getCourseActivityList(Context context, IEnvironment env, int count, String categoryId,
                                      IBaseLoadHandler handler) {
        get("/qbox/activities", params("category_id", categoryId, "count", count), env, handler,
                as(new TypeToken<List<CourseActivity>>() {
                }.getType()));
    }

    /** The coming live lessons of a category (List&lt;HomeLive&gt;, times in seconds). */
    public void getHomeLiveList(Context context, IEnvironment env, IBaseLoadHandler handler, String categoryId) {
        get("/qbox/home/lives", params("category_id", categoryId), env, handler,
                as(new TypeToken<List<HomeLive>>() {
                }.getType()));
    }

    /** At most rows recommended courses of a category (List&lt;Recommend&gt;). */
    public void getRecommendList(Context context, IEnvironment env, IBaseLoadHandler handler, String categoryId,
                                 int rows) {
        get("/qbox/recommend/list", params("category_id", categoryId, "rows", rows), env, handler,
                as(new TypeToken<List<Recommend>>() {
                }.getType()));
    }

    /** One recommended course (Recommend). */
    public void loadCourseDetail(Context context, IEnvironment env, IBaseLoadHandler handler, String courseId) {
        get("/qbox/recommend/detail", params("course_id", courseId), env, handler, as(Recommend.class));
    }

    /** The teaching materials of a subject category (List&lt;Materiale&gt;), saved. */
    public void getMaterials(Context context, IEnvironment env, String categoryId, IBaseLoadHandler handler) {
        get("/qbox/materials", params("category_id", categoryId), env, handler, materialParser());
    }

    /** The teaching materials of a question box (List&lt;Materiale&gt;), saved. */
    public void getMaterialList(Context context, IEnvironment env, String boxId, IBaseLoadHandler handler) {
        get("/qbox/materials", params("book_id", boxId), env, handler, materialParser());
    }

    private static Parser materialParser() {
        return new Parser() {
            @Override
            public Object parse(JsonElement data) {
                List<Materiale> materials = GSON.fromJson(data, new TypeToken<List<Materiale>>() {
                }.getType());
                MaterialeStorage.getInstance().saveMateriales(materials);
                return materials;
            }
        };
    }

    /** The server's content version of each box (HashMap&lt;Long, Double&gt;). */
    public void getBoxVersions(Long[] boxIds, Context context, IEnvironment env, IBaseLoadHandler handler) {
        get("/qbox/box/versions", params("box_ids", join(boxIds)), env, handler, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                Map<String, Double> versions = GSON.fromJson(data, new TypeToken<Map<String, Double>>() {
                }.getType());
                HashMap<Long, Double> byBox = new HashMap<>();
                for (Map.Entry<String, Double> entry : versions.entrySet()) {
                    byBox.put(Long.valueOf(entry.getKey()), entry.getValue());
                }
                return byBox;
            }
        });
    }

    private static String join(Object[] ids) {
        StringBuilder joined = new StringBuilder();
        for (Object id : ids) {
            if (id != null) {
                if (joined.length() > 0) {
                    joined.append(',');
                }
                joined.append(id);
            }
        }
        return joined.toString();
    }

    /**
     * The chapter tree of a material in a box (List&lt;Chapter&gt;, each with its knowledge points
     * and the user's totals); the knowledge points are saved.
     */
    public void getChapters(String boxId, String materialId, Context context, IEnvironment env,
                            IBaseLoadHandler handler) {
        get("/qbox/chapters", params("box_id", boxId, "material_id", materialId, "token", token(context),
                "uid", uid(context)), env, handler, chapterParser(true));
    }

    private static Parser chapterParser(final boolean saveKnowledges) {
        return new Parser() {
            @Override
            public Object parse(JsonElement data) {
                List<Chapter> chapters = GSON.fromJson(data, new TypeToken<List<Chapter>>() {
                }.getType());
                if (saveKnowledges) {
                    List<Knowledge> knowledges = new ArrayList<>();
                    for (Chapter chapter : chapters) {
                        if (chapter.getKnowledges() != null) {
                            knowledges.addAll(chapter.getKnowledges());
                        }
                    }
                    KnowledgeStorage.getInstance().saveKnowledges(knowledges);
                }
                return chapters;
            }
        };
    }

    /**
     * The user's question, done and wrong totals of the knowledge points listed in json (a JSON
     * array of ids, ChapterExerciseConverter.toKnowledgeJson); waits for the answer, so it must
     * not run on the main thread. The body is {"code":0,"data":[{"&lt;id&gt;":{question_total,
     * done_total, err_total}}]}.
     *
     * @throws IOException when the server cannot be reached
     */
    public Response getKnowledgeQuestionInfo(String boxId, String materialId, String json, Context context,
                                             IEnvironment env) throws IOException {
        return HttpUtils.getClient().newCall(buildPost("/qbox/knowledge/question_info", params("box_id", boxId,
                "material_id", materialId, "knowledge_ids", json, "token", token(context), "uid", uid(context)),
                env)).execute();
    }

    /** The chapters (and knowledge points) of a material holding the user's wrong questions. */
    public void getWrongQuestionChapters(String boxId, String materialId, Context context, IEnvironment env,
                                         IBaseLoadHandler handler) {
        get("/qbox/wrong/chapters", params("box_id", boxId, "material_id", materialId, "token", token(context),
                "uid", uid(context)), env, handler, chapterParser(false));
    }

    /**
     * Ids of the user's wrong questions (ErrorQuestionTotalInfo) in a box: in a material (type
     * "0"), a chapter ("1") or a knowledge point ("2") given by typeId, at most count.
     */
    public void getErrorQuestionTotalInfo(Context context, IEnvironment env, String boxId, String type,
                                          String typeId, String teacherMaterialId, String materialId, String count,
                                          IBaseLoadHandler handler) {
        get("/qbox/wrong/question_ids", params("box_id", boxId, "type", type, "type_id", typeId,
                "teacher_material_id", teacherMaterialId, "material_id", materialId, "count", count,
                "token", token(context), "uid", uid(context)), env, handler, as(ErrorQuestionTotalInfo.class));
    }

    /** The old wrong-question screen's form: the wrong questions of one chapter, or of the box for chapter 0. */
    public void loadErrorQuestionTotalInfo(Context context, IEnvironment env, String boxId, String chapterId,
                                           String count, IBaseLoadHandler handler) {
        getErrorQuestionTotalInfo(context, env, boxId, "0".equals(chapterId) ? "0" : "1", chapterId, "0", "0", count, handler);
    }

    /** How far the user has got in a box: {box_id, question_total, done_total, err_total}. */
    public void loadHomeCompletion(Context context, IEnvironment env, IBaseLoadHandler handler, String boxId) {
        get("/qbox/home/completion", params("box_id", boxId, "token", token(context), "uid", uid(context)), env,
                handler, new Parser() {
                    @Override
                    public Object parse(JsonElement data) {
                        return GSON.fromJson(data, new TypeToken<Map<String, Object>>() {
                        }.getType());
                    }
                });
    }

    /** Courses related to a box (CourseList). */
    public void loadRelativeCourses(Context context, IEnvironment env, IBaseLoadHandler handler, String boxId) {
        get("/qbox/relative_courses", params("box_id", boxId), env, handler, as(CourseList.class));
    }

    /** The live classes the user has bought (List&lt;LiveClass&gt;). */
    public void getLiveClasses(Context context, IEnvironment env, IBaseLoadHandler handler, String passport) {
        get("/qbox/user/live_classes", params("token", passport, "uid", uid(context)), env, handler,
                as(new TypeToken<List<LiveClass>>() {
                }.getType()));
    }

    /** The recorded courses the user has bought (List&lt;HQCourse&gt;). */
    public void getRecordCourses(Context context, IEnvironment env, IBaseLoadHandler handler, String passport) {
        get("/qbox/user/record_courses", params("token", passport, "uid", uid(context)), env, handler,
                as(new TypeToken<List<HQCourse>>() {
                }.getType()));
    }

    /** The papers the user has bought (List&lt;PaperInfo&gt;). */
    public void getUserPaperList(Context context, IEnvironment env, IBaseLoadHandler handler, String passport) {
        get("/qbox/user/papers", params("token", passport, "uid", uid(context)), env, handler,
                as(new TypeToken<List<PaperInfo>>() {
                }.getType()));
    }

    /** The lessons of a bought recorded course and the last one watched (LessonAllListRes.AllListData). */
    public void getLessonAllList(Context context, IEnvironment env, IBaseLoadHandler handler, String passport,
                                 int courseId) {
        get("/qbox/course/lessons", params("token", passport, "uid", uid(context), "course_id", courseId), env,
                handler, as(LessonAllListRes.AllListData.class));
    }

    /** Where the user is in a recorded course: the lesson watched and the position in it (ms). */
    public void uploadLessonProgress(Context context, IEnvironment env, IBaseLoadHandler handler, String passport,
                                     int courseId, int lessonId, long watchTime) {
        post("/qbox/course/lesson_progress", params("token", passport, "uid", uid(context), "course_id", courseId,
                "lesson_id", lessonId, "watch_time", watchTime), env, handler, as(Object.class));
    }

    /** A page of the comments on a course's goods: rows from the row "from" (CourseComent). */
    public void getCourseComments(Context context, IEnvironment env, IBaseLoadHandler handler, int goodsId, int from,
                                  int rows) {
        get("/qbox/goods/comments", params("goods_id", goodsId, "from", from, "rows", rows), env, handler,
                as(CourseComent.class));
    }

    /** The user's ticket for the live-class servers (UdbToken). */
    public void loadUdbToken(Context context, IEnvironment env, IBaseLoadHandler handler) {
        get("/qbox/user/udb_token", params("token", token(context), "uid", uid(context)), env, handler,
                as(UdbToken.class));
    }

    /** The fields and exams to choose from when registering (List&lt;IntentCourseCategory&gt;). */
    public void getIntentCategories(Context context, IEnvironment env, IBaseLoadHandler handler, String appId) {
        get("/qbox/intent_categories", params("app_id", appId), env, handler,
                as(new TypeToken<List<IntentCourseCategory>>() {
                }.getType()));
    }

    /** Tells the server which exam the user prepares for. */
    public void saveExam(Context context, IEnvironment env, IBaseLoadHandler handler, String examId) {
        post("/qbox/user/exam", params("token", token(context), "uid", uid(context), "exam_id", examId), env,
                handler, as(Object.class));
    }
}
