/*
 * Lets the user pick one of twelve bundled avatars and edit a nickname, then saves both to the
 * server. onCreate calls getEnvironment to bind views, build a four-column grid and prefill the
 * stored user's nickname and face, then getDataLoadHandler fills the adapter; that order matters
 * because the adapter is created in getEnvironment. Tapping a grid cell records selectedIndex and
 * previews that image. Saving validates the nickname, maps the index to a network avatar URL,
 * calls updateUserInfo, and on success stores the user locally, posts ON_FRESH_USER_HEADER and
 * closes.
 */
package com.android.tiku.architect.activity.brushquestion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiku.architect.common.base.AbstractBaseRecycleViewAdapter;
import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.frg.BaseFullLoadingFragment;
import com.android.tiku.architect.model.ChooseUserHeaderBean;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.DpUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;
import com.tiku.user.DataApiFactory;
import com.tiku.user.response.UserResponseRes;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * 选择头像
 */
public class ChooseUserHeaderActivity extends BaseActivity implements View.OnClickListener {

    private View backView; // 返回按钮
    private TextView titleView; // 标题
    private TextView rightView; // 保存按钮
    private EditText nickEdit; // 设置昵称
    private RecyclerView recyclerView; // 头像列表
    private ImageView avatarView; // 头像
    /**
     * The twelve avatar beans, handed to the adapter by setItems; each bean's isSelected flag
     * drives the highlighted cell.
     */
    private List<ChooseUserHeaderBean> headerList = new ArrayList<>();
    private ChooseHeaderRecycleViewAdapter adapter; // 头像适配器
    /**
     * Stays -1 until a grid cell is tapped; saving then falls back to the user's existing face.
     */
    private int selectedIndex = -1; // 当前选择

    /**
     * 启动方法
     *
     * @param activity 上下文
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ChooseUserHeaderActivity.class);
        // Launched with request code 1.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_user_header);

        getEnvironment();
        getDataLoadHandler();
    }

    /**
     * 加载本地头像列表
     */
    private void getDataLoadHandler() {
        // Builds twelve beans whose names are the local prefix plus 0 to 11; getHeaderResId later
        // resolves these names as mipmap resources.
        for (int i = 0; i < 12; i++) {
            ChooseUserHeaderBean bean = new ChooseUserHeaderBean();
            bean.headerUrl = getResources().getString(R.string.prefix_of_local_user_header_png_string) + i;
            headerList.add(bean);
        }
        // Relies on getEnvironment having created the adapter first.
        adapter.setItems(headerList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化控件
     */
    private void getEnvironment() {
        backView = findViewById(R.id.tv_arrow_title);
        titleView = (TextView) findViewById(R.id.tv_middle_title);
        rightView = (TextView) findViewById(R.id.btn_title_right);
        avatarView = (ImageView) findViewById(R.id.choose_user_img);
        nickEdit = (EditText) findViewById(R.id.choose_header_set_nick_edit);
        recyclerView = (RecyclerView) findViewById(R.id.choose_header_list_recycle_view);

        // Four columns lay the twelve avatars out in three rows.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new GridDividerDecoration(this);
        // Adds the 6 dp spacing from GridDividerDecoration around every cell.
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new ChooseHeaderRecycleViewAdapter(this);
        recyclerView.setAdapter(adapter);

        titleView.setText(getString(R.string.choose_header_middle_title_notice));
        rightView.setText(getString(R.string.choose_header_right_title_notice));
        backView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
        nickEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = ((EditText) v);
                switch (v.getId()) {
                    case R.id.choose_header_set_nick_edit:
                        // The hint is kept in the view's tag while the field has focus and written
                        // back on blur, so the blur path reads the tag set when focus was gained.
                        if (hasFocus) {
                            editText.setTag(editText.getHint().toString());
                            editText.setHint("");
                        } else {
                            editText.setHint(v.getTag().toString());
                        }
                        break;
                }
            }
        });

        // With no stored user the nickname stays empty and the avatar keeps its layout image.
        User user = UserHelper.getUser(getApplicationContext());
        if (null != user){
            nickEdit.setText(user.nickName);
            UserHelper.showFace(getApplicationContext(), user.Face, avatarView);
        }
    }

    /**
     * 获取中英混合文字长度
     *
     * @param value 要检测的字符串
     */
    public int showKickOutDialog(String value) {
        // Each character outside 0x00 to 0xFF becomes two asterisks, so wide characters count
        // double; "ab汉字" becomes "ab****" with length 6.
        return value.replaceAll("[^\\x00-\\xff]", "**").length();
    }

    /**
     * 获取中文字长度
     *
     * @param value 要检测的字符串
     */
    private int countChinese(String value) {
        int count = 0;
        // Counts characters in the range U+4E00 to U+9FA5; "张三ab" gives 2.
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher matcher = pattern.matcher(value);
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * 保存设置的昵称和头像
     */
    private void saveNickAndHeader() {
        String nickStr = nickEdit.getText().toString().trim();
        String headerUrl = "";
        // Checks run in order: empty, then display width over 16 or more than 8 counted
        // characters; eight Chinese characters give width 16 and pass, nine give 18 and fail.
        if (TextUtils.isEmpty(nickStr)) {
            ToastUtils.showShort(getApplicationContext() , "昵称不能为空");
        } else if (showKickOutDialog(nickStr) > 16 || countChinese(nickStr) > 8) {
            ToastUtils.showShort(getApplicationContext() , "昵称不能超过8个汉字或16个字符");
        } else {
            String preNetHeaderUrl = getString(R.string.prefix_of_net_user_header_url_string);
            // Without a tapped cell, the save proceeds only if the stored user already has a
            // non-empty face.
            if (selectedIndex == -1) {
                // 用户没选头像，判断是否有个人头像
                User user = UserHelper.getUser(getApplicationContext());
                if (null != user && !TextUtils.isEmpty(user.Face)) {
                    headerUrl = user.Face;
                } else {
                    // 头像不能为空
                    ToastUtils.showShort(getApplicationContext() , "请选择一个用户头像");
                    return;
                }
            } else {
                // Maps positions to file numbers: positions 0 to 5 give "01" to "06", position 6
                // gives index 7 and "11", and position 11 gives index 12 and "16".
                int index = selectedIndex + 1;
                if (index < 7) {
                    headerUrl = preNetHeaderUrl + "0" + index + ".png";
                } else {
                    headerUrl = preNetHeaderUrl + (index + 4) + ".png";
                }
            }

            // 修改昵称和头像
            final User user = UserHelper.getUser(this);
            // With no stored user the login screen opens and nothing is sent.
            if (user == null) {
                // 未登录，先去登录
                ActUtils.toLoginAct(this, false);
                return;
            }
            final String facUrl = headerUrl;
            final String nickName = nickStr;
            // Id is read as a boxed number and sent as an int together with the passport, the new
            // nickname and the face URL.
            subscriptions.add(DataApiFactory.getInstance().getUserApi().updateUserInfo(user.Id.intValue() , user.Passport , nickName, facUrl)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            showDialogFragment(BaseFullLoadingFragment.class);
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                            // The loading dialog is hidden on both completion and error. An error
                            // shows a message and leaves the screen open.
                            hideLoading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideLoading();
                            ToastUtils.showShort(getApplicationContext() , "用户信息修改失败");
                        }

                        @Override
                        public void onNext(Object response) {
                            // The Subscriber is raw, so the response arrives as Object and is cast
                            // here.
                            handleResponse((UserResponseRes) response);
                        }

                        public void handleResponse(UserResponseRes response) {
                            // A null or unsuccessful response leaves the screen open with no
                            // message; onCompleted still hides the loading dialog.
                            if (null != response && response.isSuccessful()) {
                                // The local user copy is changed and saved only after the server
                                // reports success.
                                user.Face = facUrl;
                                user.nickName = nickName;
                                UserHelper.saveUser(getApplicationContext() , user);
                                ToastUtils.showShort(getApplicationContext() , "用户信息修改成功");
                                CommonMessage message = new CommonMessage(CommonMessage.Type.ON_FRESH_USER_HEADER);
                                EventBus.getDefault().post(message);
                                finish();
                            }
                        }
                    }));
        }
    }

    /**
     * 获取该适配器对应资源图片资源ID
     *
     * @param imageName 图片名称
     *
     * @return 返回资源id
     */
    public int getHeaderResId(String imageName) {
        Context ctx = getBaseContext();
        // Looks up a mipmap by name in this package; getIdentifier returns 0 when no resource has
        // that name.
        return getResources().getIdentifier(imageName, "mipmap", ctx.getPackageName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_arrow_title:
                finish();
                break;
            case R.id.btn_title_right:
                // 保存用户输入昵称或头像
                saveNickAndHeader();
                break;
        }
    }

    private class ChooseHeaderRecycleViewAdapter extends AbstractBaseRecycleViewAdapter<ChooseUserHeaderBean> {

        private View createItemView(ViewGroup parent, int layoutResId) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            return view;
        }

        public ChooseHeaderRecycleViewAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChooseUserHeaderViewHolder(createItemView(parent , R.layout.item_chooose_header_list));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ChooseUserHeaderViewHolder viewHolder = (ChooseUserHeaderViewHolder) holder;
            // items is the list the base adapter received through setItems.
            final ChooseUserHeaderBean bean = items.get(position);
            // The selected flag feeds the image's selected drawable state.
            if (bean.isSelected) {
                viewHolder.headerImage.setSelected(true);
            } else {
                viewHolder.headerImage.setSelected(false);
            }
            viewHolder.headerImage.setImageResource(getHeaderResId(bean.headerUrl));
            // A new listener is set on every bind, capturing this row's position and bean.
            viewHolder.headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 选择头像并把选中的头像显示到头像位
                    selectItem(position);
                    selectedIndex = position;
                    avatarView.setImageResource(getHeaderResId(bean.headerUrl));
                    // Rebinds every cell so the previously highlighted avatar is redrawn as
                    // unselected.
                    adapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * 选择某一项
         *
         * @param selectPosition 要选择的头像
         */
        public void selectItem(int selectPosition) {
            // After the loop only the bean at selectPosition is selected, or none if the position
            // is outside the list.
            for (int i = 0; i < items.size(); i++) {
                ChooseUserHeaderBean bean = items.get(i);
                if (i != selectPosition) {
                    bean.isSelected = false;
                } else {
                    bean.isSelected = true;
                }
            }
        }

        public class ChooseUserHeaderViewHolder extends RecyclerView.ViewHolder {

            private ImageView headerImage;

            public ChooseUserHeaderViewHolder(View itemView) {
                super(itemView);
                headerImage = (ImageView) itemView.findViewById(R.id.item_header_image);
            }
        }
    }

    /**
     * 网格布局分隔器
     */
    private static class GridDividerDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public GridDividerDecoration(Context context) {
            // Each cell gets 6 dp on every side, so neighbouring cells end up 12 dp apart and the
            // outer edge 6 dp from the list bounds.
            space = DpUtils.dp2px(context, 6.0F);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(space, space, space, space);
        }
    }
}
