/*
 * Teacher camera window: a teacher placeholder image, the teacher color, a camera icon and a
 * minimise left button, with the volume wave left off.
 */
package com.zaltenex.liveclass.view.app.camera;

import android.content.Context;

import com.zaltenex.liveclass.R;

/**
 * 老师摄像头
 */
public class TeacherCameraView extends CameraView {

    public TeacherCameraView(Context context) {
        super(context);
        holder.setImage(R.drawable.lc_content_type_camera_teacher);

        setColor(getResources().getColor(R.color.lc_color_teacher));
        setIcon(R.drawable.lc_btn_content_camera);
        setLeftButton(R.drawable.lc_app_action_mini);
    }

}
