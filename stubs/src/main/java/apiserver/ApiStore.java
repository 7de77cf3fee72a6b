// Stands in for the back-end's storage: the seed data (apiserver/seed.json) and, per user, what
// the app has sent (answers, brush challenges, chosen exam, tags, lesson progress, feedback,
// whiteboard pictures), from
// which the practice totals, wrong-question sets, brush reports and rank lists are computed (part
// of the replacement API server).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ApiStore {

    /** One answered topic. */
    static class AnswerRecord {
        final long boxId;
        final long questionId;
        final long topicId;
        final boolean right;
        final long time;

        AnswerRecord(long boxId, long questionId, long topicId, boolean right, long time) {
            this.boxId = boxId;
            this.questionId = questionId;
            this.topicId = topicId;
            this.right = right;
            this.time = time;
        }
    }

    /** One brush challenge: how many questions in a row were right. */
    static class BrushRecord {
        final long id;
        final String user;
        final long boxId;
        final long techId;
        final int num;
        final long startTime;
        final long endTime;
        final long createDate;
        boolean newRecord;

        BrushRecord(long id, String user, long boxId, long techId, int num, long startTime, long endTime,
                    long createDate) {
            this.id = id;
            this.user = user;
            this.boxId = boxId;
            this.techId = techId;
            this.num = num;
            this.startTime = startTime;
            this.endTime = endTime;
            this.createDate = createDate;
        }
    }

    /** What the server knows of a user: the id, name and avatar the app last sent. */
    static class UserInfo {
        long uid;
        String name = "";
        String faceUrl = "";
    }

    private static final ZoneId ZONE = ZoneId.systemDefault();

    private final JsonObject seed;
    private final Map<Long, JsonObject> questions = new LinkedHashMap<>();
    private final Map<Long, JsonObject> knowledges = new LinkedHashMap<>();
    private final Map<Long, JsonObject> chapters = new LinkedHashMap<>();

    private final Map<String, List<AnswerRecord>> answers = new HashMap<>();
    private final List<BrushRecord> brushRecords = new ArrayList<>();
    private final Map<String, UserInfo> users = new HashMap<>();
    private final Map<String, String> exams = new HashMap<>();
    private final Map<String, List<JsonObject>> tags = new HashMap<>();
    private final Map<String, Map<Long, JsonObject>> lastLessons = new HashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final Map<String, byte[]> slides = new HashMap<>();
    private final Set<String> refunded = new TreeSet<>();
    private long nextId = 1;

    ApiStore(JsonObject seed) {
        this.seed = seed;
        for (JsonElement q : seedArray("questions")) {
            questions.put(q.getAsJsonObject().get("id").getAsLong(), q.getAsJsonObject());
        }
        for (JsonElement k : seedArray("knowledges")) {
            knowledges.put(k.getAsJsonObject().get("id").getAsLong(), k.getAsJsonObject());
        }
        for (JsonElement c : seedArray("chapters")) {
            chapters.put(c.getAsJsonObject().get("id").getAsLong(), c.getAsJsonObject());
        }
    }

    static ApiStore fromSeed() throws IOException {
        InputStream in = ApiStore.class.getResourceAsStream("/apiserver/seed.json");
        if (in == null) {
            throw new IOException("apiserver/seed.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new ApiStore(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    long now() {
        return System.currentTimeMillis();
    }

    // ---- seed -------------------------------------------------------------------------------

    /** A top-level array of the seed ("categories", "boxes", ...); empty when absent. */
    JsonArray seedArray(String name) {
        JsonElement element = seed.get(name);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    /** The seed objects of an array whose field equals value (compared as text). */
    List<JsonObject> where(String array, String field, Object value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : seedArray(array)) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(field) && text(object.get(field)).equals(String.valueOf(value))) {
                found.add(object);
            }
        }
        return found;
    }

    /** A top-level object of the seed ("app_version"); empty when absent. */
    JsonObject seedObject(String name) {
        JsonElement element = seed.get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    JsonObject first(String array, String field, Object value) {
        List<JsonObject> found = where(array, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    JsonObject question(long id) {
        return questions.get(id);
    }

    JsonObject knowledge(long id) {
        return knowledges.get(id);
    }

    JsonObject chapter(long id) {
        return chapters.get(id);
    }

    /** Whether a seed item (course, paper, live class) belongs to the user: "*" is everybody. */
    static boolean owns(JsonObject item, String user) {
        if (!item.has("owners")) {
            return false;
        }
        for (JsonElement owner : item.getAsJsonArray("owners")) {
            String value = text(owner);
            if (value.equals("*") || value.equals(user)) {
                return true;
            }
        }
        return false;
    }

    /** Questions of a box, in seed order. */
    List<JsonObject> boxQuestions(long boxId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject q : questions.values()) {
            if (q.get("box_id").getAsLong() == boxId) {
                found.add(q);
            }
        }
        return found;
    }

    /** The chapter of a question's knowledge point, and that chapter's ancestors. */
    List<Long> chapterPath(JsonObject question) {
        List<Long> path = new ArrayList<>();
        JsonObject k = knowledges.get(question.get("knowledge_id").getAsLong());
        long chapterId = k != null ? k.get("chapter_id").getAsLong() : 0;
        while (chapterId != 0 && chapters.containsKey(chapterId)) {
            path.add(chapterId);
            chapterId = chapters.get(chapterId).get("parent_id").getAsLong();
        }
        return path;
    }

    static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    // ---- users ------------------------------------------------------------------------------

    /** The key a user's data is kept under: the uid the app sends, else its token. */
    static String userKey(String uid, String token) {
        return uid != null && !uid.isEmpty() && !uid.equals("0") ? "uid:" + uid : "token:" + token;
    }

    synchronized void rememberUser(String user, long uid, String name, String faceUrl) {
        UserInfo info = users.get(user);
        if (info == null) {
            info = new UserInfo();
            users.put(user, info);
        }
        if (uid != 0) {
            info.uid = uid;
        }
        if (name != null && !name.isEmpty()) {
            info.name = name;
        }
        if (faceUrl != null && !faceUrl.isEmpty()) {
            info.faceUrl = faceUrl;
        }
    }

    synchronized UserInfo userInfo(String user) {
        UserInfo info = users.get(user);
        if (info == null) {
            info = new UserInfo();
            if (user.startsWith("uid:")) {
                try {
                    info.uid = Long.parseLong(user.substring(4));
                } catch (NumberFormatException ignored) {
                    // a token-keyed user keeps uid 0
                }
            }
        }
        return info;
    }

    synchronized void saveExam(String user, String examId) {
        exams.put(user, examId);
    }

    /** The exam the user chose last, or null. */
    public synchronized String getExam(String user) {
        return exams.get(user);
    }

    synchronized void addTag(String user, JsonObject tag) {
        List<JsonObject> list = tags.get(user);
        if (list == null) {
            list = new ArrayList<>();
            tags.put(user, list);
        }
        list.add(tag);
    }

    /** The tags added for a user. */
    public synchronized List<JsonObject> getTags(String user) {
        List<JsonObject> list = tags.get(user);
        return list == null ? new ArrayList<JsonObject>() : new ArrayList<>(list);
    }

    synchronized void setLastLesson(String user, long courseId, JsonObject lesson) {
        Map<Long, JsonObject> map = lastLessons.get(user);
        if (map == null) {
            map = new HashMap<>();
            lastLessons.put(user, map);
        }
        map.put(courseId, lesson);
    }

    synchronized JsonObject lastLesson(String user, long courseId) {
        Map<Long, JsonObject> map = lastLessons.get(user);
        return map == null ? null : map.get(courseId);
    }

    synchronized void addFeedback(JsonObject feedback) {
        feedbacks.add(feedback);
    }

    /** The feedback posts received, oldest first. */
    public synchronized List<JsonObject> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    synchronized void putSlide(String path, byte[] picture) {
        slides.put(path, picture);
    }

    /** The picture uploaded as a whiteboard page at path, or null. */
    synchronized byte[] slide(String path) {
        return slides.get(path);
    }

    /** Takes back all the user has bought (a refund): no course, live class or paper is theirs. */
    public synchronized void refundAll(String user) {
        refunded.add(user);
    }

    /** Whether the user has bought the seed item (its owners) and kept it. */
    synchronized boolean hasBought(JsonObject item, String user) {
        return !refunded.contains(user) && owns(item, user);
    }

    // ---- answers ----------------------------------------------------------------------------

    /**
     * Judges and stores a user's answers: a JSON array of {question_id, topic_id, answer:[..]}.
     * A topic is right when the chosen options (or the blank texts) equal the topic's answer,
     * order and case aside.
     *
     * @return how many of the answers were right
     */
    synchronized int submitAnswers(String user, long boxId, JsonArray submitted) {
        List<AnswerRecord> list = answers.get(user);
        if (list == null) {
            list = new ArrayList<>();
            answers.put(user, list);
        }
        int right = 0;
        long time = now();
        for (JsonElement element : submitted) {
            JsonObject answer = element.getAsJsonObject();
            long questionId = answer.get("question_id").getAsLong();
            JsonObject question = questions.get(questionId);
            if (question == null) {
                throw new ApiServer.ApiError(400, "no question " + questionId);
            }
            long topicId = answer.has("topic_id") ? answer.get("topic_id").getAsLong() : 0;
            JsonObject topic = findTopic(question, topicId);
            boolean isRight = topic != null && sameAnswer(topic.getAsJsonArray("answer_option"),
                    answer.has("answer") ? answer.getAsJsonArray("answer") : new JsonArray());
            if (isRight) {
                right++;
            }
            list.add(new AnswerRecord(boxId != 0 ? boxId : question.get("box_id").getAsLong(), questionId,
                    topic != null ? topic.get("id").getAsLong() : topicId, isRight, time));
        }
        return right;
    }

    private static JsonObject findTopic(JsonObject question, long topicId) {
        JsonArray topics = question.getAsJsonArray("topic_list");
        for (JsonElement topic : topics) {
            if (topicId == 0 || topic.getAsJsonObject().get("id").getAsLong() == topicId) {
                return topic.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean sameAnswer(JsonArray expected, JsonArray given) {
        return normalize(expected).equals(normalize(given)) && !normalize(expected).isEmpty();
    }

    private static Set<String> normalize(JsonArray values) {
        Set<String> set = new TreeSet<>();
        for (JsonElement value : values) {
            String text = text(value).trim().toUpperCase(Locale.ROOT);
            if (!text.isEmpty()) {
                set.add(text);
            }
        }
        return set;
    }

    /** The user's answers, oldest first. */
    synchronized List<AnswerRecord> answersOf(String user) {
        List<AnswerRecord> list = answers.get(user);
        return list == null ? new ArrayList<AnswerRecord>() : new ArrayList<>(list);
    }

    /**
     * The questions the user got wrong the last time they answered them (a question is wrong when
     * any of its topics was answered wrong in its latest answer), of one box.
     */
    synchronized Set<Long> wrongQuestions(String user, long boxId) {
        Map<Long, Boolean> latestTopic = new LinkedHashMap<>();
        Map<Long, Long> topicQuestion = new HashMap<>();
        for (AnswerRecord record : answersOf(user)) {
            if (boxId == 0 || record.boxId == boxId) {
                latestTopic.put(record.topicId, record.right);
                topicQuestion.put(record.topicId, record.questionId);
            }
        }
        Set<Long> wrong = new TreeSet<>();
        for (Map.Entry<Long, Boolean> entry : latestTopic.entrySet()) {
            if (!entry.getValue()) {
                wrong.add(topicQuestion.get(entry.getKey()));
            }
        }
        return wrong;
    }

    /** The questions of one box the user has answered at least once. */
    synchronized Set<Long> doneQuestions(String user, long boxId) {
        Set<Long> done = new TreeSet<>();
        for (AnswerRecord record : answersOf(user)) {
            if (boxId == 0 || record.boxId == boxId) {
                done.add(record.questionId);
            }
        }
        return done;
    }

    // ---- brush challenges -------------------------------------------------------------------

    synchronized BrushRecord addBrushRecord(String user, long boxId, long techId, int num, long startTime,
                                            long endTime) {
        int best = historyBest(user, boxId);
        BrushRecord record = new BrushRecord(nextId++, user, boxId, techId, num, startTime, endTime, now());
        record.newRecord = num > best;
        brushRecords.add(record);
        return record;
    }

    /** The user's challenges in a box, newest first. */
    synchronized List<BrushRecord> brushRecords(String user, long boxId) {
        List<BrushRecord> list = new ArrayList<>();
        for (BrushRecord record : brushRecords) {
            if (record.user.equals(user) && record.boxId == boxId) {
                list.add(record);
            }
        }
        Collections.reverse(list);
        return list;
    }

    synchronized int historyBest(String user, long boxId) {
        int best = 0;
        for (BrushRecord record : brushRecords(user, boxId)) {
            best = Math.max(best, record.num);
        }
        return best;
    }

    /** The user's best challenge of today in a box; null when none today. */
    synchronized Integer todayBest(String user, long boxId) {
        LocalDate today = day(now());
        Integer best = null;
        for (BrushRecord record : brushRecords(user, boxId)) {
            if (day(record.createDate).equals(today)) {
                best = best == null ? record.num : Math.max(best, record.num);
            }
        }
        return best;
    }

    /** How many days in a row, up to today, the user has done a challenge in the box. */
    synchronized int serialDays(String user, long boxId) {
        Set<LocalDate> days = new TreeSet<>();
        for (BrushRecord record : brushRecords(user, boxId)) {
            days.add(day(record.createDate));
        }
        int count = 0;
        LocalDate day = day(now());
        while (days.contains(day)) {
            count++;
            day = day.minusDays(1);
        }
        return count;
    }

    /** The users with a challenge today in the box, best first (ties: who reached it first). */
    synchronized List<String> todayRanking(long boxId) {
        LocalDate today = day(now());
        final Map<String, Integer> best = new LinkedHashMap<>();
        final Map<String, Long> reached = new HashMap<>();
        for (BrushRecord record : brushRecords) {
            if (record.boxId == boxId && day(record.createDate).equals(today)) {
                Integer old = best.get(record.user);
                if (old == null || record.num > old) {
                    best.put(record.user, record.num);
                    reached.put(record.user, record.createDate);
                }
            }
        }
        List<String> users = new ArrayList<>(best.keySet());
        users.sort((a, b) -> {
            int byCount = Integer.compare(best.get(b), best.get(a));
            return byCount != 0 ? byCount : Long.compare(reached.get(a), reached.get(b));
        });
        return users;
    }

    static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZONE).toLocalDate();
    }
}
