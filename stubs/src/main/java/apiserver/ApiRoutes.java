// Stands in for the back-end's endpoints (part of the replacement API server): one route per
// data-loader method of the app (com.android.tiku.architect.dataloader), the question scripts of
// the content host, the live-class API, the whiteboard's picture upload and the feedback server.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class ApiRoutes {

    /** Path prefix of the question scripts (ContentProxy's js links on the content host). */
    static final String JS_PREFIX = "/qbox/js/";

    /** Where the pictures uploaded as whiteboard pages are kept and served. */
    static final String SLIDE_PREFIX = "/whiteboard/slides/";

    /** Where the app's latest package is served. */
    static final String APK_PATH = "/qbox/app/tiku.apk";

    private final ApiStore store;

    ApiRoutes(ApiStore store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Route> routes) {
        // CommonDataLoader
        routes.put("/qbox/announces", this::announces);
        routes.put("/qbox/banners", this::banners);
        routes.put("/qbox/splash_banners", this::splashBanners);
        routes.put("/qbox/practice/total", this::practiceTotal);
        routes.put("/qbox/activities", this::activities);
        routes.put("/qbox/home/lives", this::homeLives);
        routes.put("/qbox/recommend/list", this::recommendList);
        routes.put("/qbox/recommend/detail", this::recommendDetail);
        routes.put("/qbox/goods/comments", this::goodsComments);
        routes.put("/qbox/materials", this::materials);
        routes.put("/qbox/box/versions", this::boxVersions);
        routes.put("/qbox/chapters", this::chapters);
        routes.put("/qbox/knowledge/question_info", this::knowledgeQuestionInfo);
        routes.put("/qbox/wrong/chapters", this::wrongChapters);
        routes.put("/qbox/wrong/question_ids", this::wrongQuestionIds);
        routes.put("/qbox/home/completion", this::homeCompletion);
        routes.put("/qbox/relative_courses", this::relativeCourses);
        routes.put("/qbox/user/live_classes", this::liveClasses);
        routes.put("/qbox/user/record_courses", this::recordCourses);
        routes.put("/qbox/user/papers", this::userPapers);
        routes.put("/qbox/course/lessons", this::lessons);
        // where the lesson being watched is reported (the time keeper); getLessonAllList answers it
        routes.put("/qbox/course/lesson_progress", this::lessonProgress);
        routes.put("/qbox/user/udb_token", this::udbToken);
        routes.put("/qbox/intent_categories", this::intentCategories);
        routes.put("/qbox/user/exam", this::saveExam);
        // CourseDataLoader
        routes.put("/qbox/boxes", this::boxesOfCategories);
        routes.put("/qbox/box/permissions", this::permissions);
        routes.put("/qbox/boxes/by_exam", this::boxesOfExam);
        routes.put("/qbox/categories", this::categoryTree);
        routes.put("/qbox/papers", this::papers);
        routes.put("/qbox/act_time", this::actTime);
        // QuestionDataLoader
        routes.put("/qbox/question", this::question);
        routes.put("/qbox/question/knowledges", this::questionKnowledges);
        routes.put("/qbox/brush/questions", this::brushQuestions);
        routes.put("/qbox/brush/report", this::brushReport);
        routes.put("/qbox/brush/rank", this::brushRank);
        routes.put("/qbox/brush/records", this::brushRecords);
        routes.put("/qbox/homework/submit", this::submitHomework);
        routes.put("/qbox/paper/questions", this::paperQuestions);
        // UserDataLoader
        routes.put("/qbox/user/tag", this::addUserTag);
        // UpgradePolicy
        routes.put("/qbox/app/version", this::appVersion);
        routes.put(APK_PATH, this::appPackage);
        // live-class API (AuthService, CourseService)
        routes.put("/live/auth", this::liveAuth);
        routes.put("/live/state", this::liveState);
        // whiteboard picture pages (ImageUploader)
        routes.put("/whiteboard/servlet/whiteboard/SlideUpload", this::slideUpload);
        // feedback server (FeedbackController)
        routes.put("/feedback.php", this::feedback);
    }

    /** A question script: GET /qbox/js/<question id>.js. */
    Object script(String path) {
        String name = path.substring(JS_PREFIX.length());
        if (!name.endsWith(".js")) {
            return null;
        }
        JsonObject question;
        try {
            question = store.question(Long.parseLong(name.substring(0, name.length() - 3)));
        } catch (NumberFormatException e) {
            return null;
        }
        if (question == null || !question.has("js_html")) {
            return null;
        }
        String script = "var html = " + ApiServer.GSON.toJson(new JsonPrimitive(
                question.get("js_html").getAsString())) + ";\n";
        return new ApiServer.Body("application/javascript; charset=utf-8",
                script.getBytes(StandardCharsets.UTF_8));
    }

    /** An uploaded whiteboard picture: GET /whiteboard/slides/<md5>.<ext>. */
    Object slide(String path) {
        byte[] picture = store.slide(path);
        if (picture == null) {
            return null;
        }
        String type = URLConnection.guessContentTypeFromName(path);
        return new ApiServer.Body(type != null ? type : "application/octet-stream", picture);
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static String user(ApiServer.Req req) {
        String token = req.token();
        return ApiStore.userKey(req.get("uid"), token);
    }

    /** The user when the call carries a token, else null (calls that work without login). */
    private static String optionalUser(ApiServer.Req req) {
        String token = req.get("token", "");
        return token.isEmpty() ? null : ApiStore.userKey(req.get("uid"), token);
    }

    /**
     * The seed objects of an array that belong to a category: to it or, for an exam (the home asks
     * with the chosen exam), to one of the exam's subject categories.
     */
    private List<JsonObject> ofCategory(String array, String category) {
        List<JsonObject> found = new ArrayList<>(store.where(array, "category_id", category));
        for (JsonObject subject : store.where("categories", "parent_id", category)) {
            found.addAll(store.where(array, "category_id", subject.get("id").getAsLong()));
        }
        return found;
    }

    /** A copy of a seed object without the named fields. */
    private static JsonObject without(JsonObject object, String... fields) {
        JsonObject copy = object.deepCopy();
        for (String field : fields) {
            copy.remove(field);
        }
        return copy;
    }

    private static JsonArray list(List<JsonObject> objects, String... dropFields) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects) {
            array.add(without(object, dropFields));
        }
        return array;
    }

    private static Set<Long> ids(String joined) {
        Set<Long> ids = new LinkedHashSet<>();
        for (String part : joined.split(",")) {
            if (!part.trim().isEmpty()) {
                try {
                    ids.add(Long.parseLong(part.trim()));
                } catch (NumberFormatException e) {
                    throw new ApiServer.ApiError(400, "bad id " + part);
                }
            }
        }
        return ids;
    }

    private static <T> List<T> page(List<T> all, ApiServer.Req req, int defaultRows) {
        int from = (int) Math.max(0, req.getLong("from", 0));
        int rows = (int) Math.max(0, req.getLong("rows", defaultRows));
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows)));
    }

    /** Start and end from the seed's minutes from now, in units of scale ms (1000: unix seconds). */
    private void putTimes(JsonObject target, JsonObject source, String startName, String endName, long scale) {
        long start = store.now() + source.get("start_in_minutes").getAsLong() * 60_000L;
        long end = start + source.get("duration_minutes").getAsLong() * 60_000L;
        target.addProperty(startName, start / scale);
        target.addProperty(endName, end / scale);
    }

    // ---- CommonDataLoader -------------------------------------------------------------------

    /** The announcements, each marked unread (the app keeps what it has read). */
    private Object announces(ApiServer.Req req) {
        JsonArray array = new JsonArray();
        for (JsonElement element : store.seedArray("announces")) {
            JsonObject announce = element.getAsJsonObject().deepCopy();
            announce.addProperty("is_read", false);
            array.add(announce);
        }
        return array;
    }

    /** Banners of a category for a type and position (e.g. 6/0 home pager, 1/4 daily dialog). */
    private Object banners(ApiServer.Req req) {
        return filterBanners("banners", req);
    }

    private Object splashBanners(ApiServer.Req req) {
        return filterBanners("splash_banners", req);
    }

    private Object filterBanners(String array, ApiServer.Req req) {
        String category = req.require("category_id");
        String type = req.get("type", "");
        String position = req.get("position", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject banner : ofCategory(array, category)) {
            if ((type.isEmpty() || ApiStore.text(banner.get("type")).equals(type))
                    && (position.isEmpty() || ApiStore.text(banner.get("position")).equals(position))) {
                found.add(banner);
            }
        }
        return list(found, "type", "category_id");
    }

    /**
     * The user's answered and wrong topics in one box, or in all boxes of a subject category:
     * {total_answer:{total}, total_wrong:{total}}.
     */
    private Object practiceTotal(ApiServer.Req req) {
        String user = user(req);
        Set<Long> boxes = new HashSet<>();
        String boxId = req.get("box_id", "");
        if (!boxId.isEmpty()) {
            boxes.add(Long.parseLong(boxId));
        } else {
            // a subject category, or an exam (the home asks for all boxes of the exam)
            String category = req.require("category_id");
            for (JsonObject box : store.where("boxes", "category_id", category)) {
                boxes.add(box.get("id").getAsLong());
            }
            for (JsonObject box : store.where("boxes", "second_category", category)) {
                boxes.add(box.get("id").getAsLong());
            }
        }
        int answered = 0;
        int wrong = 0;
        for (ApiStore.AnswerRecord record : store.answersOf(user)) {
            if (boxes.contains(record.boxId)) {
                answered++;
                if (!record.right) {
                    wrong++;
                }
            }
        }
        JsonObject total = new JsonObject();
        JsonObject totalAnswer = new JsonObject();
        totalAnswer.addProperty("total", answered);
        JsonObject totalWrong = new JsonObject();
        totalWrong.addProperty("total", wrong);
        total.add("total_answer", totalAnswer);
        total.add("total_wrong", totalWrong);
        return total;
    }

    private Object activities(ApiServer.Req req) {
        List<JsonObject> found = ofCategory("activities", req.require("category_id"));
        int count = (int) req.getLong("count", found.size());
        return list(found.subList(0, Math.min(count, found.size())), "category_id");
    }

    /** Live lessons of a category, times in unix seconds counted from now. */
    private Object homeLives(ApiServer.Req req) {
        JsonArray array = new JsonArray();
        for (JsonObject live : ofCategory("home_lives", req.require("category_id"))) {
            JsonObject item = without(live, "category_id", "start_in_minutes", "duration_minutes");
            putTimes(item, live, "startTime", "endTime", 1000L);
            array.add(item);
        }
        return array;
    }

    private JsonObject recommend(JsonObject seed) {
        JsonObject item = without(seed, "category_id", "end_in_days");
        item.addProperty("endTime", store.now() + seed.get("end_in_days").getAsLong() * 86_400_000L);
        return item;
    }

    private Object recommendList(ApiServer.Req req) {
        List<JsonObject> found = ofCategory("recommends", req.require("category_id"));
        JsonArray array = new JsonArray();
        for (JsonObject seed : found.subList(0, (int) Math.min(found.size(), req.getLong("rows", 100)))) {
            array.add(recommend(seed));
        }
        return array;
    }

    private Object recommendDetail(ApiServer.Req req) {
        JsonObject seed = store.first("recommends", "id", req.require("course_id"));
        if (seed == null) {
            throw new ApiServer.ApiError(404, "课程不存在");
        }
        return recommend(seed);
    }

    /** A page of the comments on a goods (a course's groupId), newest first: {total, goodsEvals}. */
    private Object goodsComments(ApiServer.Req req) {
        List<JsonObject> all = store.where("comments", "goods_id", req.require("goods_id"));
        all.sort((a, b) -> Long.compare(b.get("updateDate").getAsLong(), a.get("updateDate").getAsLong()));
        JsonObject page = new JsonObject();
        page.addProperty("total", all.size());
        page.add("goodsEvals", list(page(all, req, 15), "goods_id"));
        return page;
    }

    /** Teaching materials of a subject category, or of a question box (book_id). */
    private Object materials(ApiServer.Req req) {
        String bookId = req.get("book_id", "");
        List<JsonObject> found = bookId.isEmpty()
                ? store.where("materials", "category_id", req.require("category_id"))
                : store.where("materials", "box_id", bookId);
        return list(found, "box_id");
    }

    /** {"<box id>": version} for the asked boxes that exist. */
    private Object boxVersions(ApiServer.Req req) {
        JsonObject versions = new JsonObject();
        for (long id : ids(req.require("box_ids"))) {
            JsonObject box = store.first("boxes", "id", id);
            if (box != null) {
                versions.add(String.valueOf(id), box.get("version"));
            }
        }
        return versions.size() == 0 ? null : versions;
    }

    /**
     * The chapter tree of a material (parents before children), each chapter with its knowledge
     * points; the totals count the box's questions and, with a token, the user's done and wrong
     * ones. With onlyWrong, only chapters holding wrong questions (and their parents) are kept.
     */
    private JsonArray chapterTree(long boxId, long materialId, String user, boolean onlyWrong) {
        Set<Long> wrong = user != null ? store.wrongQuestions(user, boxId) : new HashSet<Long>();
        Set<Long> done = user != null ? store.doneQuestions(user, boxId) : new HashSet<Long>();
        Map<Long, int[]> chapterTotals = new LinkedHashMap<>();
        Map<Long, int[]> knowledgeTotals = new LinkedHashMap<>();
        for (JsonObject question : store.boxQuestions(boxId)) {
            if (question.get("material_id").getAsLong() != materialId) {
                continue;
            }
            long id = question.get("id").getAsLong();
            int[] add = {1, done.contains(id) ? 1 : 0, wrong.contains(id) ? 1 : 0};
            accumulate(knowledgeTotals, question.get("knowledge_id").getAsLong(), add);
            for (long chapterId : store.chapterPath(question)) {
                accumulate(chapterTotals, chapterId, add);
            }
        }
        JsonArray array = new JsonArray();
        for (JsonObject chapter : store.where("chapters", "material_id", materialId)) {
            long chapterId = chapter.get("id").getAsLong();
            int[] totals = chapterTotals.getOrDefault(chapterId, new int[3]);
            if (onlyWrong && totals[2] == 0) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", chapterId);
            item.addProperty("parent_id", chapter.get("parent_id").getAsLong());
            item.addProperty("name", chapter.get("name").getAsString());
            item.addProperty("question_total", totals[0]);
            item.addProperty("done_total", totals[1]);
            item.addProperty("err_total", totals[2]);
            JsonArray knowledges = new JsonArray();
            for (JsonObject knowledge : store.where("knowledges", "chapter_id", chapterId)) {
                long knowledgeId = knowledge.get("id").getAsLong();
                int[] k = knowledgeTotals.getOrDefault(knowledgeId, new int[3]);
                if (onlyWrong && k[2] == 0) {
                    continue;
                }
                JsonObject point = new JsonObject();
                point.addProperty("id", knowledgeId);
                point.addProperty("name", knowledge.get("name").getAsString());
                point.addProperty("question_total", k[0]);
                point.addProperty("done_total", k[1]);
                point.addProperty("error_total", k[2]);
                knowledges.add(point);
            }
            item.add("knowledges", knowledges);
            array.add(item);
        }
        return array;
    }

    private static void accumulate(Map<Long, int[]> totals, long id, int[] add) {
        int[] sum = totals.get(id);
        if (sum == null) {
            sum = new int[3];
            totals.put(id, sum);
        }
        for (int i = 0; i < 3; i++) {
            sum[i] += add[i];
        }
    }

    private Object chapters(ApiServer.Req req) {
        return chapterTree(req.getLong("box_id", 0), req.getLong("material_id", 0), optionalUser(req), false);
    }

    /**
     * The user's totals per knowledge point: {"code":0,"data":[{"<id>":{question_total,
     * done_total, err_total}}]} for the ids in knowledge_ids (a JSON array).
     */
    private Object knowledgeQuestionInfo(ApiServer.Req req) {
        String user = optionalUser(req);
        long boxId = req.getLong("box_id", 0);
        Set<Long> wrong = store.wrongQuestions(user, boxId);
        Set<Long> done = store.doneQuestions(user, boxId);
        JsonArray asked = JsonParser.parseString(req.require("knowledge_ids")).getAsJsonArray();
        JsonObject infos = new JsonObject();
        for (JsonElement element : asked) {
            long knowledgeId = element.getAsLong();
            int total = 0;
            int doneTotal = 0;
            int errTotal = 0;
            for (JsonObject question : store.boxQuestions(boxId)) {
                if (question.get("knowledge_id").getAsLong() == knowledgeId) {
                    long id = question.get("id").getAsLong();
                    total++;
                    doneTotal += done.contains(id) ? 1 : 0;
                    errTotal += wrong.contains(id) ? 1 : 0;
                }
            }
            JsonObject info = new JsonObject();
            info.addProperty("question_total", total);
            info.addProperty("done_total", doneTotal);
            info.addProperty("err_total", errTotal);
            infos.add(String.valueOf(knowledgeId), info);
        }
        JsonArray data = new JsonArray();
        data.add(infos);
        return data;
    }

    private Object wrongChapters(ApiServer.Req req) {
        return chapterTree(req.getLong("box_id", 0), req.getLong("material_id", 0), user(req), true);
    }

    /**
     * Ids of the user's wrong questions in a box, within a material (type 0), a chapter and its
     * sub-chapters (type 1) or a knowledge point (type 2), at most count of them:
     * {question_ids:[..]}.
     */
    private Object wrongQuestionIds(ApiServer.Req req) {
        String user = user(req);
        long boxId = req.getLong("box_id", 0);
        String type = req.get("type", "0");
        long typeId = req.getLong("type_id", 0);
        long materialId = req.getLong("teacher_material_id", 0);
        long count = req.getLong("count", Long.MAX_VALUE);
        JsonArray ids = new JsonArray();
        for (long id : store.wrongQuestions(user, boxId)) {
            JsonObject question = store.question(id);
            boolean inScope;
            switch (type) {
                case "1":
                    inScope = store.chapterPath(question).contains(typeId);
                    break;
                case "2":
                    inScope = question.get("knowledge_id").getAsLong() == typeId;
                    break;
                default:
                    inScope = typeId == 0 && materialId == 0
                            || question.get("material_id").getAsLong() == (typeId != 0 ? typeId : materialId);
                    break;
            }
            if (inScope && ids.size() < count) {
                ids.add(id);
            }
        }
        JsonObject info = new JsonObject();
        info.add("question_ids", ids);
        return ids.size() == 0 ? null : info;
    }

    /** How far the user has got in a box: answered, wrong and total questions. */
    private Object homeCompletion(ApiServer.Req req) {
        String user = user(req);
        long boxId = req.getLong("box_id", 0);
        JsonObject completion = new JsonObject();
        completion.addProperty("box_id", boxId);
        completion.addProperty("question_total", store.boxQuestions(boxId).size());
        completion.addProperty("done_total", store.doneQuestions(user, boxId).size());
        completion.addProperty("err_total", store.wrongQuestions(user, boxId).size());
        return completion;
    }

    /** Recommended courses of the box's subject category: {course:[{course_id, good_id, name, img}]}. */
    private Object relativeCourses(ApiServer.Req req) {
        JsonObject box = store.first("boxes", "id", req.require("box_id"));
        JsonArray courses = new JsonArray();
        if (box != null) {
            for (JsonObject seed : store.where("recommends", "category_id", box.get("category_id").getAsLong())) {
                JsonObject course = new JsonObject();
                course.addProperty("course_id", ApiStore.text(seed.get("id")));
                course.addProperty("good_id", ApiStore.text(seed.get("groupId")));
                course.addProperty("name", ApiStore.text(seed.get("lessonName")));
                course.addProperty("img", ApiStore.text(seed.get("img")));
                courses.add(course);
            }
        }
        JsonObject list = new JsonObject();
        list.add("course", courses);
        return courses.size() == 0 ? null : list;
    }

    private List<JsonObject> owned(String array, String user) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : store.seedArray(array)) {
            if (store.hasBought(element.getAsJsonObject(), user)) {
                found.add(element.getAsJsonObject());
            }
        }
        return found;
    }

    /** The live classes the user has bought, with their lessons (times in unix seconds). */
    private Object liveClasses(ApiServer.Req req) {
        JsonArray array = new JsonArray();
        for (JsonObject live : owned("live_classes", user(req))) {
            JsonObject item = without(live, "owners", "lessons");
            JsonArray lessons = new JsonArray();
            for (JsonElement element : live.getAsJsonArray("lessons")) {
                JsonObject lesson = without(element.getAsJsonObject(), "start_in_minutes", "duration_minutes");
                putTimes(lesson, element.getAsJsonObject(), "start_time", "end_time", 1000L);
                lessons.add(lesson);
            }
            item.add("lessons", lessons);
            array.add(item);
        }
        return array;
    }

    private Object recordCourses(ApiServer.Req req) {
        return list(owned("record_courses", user(req)), "owners", "new_lessons", "old_lessons");
    }

    private Object userPapers(ApiServer.Req req) {
        return list(owned("papers", user(req)), "owners", "question_ids", "box_id");
    }

    /** The lessons of a bought recorded course, and the lesson the user watched last. */
    private Object lessons(ApiServer.Req req) {
        String user = user(req);
        JsonObject course = store.first("record_courses", "course_id", req.require("course_id"));
        if (course == null || !store.hasBought(course, user)) {
            throw new ApiServer.ApiError(403, "未购买该课程");
        }
        JsonObject data = new JsonObject();
        data.add("newLessons", course.get("new_lessons").deepCopy());
        data.add("oldLessons", course.get("old_lessons").deepCopy());
        JsonObject last = store.lastLesson(user, course.get("course_id").getAsLong());
        if (last != null) {
            JsonObject lastLearn = new JsonObject();
            lastLearn.add("lastLesson", last);
            data.add("lastLearnLesson", lastLearn);
        }
        return data;
    }

    /** Records the lesson the user watches and where (course_id, lesson_id, watch_time). */
    private Object lessonProgress(ApiServer.Req req) {
        String user = user(req);
        long courseId = req.getLong("course_id", 0);
        long lessonId = req.getLong("lesson_id", 0);
        JsonObject course = store.first("record_courses", "course_id", courseId);
        if (course == null) {
            throw new ApiServer.ApiError(404, "课程不存在");
        }
        String title = null;
        for (String list : new String[]{"new_lessons", "old_lessons"}) {
            for (JsonElement lesson : course.getAsJsonArray(list)) {
                if (lesson.getAsJsonObject().get("lesson_id").getAsLong() == lessonId) {
                    title = lesson.getAsJsonObject().get("title").getAsString();
                }
            }
        }
        if (title == null) {
            throw new ApiServer.ApiError(404, "课节不存在");
        }
        JsonObject last = new JsonObject();
        last.addProperty("lesson_id", lessonId);
        last.addProperty("watchTime", req.getLong("watch_time", 0));
        last.addProperty("title", title);
        store.setLastLesson(user, courseId, last);
        return new JsonObject();
    }

    /** The YY login ticket for live classes: {yyuid, token}. */
    private Object udbToken(ApiServer.Req req) {
        String token = req.token();
        long uid = req.getLong("uid", 0);
        JsonObject udb = new JsonObject();
        udb.addProperty("yyuid", 1_000_000_000L + (uid != 0 ? uid : Math.abs((long) token.hashCode())));
        udb.addProperty("token", UUID.nameUUIDFromBytes(("udb:" + token).getBytes()).toString());
        return udb;
    }

    /** Fields (level 1) and exams (level 2) to choose from when registering. */
    private Object intentCategories(ApiServer.Req req) {
        return store.seedArray("intent_categories").deepCopy();
    }

    private Object saveExam(ApiServer.Req req) {
        String examId = req.require("exam_id");
        if (store.first("categories", "id", examId) == null) {
            throw new ApiServer.ApiError(404, "考试不存在");
        }
        // Without a login (the app works without one) the choice is only acknowledged.
        String user = optionalUser(req);
        if (user != null) {
            store.saveExam(user, examId);
        }
        JsonObject saved = new JsonObject();
        saved.addProperty("exam_id", examId);
        return saved;
    }

    // ---- CourseDataLoader -------------------------------------------------------------------

    private static JsonObject box(JsonObject seed) {
        return without(seed, "version", "free");
    }

    /** Boxes of the given subject categories (category_ids, comma separated). */
    private Object boxesOfCategories(ApiServer.Req req) {
        Set<Long> categories = ids(req.require("category_ids"));
        JsonArray array = new JsonArray();
        for (JsonElement element : store.seedArray("boxes")) {
            if (categories.contains(element.getAsJsonObject().get("category_id").getAsLong())) {
                array.add(box(element.getAsJsonObject()));
            }
        }
        return array;
    }

    /** Boxes of an exam (second_category). */
    private Object boxesOfExam(ApiServer.Req req) {
        JsonArray array = new JsonArray();
        for (JsonObject seed : store.where("boxes", "second_category", req.require("second_category"))) {
            array.add(box(seed));
        }
        return array;
    }

    /**
     * The user's permission on each asked box: a free box has permisson true and one open lock of
     * type 0 (the mine tab reads only the locks); a paid one has two
     * locks, the first open once the user has activated the box (without a login: activated for
     * everyone).
     */
    private Object permissions(ApiServer.Req req) {
        String user = optionalUser(req);
        long uid = req.getLong("uid", 0);
        JsonArray array = new JsonArray();
        for (long id : ids(req.require("box_ids"))) {
            JsonObject box = store.first("boxes", "id", id);
            if (box == null) {
                continue;
            }
            JsonObject permission = new JsonObject();
            permission.addProperty("id", id);
            permission.addProperty("userid", uid);
            JsonArray twos = new JsonArray();
            if (box.get("free").getAsBoolean()) {
                permission.addProperty("permisson", true);
                twos.add(lock(true, 0));
            } else {
                boolean activated = false;
                for (JsonObject activation : store.where("activations", "box_id", id)) {
                    String owner = ApiStore.text(activation.get("uid"));
                    activated |= owner.equals("*") || ("uid:" + owner).equals(user);
                }
                twos.add(lock(activated, 1));
                twos.add(lock(false, 2));
            }
            permission.add("permissionTwos", twos);
            array.add(permission);
        }
        return array;
    }

    private static JsonObject lock(boolean open, int type) {
        JsonObject lock = new JsonObject();
        lock.addProperty("permission", open);
        lock.addProperty("lock_type", type);
        return lock;
    }

    /** Fields (level 1) with their exams (children) and the exams' subject categories. */
    private Object categoryTree(ApiServer.Req req) {
        JsonArray tree = new JsonArray();
        for (JsonObject field : store.where("categories", "level", 1)) {
            tree.add(node(field));
        }
        return tree;
    }

    private JsonObject node(JsonObject category) {
        JsonObject node = new JsonObject();
        node.addProperty("id", category.get("id").getAsLong());
        node.addProperty("name", category.get("name").getAsString());
        node.addProperty("level", category.get("level").getAsInt());
        node.addProperty("parent_id", category.get("parent_id").getAsLong());
        JsonArray children = new JsonArray();
        for (JsonObject child : store.where("categories", "parent_id", category.get("id").getAsLong())) {
            children.add(node(child));
        }
        node.add("children", children);
        return node;
    }

    /**
     * The papers of a box (not the ones sold singly), of one type and, if asked, one lock state
     * (is_lock), paged by from/rows.
     */
    private Object papers(ApiServer.Req req) {
        String boxId = req.require("boxId");
        String type = req.get("paper_type", "");
        String lock = req.get("is_lock", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject paper : store.where("papers", "box_id", boxId)) {
            if ((type.isEmpty() || ApiStore.text(paper.get("type")).equals(type))
                    && (lock.isEmpty() || ApiStore.text(paper.get("is_lock")).equals(lock)) && !paper.has("owners")) {
                found.add(paper);
            }
        }
        return list(page(found, req, 15), "question_ids", "box_id");
    }

    /** End of the current promotion of an exam (by id or name). */
    private Object actTime(ApiServer.Req req) {
        String exam = req.require("exam");
        JsonObject act = store.first("act_times", "exam", exam);
        if (act == null) {
            act = store.first("act_times", "name", exam);
        }
        return act == null ? null : without(act, "exam", "name");
    }

    // ---- QuestionDataLoader -----------------------------------------------------------------

    private static JsonObject publicQuestion(JsonObject seed) {
        return without(seed, "box_id", "material_id", "knowledge_id", "js_html");
    }

    private Object question(ApiServer.Req req) {
        JsonObject question = store.question(req.getLong("id", 0));
        JsonArray array = new JsonArray();
        if (question != null) {
            array.add(publicQuestion(question));
        }
        return array;
    }

    /** The knowledge points of a question: [{id, name, desc}]. */
    private Object questionKnowledges(ApiServer.Req req) {
        JsonObject question = store.question(req.getLong("question_id", 0));
        if (question == null) {
            throw new ApiServer.ApiError(404, "题目不存在");
        }
        JsonArray array = new JsonArray();
        JsonObject knowledge = store.knowledge(question.get("knowledge_id").getAsLong());
        if (knowledge != null) {
            array.add(without(knowledge, "chapter_id"));
        }
        return array;
    }

    /** A challenge: the box's questions of the asked types (and material), shuffled. */
    private Object brushQuestions(ApiServer.Req req) {
        long boxId = req.getLong("box_id", 0);
        long techId = req.getLong("tech_id", 0);
        Set<String> types = new HashSet<>();
        for (String type : req.get("qtypes", "").split(",")) {
            if (!type.trim().isEmpty()) {
                types.add(type.trim());
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject question : store.boxQuestions(boxId)) {
            boolean typeOk = types.isEmpty() || types.contains(ApiStore.text(question.get("qtype")));
            boolean materialOk = techId == 0 || question.get("material_id").getAsLong() == techId;
            if (typeOk && materialOk) {
                found.add(question);
            }
        }
        if (found.isEmpty()) {
            return null;
        }
        Collections.shuffle(found, new Random(store.now()));
        JsonArray questions = new JsonArray();
        for (JsonObject question : found) {
            questions.add(publicQuestion(question));
        }
        JsonObject homework = new JsonObject();
        homework.add("questionList", questions);
        return homework;
    }

    /**
     * Stores a finished challenge: the answers are judged and kept with the user's answers, and
     * the right ones count for the rank list. Answers {right_count, is_new_record,
     * history_best_cnt}.
     */
    private Object brushReport(ApiServer.Req req) {
        String user = user(req);
        long boxId = req.getLong("box_id", 0);
        if (store.first("boxes", "id", boxId) == null) {
            throw new ApiServer.ApiError(404, "题库不存在");
        }
        store.rememberUser(user, req.getLong("uid", 0), req.get("name"), req.get("face_url"));
        JsonArray answers = JsonParser.parseString(req.get("answers", "[]")).getAsJsonArray();
        int right = store.submitAnswers(user, boxId, answers);
        ApiStore.BrushRecord record = store.addBrushRecord(user, boxId, req.getLong("tech_id", 0), right,
                req.getLong("start_time", 0), req.getLong("end_time", 0));
        JsonObject report = new JsonObject();
        report.addProperty("right_count", right);
        report.addProperty("is_new_record", record.newRecord);
        report.addProperty("history_best_cnt", store.historyBest(user, boxId));
        return report;
    }

    /**
     * Stores a finished exercise (daily practice, chapter, paper, wrong questions): the answers
     * are judged and kept with the user's answers. Answers {right_count}.
     */
    private Object submitHomework(ApiServer.Req req) {
        String user = user(req);
        long boxId = req.getLong("box_id", 0);
        if (store.first("boxes", "id", boxId) == null) {
            throw new ApiServer.ApiError(404, "题库不存在");
        }
        JsonArray answers = JsonParser.parseString(req.get("answers", "[]")).getAsJsonArray();
        JsonObject report = new JsonObject();
        report.addProperty("right_count", store.submitAnswers(user, boxId, answers));
        return report;
    }

    /**
     * The questions of a paper in the paper's order (Homework {questionList}); a locked paper
     * only for a user whose box is free or activated.
     */
    private Object paperQuestions(ApiServer.Req req) {
        String user = user(req);
        JsonObject paper = store.first("papers", "id", req.require("paper_id"));
        if (paper == null) {
            throw new ApiServer.ApiError(404, "试卷不存在");
        }
        JsonObject box = store.first("boxes", "id", paper.get("box_id").getAsLong());
        boolean open = paper.get("is_lock").getAsInt() != 1 || box.get("free").getAsBoolean();
        for (JsonObject activation : store.where("activations", "box_id", box.get("id").getAsLong())) {
            String owner = ApiStore.text(activation.get("uid"));
            open |= owner.equals("*") || ("uid:" + owner).equals(user);
        }
        if (!open) {
            throw new ApiServer.ApiError(403, "该题库未激活");
        }
        JsonArray questions = new JsonArray();
        for (JsonElement id : paper.getAsJsonArray("question_ids")) {
            questions.add(publicQuestion(store.question(id.getAsLong())));
        }
        JsonObject homework = new JsonObject();
        homework.add("questionList", questions);
        return homework;
    }

    /** Today's rank list of a box (at most rows users) and the asking user's own figures. */
    private Object brushRank(ApiServer.Req req) {
        String user = user(req);
        long boxId = req.getLong("box_id", 0);
        int rows = (int) req.getLong("rows", 100);
        List<String> ranking = store.todayRanking(boxId);
        JsonArray list = new JsonArray();
        for (String ranked : ranking.subList(0, Math.min(rows, ranking.size()))) {
            ApiStore.UserInfo info = store.userInfo(ranked);
            JsonObject item = new JsonObject();
            item.addProperty("uid", info.uid);
            item.addProperty("best_cnt", store.todayBest(ranked, boxId));
            item.addProperty("name", info.name);
            item.addProperty("faceUrl", info.faceUrl);
            list.add(item);
        }
        JsonObject rank = new JsonObject();
        rank.add("brush_list", list);
        rank.add("user_info", ownInfo(user, boxId, ranking));
        rank.addProperty("time_mark", 1);
        return rank;
    }

    private JsonObject ownInfo(String user, long boxId, List<String> ranking) {
        ApiStore.UserInfo info = store.userInfo(user);
        JsonObject own = new JsonObject();
        own.addProperty("uid", info.uid);
        own.addProperty("name", info.name);
        own.addProperty("faceUrl", info.faceUrl);
        own.addProperty("history_best_cnt", store.historyBest(user, boxId));
        own.addProperty("serial_cnt", store.serialDays(user, boxId));
        own.addProperty("today_best_cnt", store.todayBest(user, boxId));
        own.addProperty("today_ranking", ranking.indexOf(user) + 1);
        return own;
    }

    /** The user's challenges in a box, newest first, paged by from/rows, with own figures. */
    private Object brushRecords(ApiServer.Req req) {
        String user = user(req);
        long boxId = req.getLong("box_id", 0);
        ApiStore.UserInfo info = store.userInfo(user);
        List<ApiStore.BrushRecord> all = store.brushRecords(user, boxId);
        JsonArray list = new JsonArray();
        for (ApiStore.BrushRecord record : page(all, req, 15)) {
            JsonObject day = new JsonObject();
            day.addProperty("uid", info.uid);
            day.addProperty("box_id", record.boxId);
            day.addProperty("user_homework_id", record.id);
            day.addProperty("homework_id", record.id);
            day.addProperty("homework_name", "刷题挑战");
            day.addProperty("num", record.num);
            day.addProperty("right_count", record.num);
            day.addProperty("state", 1);
            day.addProperty("random_type", 0);
            day.addProperty("create_date", record.createDate);
            day.addProperty("update_date", record.endTime != 0 ? record.endTime : record.createDate);
            day.addProperty("del_flag", "0");
            day.addProperty("is_new_record", record.newRecord);
            list.add(day);
        }
        JsonObject brush = new JsonObject();
        brush.addProperty("uid", info.uid);
        brush.addProperty("box_id", boxId);
        brush.addProperty("serial_cnt", store.serialDays(user, boxId));
        brush.addProperty("history_best_cnt", store.historyBest(user, boxId));
        JsonObject recordList = new JsonObject();
        recordList.add("list", list);
        recordList.addProperty("total", all.size());
        JsonObject records = new JsonObject();
        records.add("brush", brush);
        records.add("recordList", recordList);
        return records;
    }

    // ---- UserDataLoader ---------------------------------------------------------------------

    /** Adds a tag (id, tag, start, end in ms) to the user, for pushes. */
    private Object addUserTag(ApiServer.Req req) {
        String user = user(req);
        JsonObject tag = new JsonObject();
        tag.addProperty("id", req.require("id"));
        tag.addProperty("tag", req.require("tag"));
        tag.addProperty("start", req.getLong("start", 0));
        tag.addProperty("end", req.getLong("end", 0));
        store.addTag(user, tag);
        return tag;
    }

    // ---- UpgradePolicy ----------------------------------------------------------------------

    /**
     * The latest version of the app: {version_code, version_name, change_log, force, url}; the
     * package is served by this server (APK_PATH), so url names the host the request came to.
     */
    private Object appVersion(ApiServer.Req req) {
        JsonObject version = store.seedObject("app_version").deepCopy();
        if (version.size() == 0) {
            return null;
        }
        String host = req.headers.getOrDefault("host", "api.tiku.example");
        version.addProperty("url", "http://" + host + APK_PATH);
        return version;
    }

    /** The app's package; the real one cannot be had, so a placeholder of the right type. */
    private Object appPackage(ApiServer.Req req) {
        byte[] bytes = ("PK\u0003\u0004 placeholder package of version "
                + ApiStore.text(store.seedObject("app_version").get("version_name")))
                .getBytes(StandardCharsets.ISO_8859_1);
        return new ApiServer.Body("application/vnd.android.package-archive", bytes);
    }

    // ---- live-class API ---------------------------------------------------------------------

    /** Exchanges the app's token and the room for a session: the YY ticket and session token. */
    private Object liveAuth(ApiServer.Req req) {
        String token = req.get("token", "");
        String uid = req.get("uid", "0");
        if (token.isEmpty()) {
            JsonObject answer = ApiServer.error(401, "请先登录");
            answer.addProperty("uid", uid);
            return new ApiServer.Full(answer);
        }
        String roomId = req.get("room_id", "");
        String lessonId = req.get("lesson_id", "0");
        JsonObject data = new JsonObject();
        data.addProperty("token", "yyticket-" + uid + "-" + Integer.toHexString(token.hashCode()));
        data.addProperty("session_token", UUID.randomUUID().toString());
        data.addProperty("key_room_id", roomId);
        data.addProperty("class_id", lessonId);
        return data;
    }

    /** The page shown in place of the video while a class has not started, runs or has ended. */
    private Object liveState(ApiServer.Req req) {
        String state;
        switch (req.get("classstate", "0")) {
            case "1":
                state = "上课中";
                break;
            case "2":
                state = "课程已结束";
                break;
            default:
                state = "课程未开始";
                break;
        }
        return new ApiServer.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + state
                + "</title></head><body><p class=\"state\">" + state + "</p><p>频道 " + escape(req.get("sid", ""))
                + " / " + escape(req.get("ssid", "")) + "</p></body></html>");
    }

    /** Keeps the picture (file part "whiteboard") and answers where it is: "slide_path=<path>". */
    private Object slideUpload(ApiServer.Req req) {
        byte[] picture = req.files.get("whiteboard");
        if (picture == null) {
            throw new ApiServer.ApiError(400, "missing file whiteboard");
        }
        String name = req.get("whiteboard");
        String path = SLIDE_PREFIX + req.require("md5")
                + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        store.putSlide(path, picture);
        return new ApiServer.Body("text/plain; charset=utf-8",
                ("slide_path=" + path).getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps the feedback (fields, and the name and size of an attached file) and answers success. */
    private Object feedback(ApiServer.Req req) {
        JsonObject feedback = new JsonObject();
        for (Map.Entry<String, String> field : req.params.entrySet()) {
            feedback.addProperty(field.getKey(), field.getValue());
        }
        store.addFeedback(feedback);
        return new JsonObject();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
