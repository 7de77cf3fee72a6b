/*
 * Shows the portrait notice as a popup below the anchor view and handles its two taps. Tapping the
 * content opens the presenter's link notice in a browser after a confirm dialog. Tapping confirm
 * dismisses the current notice, then shows the next one or hides the popup. Every show, and every
 * hide of an existing popup, posts UpdatePopupVisibleEvent on the RxBus; the popup is created on
 * the first showNotice and added to the container once.
 */
package com.zaltenex.liveclass.view.portrait.notice;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltenex.edusdk.Notice;
import com.zaltenex.ghost.utils.IntentUtils;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.ghost.widget.StaticPopupWindow;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.ui.UpdatePopupVisibleEvent;
import com.zaltenex.liveclass.widget.CommonDialog;

/**
 * 【竖屏】公告
 *
 */
public class NoticeViewP implements NoticeContractP.View {

    private Context context;
    private View anchorView;
    private ViewGroup container;

    private NoticePopup noticePopup;

    private NoticeContractP.Presenter presenter;

    public NoticeViewP(Context context, View anchorView, ViewGroup container) {
        this.context = context;
        this.anchorView = anchorView;
        this.container = container;
    }

    public void attach(NoticeContractP.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void destroy() {
        hide();
        presenter.detachView();
    }

    private void refresh() {
        // The current notice is disabled first, so the following query sees the component after
        // the disable and can return a different notice or none.
        presenter.dismiss();

        Notice notice = presenter.getCurrentNotice();
        if (notice != null) {
            showNotice(notice);
        } else {
            hide();
        }
    }

    @Override
    public void showNotice(Notice notice) {
        if (noticePopup == null) {
            noticePopup = new NoticePopup(context);
            container.addView(noticePopup);
        }

        noticePopup.bindNotice(notice);
        noticePopup.showBelow(anchorView, 0, 0);

        RxBus.getDefault().post(new UpdatePopupVisibleEvent());
    }

    @Override
    public void hide() {
        // With no popup yet nothing was ever shown, so no visibility event is posted.
        if (noticePopup != null) {
            noticePopup.hide();

            RxBus.getDefault().post(new UpdatePopupVisibleEvent());
        }
    }

    private class NoticePopup extends StaticPopupWindow implements View.OnClickListener {

        private TextView contentText;

        public NoticePopup(Context context) {
            super(context);

            View contentView = LayoutInflater.from(context).inflate(R.layout.lc_popup_notice, null, false);
            setContentView(contentView);

            View confirmBtn = contentView.findViewById(R.id.lc_popup_notice_confirm);
            confirmBtn.setClickable(true);
            confirmBtn.setOnClickListener(this);

            contentText = contentView.findViewById(R.id.lc_popup_notice_content);
            contentText.setClickable(true);
            contentText.setOnClickListener(this);
        }

        public void bindNotice(Notice notice) {
            // With a url the content is underlined; htmlEncode turns characters such as < and &
            // into entities, so only the added <u> tag is parsed as markup. A null content is
            // shown as the text null, as plain concatenation would give.
            if (!TextUtils.isEmpty(notice.url)) {
                // 有链接时内容加下划线，内容本身按纯文本转义
                String content = notice.content == null ? "null" : TextUtils.htmlEncode(notice.content);
                contentText.setText(Html.fromHtml("<u>" + content + "</u>"));
            } else {
                // Without a url the content is set as plain text with no HTML parsing.
                contentText.setText(notice.content);
            }
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.lc_popup_notice_content) {
                openLink();
            } else if (id == R.id.lc_popup_notice_confirm) {
                onConfirm();
            }
        }

        private void openLink() {
            // The link comes from the presenter's current notice at tap time, not from the notice
            // last bound to this popup; nothing happens when it is null or has no url.
            final Notice notice = presenter.getNoticeLink();
            if (notice != null && !TextUtils.isEmpty(notice.url)) {
                new CommonDialog.Builder(getContentView().getContext())
                        .setMessage("使用浏览器打开网页")
                        .setLeftButton(R.string.lc_cancel, null)
                        .setRightButton(R.string.lc_common_ok, new CommonDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(CommonDialog dialog, int which) {
                                String link = notice.url;
                                if (!link.startsWith("http://") && !link.startsWith("https://")) {
                                    link = "http://" + link;
                                }
                                // openUrl reports failure by returning false, which is shown as a
                                // short toast.
                                if (!IntentUtils.openUrl(getContentView().getContext(), link)) {
                                    Toast.makeText(dialog.getContext(), "打开浏览器失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .show();
            }
        }

        private void onConfirm() {
            refresh();
        }
    }
}
