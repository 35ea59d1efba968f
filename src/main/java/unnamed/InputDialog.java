/*
 * Dialog with a text field and post and cancel buttons: post passes the current text to an
 * OnInputListener, and cancel dismisses the dialog. Unlike CommonDialog, the layout is inflated
 * and wired in the constructors, so the views exist right after construction and setMessage works
 * before show. The dialog sizes itself through adjustLayoutParams and can play the push_bottom_in
 * and push_bottom_out animations in show and dismiss.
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
import android.widget.EditText;
import android.widget.TextView;

import com.gartenix.biqin.R;

public class InputDialog extends Dialog{
	public final static int defaultStyle =  R.style.LoadingDialog;
	protected float widthRatio = 270f/320f;
	protected Context context;
	private View contentView;
	private OnInputListener listener;
	private Animation animation;
	private boolean animated;
	private TextView titleView;
	private TextView messageView;
	private TextView postButton;
	private TextView cancelButton;
	private TextView hintView;
	private EditText inputView;
	private int dialogType;
	public InputDialog(Context context, int style) {
		super(context, style);
		this.context = context;
	    inflateContent(R.layout.dialog_input);
	}

    public InputDialog(Context context, int style, int layoutId){
		super(context, style);
		this.context = context;
        inflateContent(layoutId);
	}
	
	public InputDialog(Context context) {
		this(context,defaultStyle);
		inflateContent(R.layout.dialog_input);
	}
	/**
	 * 加载布局
	 */
	public void inflateContent(int layoutID){
		// The layout must contain tv_dialog_post and tv_dialog_cacel, since listeners are set on
		// them without null checks; the input field is read on every post click.
		contentView = LayoutInflater.from(context).inflate(layoutID, null);
		this.setContentView(contentView);
		Window window = this.getWindow(); //得到对话框
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER_VERTICAL;
		window.setAttributes(adjustLayoutParams(wl));
		//事件
		inputView = (EditText) contentView.findViewById(R.id.et_dialog_input);
		messageView = (TextView) contentView.findViewById(R.id.tv_dialog_content);
		postButton = (TextView) contentView.findViewById(R.id.tv_dialog_post);
		cancelButton = (TextView) contentView.findViewById(R.id.tv_dialog_cacel);
		postButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (listener != null) {
					String input=inputView.getText().toString();
					// The dialog stays open after posting, leaving dismissal to the listener; with
					// no listener set, the click does nothing.
					listener.onInput(input);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	/**
	 * 设置内容
	 * @param message
	 */
	public void setMessage(String message){
		if(contentView !=null && messageView !=null){
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}

	}
	@Override
	public void show() {
		// Shows only when hidden; the animation replays on every call.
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
		// (width >> 2) * 4 is the screen width rounded down to a multiple of 4: 1081 px gives 270
		// * 4 = 1080.
		lp.width = (int) ((screenWidth >> 2) * 4f);
		return lp;
	}
	@Override
	public void dismiss() {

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
	 * 设置点击监听事件
	 * @param listener
	 */
	public void setOnInputListener(OnInputListener listener) {
		this.listener = listener;
	}
	public interface OnInputListener {
		public abstract void onInput(String input);
	}
}
