/*
 * Base dialog that inflates a layout with title, message, confirm and cancel text views when the
 * dialog is first created, then centers it vertically at a width chosen by adjustLayoutParams. The
 * setters store the title, message, confirm text and listeners in fields and also push them to the
 * views once those exist, so they work whether called before or after the first show. bindViews
 * replays the stored values when the layout is inflated. Subclasses pick another layout through
 * the three-argument constructor and override bindViews and adjustLayoutParams. show and dismiss
 * can play the push_bottom_in and push_bottom_out animations on the content view.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.gartenix.biqin.R;

public class CommonDialog extends Dialog {
	public final static int defaultStyle =  R.style.LoadingDialog;
	protected float widthRatio = 270f/320f;
	protected Context context;
	private View contentView;
	private Animation animation;
	private boolean animated;
	private String title;
	private String message;
	private String confirmText;
	private TextView titleView;
	private TextView messageView;
	private TextView confirmView;
	private TextView cancelView;
	private View.OnClickListener confirmListener;
	private View.OnClickListener cancelListener;
	private int layoutId;
	/**
	 * Uses the dialog_common layout; nothing is inflated until onCreate runs.
	 */
	public CommonDialog(Context context, int style) {
		super(context, style);
		this.context = context;
		this.layoutId = R.layout.dialog_common;
	}
	public CommonDialog(Context context, int style, int layoutId){
		super(context, style);
		this.context = context;
		this.layoutId = layoutId;
	}
	/**
	 * The text is stored even when empty so bindViews can apply it later; a null or empty text
	 * leaves the button's layout text in place.
	 */
	public void setConfirmText(String confirmText) {
		this.confirmText = confirmText;
		if (!TextUtils.isEmpty(confirmText) && confirmView != null) {
			confirmView.setText(confirmText);
		}
	}
	public CommonDialog(Context context) {
		this(context,defaultStyle);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflation happens here rather than in the constructors, so values that subclasses set
		// through setters before the first show are already in place when bindViews runs.
		inflateLayout(layoutId);
	}
	/**
	 * 加载布局
	 */
	protected void inflateLayout(int layoutId){
		// Inflated with no parent, so the root's own layout params are dropped and the window
		// attributes set below decide the size.
		contentView = LayoutInflater.from(context).inflate(layoutId, null);
		bindViews(contentView);
		setContentView(contentView);
		Window window = this.getWindow(); //得到对话框
		WindowManager.LayoutParams wl = window.getAttributes();
		// Gravity is set before adjustLayoutParams so an override can replace it, as the
		// bottom-anchored subclasses do.
		wl.gravity = Gravity.CENTER_VERTICAL;
		window.setAttributes(adjustLayoutParams(wl));
	}
	/**
	 * 绑定视图
	 * @param view
	 */
	protected void bindViews(View view){
		// Any of these ids may be missing, which the null checks allow for the title, message and
		// confirm text; the listener steps, however, need tv_dialog_confirm whenever a confirm
		// listener is set and always need tv_dialog_cancel.
		titleView = (TextView) view.findViewById(R.id.tv_dialog_title);
		messageView = (TextView) view.findViewById(R.id.tv_dialog_content);
		confirmView = (TextView) view.findViewById(R.id.tv_dialog_confirm);
		cancelView = (TextView) view.findViewById(R.id.tv_dialog_cancel);
		if (!TextUtils.isEmpty(title) && titleView != null) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		if (!TextUtils.isEmpty(message) && messageView != null) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}
		if(!TextUtils.isEmpty(confirmText) && confirmView !=null){
			confirmView.setText(confirmText);
		}
		if (confirmListener != null) {
			confirmView.setOnClickListener(confirmListener);
		}
		if (cancelListener != null) {
			cancelView.setOnClickListener(cancelListener);
		}else{
			// With no cancel listener, tapping cancel cancels the dialog, which runs any Dialog
			// cancel listener and then dismisses.
			cancelView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					cancel();
				}
			}) ;
		}
	}

	@Override
	public void show() {
		// Guarded so that calling show on a visible dialog only replays the animation.
		if(!isShowing()){
			super.show();
		}
		if(contentView !=null && animated){
			animation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
			contentView.startAnimation(animation);
		}
	}

	public WindowManager.LayoutParams adjustLayoutParams(WindowManager.LayoutParams lp){
		int screenWidth = DensityUtil.getScreenWidth(context);
		// Three quarters of the screen width in integer steps: a 1080-pixel screen gives (1080 >>
		// 2) * 3 = 810.
		lp.width = (int) ((screenWidth >> 2) * 3f);
		return lp;
	}
	/**
	 * 设置动画
	 * @param animated
	 */
	public void setAnimated(boolean animated) {
		this.animated = animated;
	}
	public void setTitleText(String title) {
		this.title = title;
		if (titleView != null && !TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// title must be non-null because toString is called on it; super.setTitle is not called,
		// so only this dialog's own title view changes, not the window title.
		this.title = title.toString();
		if (titleView != null && !TextUtils.isEmpty(title)) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setTitle(int titleId) {
		// Resolved through the context so bindViews can reapply the stored string.
		this.title = context.getString(titleId);
		if (titleView != null && !TextUtils.isEmpty(title)) {
			titleView.setText(titleId);
			titleView.setVisibility(View.VISIBLE);
		}
	}

	public void setMessageText(String message) {
		this.message = message;
		if (messageView != null && !TextUtils.isEmpty(message)) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}
	}
	/**
	 * 隐藏按钮
	 * @param tvId
	 */
	public void hideView(int tvId){
		// contentView is null before onCreate, so hiding or showing a view then does nothing.
		if(contentView !=null){
			View view = contentView.findViewById(tvId);
			if(view !=null){
				view.setVisibility(View.GONE);
			}
		}
	}
	public void showView(int tvId){
		if(contentView !=null){
			View view = contentView.findViewById(tvId);
			if(view !=null){
				view.setVisibility(View.VISIBLE);
			}
		}
	}
	public View getContentView(){
		return contentView;
	}
	@Override
	public void dismiss() {
	    // Any running show animation is stopped first; the window is then dismissed at once if it
	    // is showing.
	    if(contentView !=null){
			contentView.clearAnimation();
		}
		if(contentView !=null && animated){
			animation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
			contentView.startAnimation(animation);
		}
		if(isShowing()){
			super.dismiss();
		}
	}
	/**
	 * 打开一个新的Activity
	 * @param context
	 * @param cls
	 */
	public void startActivityAndDismiss(Context context,Class<?> cls){
			Intent intent = new Intent(context, cls);
			// NEW_TASK lets the passed context be one that is not an Activity, such as the
			// application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			this.dismiss();
	}

	/**
	 * Applied at once when the confirm view exists, otherwise kept for bindViews.
	 */
	public void setConfirmListener(View.OnClickListener confirmListener) {
		this.confirmListener = confirmListener;
		if (confirmView != null) {
			confirmView.setOnClickListener(this.confirmListener);
		}
	}

	/**
	 * Replaces the default cancel-on-click behavior set up in bindViews.
	 */
	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
		if (cancelView != null) {
			cancelView.setOnClickListener(this.cancelListener);
		}
	}
}
