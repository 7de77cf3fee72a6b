/*
 * Shows the daily brush-question leaderboard for the question box currently stored in preferences,
 * together with the user's own ranking, and lets the user share a rendered result card. onCreate
 * wires the views and asks the presenter to load; results come back through loadHandler, which
 * fills the list adapter, the header's own-rank block and the footer notice. The userInfo field
 * received from the last load is reused later by updateOwnInfo and by createShareBitmap. Sharing
 * builds an offscreen layout, draws it into a bitmap and passes that bitmap to WXApi or to the
 * system share chooser.
 */
package com.android.tiku.architect.activity.brushquestion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.android.tiku.architect.Constants;
import com.android.tiku.architect.activity.brushquestion.IBrushRankListPrestener.IBrushRankView;
import com.android.tiku.architect.activity.brushquestion.ShareMenuWindow.OnShareMenuSelectListener;
import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.BrushRankList;
import com.android.tiku.architect.model.BrushRankList.BrushList;
import com.android.tiku.architect.model.BrushRankList.BrushUserInfo;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.architect.storage.MaterialeStorage;
import com.android.tiku.architect.storage.QuestionBoxStorage;
import com.android.tiku.architect.storage.bean.Materiale;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.architect.utils.Utils;
import com.android.tiku.daoyou.R;
import com.umeng.analytics.MobclickAgent;
import com.yy.android.educommon.log.YLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 刷题排行榜界面
 * 
 */
public class BrushQuestionRankListActivity extends BaseActivity implements
		OnClickListener, IBrushRankView {

	/** 自己名次所在布局 */
	private View ownRankLayout;
	/** 参加刷题挑战按钮所在布局 */
	private View enterLayout;
	/** 参加刷题挑战总数显示布局 */
	private View totalChallengeLayout;
	/**
	 * Avatar of the current user, filled from the locally stored user in initHeaderView.
	 */
	private ImageView ownAvatarView;
	/** 自己用户名 */
	private TextView ownNameView;
	/** 自己今日刷题名次 */
	private TextView ownRankNumberView;
	/**
	 * Today's best answer count; only set when the loaded user info carries today_best_cnt.
	 */
	private TextView ownAnswerNumberView;
	/**
	 * Consecutive-day count, shown as a number followed by "天" with the leading digits enlarged.
	 */
	private TextView ownLastDayView;
	/** 历史最佳 */
	private TextView ownHistoryBestView;

	/** 这里只用于显示底部 日刷题榜，周刷题榜，月刷题榜 */
	private TextView footerTextView;
	private ListView rankListView;
	private View leftTitleView;
	private View rightTitleView;
	private View shareTitleView;
	private SwipeRefreshLayout refreshLayout;

	private BrushRankListAdapter rankAdapter;
	/**
	 * Rows backing the adapter; replaced by the server list on each successful load.
	 */
	private List<BrushList> brushList = new ArrayList<BrushRankList.BrushList>();
	/**
	 * Own-ranking data from the last load, read by updateOwnInfo and the share card; stays null
	 * until a load returns a non-null brush_list.
	 */
	private BrushUserInfo userInfo;
	private BrushRankList rankList;
	private CryErrorPage errorPage;
	/** 查询资料用的key */
	private String materialKey;
	/**
	 * Defaults to 0 when no category key is stored or the category has no materials.
	 */
	private long materialId;

	/** 在分享界面 显示日期和题库名称 */
	private TextView shareBoxInfoView;
	private TextView shareUserNameView;
	private TextView shareRightCountView;
	private TextView shareRankView;
	private TextView shareLastDayView;
	private TextView shareLevelView;

	private TextView shareDownloadNoticeView;
	private ImageView shareUserAvatarView;
	/**
	 * Presenter created with this view; its results reach loadHandler, which is handed out through
	 * getEnvironment.
	 */
	private IBrushRankListPrestener presenter;
	private View rootView;
	/**
	 * Box id parsed from the stored current-box string; used for loading, launching the challenge
	 * and the share card title.
	 */
	private long questionBoxId;
	/** 分享到朋友或朋友圈 */
	private View shareNoticeView;
	/**
	 * Created anew each time the once-per-day share notice is shown.
	 */
	private PopupWindow shareNoticeWindow;
	/** 没有头像时显示拍照 或者 选择头像 */
	private View chooseHeaderView;
	private View chooseHeaderPopupView;
	/**
	 * Shown over the whole screen when the user has no usable avatar URL.
	 */
	private PopupWindow chooseHeaderWindow;

	/**
	 * Produces the month without padding and a two-digit day, each followed by its Chinese unit,
	 * for the share card title.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("M月dd日");
	private WXApi wxApi;
	/**
	 * Created lazily on the first share tap and reused afterwards.
	 */
	private ShareMenuWindow shareMenuWindow;

	/**
	 * Builds the screen, resolves the box and material ids from preferences and storage, and
	 * starts the first load with the loading indicator shown. initHeaderView must run before
	 * setAdapter, because older ListView versions reject addHeaderView after an adapter is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brush_question_rank_list);
		rootView = findViewById(R.id.root_question_rank_view);
		leftTitleView = findViewById(R.id.left_title_view);
		rightTitleView = findViewById(R.id.right_title_view);
		shareTitleView = findViewById(R.id.share_title_view);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		rankListView = (ListView) findViewById(R.id.brush_rank_listview);
		initHeaderView();
		rankAdapter = new BrushRankListAdapter(this, brushList);
		rankListView.setAdapter(rankAdapter);

		presenter = new BrushRankListPresenter(this);
		// Long.valueOf throws NumberFormatException if the stored box id is not numeric.
		questionBoxId = Long.valueOf(EduPrefStore.getInstance()
				.getCurrentBoxId(BrushQuestionRankListActivity.this));
		materialKey = EduPrefStore.getInstance().getBoxCategoryId(getContext());
		// Only the first material of the category is used; an empty or null list leaves materialId
		// at 0.
		if (!TextUtils.isEmpty(materialKey)) {
			List<Materiale> listMateriale = MaterialeStorage.getInstance().getMaterialesByCategory(materialKey);
			if (listMateriale != null && listMateriale.size() > 0) {
				materialId = listMateriale.get(0).getId();
			}
		}
		loadRankList(true);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// Pull-to-refresh reloads without the full-screen loading indicator; the swipe spinner is
		// stopped in loadHandler.
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadRankList(false);
					}
				});
		leftTitleView.setOnClickListener(this);
		rightTitleView.setOnClickListener(this);
		shareTitleView.setOnClickListener(this);
		wxApi = new WXApi(this, Constants.WX_APP_ID);

	}

	/**
	 * showLoading is true only for the first load in onCreate; refreshes and the onActivityResult
	 * reload pass false.
	 */
	private void loadRankList(boolean showLoading) {
		if (showLoading) {
			showLoading2();
		}
		// Asks for the ranking of the current box, with 100 as the second argument.
		presenter.loadRankList(questionBoxId, 100);
	}

	/**
	 * Inflates the list header holding the own-rank block, the challenge entry, the error page and
	 * the footer text, and adds it to the list. The error page lives inside the header, so it
	 * shows above the (empty) list instead of replacing it.
	 */
	private void initHeaderView() {
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.act_brush_question_rank_have_do_header, null);
		ownLastDayView = (TextView) headerView
				.findViewById(R.id.brush_rank_own_last_day);
		ownHistoryBestView = (TextView) headerView
				.findViewById(R.id.brush_rank_own_history_best_view);
		totalChallengeLayout = headerView.findViewById(R.id.have_already_challenge_total_layout);
		ownRankLayout = headerView.findViewById(R.id.brush_rank_own_layout);
		ownRankLayout.setOnClickListener(this);
		ownAvatarView = (ImageView) headerView
				.findViewById(R.id.brush_rank_own_img);
		ownNameView = (TextView) headerView
				.findViewById(R.id.brush_rank_own_name);
		ownRankNumberView = (TextView) headerView
				.findViewById(R.id.brush_rank_own_rank_number);
		ownAnswerNumberView = (TextView) headerView
				.findViewById(R.id.brush_rank_own_answer_number);
		footerTextView = (TextView) headerView
				.findViewById(R.id.common_listview_header_footer_text_view);
		errorPage = (CryErrorPage) headerView
				.findViewById(R.id.brush_rank_error_layout);

		// A missing user, an empty face value or one not starting with "http" counts as having no
		// avatar and opens the choose-header popup.
		User user = UserHelper.getUser(getContext());
		if (user == null || TextUtils.isEmpty(user.Face)
				|| !user.Face.startsWith("http")) {
			showChooseHeaderWindow();
		}

		if (user != null) {
			UserHelper.showFace(getApplicationContext(), user.Face, ownAvatarView);
			ownNameView.setText(user.nickName);
		}
		enterLayout = headerView
				.findViewById(R.id.brush_rank_enter_layout);
		enterLayout.setOnClickListener(this);
		// Applies the number span to the layout's placeholder text using 0, so only the first
		// character is styled until real data arrives.
		setSmallNumberSpan(ownLastDayView, 0);
		setSmallNumberSpan(ownHistoryBestView, 0);
		rankListView.addHeaderView(headerView);

	}

	/**
	 * Routes taps from the title bar, the header and both popups; the own-rank block and the right
	 * title button open the same record list.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.brush_rank_enter_layout:// 进入刷题挑战
			MobclickAgent.onEvent(this, "brush_question_enter");
			HiidoUtil.onEvent(this, "brush_question_enter");
			BrushQuestionActivity.launch(this, questionBoxId, materialId);
			break;
		case R.id.brush_rank_own_layout:
			BrushQuestionRecordListActivity.start(this, questionBoxId);
			break;
		case R.id.left_title_view:// 返回
			finish();
			break;
		case R.id.right_title_view:// 查看历史
			BrushQuestionRecordListActivity.start(this, questionBoxId);
			break;
		case R.id.share_title_view:
			MobclickAgent.onEvent(this, "share_brush_question");
			HiidoUtil.onEvent(this, "share_brush_question_enter");
			showShareMenu();

			break;
		// Tapping the share notice stores the shown time, so updateOwnInfo will not show it again
		// the same day.
		case R.id.brush_rank_show_share_view:
			EduPrefStore.getInstance().saveShareNoticeShownTime(getApplicationContext());
			if (shareNoticeWindow != null) {
				shareNoticeWindow.dismiss();
			}
			break;
		// Opens avatar selection and closes the prompt popup.
		case R.id.choose_header_view:
			ChooseUserHeaderActivity.start(this);
			if (chooseHeaderWindow != null) {
				chooseHeaderWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads silently when a result arrives with request code 2; other request codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			loadRankList(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a full-screen, focusable popup prompting the user to pick an avatar. The empty
	 * BitmapDrawable background is what lets outside touches and Back dismiss a PopupWindow on
	 * older platform versions.
	 */
	private void showChooseHeaderWindow() {
		chooseHeaderPopupView = LayoutInflater.from(getContext()).inflate(
				R.layout.choose_user_header_pop_window_layout, null);
		chooseHeaderView = chooseHeaderPopupView
				.findViewById(R.id.choose_header_view);
		chooseHeaderView.setOnClickListener(this);
		chooseHeaderWindow = new PopupWindow(chooseHeaderPopupView);
		chooseHeaderWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		chooseHeaderWindow.setWidth(LayoutParams.MATCH_PARENT);
		chooseHeaderWindow.setHeight(LayoutParams.MATCH_PARENT);
		chooseHeaderWindow.setBackgroundDrawable(new BitmapDrawable());
		chooseHeaderWindow.setOutsideTouchable(true);
		chooseHeaderWindow.setFocusable(true);
		// Showing is posted to the root view's queue because onCreate runs before the view is
		// attached, and showAtLocation needs its window token.
		rootView.post(new Runnable() {

			@Override
			public void run() {
				chooseHeaderWindow.showAtLocation(rootView,
						Gravity.CENTER, 0, 0);
			}
		});
	}

	/**
	 * Shows a drop-down hint under the share button with a looping 1.0 to 1.1 pulse around its
	 * centre, lasting 3 seconds per cycle.
	 */
	private void showShareNoticeWindow() {
		View shareNoticePopupView = LayoutInflater.from(getContext()).inflate(
				R.layout.brush_show_share_notice_window_layout, null);
		shareNoticeView = shareNoticePopupView
				.findViewById(R.id.brush_rank_show_share_view);
		shareNoticeView.setOnClickListener(this);
		shareNoticeWindow = new PopupWindow(shareNoticePopupView);
		shareNoticeWindow.setWidth(LayoutParams.WRAP_CONTENT);
		shareNoticeWindow.setHeight(LayoutParams.WRAP_CONTENT);
		shareNoticeWindow.setBackgroundDrawable(new BitmapDrawable());
		shareNoticeWindow.setOutsideTouchable(true);
		shareNoticeWindow.setFocusable(true);
		shareNoticeWindow.showAsDropDown(shareTitleView);
		// Any dismissal, including an outside touch, records the shown time, so the hint appears
		// at most once per day.
		shareNoticeWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				EduPrefStore.getInstance().saveShareNoticeShownTime(getApplicationContext());
			}
		});
		ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(3000);
		scaleAnimation.setRepeatCount(-1);
		scaleAnimation.setRepeatMode(Animation.RESTART);
		shareNoticeView.startAnimation(scaleAnimation);
	}

	/**
	 * Returns the application context rather than the activity, so storage and helper calls made
	 * through it do not hold this activity.
	 */
	@Override
	public Context getContext() {
		return getApplicationContext();
	}

	/**
	 * The activity itself serves as the request environment.
	 */
	@Override
	public IEnvironment getEnvironment2() {
		return this;
	}

	/**
	 * Receives load results. Both callbacks stop the swipe spinner and hide the loading view
	 * first, so neither path leaves an indicator running.
	 */
	private IBaseLoadHandler loadHandler = new IBaseLoadHandler() {
		@Override
		public void onDataBack(Object data) {
			refreshLayout.setRefreshing(false);
			hideLoading();
			// A null result is handled exactly like a failure.
			if (data == null) {
				onDataFail(DataFailType.DATA_EMPTY);
			} else {
				rankList = (BrushRankList) data;
				if (rankList.brush_list != null && rankList.brush_list.size() > 0) {
					errorPage.setVisibility(View.GONE);
					brushList = rankList.brush_list;
					rankAdapter.setItems(brushList);
				} else {
					// An empty or null list clears the rows and shows the empty notice in the
					// header's error page.
					rankAdapter.setItems(new ArrayList<BrushList>());
					errorPage.setErrorDest(getString(R.string.brush_rank_empty_notice));
					errorPage.setVisibility(View.VISIBLE);
				}
				// Own info is refreshed only when brush_list is non-null; otherwise userInfo keeps
				// its previous value.
				if (rankList.brush_list != null) {
					userInfo = rankList.user_info;
					updateOwnInfo();
				}
				// A missing time mark becomes 0, which matches no case in setTimeMarkNotice and
				// leaves the footer text unchanged.
				if (rankList.time_mark == null) {
					setTimeMarkNotice(0);
				} else {
					setTimeMarkNotice(rankList.time_mark);
				}
			}
		}

		// On failure the list is emptied and the same empty notice is shown; userInfo and the
		// header text stay unchanged.
		@Override
		public void onDataFail(DataFailType type) {
			refreshLayout.setRefreshing(false);
			hideLoading();
			rankAdapter.setItems(new ArrayList<BrushList>());
			errorPage.setErrorDest(getString(R.string.brush_rank_empty_notice));
			errorPage.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Supplies loadHandler as the callback target for the load.
	 */
	@Override
	public IBaseLoadHandler getEnvironment() {
		return loadHandler;
	}

	/**
	 * Writes the streak, best-ever and rank texts, then restyles the leading digits. The text must
	 * be set before setSmallNumberSpan, because the span is built from the view's current text.
	 */
	private void updateOwnInfo() {
		if (userInfo != null) {
			ownLastDayView.setText(userInfo.getSerialCnt() + "天");
			ownHistoryBestView.setText(userInfo.getSafeHistoryBestCnt() + "道");
			setSmallNumberSpan(ownLastDayView, userInfo.getSerialCnt());
			setSmallNumberSpan(ownHistoryBestView, userInfo.getSafeHistoryBestCnt());
			// A ranking of 0 means the user has not taken today's challenge; the share notice is
			// offered only when a real rank exists.
			if (userInfo.getTodayRanking() == 0) {
				ownRankNumberView.setText("今日未挑战");
			} else {
				ownRankNumberView.setText("第" + userInfo.today_ranking + "名");
				// Shows the share hint unless its last shown time is today.
				if (!Utils.isToday(EduPrefStore.getInstance().getShareNoticeShownTime(getContext()))) {
					showShareNoticeWindow();
				}
			}
			if (userInfo.today_best_cnt != null) {
				ownAnswerNumberView.setText(userInfo.today_best_cnt + "道");
			}
		}
	}

	/**
	 * Maps 1, 2 and 3 to the daily, weekly and monthly footer notices; any other value leaves the
	 * text as it was.
	 */
	private void setTimeMarkNotice(int timeMark) {
		switch (timeMark) {
		case 1:
			footerTextView.setText(getResources().getString(
					R.string.brush_rank_day_notice));
			break;
		case 2:
			footerTextView.setText(getResources().getString(
					R.string.brush_rank_week_notice));
			break;
		case 3:
			footerTextView.setText(getResources().getString(
					R.string.brush_rank_month_notice));
			break;
		}
	}

	/**
	 * Renders the share card offscreen. It inflates a detached layout, fills in date, box name,
	 * user and today's results, forces it to the exact screen size, then draws it onto a white
	 * ARGB_8888 bitmap. The share* view fields are rebound to the new layout on every call.
	 */
	private Bitmap createShareBitmap() {
		User user = UserHelper.getUser(getApplicationContext());
		View shareBrushLayout = LayoutInflater.from(this).inflate(
				R.layout.share_brush_content_layout, null, false);
		shareBoxInfoView = (TextView) shareBrushLayout
				.findViewById(R.id.share_brush_box_id_info_view);
		shareUserNameView = (TextView) shareBrushLayout
				.findViewById(R.id.share_brush_user_name_view);
		shareUserAvatarView = (ImageView) shareBrushLayout
				.findViewById(R.id.share_brush_user_img);
		shareRightCountView = (TextView) shareBrushLayout
				.findViewById(R.id.share_brush_right_question_count_view);
		shareRankView = (TextView) shareBrushLayout
				.findViewById(R.id.share_brush_rank_view);
		shareLastDayView = (TextView) shareBrushLayout
				.findViewById(R.id.share_brush_last_day_count_view);
		shareLevelView = (TextView) shareBrushLayout
				.findViewById(R.id.share_brush_user_level_view);
		shareDownloadNoticeView = (TextView) shareBrushLayout
				.findViewById(R.id.share_brush_user_download_notice_view);
		// 设置显示信息
		String todayDate = dateFormat.format(new Date(System
				.currentTimeMillis()));
		// An unknown box id leaves the name empty, giving "( )" in the title.
		String questionName = "";
		QuestionBox questionBox = QuestionBoxStorage.getInstance().loadById(
				questionBoxId);
		if (questionBox != null) {
			questionName = questionBox.getName();
		}
		shareBoxInfoView.setText(todayDate + "( " + questionName + " )" + " 刷题挑战");
		if (user != null) {
			shareUserNameView.setText(user.nickName);
			UserHelper.showFace(getApplicationContext(), user.Face, shareUserAvatarView);
		}
		if (userInfo != null) {
			shareRightCountView.setText(userInfo.getTodayBestCnt() + "题");
			shareRankView.setText(userInfo.getTodayRanking() + "名");
			shareLastDayView.setText(userInfo.getSerialCnt() + "天");
			setLargeNumberSpan(shareRightCountView,
					userInfo.getTodayBestCnt());
			setSmallNumberSpan(shareRankView,
					userInfo.getTodayRanking());
			setSmallNumberSpan(shareLastDayView, userInfo.getSerialCnt());
			updateShareLevel();
		}
		// 设置下载提示
		setDownloadNoticeSpan();
		// Measuring with EXACTLY at the display's pixel size makes the detached layout size itself
		// like a full-screen page.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		shareBrushLayout.setLayoutParams(new ViewGroup.LayoutParams(
				widthPixels, heightPixels));
		shareBrushLayout.measure(
				View.MeasureSpec.makeMeasureSpec(widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(heightPixels, View.MeasureSpec.EXACTLY));
		shareBrushLayout
				.layout(0, 0, shareBrushLayout.getMeasuredWidth(),
						shareBrushLayout.getMeasuredHeight());
		// For example, a 1080 by 1920 display produces a bitmap of the same size, about 8 MB at 4
		// bytes per pixel.
		final int w = shareBrushLayout.getMeasuredWidth();
		final int h = shareBrushLayout.getMeasuredHeight();
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		// The white fill gives the image an opaque background wherever the layout draws nothing.
		canvas.drawColor(Color.WHITE);
		shareBrushLayout.layout(0, 0, w, h);
		shareBrushLayout.draw(canvas);
		return bm;

	}

	/**
	 * Saves the card to a file and opens the system chooser with it. Any exception while drawing
	 * or writing is logged, and no chooser is opened.
	 */
	private void shareImageToOthers() {
		showLoading2();
		File file = null;
		try {
			file = Utils.bitMap2File(createShareBitmap());
		} catch (Exception e) {
			YLog.error(this, "share out img error " + e);
		} finally {
			hideLoading();
		}
		if (file != null && file.exists() && file.isFile()) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			startActivity(Intent.createChooser(intent,
					getString(R.string.share_to)));
		}
	}

	/**
	 * The menu's callback maps share_friend_circle to target 1 and share_wechat to target 0 on
	 * WXApi; share_more uses the system chooser.
	 */
	private void showShareMenu() {
		if (shareMenuWindow == null) {
			shareMenuWindow = new ShareMenuWindow(this, new OnShareMenuSelectListener() {
						@Override
						public void onItemSelected(int id) {
							switch (id) {
							case R.id.share_friend_circle:
								Bitmap bitmap = createShareBitmap();
								wxApi.shareImage(
										BrushQuestionRankListActivity.this,
										1, bitmap);
								break;
							case R.id.share_wechat:
								Bitmap bitmap1 = createShareBitmap();
								wxApi.shareImage(
										BrushQuestionRankListActivity.this,
										0, bitmap1);
								break;
							case R.id.share_more:
								shareImageToOthers();
								break;
							}
						}
					});
		}
		shareMenuWindow.show(rootView);
	}

	/** 根据今日最佳答题数设置分享等级 */
	private void updateShareLevel() {
		// Picks a level string by today's best count: 0–10 gives index 0, 11–25 index 1, 26–40
		// index 2, 41–55 index 3, and above 55 index 4. For example, 30 falls in the third branch
		// and shows entry 2. A negative count matches no branch and leaves the text unchanged.
		int todayRightCount = 0;
		if (userInfo != null) {
			todayRightCount = (userInfo.today_best_cnt == null ? 0
					: userInfo.today_best_cnt);
		}
		if (todayRightCount >= 0 && todayRightCount <= 10) {
			shareLevelView.setText(getResources().getStringArray(
					R.array.share_brush_level_string)[0]);
		} else if (todayRightCount > 10 && todayRightCount <= 25) {
			shareLevelView.setText(getResources().getStringArray(
					R.array.share_brush_level_string)[1]);
		} else if (todayRightCount > 25 && todayRightCount <= 40) {
			shareLevelView.setText(getResources().getStringArray(
					R.array.share_brush_level_string)[2]);
		} else if (todayRightCount > 40 && todayRightCount <= 55) {
			shareLevelView.setText(getResources().getStringArray(
					R.array.share_brush_level_string)[3]);
		} else if (todayRightCount > 55) {
			shareLevelView.setText(getResources().getStringArray(
					R.array.share_brush_level_string)[4]);
		}
	}

	// 控件文字开头数字部分加粗、放大的span
	private void setSmallNumberSpan(TextView view, int number) {
		// Styles the first N characters of the current text bold at 39dp, where N is
		// Utils.getCountOfNumber(number). For text "12天" with number 12, a count of 2 enlarges
		// "12" and leaves "天" plain. The count must not exceed the text length, or setSpan throws.
		int numberCount = Utils.getCountOfNumber(number);
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(view
				.getText().toString());
		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(39, true);// 设置字号
		spanBuilder.setSpan(boldSpan, 0, numberCount,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanBuilder
				.setSpan(span, 0, numberCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spanBuilder);
	}

	/**
	 * Same as setSmallNumberSpan but at 135dp, used for the headline count on the share card.
	 */
	private void setLargeNumberSpan(TextView view, int number) {
		int numberCount = Utils.getCountOfNumber(number);
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(view
				.getText().toString());
		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(135, true);// 设置字号
		spanBuilder.setSpan(boldSpan, 0, numberCount,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanBuilder
				.setSpan(span, 0, numberCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spanBuilder);
	}

	/**
	 * Colors two fixed character ranges, 2–11 and 14–16, of the layout's download hint. The
	 * offsets depend on the exact text in the layout resource and must be updated if that text
	 * changes.
	 */
	private void setDownloadNoticeSpan() {
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
				shareDownloadNoticeView.getText().toString());
		ForegroundColorSpan tianshiSpan = new ForegroundColorSpan(
						getResources().getColor(
								R.color.share_brush_download_text_color));
		ForegroundColorSpan daoyouSpan = new ForegroundColorSpan(
						getResources().getColor(
								R.color.share_brush_download_text_color));
		spanBuilder.setSpan(tianshiSpan, 2, 11,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanBuilder.setSpan(daoyouSpan, 14, 16,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		shareDownloadNoticeView.setText(spanBuilder);
	}
}
