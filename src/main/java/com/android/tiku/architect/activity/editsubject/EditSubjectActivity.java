/*
 * Lets the user pick question boxes (exam subjects) under one second-level category and saves that
 * choice. onCreate reads the category from the intent and starts a chain: stored categories, then
 * the remote box list (falling back to stored boxes), then remote permissions (falling back to
 * stored permissions), and finally a split into previously saved and newly added boxes for the
 * adapter. The field boxes is replaced as the chain runs, so applyPermissions and
 * getDataLoadHandler must only run after it is set. The right title button writes the selection to
 * preferences. It calls saveExam only when the saved exam id differs from this category, then
 * posts a switch event and either finishes or opens home.
 */
package com.android.tiku.architect.activity.editsubject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.tiku.architect.adapter.EditSubjectRecycleAdapter;
import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.dataconverter.CategoriesDataConverter;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.CourseDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.frg.BaseFullLoadingFragment;
import com.android.tiku.architect.service.YYPushService;
import com.android.tiku.architect.storage.CategoriesStorage;
import com.android.tiku.architect.storage.PermissionStorage;
import com.android.tiku.architect.storage.QuestionBoxStorage;
import com.android.tiku.architect.storage.bean.Categories;
import com.android.tiku.architect.storage.bean.Permission;
import com.android.tiku.architect.storage.bean.PermissionTwo;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.StringUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

/**
 * 编辑考试科目页面
 */
public class EditSubjectActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Box ids that filterExcluded removes, but only from boxes whose second category is 7484.
	 */
	private static final int[] excludedIds = new int[] { 9582, 9583, 9584 };
	private RecyclerView recyclerView;
	private EditSubjectRecycleAdapter adapter;
	private String secondCategoryName;
	private int secondCategoryId;
	/**
	 * Starts empty and is replaced by each load step; applyPermissions changes the permission of
	 * the items inside it.
	 */
	private List<QuestionBox> boxes = new ArrayList<QuestionBox>();
	/**
	 * Null when nothing was stored for this category; otherwise the stored selections that are
	 * still present in boxes, which may be an empty list.
	 */
	private List<QuestionBox> savedBoxes;
	/**
	 * Boxes not in savedBoxes; this is the same list instance as boxes when savedBoxes is null or
	 * empty.
	 */
	private List<QuestionBox> addedBoxes;
	private CryErrorPage errorPage;
	private View leftTitleView;
	private View rightTitleView;
	/**
	 * Defaults to true when the extra is absent, so screens opened through start() always end by
	 * jumping home.
	 */
	private boolean jumpToHome;

	/**
	 * Does not pass the jump flag, so jumpToHome reads as true; when finish is set, the caller is
	 * closed after the launch.
	 */
	public static void start(Activity context, long categoryId, String categoryName, boolean finish) {
		Intent intent = new Intent(context, EditSubjectActivity.class);
		intent.putExtra("extra_second_category", categoryId);
		intent.putExtra("extra_second_category_name", categoryName);
		context.startActivity(intent);
		if (finish) {
			context.finish();
		}
	}

	/**
	 * Launches with request code 0 so the caller can receive the RESULT_OK set in
	 * finishWithSelection.
	 */
	public static void startForResult(Activity context, long categoryId, String categoryName, boolean finish, boolean jumpToHome) {
		Intent intent = new Intent(context, EditSubjectActivity.class);
		intent.putExtra("extra_second_category", categoryId);
		intent.putExtra("extra_second_category_name", categoryName);
		intent.putExtra("extra_is_jump_to_home", jumpToHome);
		context.startActivityForResult(intent, 0);
		if (finish) {
			context.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_subject);

		recyclerView = (RecyclerView) findViewById(R.id.edit_subject_parent_recycler_view);
		errorPage = (CryErrorPage) findViewById(R.id.edit_subject_error_page);
		leftTitleView = findViewById(R.id.left_title_view);
		leftTitleView.setOnClickListener(this);
		rightTitleView = findViewById(R.id.right_title_view);
		rightTitleView.setOnClickListener(this);

		secondCategoryName = getIntent().getStringExtra("extra_second_category_name");
		// The id arrives as a long but is narrowed to int; a missing extra gives 0.
		secondCategoryId = (int) getIntent().getLongExtra("extra_second_category", 0);
		jumpToHome = getIntent().getBooleanExtra("extra_is_jump_to_home", true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setAutoMeasureEnabled(true);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new EditSubjectRecycleAdapter(this, secondCategoryName);
		recyclerView.setAdapter(adapter);
		// Starts the load chain; the list stays empty until getDataLoadHandler fills the adapter.
		getEnvironment();
	}

	private void getEnvironment() {
		// Reads stored categories synchronously, with no network call, and hands them straight to
		// onCategoriesLoaded.
		List<Categories> categories = CategoriesStorage.getInstance().getCategories(String.valueOf(secondCategoryId), 3);
		onCategoriesLoaded(categories);
	}

	/**
	 * Swaps the list for the error page; callers that want a retry attach their own click listener
	 * afterwards.
	 */
	private void showKickOutDialog(String dest) {
		recyclerView.setVisibility(View.GONE);
		errorPage.setVisibility(View.VISIBLE);
		errorPage.setErrorDest(dest);
	}

	/**
	 * Builds the adapter's two sections from the stored selection and the current boxes. Example:
	 * stored {1,4} and boxes {1,2,3} give savedBoxes {1} and addedBoxes {2,3}. Stored {4} alone
	 * gives an empty savedBoxes, so addedBoxes becomes boxes itself.
	 */
	private void getDataLoadHandler() {
		List<QuestionBox> donebox = EduPrefStore.getInstance().getSelectedQuestionBoxes(getApplicationContext(), secondCategoryId);
		if (donebox == null || donebox.isEmpty()) {
			savedBoxes = null;
			addedBoxes = boxes;
		} else {
			savedBoxes = new ArrayList<QuestionBox>();
			boolean isContain;
			for (QuestionBox doneQuestionBox : donebox) {
				isContain = false;
				for (QuestionBox questionBoxOld : boxes) {
					// Unboxing to long compares id values rather than object references.
					if (doneQuestionBox.getId().longValue() == questionBoxOld.getId().longValue()) {
						isContain = true;
						break;
					}
				}
				// Stored selections whose box is no longer in the list are dropped.
				if (!isContain) {
					continue;
				}
				savedBoxes.add(doneQuestionBox);
			}
			if (savedBoxes.size() > 0) {
				// This local list shadows the field until it is assigned at the end of this
				// branch.
				List<QuestionBox> addedBoxes = new ArrayList<QuestionBox>();
				for (QuestionBox questionBox : boxes) {
					isContain = false;
					for (QuestionBox savedQuestionBox : savedBoxes) {
						if (questionBox.getId().longValue() == savedQuestionBox.getId().longValue()) {
							isContain = true;
							break;
						}
					}
					if (!isContain) {
						addedBoxes.add(questionBox);
					}
				}
				this.addedBoxes = addedBoxes;
			} else {
				this.addedBoxes = boxes;
			}
		}

		adapter.setData(savedBoxes, addedBoxes);
		adapter.notifyDataSetChanged();
	}

	private void onCategoriesLoaded(List<Categories> categories) {
		// An empty joined id means there are no categories, so the error page is shown without any
		// retry listener.
		final String cloud_id = CategoriesDataConverter.joinCategoryIds(categories);
		if (StringUtils.isEmpty(cloud_id)) {
			hideDialogFragment(BaseFullLoadingFragment.class);
			showKickOutDialog("没有查找到相关科目QAQ");
			return;
		}
		fetchCourses(categories, cloud_id);
	}

	/**
	 * Every failure on this path (null data, an empty list, an empty joined id, or a loader
	 * failure) ends in onDataFail, which falls back to stored boxes.
	 */
	private void fetchCourses(final List<Categories> categories, final String cloud_id) {
		showLoading2();
		final IBaseLoadHandler loadHandler = new IBaseLoadHandler() {

			@Override
			public void onDataBack(Object data) {
				if (data == null) {
					onDataFail(DataFailType.DATA_EMPTY);
				} else {
					boxes = (List<QuestionBox>) data;
					if (boxes.size() == 0) {
						onDataFail(DataFailType.DATA_EMPTY);
					} else {
						// The id string is built before filtering, so fetchBoxDetails requests
						// permissions for the unfiltered ids.
						final String cloudBoxId = CategoriesDataConverter.joinBoxIds(boxes);
						if (StringUtils.isEmpty(cloudBoxId)) {
							onDataFail(DataFailType.DATA_EMPTY);
						} else {
							boxes = filterExcluded(boxes);
							// The filtered list is persisted, so a later offline fallback reads
							// the same boxes.
							QuestionBoxStorage.getInstance().saveBoxes(boxes);
							fetchBoxDetails(cloudBoxId);
						}
					}
				}
			}

			@Override
			public void onDataFail(DataFailType type) {
				hideLoading();
				loadLocalBoxes(categories);
			}
		};
		CourseDataLoader.getInstance().loadQuestionBoxes(getApplicationContext(), this, loadHandler, cloud_id);

	}

	/**
	 * Looks up stored boxes by category id. An empty result shows a retry page that restarts from
	 * onCategoriesLoaded with the same categories.
	 */
	private void loadLocalBoxes(final List<Categories> categories) {
		List<String> categoriesIds = new ArrayList<String>();
		for (Categories category : categories) {
			categoriesIds.add(category.getId().toString());
		}
		boxes = QuestionBoxStorage.getInstance().loadByCategoryIds(categoriesIds);
		if (boxes == null || boxes.size() == 0) {
			showKickOutDialog("没有查找到相关科目QAQ，点击重试");
			errorPage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					errorPage.setVisibility(View.GONE);
					// The listener is cleared so that clicks on the page during the retry do not
					// start a second load.
					errorPage.setOnClickListener(null);
					onCategoriesLoaded(categories);
				}
			});
		} else {
			String cloudBoxId = CategoriesDataConverter.joinBoxIds(boxes);
			fetchBoxDetails(cloudBoxId);
		}
	}

	/**
	 * Sends the user token and the joined box ids. On success it applies permissions and fills the
	 * adapter; on failure it falls back to stored permissions for the current user.
	 */
	private void fetchBoxDetails(final String cloudBoxId) {
		Map<String, String> fieldMap = new HashMap<String, String>();
		fieldMap.put("token", UserHelper.getUserPassport(this));
		fieldMap.put("box_ids", cloudBoxId.toString());

		final IBaseLoadHandler loadHandler = new IBaseLoadHandler() {

			@Override
			public void onDataBack(Object data) {
				// Null data skips applyPermissions, so the boxes keep whatever permission values
				// they already had.
				if (data != null) {
					List<Permission> permissions = (List<Permission>) data;
					applyPermissions(permissions);
				}
				getDataLoadHandler();
				hideLoading();
			}

			@Override
			public void onDataFail(DataFailType type) {
				hideDialogFragment(BaseFullLoadingFragment.class);
				loadPermissions(cloudBoxId);
			}
		};

		CourseDataLoader.getInstance().loadBoxPermissions(getApplicationContext(), this, loadHandler, fieldMap);

	}

	/**
	 * A retry from here goes back to the remote fetchBoxDetails, not to local storage.
	 */
	private void loadPermissions(final String cloudBoxId) {
		List<String> ids = new ArrayList<String>();
		for (QuestionBox questionBox : boxes) {
			ids.add(questionBox.getId().toString());
		}
		int userId = UserHelper.getUserId(this);
		List<Permission> permissions = PermissionStorage.getInstance().loadPermissions(userId, ids);
		if (permissions == null || permissions.size() == 0) {
			showKickOutDialog("获取权限失败QAQ，点击重试");
			errorPage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showLoading2();
					errorPage.setVisibility(View.GONE);
					errorPage.setOnClickListener(null);
					fetchBoxDetails(cloudBoxId);
				}
			});
		} else {
			applyPermissions(permissions);
			getDataLoadHandler();
		}
	}

	/**
	 * Sets each box's permission code by matching Permission ids to box ids. No match, or a
	 * non-null getPermisson, gives 0. With two or more entries, both of the first two being false
	 * gives 2, otherwise 1. With a single entry, true gives 1 and false gives 2. Entries past the
	 * second are ignored.
	 */
	private void applyPermissions(List<Permission> permissions) {
		Map<Integer, Permission> pMap = new HashMap<Integer, Permission>();
		for (Permission permission : permissions) {
			pMap.put(permission.getId(), permission);
		}
		for (QuestionBox questionBox : boxes) {
			// The map is keyed by Integer, so the box id is narrowed with intValue to match.
			Permission permission = pMap.get(questionBox.getId().intValue());
			if (permission == null) {
				questionBox.setPermission(0);
				continue;
			}

			if (permission.getPermisson() != null) {
				questionBox.setPermission(0);
				continue;
			}
			List<PermissionTwo> permissionsTwo = permission.getPermissionTwos();
			if (permissionsTwo.size() > 1) {
				if (!permissionsTwo.get(0).getPermission() && !permissionsTwo.get(1).getPermission()) {
					questionBox.setPermission(2);
					continue;
				} else {
					questionBox.setPermission(1);
					continue;
				}
			} else {
				if (permissionsTwo.get(0).getPermission()) {
					questionBox.setPermission(1);
					continue;
				} else {
					questionBox.setPermission(2);
					continue;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_view:
			finish();
			break;
		case R.id.right_title_view:
			if (adapter != null) {
				List<QuestionBox> selectedQuestionBoxes = adapter.getSelectedBoxes();
				if (selectedQuestionBoxes != null && selectedQuestionBoxes.size() > 0) {

					// Read before the writes below, because the comparison at the end needs the
					// previous exam id.
					String oldId = EduPrefStore.getInstance().getSavedExamId(getApplicationContext());

					EduPrefStore.getInstance().setSelectedQuestionBoxes(getApplicationContext(), secondCategoryId, selectedQuestionBoxes);

					EduPrefStore.getInstance().setSecondCategoryId(getApplicationContext(), String.valueOf(secondCategoryId));
					EduPrefStore.getInstance().setSecondCategoryName(getApplicationContext(), secondCategoryName);

					String pointString = EduPrefStore.getInstance().getCurrentBoxId(getApplicationContext());

					// Empty text becomes "0" so that Long.valueOf does not throw.
					if (TextUtils.isEmpty(pointString)) {
						pointString = "0";
					}

					boolean isContain = false;
					for (QuestionBox questionBox : selectedQuestionBoxes) {
						if (questionBox.getId().longValue() == Long.valueOf(pointString).longValue()) {
							isContain = true;
							break;
						}
					}

					// If the current box is not among the selection, the first selected box and
					// its category become current.
					if (!isContain) {
						EduPrefStore.getInstance().setCurrentBoxId(getApplicationContext(), String.valueOf(selectedQuestionBoxes.get(0).getId()));
						EduPrefStore.getInstance().setBoxCategoryId(getApplicationContext(), "" + selectedQuestionBoxes.get(0).getCategory_id());
					}

					// A different saved exam goes through saveSubjects first; the same exam
					// finishes directly.
					if (!oldId.equals(String.valueOf(secondCategoryId))) {
						saveSubjects(selectedQuestionBoxes);
					} else {
						finishWithSelection(selectedQuestionBoxes);
					}
				} else {
					ToastUtils.showShort(getApplicationContext(), "至少选择一个考试科目!");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * On success, finishes with the selection and starts the push service with this exam id and
	 * the user. On failure it only shows a toast, and the screen stays open.
	 */
	private void saveSubjects(final List<QuestionBox> selectedQuestionBoxes) {
		showLoading2();
		CommonDataLoader.getInstance().saveExam(this, this, new IBaseLoadHandler() {
			@Override
			public void onDataBack(Object data) {
				hideLoading();
				finishWithSelection(selectedQuestionBoxes);

				Intent intent = YYPushService.createIntent(EditSubjectActivity.this,
						"com.android.tiku.yy_push.ACTION_CONNECT");
				intent.putExtra("examId", secondCategoryId);
				intent.putExtra("user", UserHelper.getUser(getApplicationContext()));
				startService(intent);
			}

			@Override
			public void onDataFail(DataFailType type) {
				hideLoading();
				ToastUtils.showShort(getApplicationContext(), "保存考试科目失败");
			}
		}, String.valueOf(secondCategoryId));
	}

	/**
	 * Records this category as the saved exam, so the next save for the same category skips the
	 * remote call. It then stores the ids, posts ON_SWITCH_CATEGORY and sets RESULT_OK before
	 * leaving.
	 */
	private void finishWithSelection(List<QuestionBox> selectedQuestionBoxes) {
		EduPrefStore.getInstance().setSavedExamId(getApplicationContext(), String.valueOf(secondCategoryId));
		saveSelectedIds(selectedQuestionBoxes);

		CommonMessage message = new CommonMessage(CommonMessage.Type.ON_SWITCH_CATEGORY);

		EventBus.getDefault().post(message);
		setResult(RESULT_OK);

		if (jumpToHome) {
			ActUtils.startHomeAct(this, true);
		} else {
			finish();
		}
	}

	/**
	 * Joins the ids with commas and no trailing comma; for example, ids 5, 8 and 9 give "5,8,9".
	 */
	private void saveSelectedIds(List<QuestionBox> selectedQuestionBoxes) {
		StringBuilder boxIds = new StringBuilder();
		for (int i = 0; i < selectedQuestionBoxes.size(); i++) {
			QuestionBox questionBox = selectedQuestionBoxes.get(i);
			boxIds.append(questionBox.getId());
			if (i < selectedQuestionBoxes.size() - 1) {
				boxIds.append(",");
			}
		}
		EduPrefStore.getInstance().setSelectedBoxIds(getApplicationContext(), boxIds.toString());
	}

	/**
	 * Removes items from the given list in place and returns that same list.
	 */
	private List<QuestionBox> filterExcluded(List<QuestionBox> originalBoxes) {

		LogUtils.d(this, String.format("except pool:" + Arrays.toString(excludedIds) + ", original size=%d", originalBoxes.size()));
		ListIterator<QuestionBox> iterator = originalBoxes.listIterator();
		boolean removered = false;
		while (iterator.hasNext()) {
			QuestionBox questionBox = iterator.next();
			for (int i = 0; i < excludedIds.length; i++) {
				if (questionBox.getSecond_category().intValue() == 7484) {
					// The excluded ids are distinct, so a box matches at most once and
					// iterator.remove runs at most once per next().
					removered = excludedIds[i] == questionBox.getId().intValue();

					if (removered) {
						iterator.remove();
					}
				}
			}
		}
		LogUtils.d(this, String.format(Locale.CHINESE, "after filter size=%d", originalBoxes.size()));
		return originalBoxes;
	}
}
