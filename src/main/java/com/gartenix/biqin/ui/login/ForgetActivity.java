/*
 * Resets a password through an SMS code, using the school code passed in the intent bundle.
 * requestSmsCode sends an "SMSCode" query and tags it with its action: 1 requests a code and 2
 * submits the code with the new password. getSmsCodeResponseQuery branches on that tag. After a
 * code is sent, a 60-second SmsCountDownTimer relabels and locks the send button. A failed request
 * unlocks the button and stops the timer. onDestroy cancels the timer so it stops updating the
 * button after the screen is gone.
 */
package com.gartenix.biqin.ui.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.SmsCodeResponseQuery;
import com.gartenix.business.query.Submit2RequestQuery;
import com.gartenix.openapi.model.RequestQuery;
import com.gartenix.openapi.model.ResponseQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.QueryAction;
import unnamed.ResponseCallback;
import unnamed.ToastUtils;

/**
 * 类描述：忘记密码
 */
@ContentView(R.layout.activity_forget)
public class ForgetActivity extends BaseActivity {
	@Resource(R.id.et_smscode_mobile)
	private EditText mobileInput;
	@Resource(R.id.et_smscode_code)
	private EditText codeInput;
	@Resource(R.id.et_smscode_password)
	private EditText passwordInput;
	@Resource(R.id.btn_smscode_send)
	private Button sendButton;
	@Resource(R.id.btn_smscode_confirm)
	private Button confirmButton;

	private String schoolCode;
	private SmsCountDownTimer countDownTimer;
	private int smsId;
	private ApiClient smsRequestClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("忘记密码");
		// The school code is read from the "code" entry of the "INTENT_BUNDLE" bundle extra and is
		// sent with every SMS query.
		schoolCode = getIntent().getBundleExtra("INTENT_BUNDLE").getString("code");

		initViews();
	}

	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	private void initViews() {
		// The confirm button's state is recomputed when the mobile, code or password text changes.
		// It is enabled only if mobile, code and password are all non-empty.
		TextWatcher confirmWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(passwordInput.getText().toString())) {
					confirmButton.setEnabled(false);
				} else if (!TextUtils.isEmpty(mobileInput.getText().toString()) && !TextUtils.isEmpty(codeInput.getText().toString())) {
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
				}
			}
		};
		passwordInput.addTextChangedListener(confirmWatcher);
		mobileInput.addTextChangedListener(confirmWatcher);
		codeInput.addTextChangedListener(confirmWatcher);

		// The timer runs for 60000 ms and ticks every 1000 ms, matching the "(60)" label set when
		// a code arrives.
		countDownTimer = new SmsCountDownTimer(60000, 1000);

		// On setup, a request in the "UserLogout" namespace is sent, and its error, failure and
		// finish callbacks all do nothing.
		ApiClient client = new ApiClient(this, ApiConfig.apiUrl);
		RequestQuery request = new RequestQuery();
		request.setNamespace("UserLogout");
		client.send(request, new ResponseCallback<ResponseQuery>(this, false) {

			@Override
			public void onError(String message, int status) {

			}

			@Override
			public void onFailure(String message, int code, int type) {

			}

			@Override
			public void onFinish(int type) {

			}
		});
		// One client is kept for both SMS actions so that each request reuses it.
		smsRequestClient = new ApiClient(ForgetActivity.this, ApiConfig.apiUrl);
	}

	private void requestSmsCode(int queryAction) {
		Submit2RequestQuery query = new Submit2RequestQuery();
		query.setNamespace("SMSCode");
		// The same int is also passed as the request tag below, so it comes back as responseTo and
		// picks the branch in getSmsCodeResponseQuery.
		query.setAction(QueryAction.fromCode(queryAction));

		query.setSchoolCode(schoolCode);
		query.setType(3);
		query.setMobile(mobileInput.getText().toString());
		query.setPassword(passwordInput.getText().toString());

		// Only the confirm action (2) attaches the typed code as a Where clause. A send request
		// (1) instead locks the send button until the reply arrives.
		if (queryAction == 2) {
			Where where = new Where();
			where.setCode(Integer.parseInt(codeInput.getText().toString()));
			query.setWhere(where);
		} else {
			sendButton.setEnabled(false);
		}

		smsRequestClient.send(query, new ResponseCallback<SmsCodeResponseQuery>(ForgetActivity.this, progressDialog) {
			@Override
			public void onSuccess(SmsCodeResponseQuery responseQuery, int responseTo) {
				super.onSuccess(responseQuery, responseTo);
				getSmsCodeResponseQuery(responseQuery, responseTo);
			}

			@Override
			public void onFailure(String message, int responseTo, int code) {
				ToastUtils.show(ForgetActivity.this, message);
				// On failure the button is unlocked and labelled 重新发送, and the countdown is
				// stopped so it cannot relabel the button later.
				sendButton.setEnabled(true);
				sendButton.setText("重新发送");
				countDownTimer.cancel();
			}

			@Override
			public void onFinish(int responseTo) {
				super.onFinish(responseTo);
			}
		}, queryAction);
	}

	public void getSmsCodeResponseQuery(SmsCodeResponseQuery responseQuery, int responseTo) {
		if (responseTo == 1) {
			// The id returned with the code is kept in smsId.
			smsId = (int) responseQuery.getId();
			sendButton.setEnabled(false);
			sendButton.setText("重新获取(60)");
			if (!TextUtils.isEmpty(responseQuery.getCode())) {
				// If the server returns the code itself, it is filled in for the user.
				codeInput.setText(responseQuery.getCode());
			}

			// Cancelling before starting restarts the full 60 seconds even if an earlier countdown
			// was still running.
			countDownTimer.cancel();
			countDownTimer.start();
		} else if (responseTo == 2) {
			// A successful reset shows a toast and closes this screen, returning to the previous
			// one.
			ToastUtils.show(ForgetActivity.this, "重置密码成功，请重新登录");

			finish();
		}
	}

	@Override
	public void onClick_Event(View v) {
		super.onClick_Event(v);
		switch (v.getId()) {
		case R.id.btn_smscode_send:
			if (TextUtils.isEmpty(mobileInput.getText().toString())) {
				ToastUtils.show(getApplicationContext(), "请输入手机号");
			} else if (mobileInput.getText().toString().trim().length() != 11) {
				ToastUtils.show(getApplicationContext(), "手机长度必须是11位");
			} else {
				requestSmsCode(1);
			}
			break;
		case R.id.btn_smscode_confirm:
			if (TextUtils.isEmpty(mobileInput.getText().toString())) {
				ToastUtils.show(getApplicationContext(), "请输入手机号");
			} else if (mobileInput.getText().toString().trim().length() != 11) {
				ToastUtils.show(getApplicationContext(), "手机长度必须是11位");
			} else if (TextUtils.isEmpty(codeInput.getText().toString())) {
				ToastUtils.show(getApplicationContext(), "请输入验证码");
			} else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
				ToastUtils.show(getApplicationContext(), "请输入密码");
			} else if (passwordInput.getText().toString().length() != 6) {
				ToastUtils.show(getApplicationContext(), "密码长度必须是6位");
			} else {
				requestSmsCode(2);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * 类描述：短信倒计时计时
	 */
	class SmsCountDownTimer extends CountDownTimer {

		public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button is unlocked and labelled 重新获取.
			sendButton.setEnabled(true);
			sendButton.setText("重新获取");
			cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			try {
				// Integer division rounds the seconds down, so 59500 ms left shows "59秒".
				sendButton.setText(millisUntilFinished / 1000 + "秒");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
