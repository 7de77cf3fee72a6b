/*
 * Lists one tab's lessons as numbered rows, adds a study-status badge to each title and highlights
 * the selected row. Lessons and the listener must be set before onCreateView, because the list is
 * read only there. refreshSelection relies on folderAdapter, which onCreateView creates. A tap on
 * an unpublished lesson shows a toast with its publish date. A tap on any other lesson highlights
 * its row and passes the adapter's list and the index to the host through EventListener.
 */
package zaltenex.com.offlinecourse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tiku.architect.common.base.AbstractBaseAdapter;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.model.DBLesson;
import com.android.tiku.architect.ui.RoundedBackgroundSpan;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.daoyou.R;
import com.zaltenex.ghost.utils.DisplayUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CourseFolderFragment extends BaseFragment {

    private ListView lessonListView;
    private CourseFolderAdapter folderAdapter;
    private LoadingLayout loadingLayout;
    private int position;
    private EventListener eventListener;
    private List<DBLesson> lessons;
    private boolean newLessonMode = true;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLessons(List<DBLesson> lessons) {
        this.lessons = lessons;
    }

    public void applyThemeIfEnabled(boolean isNewLessonsTab) {
        this.newLessonMode = isNewLessonsTab;
    }

    public static CourseFolderFragment newInstance(int position) {
        CourseFolderFragment fragment = new CourseFolderFragment();
        fragment.setPosition(position);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.frg_course_folder, container, false);
        lessonListView = (ListView) contentView
                .findViewById(R.id.inform_listview);
        folderAdapter = new CourseFolderAdapter(getContext());
        lessonListView.setOnItemClickListener(itemClickListener);
        loadingLayout = (LoadingLayout) contentView.findViewById(R.id.loading_layout);
        // A null or empty list shows the empty state and never attaches the adapter to the list
        // view.
        if (lessons == null || lessons.size() == 0) {
            //显示没有内容
            showEmptyState();
        } else {
            folderAdapter.setItems(lessons);
            lessonListView.setAdapter(folderAdapter);
        }
        return contentView;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DBLesson lesson = (DBLesson) folderAdapter.getItem(position);
            // A status of 0 blocks playback. The toast includes the publish date when it is
            // positive and falls back to a generic notice otherwise.
            if (lesson.getSafeStatus() == 0) {
                //提示
                long data = lesson.getSafePublish_date();
                if (data > 0) {
                    ToastUtils.showLong(getActivity(), getResources().getString(R.string.lesson_prepare_notice_params, formatDate(data)));
                } else {
                    ToastUtils.showLong(getActivity(), getResources().getString(R.string.lesson_prepare_notice_no_params));
                }
                return;
            }
            // The row is highlighted before the host starts playback, so the selection is visible
            // even if the host does nothing.
            refreshSelection(position);
            if (eventListener != null) {
                eventListener.onLessonSelected(folderAdapter.getItems(), position);
            }
        }
    };

    /**
     * 显示没有数据状态
     */
    private void showEmptyState() {
        this.loadingLayout.setEmptyIconAndText(R.mipmap.icon_empty_course, R.string.no_content);
        this.loadingLayout.setState(3);
        this.loadingLayout.setVisibility(View.VISIBLE);
    }

    public class CourseFolderAdapter extends AbstractBaseAdapter<DBLesson> {

        /**
         * Pads row numbers to two digits: position 0 shows "01", 9 shows "10" and 99 shows "100".
         */
        private DecimalFormat indexFormat = new DecimalFormat("00");
        /**
         * -1 matches no position, so no row is highlighted until refreshSelection runs.
         */
        private int selectedIndex = -1;

        public CourseFolderAdapter(Context context) {
            super(context);
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            DBLesson dbclass = (DBLesson) getItem(position);
            // Rows are inflated only when there is no view to recycle. Recycled rows reuse the
            // ViewHolder in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_lesson, null);
                viewHolder = new ViewHolder();
                viewHolder.indexView = (TextView) convertView.findViewById(R.id.lesson_index);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.lesson_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.indexView.setText(indexFormat.format(position + 1));
            viewHolder.titleView.setText(dbclass.getTitle());
            // A null title keeps the plain text set just above and gets no badge.
            if (dbclass.getTitle() != null) {
                setTitleWithStatus(viewHolder.titleView, dbclass.getSafeStudyProgress(), dbclass.getTitle());
            }
            // Every row sets its colors explicitly, so a recycled row never keeps the previous
            // highlight.
            if (selectedIndex == position) {
                viewHolder.indexView.setTextColor(getContext().getResources().getColor(R.color.main_blue_0b86e5));
                viewHolder.titleView.setTextColor(getContext().getResources().getColor(R.color.main_blue_0b86e5));
            } else {
                viewHolder.indexView.setTextColor(getContext().getResources().getColor(R.color.bottom_bar_divider_bg_color));
                viewHolder.titleView.setTextColor(getContext().getResources().getColor(R.color.common_text_color_222222));
            }
            return convertView;
        }

        private int learningColor = Color.parseColor("#f28919");
        private int doneColor = Color.parseColor("#0b86e5");

        /**
         * Appends the label after two spaces and puts the rounded background on the label only.
         * For example, with the title "Intro" (5 chars), the text "Intro  学习中" is 10 chars long
         * and the span covers 7 to 10. Status 0 uses the orange learning color and 1 uses the blue
         * done color. Any other status adds no badge.
         */
        private void setTitleWithStatus(TextView textView, int status, String title) {
            switch (status) {
                case 0:
                    //学习中
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                    stringBuilder.append(title);
                    stringBuilder.append("  学习中");
                    stringBuilder.setSpan(new RoundedBackgroundSpan(context, learningColor, learningColor, DisplayUtils.dpToPx(context, 10.0F))
                            , title.length() + 2, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(stringBuilder);
                    break;
                case 1:
                    //已完成
                    SpannableStringBuilder stringBuilder2 = new SpannableStringBuilder();
                    stringBuilder2.append(title);
                    stringBuilder2.append("  已完成");
                    stringBuilder2.setSpan(new RoundedBackgroundSpan(context, doneColor, doneColor, DisplayUtils.dpToPx(context, 10.0F))
                            , title.length() + 2, stringBuilder2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(stringBuilder2);
                    break;
            }
        }

        private class ViewHolder {
            TextView indexView;

            TextView titleView;
        }
    }

    /**
     * Reads data as epoch milliseconds and formats it as year-month-day in the device's default
     * time zone.
     */
    public static String formatDate(long data) {
        Date date = new Date(data);
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Moves the highlight and redraws the visible rows. The host calls it for auto-advance and
     * resume as well as for taps.
     */
    public void refreshSelection(int position) {
        this.folderAdapter.setSelectedIndex(position);
        this.folderAdapter.notifyDataSetChanged();
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public interface EventListener {

        void onLessonSelected(List<DBLesson> lessons, int position);
    }

}
