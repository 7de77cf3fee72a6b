/*
 * Runs the about screen. It shows the installed version, a new-version hint, and three rows for
 * the service hotline, the update check and the official website. onCreate binds the views,
 * attaches click listeners in getEnvironment, formats the version label and picks the hint text
 * from EduPrefStore. Tapping the update row creates an UpgradePolicy and keeps it in
 * upgradePolicy. Its callback rewrites tv_have_new_version, onActivityResult resumes the upgrade
 * after the install-permission screen, and onKeyDown consumes back presses while its dialog is
 * showing. Each row tap also logs an analytics event to two trackers.
 */
package com.android.tiku.architect.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.net.download.UpgradePolicy;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ChannelUtils;
import com.android.tiku.architect.utils.DialogUtil;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.architect.utils.Manifest;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.connetion.NetUtils;
import com.android.tiku.daoyou.R;
import com.umeng.analytics.MobclickAgent;

/**
 *
 *     desc   :   关于
 */
public class AppAboutActivity extends BaseActivity implements View.OnClickListener {
	@Bind(R.id.tv_arrow_title) TextView mTvArrowTitle; //返回

	@Bind(R.id.tv_middle_title) TextView tv_middle_title;//标题
	/**
	 * 版本号
	 */
	@Bind(R.id.about_text_version) TextView aboutTextVersion;

	/**
	 * 新版本标识
	 */
	@Bind(R.id.iv_updatesuffix) ImageView mUpdateSuffix;

	/**
	 * 版本更新 状态 tv
	 */
	@Bind(R.id.tv_have_new_version) TextView tv_have_new_version;
	/**
	 * 服务热线
	 */
	@Bind(R.id.rlty_service_phone) RelativeLayout mRltyServicePhone;
	/**
	 * 版本更新
	 */
	@Bind(R.id.rlty_check_version) RelativeLayout rltyCheckVersion;
	/**
	 * 官方网站
	 */
	@Bind(R.id.rlty_web_official) RelativeLayout rltyWebOfficial;

    @Bind(R.id.root_app_about)
    LinearLayout mRoot;

	/**
	 * Null until the first update check made with a network connection; onActivityResult and
	 * onKeyDown both test for null before using it.
	 */
	private UpgradePolicy upgradePolicy;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);
		ButterKnife.bind(this);
		// Listeners must be set after ButterKnife.bind, because getEnvironment dereferences the
		// bound fields.
		getEnvironment();
		//当前版本号  当前app的版本信息
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Joins versionName with the code from Manifest.getVersionCode; for example,
            // versionName 3.2.1 and code 45 give "V 3.2.1-45".
            String versionValue = String.format("V %s-%d" , info.versionName , Manifest.getVersionCode(AppAboutActivity.this));
            aboutTextVersion.setText(versionValue);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		// 华为渠道隐藏检查更新项目
		if("HW".equals(ChannelUtils.getChannel(this))){
			// Only the check-version row is hidden for this channel; its click listener is still
			// attached, but a GONE view receives no taps.
			rltyCheckVersion.setVisibility(View.GONE);
		}

		// The hint reflects a flag stored earlier in preferences, not a live check; it changes
		// only after the user taps the update row.
		if(EduPrefStore.getInstance().hasNewVersion(this)){
			mUpdateSuffix.setVisibility(View.VISIBLE);
			tv_have_new_version.setText("有新版本可以更新,点击进行更新");
		}else{
			tv_have_new_version.setText(R.string.is_latest_version);
		}
	}

	/**
	 * 初始化
	 */
	private void getEnvironment(){
		tv_middle_title.setText("关于");

		mTvArrowTitle.setOnClickListener(this);

		mRltyServicePhone.setOnClickListener(this);
		rltyCheckVersion.setOnClickListener(this);
		rltyWebOfficial.setOnClickListener(this);
	}

	@Override public void onClick(View view) {
		switch (view.getId()){

			case  R.id.tv_arrow_title :
				onBackPressed();
				break;

			case R.id.rlty_service_phone://客服热线

				MobclickAgent.onEvent(this, "Service_tel");
				HiidoUtil.onEvent(this, "Service_tel");
				//提示Dialog
				DialogUtil.showAlertDialog(AppAboutActivity.this,"提示","确定拨打客服电话吗？","确定","取消", new Runnable() {
					@Override
					public void run() {
						getDataLoadHandler();
					}
				},null);
				break;
			case R.id.rlty_check_version://版本更新
				MobclickAgent.onEvent(this,"update");
				HiidoUtil.onEvent(this,"update");
				checkVersion();
				break;
			case R.id.rlty_web_official://官方网站
				//友盟统计
				MobclickAgent.onEvent(this, "Official_website");
				HiidoUtil.onEvent(this, "Official_website");
				Uri uri = Uri.parse("http://www.official-site.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				break;
		}

	}

    /**
     * 有拨号权限时拨打客服电话
     */
	private void getDataLoadHandler() {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
		// Without CALL_PHONE already granted, the method returns silently; no permission request
		// is made here.
		if (ActivityCompat.checkSelfPermission(this, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {//有权限
            startActivity(intent);
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The upgrade resumes only for the install-permission request code, and only when an
		// earlier check has created an UpgradePolicy.
		if (requestCode == UpgradePolicy.REQUEST_INSTALL_PERMISSION && upgradePolicy != null) {
			upgradePolicy.continueUpgrade();
		}
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Returning true consumes the back key, so the activity does not handle back while the
			// upgrade dialog is showing; other keys and states fall through.
			if (upgradePolicy != null && upgradePolicy.isDialogShowing()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 版本检查
	 */
	private void checkVersion() {
		if (NetUtils.isNetConnected(AppAboutActivity.this)) {
            // A new UpgradePolicy replaces any earlier one on every tap, so the isDownloading
            // check below runs on the new instance.
            upgradePolicy = UpgradePolicy.newInstance(AppAboutActivity.this, mRoot);
			upgradePolicy.setCallBack(new UpgradePolicy.UpgradePolicyCallBack() {
				@Override public void onCheckResult(int newVersionCode, String shortVersion) {
					// Equal version codes mean the server reports the installed build, so the
					// latest-version text is shown. Any other code shows found_new_version
					// formatted with shortVersion.
					if (Manifest.getVersionCode(BaseApplication.getInstance()) == newVersionCode) {
						tv_have_new_version.setText(R.string.is_latest_version);
					} else {
						tv_have_new_version.setText(String.format(getString(R.string.found_new_version), shortVersion));
					}
				}

				@Override public void onLatestVersion() {
					tv_have_new_version.setText(R.string.is_latest_version);
				}

				// A failed check leaves the hint text unchanged.
				@Override public void onCheckFailed() {

				}
			});
			if (!upgradePolicy.isDownloading()) {
				upgradePolicy.checkUpgrade();
			} else {
				ToastUtils.showShort(AppAboutActivity.this,getString(R.string.downloading));
			}
		} else {
			ToastUtils.showShort(AppAboutActivity.this,getString(R.string.no_net_please_check_net_connection));
		}
	}

}
