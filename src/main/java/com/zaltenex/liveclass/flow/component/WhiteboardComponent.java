/*
 * Tracks the whiteboard permission id reported by the whiteboard service and posts it on RxBus
 * when it changes. It extends the class-state component and calls its init and release first, so
 * class-state callbacks keep arriving, and it resets the id to 0 once the class reaches the After
 * state.
 */
package com.zaltenex.liveclass.flow.component;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.ServiceType;
import com.zaltenex.liveclass.flow.message.permission.WhiteboardPermissionChangedEvent;
import com.zaltenex.liveclass.model.ClassState;
import com.zaltenex.whiteboard.WhiteboardListener;
import com.zaltenex.whiteboard.WhiteboardListenerImpl;
import com.zaltenex.whiteboard.WhiteboardService;

public class WhiteboardComponent extends ClassStateComponent {
	private WhiteboardService whiteboardService;
	private WhiteboardListener whiteboardListener;

	/**
	 * -1 before any report, so the first report, even 0, posts an event.
	 */
	private long permissionId = -1;

	@Override protected void onInit() {
		super.onInit();

		whiteboardService = (WhiteboardService) getService(ServiceType.Whiteboard);

		whiteboardListener = new WhiteboardListenerImpl() {
			@Override public void onPermissionChanged(long permissionId) {
				setPermissionId(permissionId);
			}
		};
		whiteboardService.addListener(whiteboardListener);
	}

	@Override protected void onRelease() {
		super.onRelease();

		whiteboardService.removeListener(whiteboardListener);
	}

	@Override protected void onClassStateChanged(ClassState state) {
		if (state == ClassState.After) {
			// An event with 0 is posted only if the id was not already 0.
			setPermissionId(0);
		}
	}

	private void setPermissionId(long newPermissionId) {
		if (permissionId != newPermissionId) {
			permissionId = newPermissionId;
			RxBus.getDefault().post(new WhiteboardPermissionChangedEvent(permissionId));
		}
	}
}
