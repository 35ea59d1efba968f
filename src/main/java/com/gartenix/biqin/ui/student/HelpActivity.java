/*
 * Shows help labels, a contact id and a code image chosen by the current user's type. The copy
 * button puts the shown id on the clipboard and opens a dialog whose confirm button launches an
 * external app's launcher screen. The dialog is built once in onCreate and reused for every copy.
 */
package com.gartenix.biqin.ui.student;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import unnamed.AppConstants;
import unnamed.CommonDialog;

@ContentView(R.layout.activity_help)
public class HelpActivity extends BaseActivity {

    @Resource(R.id.tv_help_wechat)
    private TextView wechatText;
    @Resource(R.id.iv_help_code)
    private ImageView codeImage;
    @Resource(R.id.tv_help_label1)
    private TextView label1Text;
    @Resource(R.id.tv_help_label2)
    private TextView label2Text;

    private CommonDialog wechatDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("帮助与反馈");
        // Type 1 gets the student texts and image, and any other type gets the teacher set.
        if (AppConstants.currentUser.getType() == 1) {
            label1Text.setText(R.string.help_label1_student);
            label2Text.setText(R.string.help_label2_student);
            wechatText.setText("demo_student_help");
            codeImage.setImageResource(R.drawable.my_help_img_student_code);
        } else {
            label1Text.setText(R.string.help_label1_teacher);
            label2Text.setText(R.string.help_label2_teacher);
            wechatText.setText("demo_teacher_help");
            codeImage.setImageResource(R.drawable.my_help_img_teacher_code);
        }

        wechatDialog = new CommonDialog(this);

        wechatDialog.setTitleText("微信号复制成功");

        wechatDialog.setConfirmText("打开微信");

        // The dialog is dismissed before the launch, so it isn't left open when this activity
        // returns.
        wechatDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatDialog.dismiss();
                openWechat();
            }
        });
    }

    @Override
    public void onClick_Event(View v) {
        super.onClick_Event(v);
        switch (v.getId()) {
            case R.id.btn_help_copy:
                // The copy uses exactly the text shown, so it follows whichever branch onCreate
                // took.
                doCopy(wechatText.getText().toString());
                wechatDialog.show();
                break;
        }
    }

    public void doCopy(String text) {
        ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // This replaces whatever the clipboard held, and the clip label is "text".
        cmb.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    private void openWechat() {
        Intent intent = new Intent();
        // The explicit component, together with the MAIN action and LAUNCHER category, opens that
        // app's start screen in its own task because of FLAG_ACTIVITY_NEW_TASK.
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        startActivityForResult(intent, 0);
    }
}
