/*
 * Tracks whether the local user may speak in the class voice channel and keeps the microphone in
 * line with that. A handler on the main looper receives channel SDK events for the channel mode,
 * free-mode mute notices and chair-mode speak lists, each filtered to this class, lesson and uid,
 * and stores them in three inputs. updateSpeakable combines those inputs into the speakable flag
 * and the mic state, closes the mic when speaking is not allowed, and posts events when either
 * changes. Open and close requests arrive as RxBus events or direct calls and go through openMic2
 * and closeMic2.
 */
package com.zaltenex.liveclass.flow.component;

import android.os.Looper;
import android.text.TextUtils;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.flow.ServiceType;
import com.zaltenex.liveclass.flow.message.mic.OnMicPermissionChangedEvent;
import com.zaltenex.liveclass.flow.message.mic.OnMicStateChangedEvent;
import com.zaltenex.liveclass.flow.message.mic.SetMicOpenEvent;
import com.zaltenex.liveclass.flow.message.mic.SwitchMicEvent;
import com.zaltenex.liveclass.flow.service.yysdk.YYService;
import com.zaltenex.liveclass.model.MicState;
import com.yy.mobile.YYHandler;
import com.yy.mobile.YYHandlerMgr;
import com.yyproto.outlet.SDKParam;
import com.yyproto.outlet.SessEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MicComponent extends BaseComponent {
	private YYHandlerMgr handlerMgr;
	private YYHandler handler;

	/**
	 * Stays -1 until onSubChInfo reports a mode for this lesson.
	 */
	private int channelMode = -1;
	/**
	 * Free mode allows speaking until a mute notice arrives; chair mode denies it until this uid
	 * appears in a speak list.
	 */
	private boolean freeSpeakable = true;
	private boolean chairSpeakable = false;

	private boolean speakable = false;
	/**
	 * None until an open, close or updateSpeakable call sets a real state; since None is not Open,
	 * openMic2 can still open from it.
	 */
	private MicState micState = MicState.None;

	@Override
	protected void onInit() {
		handlerMgr = ((YYService) getService(ServiceType.YY)).getHandlerMgr();
		// Bound to the main looper, so the annotated handlers run on the same thread as the RxBus
		// handlers below.
		handler = new YYHandler(Looper.getMainLooper()) {
			/**
			 * 自由模式下收到禁言通知
			 */
			@YYHandler.MessageHandler(message = 20040)
			public void onUserChatCtrl(SessEvent.ETSessUserChatCtrl userDisable) {
				setSpeakableInFreeMode(!userDisable.mDisableVoice);
			}

			/**
			 * 请求进频道时获取的频道信息
			 */
			@YYHandler.MessageHandler(message = 20015)
			public void onSubChInfo(SessEvent.ETGetSubChInfoKeyVal channelInfo) {
				CLog.debug("LC:MicComponent",
						"ChannelMessage get onSubChInfo sid " + channelInfo.getTopSid() + " ch size "
								+ channelInfo.chInfos.length);

				// Every sub-channel entry is checked, but only the one whose id equals this lesson
				// sets the mode.
				for (SessEvent.ChInfoKeyVal chInfo : channelInfo.chInfos) {
					CLog.debug("LC:MicComponent",
							"get onSubChInfo sid " + channelInfo.getTopSid() + "chInfos size " + chInfo.strVal.size());

					// 257: 子频道id, 275: 频道模式
					String sid = new String(chInfo.getStrVal(257));
					// A non-numeric id or mode is logged and skips only that entry; the loop
					// continues.
					try {
						if (Long.parseLong(sid) == getLessonId()) {
							String channelMode = new String(chInfo.getStrVal(275));
							if (!TextUtils.isEmpty(channelMode)) {
								setChannelMode(Integer.parseInt(channelMode));
							}
						}
					} catch (Exception e) {
						CLog.error("LC:MicComponent", "onSubChInfo parseLong exception sid=" + sid);
					}
				}
			}

			/**
			 * 禁言或者解除禁言
			 */
			@YYHandler.MessageHandler(message = 20041)
			public void onDisableVoiceText(SessEvent.ETSessDisableVoiceText userDisable) {
				CLog.debug("LC:MicComponent", "ChannelMessage onDisableVoiceText Type: " + userDisable.mType + " Disable: "
						+ userDisable.mDisable + " UID: " + userDisable.mUid);
				// Applies only to this class's top and sub channel and to the uid matching
				// getMyUid(). Only mType 0 changes the free-mode flag.
				if (getClassIdInt() == userDisable.mTopSid && getLessonIdInt() == userDisable.mSubSid) {
					if (getMyUid() == userDisable.mUid) {
						if (userDisable.mType == 0) {
							setSpeakableInFreeMode(!userDisable.mDisable);
						}
					}
				}
			}

			/**
			 * 控制频道可发言的用户
			 * 控制哪些用户可以发言，主要用在坐席模型， 自由模型不起作用。
			 */
			@YYHandler.MessageHandler(message = 20043)
			public void onSetUserSpeakable(SessEvent.ETSessSetUserSpeakable setUserSpeakable) {
				CLog.debug("LC:MicComponent", "ChannelMessage onSetUserSpeakable set: " + setUserSpeakable.mSet);
				// Speak lists for other channels are ignored. Chair permission is set once for
				// each matching uid, and setSpeakableInChairMode ignores repeats.
				if (setUserSpeakable.mTopSid == getClassIdInt() && setUserSpeakable.mSubSid == getLessonIdInt()) {
					for (int uid : setUserSpeakable.mUids) {
						if (uid == getMyUid()) {
							setSpeakableInChairMode(setUserSpeakable.mSet);
						}
					}
				}
			}
		};
		// Delivery of the annotated messages begins once the handler is registered.
		handlerMgr.add(handler);

		RxBus.getDefault().toObservable(SetMicOpenEvent.class)
				.takeUntil(getDestroyObservable())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<SetMicOpenEvent>() {
					@Override
					public void call(SetMicOpenEvent event) {
						if (event.getMicOpen()) {
							openMic2();
						} else {
							closeMic2();
						}
					}
				});

		RxBus.getDefault().toObservable(SwitchMicEvent.class)
				.takeUntil(getDestroyObservable())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<SwitchMicEvent>() {
					@Override
					public void call(SwitchMicEvent event) {
						toggleMic();
					}
				});
	}

	@Override
	protected void onRelease() {
		// The fields are nulled after removal, so a second release does nothing.
		if (handlerMgr != null && handler != null) {
			handlerMgr.remove(handler);
			handlerMgr = null;
			handler = null;
		}
	}

	public boolean isMicOpen() {
		return micState == MicState.Open;
	}

	public boolean isSpeakable() {
		return speakable;
	}

	/**
	 * Always returns true; the actual outcome is reported by OnMicStateChangedEvent.
	 */
	public boolean toggleMic() {
		if (isMicOpen()) {
			closeMic2();
		} else {
			openMic2();
		}

		return true;
	}

	/**
	 * Returns false when the mic is already open; otherwise it opens the media mic, sets Open and
	 * posts the change.
	 */
	public boolean openMic2() {
		boolean result = false;

		if (!isMicOpen()) {
			((YYService) getService(ServiceType.YY)).getMediaService().openMic();

			micState = MicState.Open;
			RxBus.getDefault().post(new OnMicStateChangedEvent(micState));

			result = true;
		}

		return result;
	}

	public boolean closeMic2() {
		boolean result = false;

		if (isMicOpen()) {
			((YYService) getService(ServiceType.YY)).getMediaService().closeMic();

			micState = MicState.Close;
			RxBus.getDefault().post(new OnMicStateChangedEvent(micState));

			result = true;
		}

		return result;
	}

	/**
	 * Each setter recomputes only when its input changes, so repeated identical SDK notices post
	 * nothing.
	 */
	private void setChannelMode(int channelMode) {
		CLog.info("LC:MicComponent", "setChannelMode " + channelMode);
		if (this.channelMode != channelMode) {
			this.channelMode = channelMode;
			updateSpeakable();
		}
	}

	private void setSpeakableInFreeMode(boolean speakable) {
		CLog.info("LC:MicComponent", "setSpeakableInFreeMode " + speakable);
		if (this.freeSpeakable != speakable) {
			this.freeSpeakable = speakable;
			updateSpeakable();
		}
	}

	private void setSpeakableInChairMode(boolean speakable) {
		CLog.info("LC:MicComponent", "setSpeakableInChairMode " + speakable);
		if (this.chairSpeakable != speakable) {
			this.chairSpeakable = speakable;
			updateSpeakable();
		}
	}

	/**
	 * Picks the flag for the current mode; any mode other than free or chair means not speakable.
	 * For example, chair mode with chairSpeakable false makes speakable false, closes an open mic
	 * and sets Disable.
	 */
	private synchronized void updateSpeakable() {
		boolean lastSpeakable = speakable;

		if (channelMode == SDKParam.SessChannelStyle.FREE_STYLE) {
			speakable = freeSpeakable;
		} else if (channelMode == SDKParam.SessChannelStyle.CHAIR_STYLE) {
			speakable = chairSpeakable;
		} else {
			speakable = false;
		}

		if (lastSpeakable != speakable) {
			CLog.info("LC:MicComponent", "updateSpeakable " + speakable);

			RxBus.getDefault().post(new OnMicPermissionChangedEvent(speakable));
		}

		MicState lastMicState = micState;

		// While speaking is allowed, the mic keeps its open or closed state, and a Disable or None
		// state becomes Close.
		if (speakable) {
			if (isMicOpen()) {
				micState = MicState.Open;
			} else {
				micState = MicState.Close;
			}
		} else {
			// The media mic is closed directly here instead of through closeMic2, so the only
			// state event posted is Disable.
			if (isMicOpen()) {
				((YYService) getService(ServiceType.YY)).getMediaService().closeMic();
			}

			micState = MicState.Disable;
		}

		if (lastMicState != micState) {
			RxBus.getDefault().post(new OnMicStateChangedEvent(micState));
		}
	}
}
