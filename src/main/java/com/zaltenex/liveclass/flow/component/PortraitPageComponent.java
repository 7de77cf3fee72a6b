/*
 * Holds the selected portrait page, starting on Discuss, and posts a change event whenever it
 * moves. Page requests come from ChangePortraitPageEvent, and an IM state of Disable or Login
 * forces the page back to Discuss.
 */
package com.zaltenex.liveclass.flow.component;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.im.OnStateChangedEvent;
import com.zaltenex.liveclass.flow.message.page.ChangePortraitPageEvent;
import com.zaltenex.liveclass.flow.message.page.OnPortraitPageChangedEvent;
import com.zaltenex.liveclass.model.IMState;
import com.zaltenex.liveclass.model.PortraitPage;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PortraitPageComponent extends BaseComponent {
	private PortraitPage page = PortraitPage.Discuss;

	@Override protected void onInit() {
		RxBus.getDefault().toObservable(ChangePortraitPageEvent.class)
				.takeUntil(getDestroyObservable())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ChangePortraitPageEvent>() {
					@Override public void call(ChangePortraitPageEvent event) {
						setPage(event.getPortraitPage());
					}
				});
		RxBus.getDefault().toObservable(OnStateChangedEvent.class)
				.takeUntil(getDestroyObservable())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<OnStateChangedEvent>() {
					@Override public void call(OnStateChangedEvent event) {
						IMState state = event.getImState();
						if (state == IMState.Disable || state == IMState.Login) {
							setPage(PortraitPage.Discuss);
						}
					}
				});
	}

	@Override protected void onRelease() {

	}

	public PortraitPage getPage() {
		return page;
	}

	/**
	 * Posts only on a real change, so a forced return to Discuss while already there posts
	 * nothing.
	 */
	private void setPage(PortraitPage newPage) {
		if (page != newPage) {
			page = newPage;
			RxBus.getDefault().post(new OnPortraitPageChangedEvent(page));
		}
	}
}
