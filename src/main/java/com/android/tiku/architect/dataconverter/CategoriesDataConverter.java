package com.android.tiku.architect.dataconverter;

import com.android.tiku.architect.storage.bean.Categories;
import com.android.tiku.architect.storage.bean.Course;
import com.android.tiku.architect.storage.bean.CourseSecond;
import com.android.tiku.architect.storage.bean.QuestionBox;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns categories and boxes into the id lists the loaders send, and the category tree into its
 * second level.
 */
public class CategoriesDataConverter {

    /** The ids of the categories joined with commas, e.g. "111,112"; "" for none. */
    public static String joinCategoryIds(List<Categories> categories) {
        Set<String> ids = new LinkedHashSet<>();
        if (categories != null) {
            for (Categories category : categories) {
                if (category != null && category.getId() != null) {
                    ids.add(String.valueOf(category.getId()));
                }
            }
        }
        return join(ids);
    }

    /** The ids of the boxes joined with commas, e.g. "1001,1002"; "" for none. */
    public static String joinBoxIds(List<QuestionBox> boxes) {
        return joinBoxIds(boxes, null);
    }

    /**
     * The ids of the boxes joined with commas, followed by those of savedIds ("1,2") that are not
     * among them, each once.
     */
    public static String joinBoxIds(List<QuestionBox> boxes, String savedIds) {
        Set<String> ids = new LinkedHashSet<>();
        if (boxes != null) {
            for (QuestionBox box : boxes) {
                if (box != null && box.getId() != null) {
                    ids.add(String.valueOf(box.getId()));
                }
            }
        }
        if (savedIds != null) {
            for (String id : savedIds.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return join(ids);
    }

    /**
     * The second-level categories (exams) of a category tree (List of Course), each told its
     * parent's id; an empty list for null.
     */
    public static List<CourseSecond> toCourseSecondList(List courses) {
        List<CourseSecond> seconds = new ArrayList<>();
        if (courses != null) {
            for (Object item : courses) {
                Course course = (Course) item;
                if (course != null && course.getChildren() != null) {
                    for (CourseSecond second : course.getChildren()) {
                        second.setCourseId(course.getId());
                        seconds.add(second);
                    }
                }
            }
        }
        return seconds;
    }

    private static String join(Set<String> ids) {
        StringBuilder joined = new StringBuilder();
        for (String id : ids) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(id);
        }
        return joined.toString();
    }
}
