/*
 * Student camera window: a student placeholder image, the volume wave enabled, the other-user
 * color, a camera icon and a minimise left button.
 */
package com.zaltenex.liveclass.view.app.camera;

import android.content.Context;

import com.zaltenex.liveclass.R;

/**
 * 学生摄像头
 */
public class StudentCameraView extends CameraView {

    public StudentCameraView(Context context) {
        super(context);
        holder.setImage(R.drawable.lc_content_type_camera_student);

        setVolumeEnable(true);
        setColor(getResources().getColor(R.color.lc_color_other));
        setIcon(R.drawable.lc_btn_content_camera);
        setLeftButton(R.drawable.lc_app_action_mini);
    }

}
