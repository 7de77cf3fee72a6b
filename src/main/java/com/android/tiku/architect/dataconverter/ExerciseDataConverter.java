package com.android.tiku.architect.dataconverter;

import com.android.tiku.architect.model.Question;
import com.android.tiku.architect.model.wrapper.HtmlElementWrapper;
import com.android.tiku.architect.model.wrapper.QuestionWrapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prepares questions for the question panels, reads question content that comes as a script,
 * splits question html into text and images, and writes the user's answers for the server.
 */
public class ExerciseDataConverter {

    private static final Pattern IMG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern SRC = Pattern.compile("\\bsrc\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern WIDTH = Pattern.compile("\\bwidth\\s*=\\s*[\"']?(\\d+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern HEIGHT = Pattern.compile("\\bheight\\s*=\\s*[\"']?(\\d+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    private static final Pattern STRING_LITERAL = Pattern.compile("\"(?:[^\"\\\\]|\\\\.)*\"", Pattern.DOTALL);

    /** Whether content is the address of a script (http(s), path ending in .js) rather than html. */
    public static boolean isJsLink(String content) {
        if (content == null) {
            return false;
        }
        String text = content.trim().toLowerCase();
        int query = text.indexOf('?');
        String path = query < 0 ? text : text.substring(0, query);
        return (text.startsWith("http://") || text.startsWith("https://")) && path.endsWith(".js")
                && !text.contains(" ") && !text.contains("<");
    }

    /**
     * The html a question script holds: the script assigns one string literal
     * (var html = "..."); its text is returned. A script without a string literal is returned
     * as it is.
     */
    public static String convertJs(String script) {
        if (script == null) {
            return null;
        }
        Matcher m = STRING_LITERAL.matcher(script);
        if (!m.find()) {
            return script;
        }
        return JsonParser.parseString(m.group()).getAsString();
    }

    /**
     * The text runs and images of html in document order. Text keeps its inline tags; runs with
     * no visible text are dropped. An image takes its size from the tag (0 when absent).
     */
    public static List<HtmlElementWrapper> parseHtmlElements(String html) {
        List<HtmlElementWrapper> elements = new ArrayList<>();
        if (html == null) {
            return elements;
        }
        Matcher img = IMG.matcher(html);
        int from = 0;
        while (img.find()) {
            addText(elements, html.substring(from, img.start()));
            Matcher src = SRC.matcher(img.group());
            if (src.find()) {
                HtmlElementWrapper image = new HtmlElementWrapper(HtmlElementWrapper.TYPE_IMAGE, src.group(1));
                Matcher width = WIDTH.matcher(img.group());
                Matcher height = HEIGHT.matcher(img.group());
                image.width = width.find() ? Integer.parseInt(width.group(1)) : 0;
                image.height = height.find() ? Integer.parseInt(height.group(1)) : 0;
                elements.add(image);
            }
            from = img.end();
        }
        addText(elements, html.substring(from));
        return elements;
    }

    private static void addText(List<HtmlElementWrapper> elements, String text) {
        String visible = TAG.matcher(text).replaceAll("").replace("&nbsp;", " ").trim();
        if (!visible.isEmpty()) {
            elements.add(new HtmlElementWrapper(HtmlElementWrapper.TYPE_TEXT, text.trim()));
        }
    }

    /**
     * Makes a question ready for the panels: a question without topics gets one topic made of
     * itself; a topic without content takes the question's (a single-topic question's content
     * is its topic's); lists that are missing become empty and a topic without a type takes the
     * question's.
     */
    public static void convert(Question question) {
        if (question == null) {
            return;
        }
        if (question.topic_list == null) {
            question.topic_list = new ArrayList<>();
        }
        if (question.topic_list.isEmpty() && question.content != null) {
            Question.Topic topic = new Question.Topic();
            topic.id = question.id;
            topic.qtype = question.qtype;
            topic.content = question.content;
            question.topic_list.add(topic);
        }
        for (Question.Topic topic : question.topic_list) {
            if ((topic.content == null || topic.content.isEmpty()) && question.topic_list.size() == 1) {
                topic.content = question.content;
            }
            if (topic.option_list == null) {
                topic.option_list = new ArrayList<>();
            }
            if (topic.answer_option == null) {
                topic.answer_option = new ArrayList<>();
            }
            if (topic.qtype == 0 && question.qtype != 0 && question.topic_list.size() == 1) {
                topic.qtype = question.qtype;
            }
        }
        if (question.pics == null) {
            question.pics = new ArrayList<>();
        }
        if (question.mp3s == null) {
            question.mp3s = new ArrayList<>();
        }
        if (question.videos == null) {
            question.videos = new ArrayList<>();
        }
    }

    /** The brush screen's name for convert. */
    public static void convertQuestion(Question question) {
        convert(question);
    }

    /**
     * The answers of the wrappers for the server: a JSON array of {question_id, topic_id, qtype,
     * answer}, answer being the chosen option values, or the filled-in blanks for a topic without
     * chosen options.
     */
    public static String toAnswerJson(List<QuestionWrapper> wrappers) {
        JsonArray array = new JsonArray();
        if (wrappers != null) {
            for (QuestionWrapper wrapper : wrappers) {
                if (wrapper.answers == null) {
                    continue;
                }
                for (QuestionWrapper.Answer answer : wrapper.answers) {
                    JsonObject item = new JsonObject();
                    item.addProperty("question_id", answer.questionId != 0 ? answer.questionId : wrapper.questionId);
                    item.addProperty("topic_id", answer.topicId);
                    item.addProperty("qtype", answer.qtype);
                    JsonArray values = new JsonArray();
                    if (answer.optionAnswers != null && !answer.optionAnswers.isEmpty()) {
                        for (String option : answer.optionAnswers) {
                            values.add(option);
                        }
                    } else if (answer.blankAnswers != null) {
                        for (String blank : answer.blankAnswers) {
                            if (blank != null) {
                                values.add(blank);
                            }
                        }
                    }
                    item.add("answer", values);
                    array.add(item);
                }
            }
        }
        return array.toString();
    }
}
