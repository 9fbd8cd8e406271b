/*
 * Builds and shows a share board: an AlertDialog with a grid of share platforms, a cancel button
 * and an optional preview image, and reports the user's choice through OnDialogEventListener.
 * createDialog runs the private constructor, which creates, shows and fills the dialog before
 * returning, so the caller receives a dialog that is already on screen. alignBottom chooses
 * between two layouts set up in initViews: a bottom sheet with the preview image and no title, or
 * a centred card four fifths of the screen wide with the title and no image. The grid is backed by
 * a PlatformAdapter over the same SparseArray passed in.
 */
package mobi.brisatia.mobile.sdk.shared;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public class CustomShareDialog {
	private PlatformAdapter platformAdapter;
	private SparseArray<SnsPlatform> list;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private boolean alignBottom;
	private OnDialogEventListener onDialogEventListener;
	/**
	 * A theme value of 0 picks the black style and any other value picks the light one; before
	 * Honeycomb the builder takes no theme.
	 */
	@TargetApi(11)
	private CustomShareDialog(Context context,SparseArray<SnsPlatform> list, boolean alignBottom,int theme) {
		this.list=list;
		this.alignBottom=alignBottom;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(context);
		} else {
			builder = new AlertDialog.Builder(context, (theme==0)?R.style.ShareTheme_Black:R.style.ShareTheme_Light);
		}
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// show() comes before setContentView because AlertDialog installs its own layout when it
		// is first shown, and that layout would replace one set earlier.
		dialog.show();
		dialog.setContentView(R.layout.custom_share_pane_layout);
		initViews();
	}
	public void  setOnCancelListener(final DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
	}
	public void  setOnDismissListener(final DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}
	public static  CustomShareDialog createDialog(Context context,SparseArray<SnsPlatform> list,boolean alignBottom,int theme) {
		return new CustomShareDialog(context,list,alignBottom,theme);
	}

	private void initViews(){
		View rootview=dialog.findViewById(R.id.layout_root);
		LinearLayout container=(LinearLayout)dialog.findViewById(R.id.layout_container);
		TextView title=(TextView)dialog.findViewById(R.id.custom_share_pane_title);
		TextView cancel=(TextView)dialog.findViewById(R.id.custom_share_pane_cancel);
		GridView gradview=(GridView)dialog.findViewById(R.id.custom_share_pane_gridview);
		shareImage=(ImageView)dialog.findViewById(R.id.share_image);
		// In card mode the container width is set to four fifths of the screen, so a
		// 1080-pixel-wide screen gives 1080*4/5 = 864 pixels. The width changes only when the
		// container already has LinearLayout parameters.
		if(!alignBottom){
			shareImage.setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)container.getLayoutParams();
			DisplayMetrics dm=new DisplayMetrics();
			WindowManager windowManager=(WindowManager)container.getContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(dm);
		     if(layoutParams!=null){
		    	 layoutParams.width=dm.widthPixels*4/5;
		    	 container.setLayoutParams(layoutParams);
		    	 container.setBackgroundResource(R.drawable.custom_share_dialog_bg_corner);
		     }
		 }else{
			 title.setVisibility(View.GONE);
			 container.setBackgroundResource(R.drawable.custom_share_dialog_bg);
		 }
		if(platformAdapter==null){
			platformAdapter=new PlatformAdapter(list);
		}
		platformAdapter.setAlignBottom(alignBottom);
		gradview.setAdapter(platformAdapter);
		// Cancel closes the dialog first and then tells the listener. This is the only path that
		// calls onCancel, so closing through dismiss(), the back key or an outside touch does not
		// reach it.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
			     if(dialog.isShowing()){
			    	dialog.dismiss();
			     }
			     if(onDialogEventListener!=null){
			    	 onDialogEventListener.onCancel();
				 }
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// Selecting a platform only reports the SHARE_MEDIA of the clicked item, and the dialog
		// stays open until the caller closes it.
		gradview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				SnsPlatform snsPlatform = (SnsPlatform) parent.getItemAtPosition(position);
				if(onDialogEventListener!=null){
					onDialogEventListener.onSelect(snsPlatform.mPlatform);
				}
				NBSEventTraceEngine.onItemClickExit();
			}
		});
		// Any touch that reaches the root view closes the dialog, and returning false leaves the
		// event unconsumed.
		rootview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				return false;
			}
		});
	}
    private ImageView shareImage;
	/**
	 * Shows the bitmap and shrinks it to 80% of its size on both axes over 350 ms, after a 300 ms
	 * delay. In card mode the image view is hidden, so the bitmap is set but not seen.
	 */
	public void setShareImage(Bitmap bitmap) {
		if(shareImage!=null) {
			shareImage.setImageBitmap(bitmap);
			ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(shareImage, "scaleX", 1.0F, 0.8f);
			ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(shareImage, "scaleY", 1.0F, 0.8f);
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(animatorScaleX, animatorScaleY);
			animatorSet.setDuration(350);
			animatorSet.setStartDelay(300);
			animatorSet.start();
		}
	}
	public boolean isShow() {
		return dialog.isShowing();
	}
	public CustomShareDialog self() {
       return this;
	}
	/**
	 * Shows the dialog again and clears the not-focusable flags so the window can take focus. The
	 * visible soft-input mode then asks for the keyboard, and the status bar is made translucent.
	 */
	public CustomShareDialog show() {
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		return this;
	}
	/**
	 * Uses cancel() rather than dismiss(), so a listener from setOnCancelListener runs as well as
	 * one from setOnDismissListener, but onDialogEventListener is not told.
	 */
	public CustomShareDialog dismiss() {
		dialog.cancel();
		return this;
	}
	public void setOnDialogEventListener(OnDialogEventListener onDialogEventListener) {
		this.onDialogEventListener = onDialogEventListener;
	}
	public interface OnDialogEventListener{
		void onSelect(SHARE_MEDIA mPlatform);
		void onCancel();
	}
}
