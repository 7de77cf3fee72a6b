/*
 * Shows the account header and a menu of entries on the user's own screen, and opens the screen
 * behind each entry when it is tapped. Three pieces of state drive the header: permission (0, 1 or
 * 2) comes from a server load or a box-switch event; refreshUserState maps the stored user plus
 * permission to userState; and updateUserInfo draws the header from userState. Each caller runs
 * refreshUserState before updateUserInfo. loadPermissions fetches permissions asynchronously for
 * the locally stored question boxes, and its callback checks destroyed because the views may
 * already be unbound. EventBus messages about payment, avatar change and box switching feed the
 * same path.
 */
package com.android.tiku.architect.frg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.activity.UserExamListActivity;
import com.android.tiku.architect.activity.brushquestion.ChooseUserHeaderActivity;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.common.message.PayMessage;
import com.android.tiku.architect.common.ui.CircleImageView;
import com.android.tiku.architect.dataloader.CourseDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.storage.QuestionBoxStorage;
import com.android.tiku.architect.storage.bean.Permission;
import com.android.tiku.architect.storage.bean.PermissionTwo;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.GlobalUtils;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These are the values of userState. The int field starts at 0, which matches none of them, so
     * updateUserInfo draws nothing until refreshUserState has run.
     */
    public static final int USER_NOT_LOGIN = 0x0001;
    public static final int USER_NOT_ACTIVE = 0x0002;
    public static final int USER_RAW = 0x0003;
    private static final String ORDER_PART =
            "https://mapp.example/qbox/android/order/index";

    @Bind(R.id.civ_avatar)
    CircleImageView mCivAvatar;

    @Bind(R.id.iv_active_sign)
    ImageView mIvActiveSign;

    @Bind(R.id.tv_user_name)
    TextView mTvUserName;

    @Bind(R.id.tv_user_desc)
    TextView mTvUserDesc;

    @Bind(R.id.rlyt_click_to_login)
    RelativeLayout mRlytLogin;

    @Bind(R.id.rlyt_my_user_info)
    RelativeLayout mUserMaterialLayout;

    @Bind(R.id.rlyt_my_orders)
    RelativeLayout mRlytMyOrders;

    @Bind(R.id.rlyt_my_switch)
    RelativeLayout mRlytMySwitch;

    @Bind(R.id.tv_switch_desc)
    TextView mTvSwitchDesc;

    @Bind(R.id.rlyt_my_feedback)
    RelativeLayout mRlytMyFeedback;

    @Bind(R.id.rlyt_my_msg)
    RelativeLayout mRlytMyMsg;

    @Bind(R.id.rlyt_my_setting)
    RelativeLayout mRlytMySetting;

    @Bind(R.id.tv_problem)
    TextView mTvProblem;

    @Bind(R.id.tv_favorite)
    TextView mTvFavorite;

    @Bind(R.id.tv_record)
    TextView mTvRecord;

    @Bind(R.id.tv_scan)
    TextView mTvScan;

    @Bind(R.id.tv_papers)
    TextView mTvPapers;

    /**
     * Set only by refreshUserState, and read by onClick and updateUserInfo.
     */
    int userState;
    /**
     * True from onDestroyView until the next onCreateView. The permission callback returns early
     * while it is true, since the bound views are null then.
     */
    private boolean destroyed;
    /**
     * Holds 0 when no user id is stored, 1 when the current box is usable and 2 when it is not.
     * ON_SWITCH_BOX also copies in the selected box's own value.
     */
    private int permission;

    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false: the container supplies layout params, but the fragment
        // manager adds the view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.frg_mine, container, false);
        ButterKnife.bind(this, view);
        // Reset here because the same fragment instance can get a new view after onDestroyView has
        // set the flag.
        destroyed = false;
        // Must follow ButterKnife.bind, because the listeners are set on the bound fields.
        setClickListeners();

        return view;
    }

    /**
     * Routes taps on these fourteen views to onClick, which dispatches by view id. mTvUserName,
     * mTvUserDesc and mTvSwitchDesc get no listener.
     */
    private void setClickListeners() {
        mRlytLogin.setOnClickListener(this);
        mRlytMyOrders.setOnClickListener(this);
        mRlytMySwitch.setOnClickListener(this);
        mRlytMyFeedback.setOnClickListener(this);
        mRlytMyMsg.setOnClickListener(this);
        mRlytMySetting.setOnClickListener(this);
        mUserMaterialLayout.setOnClickListener(this);
        mCivAvatar.setOnClickListener(this);
        mTvProblem.setOnClickListener(this);
        mTvFavorite.setOnClickListener(this);
        mTvRecord.setOnClickListener(this);
        mTvScan.setOnClickListener(this);
        mTvPapers.setOnClickListener(this);
        mIvActiveSign.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts a permission load once the activity exists. onResume starts another, so when a
        // user is logged in and boxes are stored, the first display sends two requests.
        loadPermissions();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the bound views. The destroyed flag set next guards the asynchronous callback in
        // loadPermissions.
        ButterKnife.unbind(this);
        destroyed = true;
    }

    /**
     * EventBus delivers this on the main thread, per its onEventMainThread naming. PAY_SUCCESS and
     * WX_PAY_SUCCESS both fetch permissions again, since a payment can change which box is usable.
     */
    public void onEventMainThread(PayMessage message) {
        switch (message.type) {
            case PAY_SUCCESS:
            case WX_PAY_SUCCESS:
                loadPermissions();
                break;
            default:
                break;
        }
    }

    /**
     * ON_FRESH_USER_HEADER redraws the header from the current user and permission without a new
     * load. ON_SWITCH_BOX carries the box list under the "questionBoxes" key.
     */
    public void onEventMainThread(CommonMessage commonMessage) {
        switch (commonMessage.type) {
            case ON_FRESH_USER_HEADER:
                refreshUserState();
                updateUserInfo();
                break;
            case ON_SWITCH_BOX:
                List<QuestionBox> boxes = (List<QuestionBox>) commonMessage
                        .getData("questionBoxes");
                updateSwitchDesc(boxes);

                // Takes the permission of the selected box. If several boxes are marked selected,
                // the last one wins; if none is, permission keeps its previous value.
                for (QuestionBox box : boxes) {
                    if (box.getIsSelected()) {
                        permission = box.getPermission();
                    }
                }
                refreshUserState();
                updateUserInfo();
                break;
            default:
                break;
        }
    }

    /**
     * The label comes from the second category name stored in preferences for the activity.
     */
    private void updateSwitchDesc(List<QuestionBox> boxes) {
        String selectedGoods = EduPrefStore.getInstance().getSecondCategoryName(getActivity());
        mTvSwitchDesc.setText(selectedGoods);
    }

    private void loadQuestionBoxes() {
        // Wraps the stored id string in parentheses for an SQL IN clause; for example, a stored
        // value of 3,7 gives the query "where _id in (3,7)".
        String forPagination = "(" + EduPrefStore.getInstance().getBoxIds(getContext())
                + ")";
        List<QuestionBox> boxes = QuestionBoxStorage.getInstance()
                .query("where _id in " + forPagination, new String[0]);
        updateSwitchDesc(boxes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlyt_click_to_login:
                // userState is recomputed before the check, so the tap follows the current login
                // rather than the state last drawn.
                refreshUserState();

                // A logged-in user whose box is usable (USER_RAW) matches neither branch, so the
                // tap does nothing.
                if (userState == USER_NOT_LOGIN) {
                    // 没登录
                    // 好吧, 先跳到登陆页面
                    ActUtils.toLoginAct(getActivity(), false);
                } else if (USER_NOT_ACTIVE == userState) {
                    // 没激活
                    // 跳到购买页面
                    ActUtils.toPayWebAct(getActivity(), false);
                    GlobalUtils.onEventProxy(getContext(), "POP_BUY_Activate");
                }
                break;
            case R.id.tv_problem:
                ActUtils.toReviewProblemAct(getActivity(), false);
                break;
            case R.id.civ_avatar:
                // Uses the last computed userState without refreshing it.
                if (userState != USER_NOT_LOGIN) {
                    ChooseUserHeaderActivity.start(getActivity());
                }
                break;
            case R.id.tv_favorite:
                ActUtils.toCollectListAct(getActivity(), false);
                break;
            case R.id.tv_record:
                ActUtils.toExerciseRecordAct(getActivity(), false);
                break;
            case R.id.tv_scan:
                ActUtils.toQRScanAct(getActivity(), false);
                break;
            case R.id.tv_papers:
                UserExamListActivity.start(getActivity());
                break;
            case R.id.rlyt_my_orders:
                refreshUserState();

                // The order page needs the passport, so a logged-out user is sent to login
                // instead.
                if (userState == USER_NOT_LOGIN) {
                    ActUtils.toLoginAct(getActivity(), false);
                } else {
                    // The order page receives the user's passport as the zaltenex_token query
                    // parameter.
                    ActUtils.toPayWebAct(getActivity(), -1,
                            ORDER_PART + "?zaltenex_token="
                                    + UserHelper.getUserPassport(getActivity()), false);
                }
                break;
            case R.id.rlyt_my_switch:
                // Only posts START_RESELECT_BOX; this fragment itself does not handle that type.
                CommonMessage reSelectBox = new CommonMessage(
                        CommonMessage.Type.START_RESELECT_BOX);
                EventBus.getDefault().post(reSelectBox);
                break;
            case R.id.rlyt_my_feedback:
                ActUtils.toFeedBackAct(getActivity(), false);
                break;
            case R.id.rlyt_my_msg:
                ActUtils.toAnnounceAct(getActivity(), false);
                break;
            case R.id.rlyt_my_user_info:
                ChooseUserHeaderActivity.start(getActivity());
                break;
            case R.id.rlyt_my_setting:
                ActUtils.toSettingAct(getActivity(), false);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the header for userState. USER_NOT_ACTIVE and USER_RAW read user.Face and the nickname
     * (user.Name until one is chosen), and refreshUserState sets these states only when a user exists.
     */
    private void updateUserInfo() {
        final User user = UserHelper.getUser(getContext());

        switch (userState) {
            case USER_NOT_LOGIN:
                mCivAvatar.setImageResource(R.mipmap.icon_brush_rank_user_default_img);
                mIvActiveSign.setVisibility(View.GONE);
                mTvUserName.setText("点击登录");
                mTvUserDesc.setText("登陆后可以保存你的做题记录哦~");
                break;
            case USER_NOT_ACTIVE:
                UserHelper.showFace(getContext(), user.Face, mCivAvatar);
                mIvActiveSign.setVisibility(View.VISIBLE);
                mIvActiveSign.setImageResource(R.mipmap.mine_not_activate_pic);
                mTvUserName.setText(TextUtils.isEmpty(user.nickName) ? user.Name : user.nickName);
                mTvUserDesc.setText("您还未激活此题库，点击激活~");
                break;
            case USER_RAW:
                UserHelper.showFace(getContext(), user.Face, mCivAvatar);
                mIvActiveSign.setVisibility(View.VISIBLE);
                mIvActiveSign.setImageResource(R.mipmap.mine_activate_pic);
                mTvUserName.setText(TextUtils.isEmpty(user.nickName) ? user.Name : user.nickName);
                mTvUserDesc.setText("据说每天坚持打卡做题的人都有惊喜哦~");
                break;
            // A userState of 0, before any refresh, falls here and leaves the header as laid out.
            default:
                break;
        }
    }

    /**
     * No user gives USER_NOT_LOGIN, permission 0 or 1 gives USER_RAW, and permission 2 gives
     * USER_NOT_ACTIVE. Any other permission value leaves userState unchanged. It only computes
     * state; callers draw it with updateUserInfo.
     */
    private void refreshUserState() {
        User user = UserHelper.getUser(getContext());

        if (user == null) {
            // 没登录
            userState = USER_NOT_LOGIN;
        } else {
            // Because 0 counts as usable here, a logged-in user whose permission load has not yet
            // answered is shown as USER_RAW.
            if (permission == 1 || permission == 0) {
                // 登了，激活了
                userState = USER_RAW;
            } else if (permission == 2) {
                // 登了，没激活
                userState = USER_NOT_ACTIVE;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The switch description is reloaded from stored box ids each time this runs, and the
        // header follows a login or logout made on another screen.
        loadQuestionBoxes();
        // Drawn from the last known permission; loadPermissions may redraw once the server
        // answers.
        refreshUserState();
        updateUserInfo();
        loadPermissions();
    }

    /**
     * Sets permission to 0 and sends nothing when no user id is stored. Otherwise it joins the ids
     * of every locally stored box and sends them with the user's passport. The callback picks the
     * entry for the current user and current box, sets permission to 1 or 2, and redraws the
     * header. With no stored boxes nothing is sent and permission is left as it was.
     */
    private void loadPermissions() {
        if (UserHelper.getUserId(getContext()) == 0) {
            permission = 0;
        } else {
            List<QuestionBox> boxes = QuestionBoxStorage
                    .getInstance().loadAll();
            StringBuilder boxIds = new StringBuilder();

            for (QuestionBox box : boxes) {
                boxIds.append(box.getId()).append(",");
            }

            if (boxIds.length() != 0) {
                // Boxes 3 and 7 build "3,7," and removing the trailing comma gives "3,7".
                boxIds.deleteCharAt(boxIds.length() - 1);
                Map<String, String> map = new HashMap<>();
                final User currentUser = UserHelper.getUser(getContext());
                // Relies on a user object existing whenever a non-zero user id is stored.
                map.put("token", currentUser.Passport);
                map.put("box_ids", boxIds.toString());

                CourseDataLoader.getInstance().loadBoxPermissions(getContext(),
                        MineFragment.this, new IBaseLoadHandler() {
                            @Override
                            public void onDataBack(Object data) {
                                // The view may have been destroyed while the request ran. The
                                // bound fields are null then, and updateUserInfo would fail on
                                // them.
                                if (destroyed) {
                                    return;
                                }

                                if (data != null) {
                                    // Posted before permission is recomputed.
                                    // onEventMainThread(PayMessage) sends this type to its default
                                    // branch, so it does not start another load.
                                    EventBus.getDefault().post(new PayMessage(
                                            PayMessage.Type.PAY_SUCCESS_PERMISSION_UPDATE_DONE));
                                    List<Permission> prs = (List<Permission>) data;

                                    for (int i = 0; i < prs.size(); i++) {
                                        // Matches on the current user's id and the current box id.
                                        // The box id is stored as a string and parsed on each
                                        // pass, so a non-numeric value throws
                                        // NumberFormatException here.
                                        if (currentUser.Id.intValue()
                                                == prs.get(i).getUserid().intValue() &&
                                                prs.get(i).getId().intValue()
                                                        == Integer.valueOf(
                                                        EduPrefStore.getInstance().getCurrentBoxId(getContext()))
                                        ) {
                                            List<PermissionTwo> permissionTwos =
                                                    prs.get(i).getPermissionTwos();

                                            // With two or more entries, only the first two are
                                            // checked: [false, true, false] gives 1, and [false,
                                            // false, true] gives 2.
                                            if (permissionTwos.size() > 1) {
                                                if (permissionTwos.get(0).getPermission()
                                                        || permissionTwos.get(1).getPermission()) {
                                                    permission = 1;
                                                } else {
                                                    // 判断为不可用
                                                    permission = 2;
                                                }
                                            } else {
                                                // A single entry gives its own value, and an empty
                                                // list counts as not usable (2).
                                                if (permissionTwos.size() > 0 &&
                                                        permissionTwos.get(0).getPermission()) {
                                                    // 判断为可用
                                                    permission = 1;
                                                } else {
                                                    // 判断为不可用
                                                    permission = 2;
                                                }
                                            }
                                        }

                                        LogUtils.v(this, "update permission=" + permission);
                                    }

                                    // Runs even when no entry matched, redrawing with the
                                    // unchanged permission.
                                    refreshUserState();
                                    updateUserInfo();
                                }
                            }

                            // Failures are ignored, so permission and the header keep their
                            // previous values.
                            @Override
                            public void onDataFail(DataFailType failType) {

                            }
                        }, map);
            }
        }
    }
}
