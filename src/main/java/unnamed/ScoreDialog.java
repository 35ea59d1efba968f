/*
 * Dialog for changing a score by one preset step, added or subtracted, and reporting the result.
 * initViews inflates the layout, sizes the window, finds the option rows and the value, operator
 * and result texts, shows totalScore and wires the listeners. Each option parses its own text as
 * the step and refuses, with a toast, a result above 100 or below 0. Otherwise it records the
 * step, highlights the option and shows the arithmetic. Confirm passes the result, the step and a
 * mode to OnScoreSelectedListener, then closes the dialog. showUser fills in the user's name and
 * avatar.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.User;
import com.bumptech.glide.Glide;

public class ScoreDialog extends Dialog {
    /**
     * Starting score; it stays 0 with constructors that take no score, and as a float it displays
     * as text such as 85.0.
     */
    private float totalScore;
    private LinearLayout plusLayout;
    private LinearLayout minusLayout;
    private TextView operatorText;
    private TextView resultText;
    private LinearLayout emptyLayout;
    private TextView valueText;
    private ImageView avatar;
    private TextView nameText;
    public static final int DEFAULT_THEME = R.style.LoadingDialog;
    protected Context context;
    private TextView confirmView;
    private TextView cancelView;
    private TextView selectedView;
    private View contentView;
    private Animation animation;
    private TextView selectedValueText;
    public OnScoreSelectedListener listener;
    protected float widthRatio;
    private boolean animate;
    /**
     * -1 means nothing has been picked yet. A pick sets its own field to the step and the other
     * field to 0, so at most one of the two is ever positive.
     */
    private int plusScore = -1;
    private int minusScore = -1;
    private int scoreMode = 0;

    /**
     * Sets no content view; the other constructors call initViews afterwards. Used alone,
     * contentView stays null, so bindCancel would throw.
     */
    public ScoreDialog(Context context, int theme) {
        super(context, theme);
        this.widthRatio = 0.84375F;
        this.context = context;
    }

    public ScoreDialog(Context context, int theme, int viewId) {
        super(context, theme);
        this.widthRatio = 0.84375F;
        this.context = context;
        initViews(viewId);
    }

    public ScoreDialog(Context context) {
        this(context, DEFAULT_THEME);
        initViews(R.layout.dialog_code_revise);
    }

    /**
     * totalScore must be assigned before initViews, because setScoreText inside it displays the
     * value.
     */
    public ScoreDialog(Context context, float totalScore) {
        this(context, DEFAULT_THEME);
        this.totalScore = totalScore;
        initViews(R.layout.dialog_code_revise);
    }

    private void initViews(int viewId) {
        // Inflating with a null parent drops the root's layout params, so the window width set
        // below decides the dialog's size.
        contentView = LayoutInflater.from(context).inflate(viewId, null);
        setContentView(contentView);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER_VERTICAL;
        dialogWindow.setAttributes(adjustWidth(lp));
        plusLayout = (LinearLayout) contentView.findViewById(R.id.rg_plus);
        minusLayout = (LinearLayout) contentView.findViewById(R.id.rg_minus);
        cancelView = (TextView) contentView.findViewById(R.id.tv_dialog_cancel);
        confirmView = (TextView) contentView.findViewById(R.id.tv_dialog_confirm);
        confirmView = (TextView) contentView.findViewById(R.id.tv_dialog_confirm);
        emptyLayout = (LinearLayout) contentView.findViewById(R.id.ll_empty);
        valueText = (TextView) contentView.findViewById(R.id.tv_01);
        selectedValueText = (TextView) contentView.findViewById(R.id.tv_02);
        resultText = (TextView) contentView.findViewById(R.id.tv_03);
        operatorText = (TextView) contentView.findViewById(R.id.tv_operator);

        avatar = (ImageView) contentView.findViewById(R.id.iv_user_data_avatar);
        nameText = (TextView) contentView.findViewById(R.id.tv_name);
        // Binding runs last because bindListeners walks the option rows and writes to the text
        // views found above.
        setScoreText();
        bindListeners();

    }

    private void setScoreText() {
        valueText.setText(totalScore + "");
    }


    @Override
    @Deprecated
    public void show() {
        super.show();
    }

    public void showUser(User user) {
        // On a dialog that is already showing, showUser only refreshes the user fields.
        if (!isShowing())
            super.show();
        if (contentView != null && animate) {
            animation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
            contentView.startAnimation(animation);
        }

        String avatarPath = null;
        // The image object's path takes priority over the plain image path string.
        if (user.getImage() != null) {
            avatarPath = user.getImage().getPath();
        } else {
            avatarPath = user.getImagePath();
        }

        nameText.setText(user.getName());
        // When neither source gives a path, avatarPath stays null and the concatenation appends
        // the text null to ApiConfig.uploadUrl.
        Glide.with(context).load(ApiConfig.uploadUrl + avatarPath).placeholder(R.drawable.my_img_user).into(avatar);
    }

    public WindowManager.LayoutParams adjustWidth(WindowManager.LayoutParams params) {
        // Takes a quarter of the screen width by shifting, then multiplies by 3. For example, 1080
        // px gives 270 * 3 = 810; the shift drops the remainder, so 1081 px also gives 810.
        params.width = (int) ((DensityUtil.getScreenWidth(context) >> 2) * 3f);
        return params;
    }

    @Override
    public void dismiss() {
        // 清除current view上已存在的动画效果
        if (contentView != null) {
            // Stops any running push-in animation before a push-out may start.
            contentView.clearAnimation();
        }
        if (contentView != null && animate) {
            animation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
            contentView.startAnimation(animation);
        }
        // The isShowing guard keeps repeated dismiss calls from reaching Dialog.dismiss on a
        // dialog that is already closed.
        if (isShowing())
            super.dismiss();
    }

    public void bindListeners() {
        // Every child of both rows must be a TextView whose text is an integer; any other view
        // type makes the cast throw.
        for (int i = 0; i < plusLayout.getChildCount(); i++) {
            final TextView option = (TextView) plusLayout.getChildAt(i);

            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Text that fails to parse leaves the step at 0, and confirm later treats a 0
                    // step as no choice.
                    int addValue = 0;
                    try {
                        addValue = Integer.parseInt(option.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    float pingshi = totalScore + addValue;
                    // For example, totalScore 95 with a +10 option gives 105, which is refused,
                    // and the previous selection stays highlighted.
                    if (pingshi > 100) {

                        option.setSelected(false);
                        ToastUtils2.show(context, "平时分不能超过100分");
                    } else {
                        plusScore = addValue;
                        // Clearing the opposite step keeps confirm from seeing both steps as
                        // positive.
                        minusScore = 0;
                        if (selectedView != null) {
                            selectedView.setSelected(false);
                        }
                        option.setSelected(true);
                        selectedView = option;
                        selectedValueText.setText(String.valueOf(plusScore));
                        operatorText.setText("+");
                        // Confirm later parses this text back with Float.parseFloat to get the
                        // reported result.
                        resultText.setText(DensityUtil.formatFloat(pingshi));

                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        for (int i = 0; i < minusLayout.getChildCount(); i++) {
            final TextView option = (TextView) minusLayout.getChildAt(i);

            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int remove = 0;
                    try {
                        remove = Integer.parseInt(option.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    float pingshi = totalScore - remove;
                    // For example, totalScore 3 with a -5 option gives -2, which is refused.
                    if (pingshi < 0) {
                        option.setSelected(false);
                        ToastUtils2.show(context, "平时分不能小于零");
                    } else {
                        minusScore = remove;
                        plusScore = 0;
                        selectedValueText.setText(String.valueOf(minusScore));
                        operatorText.setText("-");
                        resultText.setText(DensityUtil.formatFloat(pingshi));
                        if (selectedView != null) {
                            selectedView.setSelected(false);
                        }
                        option.setSelected(true);
                        selectedView = option;
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }


        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float score = 0.0f;
                // Only a positive step counts; -1 (nothing picked) and 0 (the other row was
                // chosen, or the text did not parse) both fall through to the no-value toast.
                if (plusScore > 0 || minusScore > 0) {
                    if (plusScore > 0) {
                        if (listener != null) {
                            try {
                                // If the result text cannot be parsed, the reported result stays
                                // 0.0.
                                score = Float.parseFloat(resultText.getText().toString());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // Mode 1 marks an addition and 2 a subtraction; score carries the
                            // step, not the new total.
                            listener.onScoreSelected(score, plusScore, 1);
                        }
                        // The dialog closes even when no listener is set.
                        dismiss();
                    } else if (minusScore > 0) {
                        if (listener != null) {
                            try {
                                score = Float.parseFloat(resultText.getText().toString());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            listener.onScoreSelected(score, minusScore, 2);
                        }
                        dismiss();
                    }
                } else {
                    ToastUtils2.show(getContext(), "没有选择任何值");
                    dismiss();
                }

            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * result is the new total, score is the step size, and mode is 1 for an addition or 2 for a
     * subtraction.
     */
    public interface OnScoreSelectedListener {
        void onScoreSelected(float result, int score, int mode);
    }

    public void setListener(OnScoreSelectedListener listener) {
        this.listener = listener;
    }

    public void bindCancel() {
        // Replaces the cancel handler set in bindListeners with one that calls cancel.
        // Dialog.cancel also fires any OnCancelListener before it dismisses.
        contentView.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
}
