/*
 * Bridges an IM service to the app's RxBus. Service callbacks drive a small state machine (Login,
 * Fail, Enable, Disable), the multi-talk flag, the unread flag and the open conversation, and each
 * change is posted as an event. UI requests arrive as RxBus events (relogin, history query,
 * resend, open, close), which are handled on the main thread until the component is destroyed. The
 * one open conversation is shared state: its user uid filters status and history callbacks and is
 * the target of queries and sends. onInit registers the listener and subscriptions, and onRelease
 * removes the listener.
 */
package com.zaltenex.liveclass.flow.component;

import android.text.TextUtils;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.im.IMListener;
import com.zaltenex.im.IMService;
import com.zaltenex.im.Message;
import com.zaltenex.im.User;
import com.zaltenex.liveclass.flow.ServiceType;
import com.zaltenex.liveclass.flow.message.im.CloseConversationEvent;
import com.zaltenex.liveclass.flow.message.im.OnConversationUpdateEvent;
import com.zaltenex.liveclass.flow.message.im.OnForceSwitchConversationEvent;
import com.zaltenex.liveclass.flow.message.im.OnMessageStatusChangedEvent;
import com.zaltenex.liveclass.flow.message.im.OnMultiTalkChangedEvent;
import com.zaltenex.liveclass.flow.message.im.OnNewMessageEvent;
import com.zaltenex.liveclass.flow.message.im.OnQueryHistoryMessageResultEvent;
import com.zaltenex.liveclass.flow.message.im.OnStateChangedEvent;
import com.zaltenex.liveclass.flow.message.im.OnUnreadChangedEvent;
import com.zaltenex.liveclass.flow.message.im.OnUserListChangedEvent;
import com.zaltenex.liveclass.flow.message.im.OpenConversationEvent;
import com.zaltenex.liveclass.flow.message.im.QueryHistoryMessageEvent;
import com.zaltenex.liveclass.flow.message.im.ReLoginEvent;
import com.zaltenex.liveclass.flow.message.im.ReSendMessageEvent;
import com.zaltenex.liveclass.flow.message.im.UpdateUnreadEvent;
import com.zaltenex.liveclass.model.Conversation;
import com.zaltenex.liveclass.model.IMState;
import com.zaltenex.liveclass.model.SendMessageResult;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class IMComponent extends BaseComponent {
	private IMService imService;
	private IMListener imListener;

	/**
	 * Starts in Login, so reLogin does nothing until a login failure or error has moved the state
	 * to Fail.
	 */
	private IMState state = IMState.Login;
	/**
	 * Null when no conversation is open; getConversationUid then reports 0, which blocks history
	 * queries and sends.
	 */
	private Conversation conversation;
	private boolean multiTalkOpen = false;
	private boolean hasUnread = false;

	@Override protected void onInit() {
		imService = (IMService) getService(ServiceType.IM);

		imListener = new IMListener() {
			@Override public void onLoginFailed(int code, long uid, String message) {
				setState(IMState.Fail);
			}

			@Override public void onLoginSucceeded() {
			}

			@Override public void onError(int code, String message) {
				setState(IMState.Fail);
			}

			@Override public void onMessageStatusChanged(Message message) {
				// 消息回执
				long conversationUid = getConversationUid();
				// Only receipts whose sender or receiver is the open conversation's user are
				// forwarded; the rest are dropped.
				if (message.getSenderUid() == conversationUid || message.getReceiverUid() == conversationUid) {
					RxBus.getDefault().post(new OnMessageStatusChangedEvent(message));
				}
			}

			@Override public void onQueryHistoryMessageResult(boolean success, long uid, List<Message> messageList) {
				// 历史消息获取返回
				if (uid == getConversationUid()) {
					RxBus.getDefault().post(new OnQueryHistoryMessageResultEvent(success, messageList));
				}
			}

			@Override public void onQueryHistoryMessageError(int code, String message) {
				// 返回查询历史消息错误
				RxBus.getDefault().post(new OnQueryHistoryMessageResultEvent(false, null));
			}

			@Override public void onUserListChanged(List<User> userList) {
				// The service's entrance check decides between Enable and Disable; moving to
				// Enable also syncs the multi-talk flag inside setState.
				if (imService.shouldShowntrance()) {
					setState(IMState.Enable);
				} else {
					setState(IMState.Disable);
				}
				// Unread state is recomputed here as well as on new messages and unread-count
				// changes.
				updateUnreadState();

				RxBus.getDefault().post(new OnUserListChangedEvent(userList));
			}

			@Override public void onMultiTalkChanged(boolean setmulti) {
				setMultiTalkOpen(setmulti);
			}

			@Override public void onNewMessage(List<Message> messageList) {
				updateUnreadState();

				RxBus.getDefault().post(new OnNewMessageEvent(messageList));
			}

			@Override public void onUnreadCountChanged(long uid) {
				updateUnreadState();
			}

			@Override public void onForceSwitchConversation(long uid) {
				RxBus.getDefault().post(new OnForceSwitchConversationEvent(uid));
			}
		};
		imService.addListener(imListener);

		// Each subscription below ends when the destroy observable emits and delivers its event on
		// the main thread.
		RxBus.getDefault().toObservable(ReLoginEvent.class)
				.takeUntil(getDestroyObservable())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ReLoginEvent>() {
					@Override public void call(ReLoginEvent event) {
						reLogin();
					}
				});
		RxBus.getDefault().toObservable(QueryHistoryMessageEvent.class)
				.takeUntil(getDestroyObservable())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<QueryHistoryMessageEvent>() {
					@Override public void call(QueryHistoryMessageEvent event) {
						long conversationUid = getConversationUid();
						// A uid of 0 means no conversation is open, so no query is made and no
						// result event follows.
						if (conversationUid > 0) {
							imService.queryHistoryMessage(conversationUid);
						}
					}
				});
		RxBus.getDefault().toObservable(ReSendMessageEvent.class)
				.takeUntil(getDestroyObservable())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ReSendMessageEvent>() {
					@Override public void call(ReSendMessageEvent event) {
						imService.resendMessage(event.getConversationId(), event.getMessage());
					}
				});
		RxBus.getDefault().toObservable(OpenConversationEvent.class)
				.takeUntil(getDestroyObservable())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<OpenConversationEvent>() {
					@Override public void call(OpenConversationEvent event) {
						openConversation(event.getConversationId());
					}
				});
		RxBus.getDefault().toObservable(CloseConversationEvent.class)
				.takeUntil(getDestroyObservable())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<CloseConversationEvent>() {
					@Override public void call(CloseConversationEvent event) {
						closeConversation();
					}
				});
	}

	@Override protected void onRelease() {
		// Only the IM listener is removed here; the RxBus subscriptions end through the destroy
		// observable.
		imService.removeListener(imListener);
	}

	public IMState getState() {
		return state;
	}

	private void setState(IMState newState) {
		// Posts only on a real transition, so repeated Fail callbacks produce a single event.
		if (state != newState) {
			state = newState;
			RxBus.getDefault().post(new OnStateChangedEvent(state));

			if (state == IMState.Enable) {
				// IM可用时同步多人会话状态
				setMultiTalkOpen(imService.isMultiTalkEnable());
			}
		}
	}

	private void reLogin() {
		// Only a failed session is retried. The state moves to Login before the service call, and
		// any further ReLoginEvent is ignored until the state returns to Fail.
		if (state == IMState.Fail) {
			setState(IMState.Login);
			imService.relogin();
		}
	}

	public List<User> getAssistantList() {
		return imService.getAssistantList();
	}

	public boolean isMultiTalkEnabled() {
		// Returns false if called before onInit has set the service.
		return imService != null ? imService.isMultiTalkEnable() : false;
	}

	private void setMultiTalkOpen(boolean open) {
		if (multiTalkOpen != open) {
			multiTalkOpen = open;
			RxBus.getDefault().post(new OnMultiTalkChangedEvent(multiTalkOpen));
		}
	}

	public boolean hasUnreadMessages() {
		// Asks the service every time instead of reading the cached hasUnread flag.
		return imService.getTotalUnreadMessageCount() > 0;
	}

	/**
	 * OnUnreadChangedEvent and a refreshed assistant list are posted only when the flag flips, for
	 * example when the count goes from 0 to 3. UpdateUnreadEvent is posted on every call, even
	 * when the count stays at 3.
	 */
	private void updateUnreadState() {
		boolean newUnreadState = imService.getTotalUnreadMessageCount() > 0;
		if (hasUnread != newUnreadState) {
			hasUnread = newUnreadState;

			RxBus.getDefault().post(new OnUnreadChangedEvent(hasUnread));
			RxBus.getDefault().post(new OnUserListChangedEvent(imService.getAssistantList()));
		}

		RxBus.getDefault().post(new UpdateUnreadEvent(hasUnread));
	}

	private void openConversation(long conversationUid) {
		if (conversationUid == 0) {
			// conversationUid = 0 代表打开助教(辅导老师)的对话
			conversationUid = imService.getAssistantUid();
		}

		// If the assistant uid is not positive either, nothing is opened and the current
		// conversation stays as it is.
		if (conversationUid > 0) {
			// The previous conversation is closed in the service before the new one replaces it in
			// the field.
			closeConversation();

			User user = imService.getUserInfo(conversationUid);
			// The list returned by the service seeds the new Conversation, which is then posted
			// whole to listeners.
			List<Message> messageList = imService.openConversation(conversationUid);
			conversation = new Conversation(user, messageList);

			RxBus.getDefault().post(new OnConversationUpdateEvent(conversation));
		}
	}

	private void closeConversation() {
		if (conversation != null && conversation.getUser() != null) {
			// A conversation whose user uid is not positive is left in the field.
			if (conversation.getUser().getUid() > 0) {
				imService.closeConversation(conversation.getUser().getUid());
				conversation = null;
			}
		}
	}

	public Conversation getConversation() {
		return conversation;
	}

	public long getConversationUid() {
		return (conversation != null && conversation.getUser() != null) ? conversation.getUser().getUid() : 0;
	}

	public SendMessageResult sendMessage(String content) {
		// Checks run in order: empty content, length above the service maximum, then an open
		// conversation. The first failure returns false with a message and no Message. With a
		// maximum of 200, a 201-character string fails before the conversation is checked.
		if (TextUtils.isEmpty(content)) {
			return new SendMessageResult(false, "消息不能为空", null);
		}

		int maxLength = imService.getMessageMaxLength();
		if (content.length() > maxLength) {
			return new SendMessageResult(false, String.format("消息长度不能超过%d个字符", maxLength), null);
		}

		long conversationUid = getConversationUid();
		if (conversationUid <= 0) {
			return new SendMessageResult(false, "未开启对话", null);
		}

		// A true result is returned as soon as the service has been called; the message's later
		// status is reported through onMessageStatusChanged.
		Message message = imService.sendMessage(conversationUid, content);
		return new SendMessageResult(true, "正在发送", message);
	}
}
