/*
 * Helpers shared by the brush tests, all driving real activities under Robolectric. homeWithExam
 * and rankList walk the first-start screens to the rank list, while userWithAvatar and
 * registeredUser prepare the signed-in user. answer and pastChallenges take the right options from
 * the resource apiserver/seed.json, so tests never hard-code answers. popupView searches the
 * window manager's roots and find searches a view tree. The answer map is built once and kept in a
 * static field for the whole test run.
 */
package com.android.tiku.architect.activity.brushquestion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.activity.HomeActivityV3;
import com.android.tiku.architect.common.ui.question.OptionView;
import com.android.tiku.architect.dataloader.QuestionDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tiku.user.DataApiFactory;
import com.tiku.user.IUserApi;
import com.tiku.user.response.UserResponseRes;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertNotNull;

/** What the brush-challenge tests share: the way to the rank list, a user who knows the answers. */
final class BrushTestSupport {

    /**
     * BOX is the box that pastChallenges submits to and that tests store as the current box.
     */
    static final long BOX = 1001;

    private BrushTestSupport() {
    }

    /** The launcher on a first start: the exam choice, the first exam's subjects saved, the home. */
    static Activity homeWithExam() {
        Context app = RuntimeEnvironment.getApplication();
        Activity home = JobTestSupport.launch(new Intent(app, HomeActivityV3.class));
        // A first start of HomeActivityV3 starts the course manager, read here as its next started
        // activity.
        Activity manager = JobTestSupport.launchNext(home);
        ExpandableListView exams = (ExpandableListView) manager.findViewById(R.id.elv_course_manager);
        exams.expandGroup(0);
        JobTestSupport.settle();
        // ExpandableListView clicks use flat positions: 0 is the expanded group's header and 1 its
        // first child.
        exams.performItemClick(null, 1, 0);
        manager.findViewById(R.id.btn_title_right).performClick();
        Activity subjects = JobTestSupport.launchNext(manager);
        subjects.findViewById(R.id.right_title_view).performClick();
        // settle lets the chosen subjects be saved before the home opens.
        JobTestSupport.settle();
        return JobTestSupport.launchNext(subjects);
    }

    /** The home's brush-challenge tile: the rank list of the current subject. */
    static Activity rankList(Activity home) {
        // Clicking the tile starts the rank list, returned as the home's next started activity.
        home.findViewById(R.id.home_item_simulation_paper).performClick();
        return JobTestSupport.launchNext(home);
    }

    /** A signed-in user who has chosen an avatar and a nickname before. */
    static User userWithAvatar(int id, String nickName) {
        User user = JobTestSupport.signedInUser(id);
        // Saving the user locally with Face and nickName set makes the challenge entry skip the
        // avatar prompt.
        user.Face = "http://uagent.company.example/static/face/03.png";
        user.nickName = nickName;
        UserHelper.saveUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** An account of the sign-in service (registered with the SMS code it sent), signed in. */
    static User registeredUser(String phone) {
        IUserApi api = DataApiFactory.getInstance().getUserApi();
        // The verification code is not returned to the caller. The user API logs it under the tag
        // UserApi as the phone followed by ": code" and digits, and the code is read back from
        // ShadowLog. A later matching entry overwrites an earlier one, so the latest code wins.
        // With no match, code stays null.
        api.requestVerifyCode(phone, 0).toBlocking().first();
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UserApi")) {
            Matcher m = Pattern.compile(phone + ": code (\\d+)").matcher(item.msg);
            if (m.find()) {
                code = m.group(1);
            }
        }
        UserResponseRes res = api.register("secret1", phone, code, 0).toBlocking().first();
        // The blocking register response's data becomes the User, which is stamped with the
        // current time as its last login and saved locally.
        User user = UserHelper.convertUserResponseToUser(res.data);
        user.lastLoginTime = System.currentTimeMillis();
        UserHelper.saveUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** The right options of each topic of the seed, by the topic's option texts. */
    private static Map<String, List<String>> answers;

    /**
     * Builds the map on first use. Each topic's key is its option contents, each followed by '|',
     * so options "a" and "b" give "a|b|". The value lists the topic's answer_option values. Topics
     * with identical option texts share a key, and the later one wins.
     */
    private static Map<String, List<String>> answers() {
        if (answers == null) {
            answers = new HashMap<>();
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(BrushTestSupport.class.getClassLoader()
                    .getResourceAsStream("apiserver/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement question : seed.getAsJsonArray("questions")) {
                for (JsonElement topic : question.getAsJsonObject().getAsJsonArray("topic_list")) {
                    StringBuilder key = new StringBuilder();
                    for (JsonElement option : topic.getAsJsonObject().getAsJsonArray("option_list")) {
                        key.append(option.getAsJsonObject().get("content").getAsString()).append('|');
                    }
                    List<String> right = new ArrayList<>();
                    for (JsonElement value : topic.getAsJsonObject().getAsJsonArray("answer_option")) {
                        right.add(value.getAsString());
                    }
                    answers.put(key.toString(), right);
                }
            }
        }
        return answers;
    }

    /** Answers the question on screen, rightly or not, as a user who knows the answers. */
    static void answer(Activity brush, boolean right) {
        // The key is rebuilt the same way from the on-screen options, so a match needs the screen
        // to show the options in seed order.
        List<OptionView> options = find(brush.findViewById(R.id.brush_question_panel), OptionView.class);
        StringBuilder key = new StringBuilder();
        for (OptionView option : options) {
            key.append(option.getOption().content).append('|');
        }
        List<String> rightValues = answers().get(key.toString());
        assertNotNull("a question of the seed", rightValues);
        List<Button> confirms = find(brush.findViewById(R.id.brush_question_panel), Button.class);
        // For a right answer, every right option is clicked. For a wrong one, only the first wrong
        // option is clicked and the loop stops. With right values B and D, right clicks B and D,
        // while wrong clicks A only.
        for (OptionView option : options) {
            if (rightValues.contains(option.getOption().value) == right) {
                option.performClick();
                if (!right) {
                    break;
                }
            }
        }
        // Every button in the panel is clicked, and settle then lets the result and the next
        // question load.
        for (Button confirm : confirms) {
            confirm.performClick();
        }
        JobTestSupport.settle();
    }

    /** Challenges the user did before, each with the given number of right answers in a row. */
    static void pastChallenges(int... rightCounts) {
        // Keeps the seed questions of BOX with qtype 0, in file order.
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(BrushTestSupport.class.getClassLoader()
                .getResourceAsStream("apiserver/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        List<JsonObject> questions = new ArrayList<>();
        for (JsonElement question : seed.getAsJsonArray("questions")) {
            JsonObject q = question.getAsJsonObject();
            if (q.get("box_id").getAsLong() == BOX && q.get("qtype").getAsInt() == 0) {
                questions.add(q);
            }
        }
        final List<Object> done = new ArrayList<>();
        // Each count submits that many of the leading questions with their first topic's right
        // options, so count 3 answers questions 1 to 3. A count above the number of kept questions
        // makes subList throw.
        for (int count : rightCounts) {
            JsonArray submitted = new JsonArray();
            for (JsonObject q : questions.subList(0, count)) {
                JsonObject topic = q.getAsJsonArray("topic_list").get(0).getAsJsonObject();
                JsonObject answer = new JsonObject();
                answer.addProperty("question_id", q.get("id").getAsLong());
                answer.addProperty("topic_id", topic.get("id").getAsLong());
                answer.addProperty("qtype", 0);
                answer.add("answer", topic.get("answer_option"));
                submitted.add(answer);
            }
            // Each challenge is submitted as a brush report for BOX under the tag past-challenges,
            // and settle runs the request before the next one.
            QuestionDataLoader.getInstance().loadBrushReport(RuntimeEnvironment.getApplication(),
                    new IEnvironment() {
                        @Override
                        public String getEnvironmentTag() {
                            return "past-challenges";
                        }
                    }, new IBaseLoadHandler() {
                        @Override
                        public void onDataBack(Object data) {
                            done.add(data);
                        }

                        @Override
                        public void onDataFail(DataFailType failType) {
                            // Throwing inside the handler fails the test with the fail type.
                            throw new AssertionError(failType);
                        }
                    }, BOX, 0, 1000, 2000, submitted.toString());
            JobTestSupport.settle();
        }
        // The count check also catches loads whose handlers were never called.
        if (done.size() != rightCounts.length) {
            throw new AssertionError("challenges not stored: " + done.size());
        }
    }

    /** A view with the id in a popup window shown over the activity; null when none shows it. */
    static View popupView(Activity activity, int id) {
        // The shadow lists the root views added to the activity's window manager, popup windows
        // among them.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            View view = root.findViewById(id);
            // A root whose parent is null is not attached to a window, so a popup that has been
            // closed is not matched.
            if (view != null && root.getParent() != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Searches depth-first in pre-order, so a matching root comes first, then the matches under
     * each child in child order. Views that are not ViewGroups end the recursion.
     */
    static <T> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
