/*
 * Chooses which class notice to show and lets the user hide notices, saving the hidden ones per
 * user in shared preferences. A notice list from the suite service replaces the local sorted list
 * and un-hides any hidden notice whose content changed. The component then shows a changed notice,
 * keeps the current one, or picks the next. currentNoticeId is the shared cursor: selectNextNotice
 * advances it, showNotice sets it and posts show or dismiss events, and disableCurrentNotice adds
 * it to the hidden set.
 */
package com.zaltenex.liveclass.flow.component;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zaltenex.edusdk.Notice;
import com.zaltenex.edusdk.SuiteListener;
import com.zaltenex.edusdk.SuiteListenerImpl;
import com.zaltenex.edusdk.SuiteService;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.data.AppContext;
import com.zaltenex.liveclass.flow.ServiceType;
import com.zaltenex.liveclass.flow.message.OnScreenOrientationChangedEvent;
import com.zaltenex.liveclass.flow.message.notice.DismissNoticeEvent;
import com.zaltenex.liveclass.flow.message.notice.ShowNoticeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class NoticeComponent extends BaseComponent {
	private SuiteService suiteService;
	private SuiteListener suiteListener;

	/**
	 * -1 means no notice is shown; when advancing, candidates are compared against this id.
	 */
	private long currentNoticeId = -1;
	private List<Notice> notices = new ArrayList<>();
	/**
	 * Ids the user has hidden; they are saved together with the notice content.
	 */
	private Set<Long> disabledNoticeIds = new HashSet<>();

	@Override protected void onInit() {
		suiteService = (SuiteService) getService(ServiceType.Suite);

		suiteListener = new SuiteListenerImpl() {
			@Override public void onStatusChanged(int status) {
				onNoticeStatus(status);
			}

			@Override public void onNoticeListUpdated(List<Notice> noticeList) {
				onNoticeListChanged(noticeList);
			}
		};
		suiteService.addListener(suiteListener);

		// When the screen turns, the notice views hear the current notice again (or that there is
		// none), so one dismissed in the other orientation does not show in the one now shown.
		RxBus.getDefault().toObservable(OnScreenOrientationChangedEvent.class)
				.takeUntil(getDestroyObservable())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<OnScreenOrientationChangedEvent>() {
					@Override public void call(OnScreenOrientationChangedEvent event) {
						showNotice(getCurrentNotice());
					}
				});
	}

	@Override protected void onRelease() {
		suiteService.removeListener(suiteListener);
	}

	public void disableCurrentNotice() {
		// Only marks the notice hidden; it posts nothing and leaves currentNoticeId unchanged.
		if (currentNoticeId > 0) {
			disableNotice(currentNoticeId);
		}
	}

	/**
	 * Returns the first enabled, unhidden notice in list order whose id is above the current one,
	 * and wraps to the first such notice when none is higher. With notices 3, 5, 8 and current 5
	 * it gives 8; with current 8 it gives 3. When none qualify it returns null and resets the
	 * cursor to -1.
	 */
	public Notice selectNextNotice() {
		Notice nextNotice = null;

		for (Notice notice : notices) {
			if (notice.enabled) {
				if (!isDisabled(notice.id)) {
					if (nextNotice == null) {
						nextNotice = notice;
					}

					if (notice.id > currentNoticeId) {
						nextNotice = notice;
						break;
					}
				}
			}
		}

		if (nextNotice != null) {
			currentNoticeId = nextNotice.id;
		} else {
			currentNoticeId = -1;
		}

		return nextNotice;
	}

	public Notice getCurrentNotice() {
		for (Notice notice : notices) {
			if (currentNoticeId == notice.id) {
				return notice;
			}
		}

		return null;
	}

	private void onNoticeStatus(int status) {
		// On status 0, the saved hidden notices are loaded into both the list and the set before
		// the service list is applied, so the comparison there can detect hidden notices that have
		// changed.
		if (status == 0) {
			loadDisabledNotices(notices, disabledNoticeIds);
			onNoticeListChanged(suiteService.getNoticeList());
		}
	}

	private void onNoticeListChanged(List<Notice> noticeList) {
		Notice newEnabledNotice = null;

		// Any old notice that reappears with different content (by equals) is un-hidden. The first
		// such notice that is enabled is shown in preference to the current one.
		for (Notice oldNotice: notices) {
			for (Notice newNotice : noticeList) {
				if (oldNotice.id == newNotice.id) {
					if (!oldNotice.equals(newNotice)) {
						enableNotice(oldNotice.id);

						if (newNotice.enabled) {
							if (newEnabledNotice == null) {
								newEnabledNotice = newNotice;
							}
						}
					}
				}
			}
		}

		// The old list is replaced entirely, which also drops notices added at load time unless
		// the service list contains them.
		notices.clear();
		notices.addAll(noticeList);
		Collections.sort(notices);

		if (newEnabledNotice != null) {
			showNotice(newEnabledNotice);
		} else {
			// The current notice stays only while it is still in the list and enabled; otherwise
			// the next one is shown, or a dismiss is posted.
			if (currentNoticeId > 0) {
				boolean foundCurrentNotice = false;
				boolean stillValid = false;

				for (Notice notice : notices) {
					if (notice.id == currentNoticeId) {
						foundCurrentNotice = true;
						stillValid = notice.enabled;
						break;
					}
				}

				if (foundCurrentNotice && stillValid) {
					// 保持当前公告
				} else {
					showNotice(selectNextNotice());
				}
			} else {
				showNotice(selectNextNotice());
			}
		}
	}

	private void showNotice(Notice notice) {
		if (notice != null) {
			currentNoticeId = notice.id;
			RxBus.getDefault().post(new ShowNoticeEvent(notice));
		} else {
			currentNoticeId = -1;
			RxBus.getDefault().post(new DismissNoticeEvent());
		}
	}

	private boolean isDisabled(long noticeId) {
		boolean disabled = false;

		for (Long disabledNoticeId : disabledNoticeIds) {
			if (disabledNoticeId.longValue() == noticeId) {
				disabled = true;
			}
		}

		return disabled;
	}

	private void disableNotice(long noticeId) {
		// Saving happens only when the set actually changes.
		if (noticeId >= 0) {
			if (disabledNoticeIds.add(noticeId)) {
				saveDisabledNotices(notices, disabledNoticeIds);
			}
		}
	}

	private void enableNotice(long noticeId) {
		if (noticeId >= 0) {
			if (disabledNoticeIds.remove(noticeId)) {
				saveDisabledNotices(notices, disabledNoticeIds);
			}
		}
	}

	/**
	 * The key includes the user's uid, so each user has a separate hidden list. If a JSON error
	 * occurs, entries read before it are kept.
	 */
	private void loadDisabledNotices(List<Notice> notices, Set<Long> disabledNoticeIds) {
		String disabledNoticesString = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getAppContext())
				.getString("LOCAL_DISABLE_NOTICES_" + getMyUid(), "");
		if (!TextUtils.isEmpty(disabledNoticesString)) {
			try {
				JSONArray array = new JSONArray(disabledNoticesString);
				for (int i = 0; i < array.length(); i++) {
					Notice notice = Notice.fromJson(array.getJSONObject(i));
					notices.add(notice);
					disabledNoticeIds.add(notice.id);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores full notice objects, not just ids, so they can be compared with a later list. A
	 * hidden id that is no longer in notices is left out of the saved copy. commit writes
	 * synchronously.
	 */
	private void saveDisabledNotices(List<Notice> notices, Set<Long> disabledNoticeIds) {
		List<Notice> disabledNotices = new ArrayList<>();

		for (Notice notice : notices) {
			for (long id : disabledNoticeIds) {
				if (notice.id == id) {
					disabledNotices.add(notice);
				}
			}
		}

		JSONArray array = new JSONArray();
		for (Notice notice : disabledNotices) {
			array.put(notice.toJson());
		}

		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getAppContext()).edit();
		editor.putString("LOCAL_DISABLE_NOTICES_" + getMyUid(), array.toString());
		editor.commit();
	}
}
