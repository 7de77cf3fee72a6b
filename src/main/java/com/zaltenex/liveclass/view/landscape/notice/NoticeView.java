/*
 * A fragment that draws a notice banner and moves to the next notice every ten seconds. The
 * presenter is set before the view is created, and onCreateView attaches this fragment, after
 * which the presenter calls showNotice or hideNotice. Each showNotice restarts a ten-second timer
 * on a main-looper handler whose message calls refreshNotice, which asks the presenter for the
 * next notice. Closing dismisses the current notice and refreshes at once. Tapping the text offers
 * to open its url in a browser after a confirm dialog.
 */
package com.zaltenex.liveclass.view.landscape.notice;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltenex.edusdk.Notice;
import com.zaltenex.ghost.utils.IntentUtils;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.data.Orientation;
import com.zaltenex.liveclass.widget.CommonDialog;

import java.lang.ref.WeakReference;

public class NoticeView extends Fragment implements View.OnClickListener, NoticeContract.View {
    /**
     * The handler holds the fragment only through a weak reference, so a pending timer message
     * does not keep the fragment alive. Message 100 is the only message it acts on.
     */
    private Handler handler = new MyHandler(this);
    private NoticeContract.Presenter presenter;
    private View rootView;
    private TextView textView;
    private ImageView closeButton;

    public void setPresenter(NoticeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void destroy() {
        
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.lc_fragment_notice, container, false);
        rootView = view.findViewById(R.id.notice_root);
        textView = (TextView) view.findViewById(R.id.notice_text);
        closeButton = (ImageView) view.findViewById(R.id.btn_close);

        textView.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The view is attached last because attachView calls showNotice or hideNotice right away,
        // and those use rootView and textView found above.
        presenter.attachView(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending ten-second refresh so that it does not fire after the view is gone.
        handler.removeMessages(100);
        presenter.detachView();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.notice_text) {
            openLink();
        } else if (id == R.id.btn_close) {
            onCloseClicked();
        }
    }

    private void openLink() {
        final Notice notice = presenter.getLinkedNotice();
        // If there is no notice, or the notice has no url, tapping the text does nothing.
        if (notice == null || TextUtils.isEmpty(notice.url)) {
            // ignore, do nothing
            return;
        }

        new CommonDialog.Builder(getActivity())
                .setMessage("使用浏览器打开网页")
                .setLeftButton(R.string.lc_cancel, null)
                .setRightButton(R.string.lc_common_ok, new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(CommonDialog dialog, int which) {
                        // commit to open url
                        String url = notice.url;
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        // openBrowser returns false when no browser could be started, and the user
                        // then sees a short toast saying so (打开浏览器失败).
                        boolean startResult = IntentUtils.openBrowser(getActivity(), url);
                        if (!startResult) {
                            Toast.makeText(dialog.getContext(), "打开浏览器失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).show();
    }

    private void onCloseClicked() {
        // The current notice is disabled first, so the refresh that follows selects the next
        // notice only after it.
        presenter.dismissNotice();

        refreshNotice();
    }

    private void refreshNotice() {
        // This also runs from the handler, so it may be reached after the fragment has left its
        // activity, and then it does nothing.
        if (isDetached()) {
            return;
        }
        // In portrait the portrait notice is the one shown, and moving on is its part: this one
        // waits, so the current notice stays.
        if (!Orientation.isLandscape()) {
            // This uses the same ten-second retry as showNotice, so the check repeats until
            // landscape returns.
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 10 * 1000);
            return;
        }

        // In landscape, a null next notice hides the banner. The timer is not re-armed, since only
        // showNotice and the portrait branch send message 100.
        Notice notice = presenter.getNotice();
        if (notice != null) {
            showNotice(notice);
        } else {
            hideNotice();
        }
    }

    @Override
    public void showNotice(Notice notice) {
        rootView.setVisibility(View.VISIBLE);
        // A notice with a url is underlined by wrapping its content in a u tag that Html.fromHtml
        // parses. The content is placed into the HTML unchanged.
        if (!TextUtils.isEmpty(notice.url)) {
            textView.setText(Html.fromHtml("<u>" + notice.content + "</u>"));
        } else {
            textView.setText(notice.content);
        }

        // Removing before sending keeps at most one timer pending, so repeated shows restart the
        // ten seconds instead of stacking.
        handler.removeMessages(100);
        handler.sendEmptyMessageDelayed(100, 10 * 1000);
    }

    @Override
    public void hideNotice() {
        rootView.setVisibility(View.GONE);
    }

    private static class MyHandler extends Handler {
        private WeakReference<NoticeView> viewRef;

        public MyHandler(NoticeView view) {
            // The handler is bound to the main looper, so refreshNotice runs on the UI thread.
            super(Looper.getMainLooper());
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                NoticeView view = viewRef.get();
                if (view != null) {
                    view.refreshNotice();
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }
}
