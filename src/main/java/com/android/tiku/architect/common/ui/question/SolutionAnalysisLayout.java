/*
 * Shows the analysis part of a question's solution: reference text, an image grid, a video entry,
 * an audio player, knowledge-point tags and an optional banner. The constructors inflate
 * view_analysis into this layout and bind the child views. setModel then copies the media lists,
 * question id and box id from a SolutionWrapper or QuestionWrapper and runs the five show steps.
 * Knowledge points are either shown at once or delivered later through showKnowledges by a
 * KnowledgesProxy this view registers with. While attached, the layout listens on the default
 * EventBus to stop audio or close the knowledge popup, and it posts events when that popup opens
 * or closes or when video access is refused.
 */
package com.android.tiku.architect.common.ui.question;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.common.ui.SuperGridView;
import com.android.tiku.architect.common.ui.floating.FloatingKnowledgePointDialogView;
import com.android.tiku.architect.common.ui.floating.FloatingView;
import com.android.tiku.architect.common.ui.flowlayout.FlowLayout;
import com.android.tiku.architect.common.ui.flowlayout.KnowledgeFlowLayout;
import com.android.tiku.architect.dataconverter.SolutionDataConverter;
import com.android.tiku.architect.model.Banner;
import com.android.tiku.architect.model.ContentProxy;
import com.android.tiku.architect.model.KnowledgePoint;
import com.android.tiku.architect.model.KnowledgesProxy;
import com.android.tiku.architect.model.Question;
import com.android.tiku.architect.model.RichText;
import com.android.tiku.architect.model.wrapper.BaseWrapper;
import com.android.tiku.architect.model.wrapper.QuestionWrapper;
import com.android.tiku.architect.model.wrapper.SolutionWrapper;
import com.android.tiku.architect.storage.PermissionStorage;
import com.android.tiku.architect.storage.bean.Permission;
import com.android.tiku.architect.storage.bean.PermissionTwo;
import com.android.tiku.architect.ui.PlayViewLayout;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.StringUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

/**
 * <pre>
 * 解析
 * </pre>
 */
public class SolutionAnalysisLayout extends LinearLayout {

    private static final String TAG = SolutionAnalysisLayout.class.getSimpleName();

    @Bind(R.id.llyt_analysis)
    SolutionShortAnswerTextView llytAnalysis;
    @Bind(R.id.gv_img_analysis)
    SuperGridView gvImgAnalysis;
    @Bind(R.id.rlyt_video_analysis)
    RelativeLayout rlytVideoAnalysis;

    @Bind(R.id.llyt_knowledges_title)
    SolutionChoiceTextView llytKnowledgesTitle;
    @Bind(R.id.kflyt_knowledges)
    KnowledgeFlowLayout kflytKnowledges;

    @Bind(R.id.pvlyt_audio_analysis)
    PlayViewLayout playViewLayout;

    @Bind(R.id.tv_ad_image)
    ImageView mTVAdImage;

    @Bind(R.id.tv_ad_description)
    TextView tv_ad_description;

    /**
     * Supplies the analysis text, and its id is compared with the "tid" value in stop-audio
     * messages.
     */
    private Question.Topic topic;
    /**
     * The wrapper from the last setModel call. showKnowledges writes its list back into it, so it
     * must be set before showKnowledges runs.
     */
    private BaseWrapper mWrapper;
    /**
     * Holds only the most recent knowledge-point popup, which dismissKpWindow closes on request.
     */
    private PopupWindow mPopupWindow;
    private Context mContext;
    private List<RichText> mImages;
    private List<RichText> mVideos;
    private List<RichText> mAudios;
    /**
     * Compared with the "id" value in stop-audio messages, and passed to a new KnowledgesProxy.
     */
    private long mQId;
    /**
     * Parsed with Long.valueOf when the video entry is clicked, so it must hold a numeric string
     * by then.
     */
    private String mBoxId;

    public SolutionAnalysisLayout(Context context) {
        this(context, null);
    }

    public SolutionAnalysisLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so init runs exactly once per instance.
     */
    public SolutionAnalysisLayout(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context cxt){
        mContext = cxt;
        // Attaching with true makes view_analysis's children children of this layout, where
        // ButterKnife.bind then finds them. Binding before inflating would fail on the first
        // required id.
        LayoutInflater.from(cxt).inflate(R.layout.view_analysis, this, true);
        ButterKnife.bind(this);
        initAd();
    }

    /**
     * 设置数据
     */
    public void setModel(Question.Topic topic, SolutionWrapper solutionWrapper, String boxId) {
        // With either argument null, nothing is changed and the previous content stays on screen.
        if (solutionWrapper == null || topic == null)
            return;
        mWrapper = solutionWrapper;
        this.topic = topic;
        mBoxId = boxId;
        mImages = solutionWrapper.pic;
        mAudios = solutionWrapper.mp3;
        mVideos = solutionWrapper.video;
        mQId = solutionWrapper.qId;

        // Each show step reads only the fields assigned just above, so those assignments must come
        // first.
        showTextAnalysis();
        showImageAnalysis();
        showVideoAnalysis();
        showAudioAnalysis();
        showKnowledgesInner(solutionWrapper);
    }

    public void setModel(Question.Topic topic, QuestionWrapper questionWrapper, String boxId) {
        // Same flow as the SolutionWrapper overload, but the media lists come from
        // questionWrapper.question, which must be non-null. The id comes from questionId.
        if (questionWrapper == null || topic == null)
            return;
        mWrapper = questionWrapper;
        this.topic = topic;
        mBoxId = boxId;
        mImages = questionWrapper.question.pics;
        mAudios = questionWrapper.question.mp3s;
        mVideos = questionWrapper.question.videos;
        mQId = questionWrapper.questionId;

        showTextAnalysis();
        showImageAnalysis();
        showVideoAnalysis();
        showAudioAnalysis();
        showKnowledgesInner(questionWrapper);
    }

    private void showTextAnalysis() {
        // Falls back to the analysis_is_null string when the topic has no analysis text.
        String text = StringUtils.isEmpty(topic.analysis_text) ? getResources().getString(R.string.analysis_is_null) :
                topic.analysis_text;
        //统一使用问题的解析文字，不从对应的子图解析文字
        llytAnalysis.setTitle(getResources().getString(R.string.reference_analysis));
        llytAnalysis.setText(new ContentProxy(text));
    }

    private void showImageAnalysis() {
        //显示图片解析
        if (this.mImages == null || this.mImages.size() == 0) {
            gvImgAnalysis.setVisibility(GONE);
        } else {
            // The adapter keeps a reference to mImages itself, and a new adapter replaces the old
            // one on every call.
            GvAdapter gvAdapter = new GvAdapter(mImages);
            gvImgAnalysis.setAdapter(gvAdapter);
            gvImgAnalysis.setOnItemClickListener(gvItemClickListener);
        }
    }

    private void showVideoAnalysis() {
        //显示视频解析
        if (this.mVideos == null || this.mVideos.size() == 0) {
            rlytVideoAnalysis.setVisibility(GONE);
        } else {
            // Which video to play and whether the user may play it are decided only at click time,
            // in onVideoClickListener.
            rlytVideoAnalysis.setOnClickListener(onVideoClickListener);
        }
    }

    private void showAudioAnalysis() {
        //显示音频
        if (this.mAudios == null || this.mAudios.size() == 0) {
            playViewLayout.setVisibility(GONE);
        } else {
            //目前只播放一条
            RichText audio = mAudios.get(0);
            // Only the first audio entry is used. An empty url shows an error toast and leaves the
            // player without a url.
            if (StringUtils.isEmpty(audio.url)) {
                ToastUtils.show(getContext(), getResources().getString(R.string.play_audio_error), Toast.LENGTH_SHORT);
            } else {
                playViewLayout.setPlayUrl(audio.url);
            }
        }
    }

    private void showKnowledgesInner(BaseWrapper wrapper){
        // Points already on the wrapper are shown immediately.
        List<KnowledgePoint> kps = wrapper.knowledges;
        if (kps != null && kps.size() != 0){
            showKnowledges(kps);
        } else {
            // Otherwise one proxy per wrapper is created for mQId and kept on the wrapper, so a
            // wrapper reused across setModel calls reuses it. This view is then added to it for a
            // later showKnowledges call.
            if (wrapper.knowledgesProxy == null)
                wrapper.knowledgesProxy = new KnowledgesProxy(mQId);
            wrapper.knowledgesProxy.addView(this);
        }
    }

    /**
     * 设置知识点
     */
    public void showKnowledges(List<KnowledgePoint> kps){
        // Public so a proxy can deliver the points later. mWrapper is written first, so calling
        // this before any setModel throws a NullPointerException. A null or empty list hides both
        // the title and the tags.
        mWrapper.knowledges = kps;
        if (kps == null || kps.size() == 0){
            llytKnowledgesTitle.setVisibility(GONE);
            kflytKnowledges.setVisibility(GONE);
        } else {
            //显示知识点
            llytKnowledgesTitle.setText("");
            llytKnowledgesTitle.setTitle(getResources().getString(R.string.knowledge_points));
            kflytKnowledges.render(mWrapper.knowledges);
            kflytKnowledges.setOnItemClickListener(knowledgesClickListener);
        }
    }

    /**
     * Each cell is the root of item_analysis_gv cast to ImageView, so that layout's root must be
     * an ImageView. Item ids are simply positions.
     */
    private class GvAdapter extends BaseAdapter {

        private List<RichText> data;

        public GvAdapter(List<RichText> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public RichText getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;
            // Recycled cells are reused, and loading into the same ImageView replaces its earlier
            // Picasso request.
            if (v == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.item_analysis_gv, viewGroup, false);
            }

            Picasso.with(mContext).load(data.get(i).url)
                    .placeholder(mContext.getResources().getDrawable(R.mipmap.ic_launcher))
                    .into((ImageView) v);
            return v;
        }
    }

    

    private FlowLayout.OnItemClickListener knowledgesClickListener = new FlowLayout.OnItemClickListener() {
        @Override
        public void onItemClick(Object o) {
            // The flow layout hands back the tapped item as Object, so it must have been rendered
            // with KnowledgePoint items or this cast throws.
            showKpWindow((KnowledgePoint) o);
        }
    };

    /**
     * Builds a new floating view and a full-screen popup on every tap, replacing mPopupWindow, and
     * centres it over llytAnalysis. The SHOW message is posted after showing so the activity can
     * draw its mask. When the floating view reports it is hidden, a GONE message is posted before
     * the popup is dismissed.
     */
    private void showKpWindow(KnowledgePoint kp) {
        FloatingKnowledgePointDialogView pop = new FloatingKnowledgePointDialogView(getContext());
        pop.setDetail(0.0F, SolutionDataConverter.convert(kp))
                .appear();
        pop.showRating(false);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setOnFloatingChangedLister(new FloatingView.OnFloatingChangedLister() {
            @Override
            public void onChange(boolean visible) {
                if (!visible) {
                    EventBus.getDefault().post(new CommonMessage(CommonMessage.Type.SOLUTION_TO_ACTIVITY_POPUP_WINDOW_GONE));
                    mPopupWindow.dismiss();
                }
            }
        });
        mPopupWindow.setContentView(pop);
        mPopupWindow.showAtLocation(llytAnalysis, Gravity.CENTER, 0, 0);
        //告诉activity需要遮罩
        EventBus.getDefault().post(new CommonMessage(CommonMessage.Type.SOLUTION_TO_ACTIVITY_POPUP_WINDOW_SHOW));
    }

    /**
     * The checks make this a no-op when no popup was ever built or it is already closed.
     */
    private void dismissKpWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }

    /**
     * 获取视频资源，优先 m3u8，否则取第一个
     */
    private RichText getVideo() {
        // Prefers the first entry typed "m3u8", otherwise returns the first entry. For example,
        // types [mp4, m3u8] give the second and [mp4, flv] the first. mVideos must be non-null
        // here.
        if (mVideos.size() != 0) {
            for (RichText video : mVideos) {
                if ("m3u8".equals(video.type)) {
                    return video;
                }
            }

            return mVideos.get(0);
        }

        return null;
    }

    private View.OnClickListener onVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RichText richText = getVideo();
            if (richText == null) {
                ToastUtils.showShort(getContext(), "未找到视频资源。。。");
            } else {
                // The permission key combines the user id with the numeric box id.
                String key = StringUtils.intToString(UserHelper.getUserId(getContext()).intValue(), Long.valueOf(mBoxId));
                Permission permission = PermissionStorage.getInstance().getPermission(key);
                boolean isPass = false;
                // Because && binds tighter than ||, this passes when no permission is stored or
                // when its main flag is non-null and true.
                if (permission == null || permission.getPermisson() != null && permission.getPermisson()) {
                    isPass = true;
                } else {
                    List<PermissionTwo> permissionTwo = permission.getPermissionTwos();
                    // A single secondary entry with lock_type 0 passes. Otherwise the first entry
                    // with lock_type 1 decides, and if there is none isPass stays false. For
                    // example, [lock 0, lock 1 with permission false] gives false.
                    if (permissionTwo.size() == 1 && permissionTwo.get(0).getLock_type().intValue() == 0) {
                        isPass = true;
                    } else {
                        for (int i = 0; i < permissionTwo.size(); i++) {
                            PermissionTwo tt = permissionTwo.get(i);
                            if (tt.getLock_type().intValue() == 1) {
                                isPass = tt.getPermission();
                                break;
                            }
                        }
                    }
                }
                if(isPass) {
                    // getContext() must be an Activity or this cast throws.
                    ActUtils.toVideoPlayerAct((Activity) getContext(), false, "", richText.name, 1, richText.url);
                }else{
                    // A refused user gets an event instead of the player, so the host can prompt
                    // for activation.
                    EventBus.getDefault().post(new CommonMessage(CommonMessage.Type.SOLUTION_TIP_ACTIVATION_AIDEO));
                }
            }
        }
    };

    private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        }
    };


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The check stops a repeated attach from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregistering on detach stops messages from reaching a view that is no longer on screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers to this method on the main thread because of its onEventMainThread name.
     */
    public void onEventMainThread(CommonMessage msg){
        switch (msg.type){
            // Stops this player unless the message points at this layout. "id" is compared with
            // mQId and "tid" with topic.id, each checked on its own, so a mismatch on either one
            // stops it. For example, id 7 with mQId 5 stops it, while id 5 alone leaves it
            // playing. With neither key present it always stops. Both values must be Long, or the
            // casts throw.
            case TO_LAYOUT_STOP_AUDIO:
                Object idObject = msg.getData("id");
                if (idObject != null) {
                    long toStopAudioId = (long) idObject;
                    // A null mWrapper means setModel never ran, so any id counts as a mismatch.
                    if ((mWrapper == null || mQId != toStopAudioId) && playViewLayout != null) {
                        playViewLayout.stop();
                    }
                }
                Object quIdObject = msg.getData("tid");
                if (quIdObject != null) {
                    long toStopAudioId = (long) msg.getData("tid");
                    if ((topic == null || topic.id != toStopAudioId) && playViewLayout != null) {
                        playViewLayout.stop();
                    }
                }
                if(quIdObject == null && idObject == null && playViewLayout != null) {
                    playViewLayout.stop();
                }
                break;
            case SOLUTION_TO_LAYOUT_POPUP_WINDOW_GONE:
                dismissKpWindow();
                break;
        }
    }

    private void initAd(){
    }

    public void showAd(final Banner banner){
        // banner must be non-null. Nothing is shown unless the image view is bound and the banner
        // reports itself available, and a failed load shows report_banner_default.
        if(mTVAdImage != null && banner.isAvailable()) {
            Picasso.with(getContext()).load(banner.path).error(R.mipmap.report_banner_default).into(mTVAdImage);
            mTVAdImage.setVisibility(VISIBLE);
            mTVAdImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Banner.jumpByBanner((Activity) getContext(),banner);
                }
            });
            // The description view is made visible only for non-empty text.
            if(!TextUtils.isEmpty(banner.description)) {
                tv_ad_description.setVisibility(VISIBLE);
                tv_ad_description.setText(banner.description);
            }
        }
    }
}
