/*
 * Settings screen showing the app version, an update check, an about page and a switch for sign-in
 * notifications. Toggling the switch sends the new setting to the server with a request code that
 * encodes which setting changed and to what. A successful reply stores the value on the current
 * user; a failed or rejected one resets the switch from the stored value.
 */
package com.gartenix.biqin.ui.student;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.packet.DeviceTokenSwitchRequest;
import com.gartenix.business.packet.DeviceTokenSwitchResponse;
import com.gartenix.business.query.DeviceTokenQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import unnamed.UpdateChecker;
import unnamed.FileUtil;
import unnamed.ApiConfig;
import unnamed.AppConstants;

@ContentView(R.layout.activity_set)
public class SetActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    private UpdateChecker updateChecker;

    /** 通知设置 */
    @Resource(R.id.ll_notify)
    private LinearLayout notifyLayout;

    @Resource(R.id.tv_set_version)
    private TextView versionText;

    @Resource(R.id.cb_sign_notice)
    private CheckBox signNoticeBox;

    /**
     * View tags that let onCheckedChanged tell checkboxes apart; only signNoticeBox is tagged in
     * this class.
     */
    private final int TAG_SIGN_NOTICE = 0;
    private final int TAG_RAISE_HANDS = 1;
    private final int TAG_RESERVED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("设置");
        versionText.setText(FileUtil.getVersionName(this));
        updateChecker = new UpdateChecker(this);

        setupNotices();
    }

    /**
     * 初始化通知设置
     */
    private void setupNotices() {
        // Notification settings are shown only to users of type 1.
        if(AppConstants.currentUser.getType() == 1) {
            notifyLayout.setVisibility(View.VISIBLE);
        } else {
            notifyLayout.setVisibility(View.GONE);
        }

        // Any stored value other than 2, the off value, shows the box checked.
        signNoticeBox.setChecked(AppConstants.currentUser.getSignNotice() == 2 ? false : true);
        signNoticeBox.setTag(TAG_SIGN_NOTICE);
        signNoticeBox.setOnCheckedChangeListener(this);
    }

    @Override
    @OnClick(ids = {R.id.ll_set_version, R.id.tv_set_about})
    public void onClick_Event(View view) {
        super.onClick_Event(view);
        // The bundle is used only by the about page, to pass a title and URL to the web view.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.ll_set_version:
                updateChecker.checkUpdate(ApiConfig.versionUrl);
                break;
            case R.id.tv_set_about:
                bundle.putString("title", "关于我们");
                bundle.putString("url", ApiConfig.aboutUrl);
                switchToActivity(CommonWebViewActivity.class, bundle);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch ((int) buttonView.getTag()) {
            case TAG_SIGN_NOTICE:
                // 1 means on and 2 off; the setting not being changed is sent as 0.
                if(isChecked) {
                    switchNotice(1, 0);
                } else {
                    switchNotice(2, 0);
                }
                break;
            case TAG_RAISE_HANDS:
                if(isChecked) {
                    switchNotice(0, 1);
                } else {
                    switchNotice(0, 2);
                    // This branch also writes 2 locally right away, before the reply arrives.
                    AppConstants.currentUser.setRaiseHandsNotice(2);
                }
                break;
        }
    }

    /** 打开/关闭 通知接口*/
    private void switchNotice( int signNotice, int raiseHands ) {
        DeviceTokenSwitchRequest request = new DeviceTokenSwitchRequest();
        DeviceTokenQuery query = request.getQuery();
        query.setSignNotice(signNotice);
        query.setRaiseHandsNotice(raiseHands);
        request.setQuery(query);
        // Request codes pick the onSuccess branch: sign on is 1, sign off is 2, raise-hands on is
        // 3, raise-hands off is 4.
        int requestCode = 0;
        if(signNotice == 1) {
            requestCode = 1;
        } else if(signNotice == 2){
            requestCode = 2;
        } else if(raiseHands == 1) {
            requestCode = 3;
        } else if(raiseHands == 2) {
            requestCode = 4;
        }

        MApplication.apiRequest.send(request, this, requestCode);
    }

    public void onSuccess(DeviceTokenSwitchResponse response, int requestCode) {
        // Status 0 stores the new value on the current user; any other status is handled like a
        // failure.
        if(response.getQuery().getStatus() == 0) {
            switch (requestCode) {
                case 1:
                    AppConstants.currentUser.setSignNotice(1);
                    break;
                case 2:
                    AppConstants.currentUser.setSignNotice(2);
                    break;
                case 3:
                    AppConstants.currentUser.setRaiseHandsNotice(1);
                    break;
                case 4:
                    AppConstants.currentUser.setRaiseHandsNotice(2);
                    break;
            }
        } else {
            restoreSignNoticeBox(requestCode);
        }
    }


    /**
     * On failure the sign notice box is set back to the locally stored value.
     */
    public void onFailure(int requestCode) {
        restoreSignNoticeBox(requestCode);
    }

    private void restoreSignNoticeBox(int requestCode) {
        // Only sign-notice requests, codes 1 and 2, affect the box.
        if(requestCode == 1 || requestCode == 2) {
            // The listener is detached while the box is reset; otherwise setChecked would fire
            // onCheckedChanged and send another request.
            signNoticeBox.setOnCheckedChangeListener(null);
            signNoticeBox.setChecked(AppConstants.currentUser.getSignNotice() == 2 ? false : true);
            signNoticeBox.setOnCheckedChangeListener(this);
        }
    }

}
