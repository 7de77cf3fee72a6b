/*
 * Presents the presenter's failure and interruption reports as dialogs or toasts, and turns the
 * user's choice into events on the default RxBus for other parts of the app to act on. Most
 * dialogs have one OK button that posts QuitClassEvent. The kicked-out dialog can instead post
 * ForceLoginEvent, the moved-to-another-class dialog posts JoinNewClassEvent, and the resend
 * prompt posts ReSendMessageEvent. setPresenter must run before detach() or before OK is tapped in
 * onJoinSuccess's dialog, because both call the presenter.
 */
package com.zaltenex.liveclass.view.other.failhandle;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Toast;

import com.zaltenex.ghost.utils.IntentUtils;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.activity.ForceLoginEvent;
import com.zaltenex.liveclass.flow.message.activity.JoinNewClassEvent;
import com.zaltenex.liveclass.flow.message.activity.QuitClassEvent;
import com.zaltenex.liveclass.flow.message.im.ReSendMessageEvent;
import com.zaltenex.liveclass.widget.CommonDialog;
import com.zaltenex.liveclass.widget.CommonHtmlDialog;
import com.zaltenex.liveclass.widget.MyURLSpan;

public class FailHandleView implements FailHandleContract.View, MyURLSpan.OnURLClickListener {
    protected FailHandleContract.Presenter presenter;
    /**
     * Used to build every dialog and toast, to resolve string resources, and to open the browser
     * in onURLClick.
     */
    private Context context;

    public FailHandleView(Context context) {
        this.context = context;
    }

    /**
     * Registers this view through attachView right away; detach() later calls detachView on the
     * same presenter.
     */
    public void setPresenter(FailHandleContract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void detach() {
        presenter.detachView();
    }

    @Override
    public void showAuthFail(int res, String errInfo, String uid, String html) {
        // 409 is the only code treated as a locked account. Its message arrives as HTML whose
        // links must stay tappable, while every other code gets a plain-text dialog.
        if (res == 409) {
            // 账号被锁
            Spanned htmlText = Html.fromHtml(html);

            int len = htmlText.length();
            // Collects every link span over the whole parsed text, from 0 to its length; with no
            // links the loop below does nothing and the dialog shows the styled text alone.
            URLSpan[] urlSpans = htmlText.getSpans(0, len, URLSpan.class);
            SpannableStringBuilder text = new SpannableStringBuilder(htmlText);
            for (URLSpan urlSpan : urlSpans) {
                // Lays a MyURLSpan, built with this view as listener and the link's URL, over each
                // parsed link's exact range. Ranges are read from htmlText, which match the
                // builder's positions because the builder was created from it.
                text.setSpan(
                        new MyURLSpan(this, urlSpan.getURL()),
                        htmlText.getSpanStart(urlSpan),
                        htmlText.getSpanEnd(urlSpan),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            CommonHtmlDialog.Builder builder = new CommonHtmlDialog.Builder(context);
            builder.setTitle("帐号被封禁");
            builder.setMessage(text);
            builder.show();
        } else {
            // 其他错误
            StringBuilder info = new StringBuilder("(");
            // Builds the suffix "(res, errInfo)": for res 401 and errInfo "expired" the message
            // becomes 获取Token失败(401, expired). A null errInfo is appended as the text null.
            info.append(res).append(", ");
            info.append(errInfo);
            info.append(")");

            StringBuilder errText = new StringBuilder("获取Token失败");
            errText.append(info.toString());

            CommonDialog.Builder builder = new CommonDialog.Builder(context);
            builder.setMessage(errText.toString());
            // OK posts QuitClassEvent on the default RxBus; leaving the class is up to whoever
            // subscribes to it.
            builder.setLeftButton(R.string.lc_common_ok, new CommonDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(CommonDialog dialog, int which) {
                    // 退出
                    RxBus.getDefault().post(new QuitClassEvent());
                }
            });
            builder.show();
        }
    }

    @Override
    public void showYYError(int closeCode, int firstServiceFlag, String msg) {
        // Detail suffix shared by both branches: closeCode 0, firstServiceFlag 2 and msg "timeout"
        // give (respCode:0, udbRes: 2, msg: timeout).
        StringBuilder info = new StringBuilder("(respCode:");
        info.append(closeCode).append(", ");
        info.append("udbRes: ").append(firstServiceFlag).append(", ");
        info.append("msg: ").append(msg);
        info.append(")");

        StringBuilder errText = new StringBuilder();
        // closeCode 0 is reported as a dropped network connection asking the user to re-enter; any
        // other code leads with the lc_live_join_failed string resource.
        if (closeCode == 0) {
            errText.append("网络连接断开，请重新进入课堂");
            errText.append(info.toString());
        } else {
            errText.append(context.getString(R.string.lc_live_join_failed));
            errText.append(info.toString());
        }

        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setMessage(errText.toString());
        builder.setLeftButton(R.string.lc_common_ok, new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int which) {
                // 退出
                RxBus.getDefault().post(new QuitClassEvent());
            }
        });
        builder.show();
    }

    @Override
    public void showJoinChannelError(int res, String errInfo) {
        String message;

        // Codes 0 and 1 get fixed messages with no detail, for being removed by an administrator
        // and for being blacklisted. Any other code, e.g. 5 with errInfo "busy", yields
        // 加入课堂失败(respCode:5, msg:busy).
        switch (res) {
            case 0:
                message = "您被管理员请出教室，暂时无法进入";
                break;
            case 1:
                message = "您被管理员加入黑名单, 无法进入教室";
                break;
            default:
                StringBuilder info = new StringBuilder("(respCode:");
                info.append(res).append(", ");
                info.append("msg:").append(errInfo);
                info.append(")");

                StringBuilder errText = new StringBuilder();
                errText.append("加入课堂失败");
                errText.append(info.toString());

                message = errText.toString();
        }

        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setMessage(message);
        builder.setLeftButton(R.string.lc_common_ok, new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int which) {
                // 退出
                RxBus.getDefault().post(new QuitClassEvent());
            }
        });
        builder.show();
    }

    @Override
    public void showKickedOut(int kickedOutSDKType, String msg) {
        // 被踢，可重新登录
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setMessage(msg);
        // Two choices: the left cancel button quits through QuitClassEvent, and the right OK
        // button posts ForceLoginEvent to log in again.
        builder.setLeftButton(R.string.lc_common_cancel, new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int which) {
                // 取消 退出
                RxBus.getDefault().post(new QuitClassEvent());
            }
        });
        builder.setRightButton(R.string.lc_common_ok, new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int which) {
                // 确定 重新登录
                RxBus.getDefault().post(new ForceLoginEvent());
            }
        });
        builder.show();
    }

    @Override
    public void showDisconnected(int type, String msg) {
        // 断线了，退出课堂
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setMessage(msg);
        builder.setLeftButton(R.string.lc_common_ok, new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int which) {
                // 退出
                RxBus.getDefault().post(new QuitClassEvent());
            }
        });
        builder.show();
    }

    /**
     * Unlike the other dialogs, OK here leads into another class rather than out: it posts
     * JoinNewClassEvent carrying the presenter's room ID.
     */
    @Override
    public void onJoinSuccess() {
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setMessage("您被管理员拉进其他课堂, 现将退出进入新课堂");
        // presenter.getRoomId() is read when OK is tapped, not when the dialog is shown.
        builder.setLeftButton(R.string.lc_common_ok, new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int which) {
                // 确定 进入新课堂
                RxBus.getDefault().post(new JoinNewClassEvent(presenter.getRoomId()));
            }
        });
        builder.show();
    }

    @Override
    public void showSuiteError(int code) {
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        // The fixed text is followed by the code in parentheses, e.g. code 7 gives 登录套件服务失败(7).
        builder.setMessage("登录套件服务失败" + "(" + code + ")");
        builder.setLeftButton(R.string.lc_common_ok, new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int which) {
                // 退出
                RxBus.getDefault().post(new QuitClassEvent());
            }
        });
        builder.show();
    }

    /**
     * Only a short toast; no event is posted, so nothing here quits the class or forces a new
     * login.
     */
    @Override
    public void showLoginFail(int res, long errorCode, String errInfo) {
        Toast.makeText(context, "登录IM服务失败，请重新登录(" + res + "," + errorCode + "," + errInfo + ")", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showQueryRoomInfoFail(long errorCode, String errInfo) {
        // Also toast-only, built from errorCode and errInfo, with no event posted.
        Toast.makeText(context, "获取聊天室信息失败，请重新登录(," + errorCode + "," + errInfo + ")", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showResendCheck(final long msgId, final long seq) {
        // msgId and seq are final so the anonymous listener can capture them; they are passed
        // unchanged into ReSendMessageEvent.
        CommonDialog.Builder builder = new CommonDialog.Builder(this.context);
        builder.setTitle("重发改消息？");
        // Cancel only dismisses; this is the one dialog here whose button closes it directly and
        // the only one marked cancelable below.
        builder.setLeftButton("取消", new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setRightButton("重发", new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int which) {
                RxBus.getDefault().post(new ReSendMessageEvent(msgId, seq));
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public void onURLClick(String url, View view) {
        // Reached from the links of the locked-account dialog: if the browser helper reports
        // success the class is quit, otherwise the user stays and sees a toast.
        if (IntentUtils.openBrowser(context, url)) {
            RxBus.getDefault().post(new QuitClassEvent());
        } else {
            Toast.makeText(context, "打开浏览器失败", Toast.LENGTH_SHORT).show();
        }
    }
}
