/*
 * Lets the user edit their signature and save it to the server. onCreate fills the field with the
 * cached current user's signature and shows a save button in the title bar. Tapping save rejects
 * empty text; otherwise it sends a user update request with this activity as the receiver of the
 * reply. On a status-0 reply the cached user takes the new text, a refresh broadcast is sent, and
 * the screen closes with RESULT_OK.
 */
package com.gartenix.biqin.ui.student;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.packet.UserUpdateRequest;
import com.gartenix.business.packet.UserUpdateResponse;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.gartenix.openapi.view.annatation.event.OnTextChanged;

import unnamed.ToastUtils2;
import unnamed.AppConstants;

/**
 * 签名
 */
@ContentView(R.layout.activity_sign)
public class SignActivity extends BaseActivity {

    @Resource(R.id.et_sign)
    private EditText etSign;

    @Resource(R.id.tv_sign_hint)
    private TextView tvSignHint;

    /**
     * Request code passed with the update request so the reply can be matched to it.
     */
    private static final int requestCodeUpdate = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button btnRight = (Button) findViewById(R.id.btn_right);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("保存");
        setTitle("签名");
        etSign.setText(AppConstants.currentUser.getSign());
        // Puts the cursor after the last character of the loaded signature, so typing continues at
        // the end.
        etSign.setSelection(AppConstants.currentUser.getSign().length());
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @OnTextChanged(R.id.et_sign)
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @OnTextChanged(R.id.et_sign)
    public void afterTextChanged(Editable s) {
        // Shows the current length against 30. For example, 12 characters display as "12/30". Only
        // the counter changes; the text itself is not cut here.
        tvSignHint.setText(s.length() + "/30");
    }

    @OnClick(R.id.btn_right)
    @Override
    public void onClick_Event(View view) {
        super.onClick_Event(view);
        switch (view.getId()) {
            case R.id.btn_right://保存按钮出触发的方法
                String sig = etSign.getText().toString();
                // An empty field stops here with a toast, so no request is sent.
                if (TextUtils.isEmpty(sig)) {
                    ToastUtils2.show(this, "请输入签名");
                    return;
                }
                sendSignUpdate();
                break;

            default:
                break;
        }
    }

    /**
     * 发送修改签名的请求
     */
    private void sendSignUpdate() {
        UserUpdateRequest request = new UserUpdateRequest();
        // Reads the field again when sending, so the saved value is whatever is in the box at that
        // moment.
        request.getQuery().setSign(etSign.getText().toString());
        MApplication.apiRequest.send(request, this, requestCodeUpdate);
    }

    public void onSuccess(UserUpdateResponse response, int code) {
        handleUpdateResponse(response);
    }

    /**
     * 解析签名返回的结果，根据状态值进行判断
     * @param response
     */
    private void handleUpdateResponse(UserUpdateResponse response) {
        // Only status 0 counts as success. Any other status leaves the screen open and shows
        // nothing.
        if (response.getQuery().getStatus() == 0) {
            ToastUtils2.show(this, "修改成功");
            // Copies the field's text into the in-memory user so other screens read the new
            // signature without reloading it.
            AppConstants.currentUser.setSign(etSign.getText().toString());
            // Other screens listening for this action can reload the user's data.
            sendBroadcast(new Intent("com.gartenix.biqin.ACTION_REFRESH_USER"));
            setResult(RESULT_OK);
            finish();
        }
    }
}
