/*
 * Full-screen popup that offers a camera on/off toggle. The constructor inflates the layout, makes
 * a tap that reaches the popup's root close it, and sets the icon from the starting camera state.
 * A tap on the icon flips the stored state, reports the change to the registered SettingListener
 * and closes the popup.
 */
package com.zaltenex.liveclass.view.landscape.title;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zaltenex.liveclass.R;

public class SettingPopup extends PopupWindow {
	/**
	 * 设置变更监听
	 */
	private SettingListener settingListener;

	/**
	 * 摄像头开关按钮
	 */
	private ImageView cameraIcon;

	/**
	 * 摄像头开关状态
	 */
	private boolean cameraOn;

	public SettingPopup(Context context, boolean cameraOn)
	{
		super(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		View view = LayoutInflater.from(context).inflate(R.layout.lc_popup_setting, null, false);

		setContentView(view);

		setBackgroundDrawable(new BitmapDrawable()); // 点击外部关闭所必须的
		setOutsideTouchable(true);
		setFocusable(true);

		// The root fills the screen, so this handler turns a tap anywhere outside the camera icon
		// into a dismiss.
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		cameraIcon = (ImageView) view.findViewById(R.id.full_screen_pop_camera_bt);
		cameraIcon.setClickable(true);
		cameraIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setCameraOn(!SettingPopup.this.cameraOn);
				dismiss();
			}
		});

		this.cameraOn = cameraOn;
		// cameraIcon is looked up above, so the icon can be drawn here from the initial state.
		updateCameraIcon(cameraOn);
	}

	public void setSettingListener(SettingListener settingListener)
	{
		this.settingListener = settingListener;
	}

	private void setCameraOn(boolean cameraOn)
	{
		// Unchanged values return early, so the listener fires only on a real change.
		if(this.cameraOn == cameraOn) {
			return;
		}

		this.cameraOn = cameraOn;
		updateCameraIcon(cameraOn);

		if (settingListener != null) {
			settingListener.onCameraToggled(cameraOn);
		}
	}

	private void updateCameraIcon(boolean cameraOn) {
		if (cameraOn) {
			// The icon shows the action a tap would take: while the camera is on, it shows the
			// close-camera image.
			cameraIcon.setImageResource(R.drawable.lc_selector_close_camera);
		} else {
			cameraIcon.setImageResource(R.drawable.lc_selector_open_camera);
		}
	}

	public interface SettingListener
	{
		void onCameraToggled(boolean enable);
	}
}
