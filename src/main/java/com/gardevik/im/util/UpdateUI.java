/*
 * Builds the custom window title bars that activities show, and holds shared bitmap and date
 * helpers. The title-bar methods run on one shared instance returned by newInstance. Each looks up
 * its views with findViewById only while the matching field is still null, so later calls reuse
 * the views cached by the first caller until onDestory clears the instance. Themed backgrounds go
 * through setBackground, which calls getImgId, which reads a per-user theme number that saveState
 * writes and getState reads from the "im" preferences. The bitmap helpers decode in two passes
 * (bounds first, then with inSampleSize), and the date helpers accept either "yyyy/MM/dd HH:mm:ss"
 * or "yyyy-MM-dd HH:mm:ss" strings.
 */
package com.gardevik.im.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.util.EventBusUtil;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.view.ContactsChooseActivity;
import com.gardevik.im.view.R;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UpdateUI{

	/**
	 * Created during static initialisation, so the no-argument Handler binds to the looper of the
	 * thread that first loads this class; onDestory sets it to null.
	 */
	private static Handler mHandler = new Handler();

	
	/**
	 * Shared instance handed out by newInstance; onDestory sets it to null so the next newInstance
	 * call starts with an empty view cache.
	 */
	private static UpdateUI mSwitchUI=new UpdateUI();
	/**
	 * Cached title-bar views. Each is filled by findViewById on first use and then reused while
	 * non-null, so it keeps pointing at the view found in the activity of that first call.
	 */
	private LinearLayout mTitlebar_linearLayout;
	private Button mLeft_button;
	private TextView mTitle_textView;
	private Button mRight_button;
	private LinearLayout mLeft_linearLayout;
	private Button mRight_buttonText;
	private LinearLayout mStaff_titlebar_linearLayout;
	private RelativeLayout mTitlebar_relativeLayout;
	private ImageView mStaff_titlebar_headImageView;
	private TextView mStaff_titlebar_textView;
	private ImageView mStaff_titlebar_statusImageView;
	private ImageView mStaff_titlebar_groupImageView;
	
	public UpdateUI()
	{
		
	}
	
	/**
	 * Creates the shared instance lazily, which also replaces it after onDestory has cleared it.
	 */
	public static UpdateUI newInstance ()
	{
		if(mSwitchUI==null)
		{
			mSwitchUI = new UpdateUI();
		}
		return mSwitchUI;
	}
	

	
	/**
	 * Turns a base drawable name into its themed variant. For "theme_titlebarset", state 1 appends
	 * "_2" and state 2 appends "_3". For "theme_talkbagset" the state number itself is appended.
	 * For "theme_talkbubbleset", state 1 appends "_2". Any other state leaves the name unchanged.
	 * Example: type "theme_titlebarset" with stored "2" turns "titlebar_backbround" into
	 * "titlebar_backbround_3". The name is then resolved as a drawable in the app package.
	 */
	private int getImgId(Context context,String imgName1,String type) {
		int imgId = -1;
		try {
			// getState yields "0" when nothing is stored or the context is null. State 0 keeps the
			// base name for the title-bar and bubble types, but the talkbag type appends "0".
			int state = Integer.parseInt(getState(context, type));
			String imgName = imgName1;
			if (type.equals("theme_titlebarset")) {
				switch (state) {
				case 1:
					imgName+="_2";
					break;
				case 2:
					imgName+="_3";
					break;
				default:
					break;
				}	
			}else if (type.equals("theme_talkbagset")) {
				imgName+=state;
				
			}else if (type.equals("theme_talkbubbleset")) {
				switch (state) {
				case 1:
					imgName+="_2";
					break;
				default:
					break;
				}	
			}
			// getIdentifier returns 0 when no drawable has the built name, and that 0 is what
			// callers then pass to setBackgroundResource.
			imgId = context.getResources().getIdentifier(imgName, 
					  "drawable", context.getPackageName());
		} catch (NumberFormatException e) {
			// A stored value that is not an integer gives -1 instead of a resource lookup.
			imgId=-1;
		}
		return imgId;
	}
	
	/**
	 * Applies the themed variant of a known drawable id. The bubble and message backgrounds use
	 * the bubble theme, and the title-bar background and right button use the title-bar theme. The
	 * four titlebar_button_background ids are applied as given. Any other id, including a color
	 * resource, matches no case and leaves the view's background unchanged.
	 */
	public void setBackground(Context context,View view,int imgId) {
		switch (imgId) {
		case R.drawable.talk_filemessage_bg:
			view.setBackgroundResource(getImgId(context, "talk_filemessage_bg","theme_talkbubbleset"));
			break;
			
		case R.drawable.talk_imgmessage_bg1:
			view.setBackgroundResource(getImgId(context, "talk_imgmessage_bg1","theme_talkbubbleset"));
			break;
			
		case R.drawable.talk_imgmessage_bg2:
			view.setBackgroundResource(getImgId(context, "talk_imgmessage_bg2","theme_talkbubbleset"));
			break;
			
		case R.drawable.talk_message_bg1:
			view.setBackgroundResource(getImgId(context, "talk_message_bg1","theme_talkbubbleset"));
			break;

		case R.drawable.talk_message_bg2:
			view.setBackgroundResource(getImgId(context, "talk_message_bg2","theme_talkbubbleset"));
			break;
			
		case R.drawable.talk_titlebar_rightbutton:
			view.setBackgroundResource(getImgId(context, "talk_titlebar_rightbutton","theme_titlebarset"));
			break;
			
		case R.drawable.titlebar_backbround:
			view.setBackgroundResource(getImgId(context, "titlebar_backbround","theme_titlebarset"));
			break;
			
		case R.drawable.titlebar_button_background1:
			view.setBackgroundResource(imgId);
			break;
			
		case R.drawable.titlebar_button_background2:
			view.setBackgroundResource(imgId);
			break;
			
		case R.drawable.titlebar_button_background3:
			view.setBackgroundResource(imgId);
			break;
			
		case R.drawable.titlebar_button_background4:
			view.setBackgroundResource(imgId);
			break;
			
		}
		
	}
	/*
	 * 获取背景图片
	 */
	public Drawable getDrawable(Activity context,String path)
	{
		BitmapDrawable bitDraw = null;
		try {
			// A null returned by decodeFile for an unreadable path is passed straight into the
			// BitmapDrawable constructor. The method returns null only when an exception is
			// caught.
			bitDraw = new BitmapDrawable(BitmapFactory.decodeFile(path));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitDraw;
	}
	
	/**
	 * 保存主题状态
	 */
	public static void saveState(Context context,String key,String value){
		// Settings are stored per user by suffixing the key. Example: key "theme_titlebarset" with
		// currentUserid 42 is stored as "theme_titlebarset_42". commit writes synchronously, and
		// its boolean result is not checked.
		SharedPreferences share = context.getSharedPreferences("im",Activity.MODE_PRIVATE);
		Editor editor = share.edit();
		editor.putString(key+"_"+Constants.currentUserid, value);
		editor.commit();
	}



	//获取主题状态
	public static String getState(Context context, String key) {
		// A null context gives the same "0" as a key that was never saved, so callers cannot tell
		// the two apart.
		if (context != null) {
			SharedPreferences share = context.getSharedPreferences("im",Activity.MODE_PRIVATE);
			return share.getString(key+"_"+Constants.currentUserid, "0");
		} else {
			return "0";
		}
	}

	/**
	 * Sizes the right image button in raw pixels for five exact portrait screen sizes. Example:
	 * 480 wide by 800 high gives 50 by 45. Any other size, including the same panel in landscape
	 * (800 by 480), matches nothing and keeps the existing layout params. The params created are
	 * LinearLayout.LayoutParams.
	 */
	private void setLayoutParams(Activity context,View view) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		int mScreenHeight = dm.heightPixels;	
		
		if (mScreenHeight==480&&mScreenWidth==320) {
			view.setLayoutParams(new LayoutParams(
					39,
					 34));
		}else if (mScreenHeight==800&&mScreenWidth==480) {
			view.setLayoutParams(new LayoutParams(
					50,
					 45));
		}else if (mScreenHeight==854&&mScreenWidth==480) {
			view.setLayoutParams(new LayoutParams(
					52,
					 48));
		}else if (mScreenHeight==960&&mScreenWidth==640) {
			view.setLayoutParams(new LayoutParams(
					52,
					 50));
		}else if (mScreenHeight==960&&mScreenWidth==560) {
			view.setLayoutParams(new LayoutParams(
					52,
					 50));
		}
	}
	
	/*
	 * 主页面标题栏参数
	 * back_id:返回按钮背景图片id
	 * left_button:左标签名
	 * center_text:中间标题名
	 * right_id:右按钮文字
	 * left_button_listener:左按钮响应事件
	 * right_button_listener:右按钮响应事件
	 */
	public void setTitleBar(Activity context,int back_id,String left_button,String center_text,String right_id,OnClickListener left_button_listener,OnClickListener right_button_listener)
	{
		// Activities of type ContactsChooseActivity get the one-button contacts layout, where
		// right_id and right_button_listener are not used. All other activities get the two-button
		// layout.
		if(context instanceof ContactsChooseActivity)
		{
			setTitle(context,back_id,left_button,center_text,left_button_listener);
		}
		else {
			setTitle(context,back_id,left_button,center_text,right_id,left_button_listener,right_button_listener);
		}

		// The status icon exists only if setCTitleBar or the staff title bar cached it earlier,
		// hence the null check.
		if(mStaff_titlebar_statusImageView != null)
		{
			mStaff_titlebar_statusImageView.setVisibility(View.GONE);
		}
	}
	//设置带返回按钮的标题栏
	private void setTitle(Activity context,int back_id,String left_button,
			String center_text, OnClickListener left_button_listener)
	{
		// Unlike the two-button variant, this applies the contacts_titlebar layout on every call.
		// The relative layout is looked up again each time and overwrites the cached field.
		context.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.contacts_titlebar);
		mTitlebar_relativeLayout = (RelativeLayout)context.findViewById(R.id.titlebar_relativeLayout);
		if(mTitlebar_relativeLayout != null)
		{
			mTitlebar_relativeLayout.setVisibility(View.VISIBLE);
			setBackground(context,mTitlebar_relativeLayout, R.drawable.titlebar_backbround);
		}
		if(mLeft_button == null)
		{
			mLeft_button = (Button)context.findViewById(R.id.left_button);
		}
		if(mTitle_textView == null)
		{
			mTitle_textView = (TextView)context.findViewById(R.id.title_textView);
		}
		if(mRight_button == null)
		{
			mRight_button = (Button)context.findViewById(R.id.right_button);
			
			// Only on first lookup, the right button loses its click listener and clickability.
			// Taps on it are handled by the touch listener set on the whole bar below.
			mRight_button.setOnClickListener(null);
			mRight_button.setClickable(false);
		}
		
		if(left_button != null)
		{
			// Labels drawn on titlebar_button_background2 get two leading spaces. The length
			// checks below still use the unpadded label.
			if (back_id == R.drawable.titlebar_button_background2) {
				mLeft_button.setText("  "+left_button);
			}else {
				mLeft_button.setText(left_button);
			}
			
			mLeft_button.setVisibility(View.VISIBLE);
			mLeft_button.setOnClickListener(left_button_listener);
			// back_id is applied first, and the label length may then override it. Length 6 uses
			// background3. Length 2 reapplies back_id. Any other length keeps back_id. Example:
			// "Cancel" (6 characters) ends on background3.
			setBackground(context,mLeft_button,back_id);
			if (left_button.length()==6) {
				setBackground(context, mLeft_button, R.drawable.titlebar_button_background3);
			}else if (left_button.length()==4) {
				// For 4-character labels in an English locale, only "Edit" (background1) and
				// "Back" (background4) change the background; other 4-letter words keep back_id.
				// In all other locales, every 4-character label gets background4.
				Locale l = Locale.getDefault();
				if(l.getLanguage().equals("en"))
				{
					if (left_button.trim().equals("Edit")) {
						setBackground(context, mLeft_button, R.drawable.titlebar_button_background1);
					}else if(left_button.trim().equals("Back")) {
						setBackground(context, mLeft_button, R.drawable.titlebar_button_background4);
					}
				}else {
					setBackground(context, mLeft_button, R.drawable.titlebar_button_background4);
				}
			}else if (left_button.length()==2) {
				setBackground(context, mLeft_button, back_id);
			}

		}else
		{
			mLeft_button.setVisibility(View.INVISIBLE);
		}
		if(center_text != null)
		{
			mTitle_textView.setText(center_text);
			mTitle_textView.setVisibility(View.VISIBLE);
		}else
		{
			mTitle_textView.setVisibility(View.INVISIBLE);
		}
		
		// Handles select-all for the contacts layout. Only an ACTION_DOWN whose raw screen x lies
		// right of three quarters of the display width is consumed. Example: a 1080-pixel-wide
		// display puts the threshold at 810, so a press at 900 toggles and a press at 700 falls
		// through with false.
		mTitlebar_relativeLayout.setOnTouchListener(new OnTouchListener() {
            
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
                boolean flag = false;               
                DisplayMetrics dm = new DisplayMetrics();
		 		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
                int x = (int)event.getRawX();
                
                if ((event.getAction() == MotionEvent.ACTION_DOWN) && (x > ((dm.widthPixels*3)/4))){//如果按下的位置位于屏幕宽度的四分之三以右
                	Button btn = (Button)context.findViewById(R.id.right_button);
         			// The right button's sound-effects flag doubles as the toggle state. When it
         			// is set, it is cleared, selecAll(false) runs and the default check image is
         			// shown. Otherwise it is set, selecAll(true) runs and the pressed image is
         			// shown. The cast holds because this overload is reached only from setTitleBar
         			// for ContactsChooseActivity.
         			if(btn.isSoundEffectsEnabled()) {
         				btn.setSoundEffectsEnabled(false);
         				((ContactsChooseActivity)context).selecAll(false);
         				btn.setBackgroundResource(R.drawable.login_check_default);
         			}else {								
         				btn.setSoundEffectsEnabled(true);
         				((ContactsChooseActivity)context).selecAll(true);
         				btn.setBackgroundResource(R.drawable.login_check_pressed);
         			}
                	flag = true; //表示这个触屏事件就不会被上一层的父控件继续处理了。
                }
                return flag;
			}

        });
	}
	
	//设置带有两个按钮的标题栏
	private void setTitle(Activity context,int back_id,String left_button,
			String center_text, String right_id,
			OnClickListener left_button_listener,
			OnClickListener right_button_listener) {
		
		// The titlebar layout is applied only while no bar is cached. Once one is cached, later
		// calls reuse that bar and its buttons instead of applying the layout again.
		if(mTitlebar_linearLayout == null)
		{
			context.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
			mTitlebar_linearLayout = (LinearLayout)context.findViewById(R.id.titlebar_linearLayout);
		}
		if(mTitlebar_linearLayout != null)
		{
			mTitlebar_linearLayout.setVisibility(View.VISIBLE);
			setBackground(context,mTitlebar_linearLayout, R.color.login_buttoncolor);
		}
		
		// Hides the staff-style bar if an earlier call created it, so only one bar style shows.
		if(mStaff_titlebar_linearLayout != null)
		{
			mStaff_titlebar_linearLayout.setVisibility(View.INVISIBLE);
		}
		
		if(mLeft_button == null)
		{
			mLeft_button = (Button)context.findViewById(R.id.left_button);
		}
		if(mTitle_textView == null)
		{
			mTitle_textView = (TextView)context.findViewById(R.id.title_textView);
		}
		if(mRight_button == null)
		{
			mRight_button = (Button)context.findViewById(R.id.right_button);
		}
		
		if(left_button != null)
		{
			if (back_id == R.drawable.titlebar_button_background2) {
				mLeft_button.setText("  "+left_button);
			}else {
				mLeft_button.setText(left_button);
			}
			
			mLeft_button.setVisibility(View.VISIBLE);
			mLeft_button.setOnClickListener(left_button_listener);
			setBackground(context,mLeft_button,back_id);
			if (left_button.length()==6) {
				setBackground(context, mLeft_button, R.drawable.titlebar_button_background3);
			}else if (left_button.length()==4) {
				Locale l = Locale.getDefault();
				if(l.getLanguage().equals("en"))
				{
					if (left_button.trim().equals("Edit")) {
						setBackground(context, mLeft_button, R.drawable.titlebar_button_background1);
					}else if(left_button.trim().equals("Back")) {
						setBackground(context, mLeft_button, R.drawable.titlebar_button_background4);
					}
				}else {
					setBackground(context, mLeft_button, R.drawable.titlebar_button_background4);
				}
			}else if (left_button.length()==2) {
				setBackground(context, mLeft_button, back_id);
			}
			
			// The staff_title_up label overrides the length-based choice: the button wraps its
			// content and takes background4.
			if (context.getString(R.string.staff_title_up).equals(left_button.trim())) {
				mLeft_button.setLayoutParams(new LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
		                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT)); 
				setBackground(context, mLeft_button, R.drawable.titlebar_button_background4);
			}

		}else
		{
			mLeft_button.setVisibility(View.INVISIBLE);
		}
		if(center_text != null)
		{
			mTitle_textView.setText(center_text);
			mTitle_textView.setVisibility(View.VISIBLE);
		}else
		{
			mTitle_textView.setVisibility(View.INVISIBLE);
		}
		if(right_id != null)
		{
			
			// The literal "ImageButton" means an icon-only right button: the themed right-button
			// drawable sized in pixels by setLayoutParams, with no text set.
			if (right_id.equals("ImageButton")) {
				setBackground(context,mRight_button, R.drawable.talk_titlebar_rightbutton);

				setLayoutParams(context,mRight_button);
			}else if (right_id.equals(context.getString(R.string.broadcast_titlebar_sendbutton)) ) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
				mRight_button.setLayoutParams(new LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if (right_id.equals(context.getString(R.string.talk_title_save)) ) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
				mRight_button.setLayoutParams(new LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			}else if (right_id.equals(context.getString(R.string.talk_titlebar_rightbutton)) ) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
				mRight_button.setLayoutParams(new LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			}else if (right_id.equals(" "+context.getString(R.string.login_dialogbutton)+" ")){
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
				mRight_button.setLayoutParams(new LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if (context.getString(R.string.staff_head_centertext).equals(right_id)) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
				mRight_button.setLayoutParams(new LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if (context.getString(R.string.staff_head_righttext1).equals(right_id)) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
				mRight_button.setLayoutParams(new LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if (context.getString(R.string.cutting_save).equals(right_id)) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
				mRight_button.setLayoutParams(new LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if (context.getString(R.string.groupmanager_text7).equals(right_id)) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
				mRight_button.setLayoutParams(new LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if (context.getString(R.string.discumanager_title).equals(right_id)) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
				mRight_button.setLayoutParams(new LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if (context.getString(R.string.groupmember_titleright).equals(right_id)) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
				mRight_button.setLayoutParams(new LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if (context.getString(R.string.groupsearch_addtext2).equals(right_id)) {
				
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
				mRight_button.setLayoutParams(new LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if (context.getString(R.string.groupapproval_text6).equals(right_id)) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
				mRight_button.setLayoutParams(new LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if (context.getString(R.string.groupaddoredit_rightbutton1).equals(right_id)) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
				mRight_button.setLayoutParams(new LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if (context.getString(R.string.staff_head_righttext).equals(right_id)) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
				mRight_button.setLayoutParams(new LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if (context.getString(R.string.titlebar_righttext1).equals(right_id)) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
				mRight_button.setLayoutParams(new LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			}else if (context.getString(R.string.contacts_setting).equals(right_id)) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
				mRight_button.setLayoutParams(new LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			}else if (context.getString(R.string.contacts_information).equals(right_id)) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
				mRight_button.setLayoutParams(new LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			else if (right_id.equals(context.getString(R.string.login_dialogbutton))) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
			} else if (right_id.equals(context.getString(R.string.selectAll))) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
			} else if (right_id.equals(context.getString(R.string.sign_titlebar_rightbutton))) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
			} else if (right_id.equals(context.getString(R.string.sign_titlebar_sendbutton))) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
			} else if (right_id.equals(context.getString(R.string.talk_title_save))) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
			} else if (right_id.equals(context.getString(R.string.editFile))) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
			} else if (right_id.equals(context.getString(R.string.broadcast_titlebar_sendbutton))) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
			} else if (right_id.equals(context.getString(R.string.shortcutbrowser_refresh))) {
				setBackground(context,mRight_button, R.drawable.titlebar_button_background1);
				mRight_button.setText(right_id);
			} else {
				mRight_button.setText(right_id);
				setBackground(context,mRight_button, back_id);
			}
			// Every non-null right_id makes the button visible and replaces its listener, even
			// with a null listener. A null right_id only hides the button and leaves the previous
			// listener attached.
			mRight_button.setVisibility(View.VISIBLE);
			mRight_button.setOnClickListener(right_button_listener);
		}else
		{
			mRight_button.setVisibility(View.INVISIBLE);
		}
	}
	
	/*
	 * 联系人标题栏参数
	 * back_id:返回按钮背景图片id
	 * staff_titlebar_statusImageView_id:状态图标资源id，0表示不显示
	 * left_button:左标签名
	 * center_text:中间标题名
	 * right_id:右按钮文字
	 * left_button_listener:左按钮响应事件
	 * right_button_listener:右按钮响应事件
	 */
	public void setCTitleBar(Activity context,int back_id,int staff_titlebar_statusImageView_id,String left_button,String center_text,String right_id,OnClickListener left_button_listener,OnClickListener right_button_listener)
	{
		// Builds the bar through the two-button setTitle, then handles the status icon. The final
		// lines hide both buttons and the status icon and replace the title with the conversation
		// tab string, whatever the earlier steps set.
		setTitle(context, back_id, left_button, center_text, right_id, left_button_listener, right_button_listener);
		if(mStaff_titlebar_statusImageView == null)
		{
			mStaff_titlebar_statusImageView = (ImageView)context.findViewById(R.id.staff_titlebar_statusImageView);
		}
		// An id of 0 hides the icon. Any other id must name a drawable, or getDrawable throws
		// Resources.NotFoundException.
		if(staff_titlebar_statusImageView_id == 0)
		{
			mStaff_titlebar_statusImageView.setVisibility(View.GONE);
		}else
		{
			mStaff_titlebar_statusImageView.setVisibility(View.VISIBLE);
			mStaff_titlebar_statusImageView.setBackgroundDrawable(context.getResources().getDrawable(staff_titlebar_statusImageView_id));
			mStaff_titlebar_statusImageView.setOnClickListener(left_button_listener);
			((LinearLayout)mStaff_titlebar_statusImageView.getParent()).setOnClickListener(left_button_listener);
		}
		
		mLeft_button.setVisibility(View.GONE);
		mRight_button.setVisibility(View.GONE);
		mStaff_titlebar_statusImageView.setVisibility(View.GONE);
		mTitle_textView.setText(R.string.tab_conversation);
	}
	
	/*
	 * 单聊标题栏参数
	 * center_text:中间标题名
	 * right_id:右按钮背景图片id
	 * left_button_listener:左按钮响应事件
	 * right_button_listener:右按钮响应事件
	 */
	public void setTalkTitleBar(Activity context,String center_text, int right_id,OnClickListener left_button_listener,OnClickListener right_button_listener)
	{
		KLog.e("setTalkTitleBar"+center_text);
		if (Constants.currentLoginState==true) {
			
		}

		// Posts an Event of type 3 carrying the title through EventBusUtil before any view work,
		// so it is sent even when context is null.
		EventBusUtil.sendEvent(new Event<String>(3, center_text));
		// The null-context check guards only the layout setup. The lookups below still call
		// context when their cached fields are null.
		if(mTitlebar_linearLayout == null&&context!=null )
		{
			KLog.e("newtitlebar");
			context.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.newtitlebar);
			mTitlebar_linearLayout = (LinearLayout)context.findViewById(R.id.titlebar_linearLayout);
		}
		if(mTitlebar_linearLayout != null)
		{
			mTitlebar_linearLayout.setVisibility(View.VISIBLE);
			setBackground(context,mTitlebar_linearLayout, R.color.login_buttoncolor);
		}
		
		if(mStaff_titlebar_linearLayout != null)
		{
			mStaff_titlebar_linearLayout.setVisibility(View.INVISIBLE);
		}
		
		if(mLeft_linearLayout == null)
		{
			mLeft_linearLayout = (LinearLayout)context.findViewById(R.id.title_left_layout);
		}
		if(mTitle_textView == null)
		{
			mTitle_textView = (TextView)context.findViewById(R.id.title_textView);
		}
		if(mRight_button == null)
		{
			mRight_button = (Button)context.findViewById(R.id.right_button);
		}
		LogUtils.addDefaultScreenArea( mRight_button, 0, 0, 50, 30);
		
		if(center_text != null)
		{
			// The title view is looked up again in the current activity, replacing the cached one,
			// and is null-checked before use.
			mTitle_textView = (TextView)context.findViewById(R.id.title_textView);
			if(mTitle_textView != null)
			{
				mTitle_textView.setText(center_text);
				mTitle_textView.setVisibility(View.VISIBLE);
			}
			// Only the exact title "服务器设置" (server settings) reveals the iv_device icon. Tapping
			// that icon opens a dialog with the title "设备编号" (device number) and
			// Constants.deviceMac as selectable text.
			if (center_text.equals("服务器设置")) {
				ImageView iv_device =(ImageView) context.findViewById(R.id.iv_device);
				iv_device.setVisibility(View.VISIBLE);
				iv_device.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
			    		Dialog dialog = DialogUtil.showDialog(context,context.getLayoutInflater().inflate(R.layout.login_dialog, null),"");
			    		TextView tv_mess = (TextView) dialog.findViewById(R.id.login_dialogmessage);
			    		TextView tv_title = (TextView) dialog.findViewById(R.id.videocall_dialog_title);
			    		tv_title.setText("设备编号");
			    		tv_mess.setTextIsSelectable(true);
			    		tv_mess.setText(Constants.deviceMac);
			    		Button bt_close = (Button) dialog.findViewById(R.id.login_dialogbutton);
			    		bt_close.setText("关闭");
			    		// The close button only dismisses this dialog. A new dialog is built on
			    		// every tap of the icon.
			    		bt_close.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				});
			}
		}else
		{
			mTitle_textView.setVisibility(View.INVISIBLE);
		}
		
		// Both controls start hidden and are shown only for a non-null listener, so a caller hides
		// either one by passing null.
		mLeft_linearLayout.setVisibility(View.INVISIBLE);
		mRight_button.setVisibility(View.INVISIBLE);
		
		if(left_button_listener != null)
		{
			mLeft_linearLayout.setVisibility(View.VISIBLE);
			mLeft_linearLayout.setOnClickListener(left_button_listener);
		}
		
		if(right_button_listener != null)
		{
			mRight_button.setVisibility(View.VISIBLE);
			mRight_button.setOnClickListener(right_button_listener);
		}
		
		// A positive right_id makes the button an image: its text is cleared and the resource
		// becomes its background. With 0, the button keeps whatever background the cached view
		// already had.
		if(right_id>0)
		{
			mRight_button.setText("");
			mRight_button.setBackgroundResource(right_id);
			
		}
	}
	
	/*
	 * 单聊标题栏参数
	 * center_text:中间标题名
	 * right_id:右按钮背景图片id
	 * left_button_listener:左按钮响应事件
	 * right_button_listener:右按钮响应事件
	 * corlor:标题栏背景资源id
	 */
	public void setTalkTitleBar(Activity context,String center_text, int right_id,OnClickListener left_button_listener,OnClickListener right_button_listener,int corlor)
	{
		// Same flow as the overload above, but without the event post or the null-context guard,
		// and the bar background comes from corlor. corlor goes through setBackground, so only ids
		// listed there change the background.
		if(mTitlebar_linearLayout == null)
		{
			context.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.newtitlebar);
			mTitlebar_linearLayout = (LinearLayout)context.findViewById(R.id.titlebar_linearLayout);
		}
		if(mTitlebar_linearLayout != null)
		{
			mTitlebar_linearLayout.setVisibility(View.VISIBLE);
			setBackground(context,mTitlebar_linearLayout, corlor);
		}
		
		if(mStaff_titlebar_linearLayout != null)
		{
			mStaff_titlebar_linearLayout.setVisibility(View.INVISIBLE);
		}
		
		if(mLeft_linearLayout == null)
		{
			mLeft_linearLayout = (LinearLayout)context.findViewById(R.id.title_left_layout);
		}
		if(mTitle_textView == null)
		{
			mTitle_textView = (TextView)context.findViewById(R.id.title_textView);
		}
		if(mRight_button == null)
		{
			mRight_button = (Button)context.findViewById(R.id.right_button);
		}
		LogUtils.addDefaultScreenArea( mRight_button, 0, 0, 50, 30);
		
		if(center_text != null)
		{
			KLog.e(center_text);
			// The title view is looked up again here with no null check, unlike the overload
			// above.
			mTitle_textView = (TextView)context.findViewById(R.id.title_textView);
			mTitle_textView.setText(center_text);
			mTitle_textView.setVisibility(View.VISIBLE);
		}else
		{
			mTitle_textView.setVisibility(View.INVISIBLE);
		}
		
		mLeft_linearLayout.setVisibility(View.INVISIBLE);
		mRight_button.setVisibility(View.INVISIBLE);
		
		if(left_button_listener != null)
		{
			mLeft_linearLayout.setVisibility(View.VISIBLE);
			mLeft_linearLayout.setOnClickListener(left_button_listener);
		}
		
		if(right_button_listener != null)
		{
			mRight_button.setVisibility(View.VISIBLE);
			mRight_button.setOnClickListener(right_button_listener);
		}
		
		if(right_id>0)
		{
			
			mRight_button.setText("");
			mRight_button.setBackgroundResource(right_id);
		}
	}
	
	/*
	 * 单聊标题栏参数
	 * center_text:中间标题名
	 * rightbtn:右侧文字按钮的文字
	 * left_button_listener:左按钮响应事件
	 * right_button_listener:右按钮响应事件
	 * bBlack:是否使用黑色标题栏背景
	 */
	public void setTalkTitleBarText(Activity context,String center_text, String rightbtn,OnClickListener left_button_listener,OnClickListener right_button_listener,Boolean bBlack)
	{
		if(mTitlebar_linearLayout == null)
		{
			context.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.newtitlebar);
			mTitlebar_linearLayout = (LinearLayout)context.findViewById(R.id.titlebar_linearLayout);
		}

		if(mTitlebar_linearLayout != null)
		{
			mTitlebar_linearLayout.setVisibility(View.VISIBLE);
			// bBlack is a boxed Boolean, so passing null throws on unboxing. Both color ids fall
			// outside setBackground's cases.
			if(bBlack){
				setBackground(context,mTitlebar_linearLayout, R.color.black);
			}else{
				setBackground(context,mTitlebar_linearLayout, R.color.login_buttoncolor);
			}
			
		}
		
		if(mStaff_titlebar_linearLayout != null)
		{
			mStaff_titlebar_linearLayout.setVisibility(View.INVISIBLE);
		}
		
		if(mLeft_linearLayout == null)
		{
			mLeft_linearLayout = (LinearLayout)context.findViewById(R.id.title_left_layout);
		}
		if(mTitle_textView == null)
		{
			mTitle_textView = (TextView)context.findViewById(R.id.title_textView);
		}
		if(mRight_button == null)
		{
			mRight_button = (Button)context.findViewById(R.id.right_button);
		}
		if(mRight_buttonText == null)
		{
			mRight_buttonText = (Button)context.findViewById(R.id.right_button_text);
		}
		
		if(center_text != null)
		{
			mTitle_textView.setText(center_text);
			mTitle_textView.setVisibility(View.VISIBLE);
		}else
		{
			mTitle_textView.setVisibility(View.INVISIBLE);
		}
		
		mLeft_linearLayout.setVisibility(View.INVISIBLE);
		// The image right button is removed from layout with GONE so the separate text button can
		// take its place.
		mRight_button.setVisibility(View.GONE);
		
		if(left_button_listener != null)
		{
			mLeft_linearLayout.setVisibility(View.VISIBLE);
			mLeft_linearLayout.setOnClickListener(left_button_listener);
		}
		
		// The text button is made visible when a listener is given or rightbtn is non-empty.
		// Nothing here hides it again, so a cached text button stays visible from an earlier call.
		if(right_button_listener != null)
		{
			mRight_buttonText.setVisibility(View.VISIBLE);
			mRight_buttonText.setOnClickListener(right_button_listener);
		}
		
		// rightbtn must not be null, because equals is called on it. An empty string leaves the
		// button's current text and background.
		if(!rightbtn.equals(""))
		{
			mRight_buttonText.setVisibility(View.VISIBLE);
			mRight_buttonText.setBackgroundResource(R.color.transparent);
			mRight_buttonText.setText(rightbtn);
			
		}
	}
	/*
	 * 单聊标题栏参数
	 * center_text:中间标题名
	 * rightbtn:右侧文字按钮的文字
	 * left_button_listener:左按钮响应事件
	 * right_button_listener:右按钮响应事件
	 */
	public void setTalkTitleBarText(Activity context,String center_text, String rightbtn,OnClickListener left_button_listener,OnClickListener right_button_listener)
	{
		// Defaults to the normal, non-black bar background.
		setTalkTitleBarText(context, center_text, rightbtn, left_button_listener, right_button_listener,false);
	}
	
	/*
	 * 设置背景图片方法
	 * context:Activity
	 * img_id:背景图片资源id
	 * img_path:背景图片路径
	 * view:控件对象
	 */
	public void setUIBg(Activity context,int img_id,String img_path,View view)
	{
		// getZoomBitmap returns a bitmap already stretched to the full screen size, or null if
		// decoding failed. CLAMP repeats only edge pixels if the view is larger.
		BitmapDrawable bd=new BitmapDrawable(getZoomBitmap(context,img_id,img_path));
		bd.setTileModeXY(TileMode.CLAMP, TileMode.CLAMP);
		view.setBackgroundDrawable(bd); 
	}
	
	/*
	 * 两人聊天标题栏方法
	 * context:Activity
	 * staff_titlebar_headImageView_id:联系人头像资源id
	 * staff_titlebar_textView_id:联系人姓名
	 * staff_titlebar_statusImageView_id:联系人状态图标
	 * staff_titlebar_groupImageView_id:分组图标资源id
	 * listener:各图标的点击事件
	 */
	public void setTitleBar(Activity context,int staff_titlebar_headImageView_id,String staff_titlebar_textView_id,int staff_titlebar_statusImageView_id,int staff_titlebar_groupImageView_id,OnClickListener listener)
	{
		// Chat-partner bar. It uses its own staff_titlebar layout, applied only while no staff bar
		// is cached, and hides the regular bar if one exists.
		if(mStaff_titlebar_linearLayout == null)
		{
			context.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.staff_titlebar);
			mStaff_titlebar_linearLayout = (LinearLayout)context.findViewById(R.id.staff_titlebar_linearLayout);
		}
		if(mTitlebar_linearLayout != null)
		{
			mTitlebar_linearLayout.setVisibility(View.INVISIBLE);
		}
		
		if(mStaff_titlebar_linearLayout != null)
		{
			mStaff_titlebar_linearLayout.setVisibility(View.VISIBLE);
			setBackground(context,mStaff_titlebar_linearLayout, R.drawable.titlebar_backbround);
		}
		if(mStaff_titlebar_headImageView == null)
		{
			mStaff_titlebar_headImageView = (ImageView)context.findViewById(R.id.staff_titlebar_headImageView);
		}
		if(mStaff_titlebar_textView == null)
		{
			mStaff_titlebar_textView = (TextView)context.findViewById(R.id.staff_titlebar_textView);
		}
		if(mStaff_titlebar_statusImageView == null)
		{
			mStaff_titlebar_statusImageView = (ImageView)context.findViewById(R.id.staff_titlebar_statusImageView);
		}
		if(mStaff_titlebar_groupImageView == null)
		{
			mStaff_titlebar_groupImageView = (ImageView)context.findViewById(R.id.staff_titlebar_groupImageView);
		}
		
		// Each image id must name a drawable, because getResources().getDrawable throws for
		// unknown ids. The same listener serves the head, status and group icons, so it must tell
		// them apart by the view it receives.
		mStaff_titlebar_headImageView.setBackgroundDrawable(context.getResources().getDrawable(staff_titlebar_headImageView_id));
		mStaff_titlebar_headImageView.setOnClickListener(listener);

		mStaff_titlebar_textView.setText(staff_titlebar_textView_id);
		
		mStaff_titlebar_statusImageView.setBackgroundDrawable(context.getResources().getDrawable(staff_titlebar_statusImageView_id));
		mStaff_titlebar_statusImageView.setOnClickListener(listener);
		
		mStaff_titlebar_groupImageView.setBackgroundDrawable(context.getResources().getDrawable(staff_titlebar_groupImageView_id));
		mStaff_titlebar_groupImageView.setOnClickListener(listener);
	}
	
	/*
	 * 子页面标题栏參数
	 * context:Activity
	 * back_id:返回按钮背景id
	 * left_button:左侧标题名称
	 * center_text:中间标题名称
	 * back_button_listener:返回按钮点击事件
	 */
	public void setChildTitleBar(Activity context,int back_id,String left_button,String center_text,OnClickListener back_button_listener)
	{
		// Unlike the other title-bar setups, this applies the layout on every call and keeps its
		// views in locals, leaving the shared cache untouched. The right button is always hidden.
		context.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
		LinearLayout childtitlebar_linearLayout = (LinearLayout)context.findViewById(R.id.titlebar_linearLayout);
		setBackground(context,childtitlebar_linearLayout, R.drawable.titlebar_backbround);
		Button childLeft_button = (Button)context.findViewById(R.id.left_button);
		TextView childTitleTextView = (TextView)context.findViewById(R.id.title_textView);
		Button childRight_button = (Button)context.findViewById(R.id.right_button);
	
		
		if(left_button != null)
		{
			if (back_id == R.drawable.titlebar_button_background2) {
				childLeft_button.setText("  "+left_button);
			}else {
				childLeft_button.setText(left_button);
			}
			childLeft_button.setVisibility(View.VISIBLE);
			childLeft_button.setOnClickListener(back_button_listener);
			setBackground(context,childLeft_button,back_id);
			// The same length rule as setTitle, except that every 4-character label gets
			// background4 with no locale check.
			if (left_button.length()==6) {
				setBackground(context, childLeft_button, R.drawable.titlebar_button_background3);
			}else if (left_button.length()==4) {
				setBackground(context, childLeft_button, R.drawable.titlebar_button_background4);
			}else if (left_button.length()==2) {
				setBackground(context, childLeft_button, back_id);
			}

		}else
		{
			childLeft_button.setVisibility(View.INVISIBLE);
		}
		if(center_text != null)
		{
			childTitleTextView.setText(center_text);
			childTitleTextView.setVisibility(View.VISIBLE);
		}else
		{
			childTitleTextView.setVisibility(View.INVISIBLE);
		}
		childRight_button.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Maps the EXIF orientation tag to a clockwise rotation of 0, 90, 180 or 270. An unreadable
	 * file, a missing tag, or a mirrored orientation gives 0.
	 */
	public static int readPictureDegree(String path) {
		
		   int degree = 0;  
		   ExifInterface exifInterface = null;
			try {
				exifInterface = new ExifInterface(path);
			} catch (IOException e) {
				e.printStackTrace();
			}  
		   if (exifInterface == null) {
			   return degree;
		   }
		   int oritentation=exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
		           ExifInterface.ORIENTATION_NORMAL);
		   switch (oritentation) {  
		            case ExifInterface.ORIENTATION_ROTATE_90:  
		                degree = 90;  
		                break;  
		            case ExifInterface.ORIENTATION_ROTATE_180:  
		                degree = 180;  
		                break;  
		            case ExifInterface.ORIENTATION_ROTATE_270:  
	                degree = 270;  
	                break;  
	        }  
	    return degree;  
		}
	
	/*
	 * 获取图片并处理成标准图片尺寸
	 * context:Activity
	 * img_id:图片资源id
	 * img_path:背景图片路径
	 */
	private Bitmap getZoomBitmap(Activity context, int img_id, String img_path) {
		// 获取屏幕的宽和高
		DisplayMetrics dm = new DisplayMetrics();
		// Scales an image from a file path, or from a resource when path is null, to exactly the
		// screen size. The first decode reads only the bounds into options. The sample factor is
		// then the larger of width and height divided by half the screen dimension. Example: a
		// 4000 by 3000 image on a 1080 by 1920 screen gives beWidth 4000/540=7 and beHeight
		// 3000/960=3, so inSampleSize is 7, which the decoder may round down to a power of two.
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int displayWidth = dm.widthPixels;
		int displayHeight = dm.heightPixels;

		if (img_id == R.drawable.login_layout_bg1
				|| img_id == R.drawable.login_layout_bg2) {
			displayHeight = dm.heightPixels;
		}
		Bitmap oldBitmap = null;
		Bitmap newBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		if (img_path != null) {
			oldBitmap = BitmapFactory.decodeFile(img_path, options);
		} else {
			oldBitmap = BitmapFactory.decodeResource(context.getResources(),
					img_id, options);
		}
		
		// A 1 MiB scratch buffer reused by the decoder for this decode.
		options.inTempStorage = new byte[1024 * 1024];
		
		// 以下是真正开始取得图片的动作
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		int h = options.outHeight;
		int w = options.outWidth;
		int beWidth = w / (displayWidth / 2);
		int beHeight = h / (displayHeight / 2);
		int be = 1;
		if (beWidth < beHeight) {
			be = beHeight;
		} else {
			be = beWidth;
		}
		// Images smaller than half the screen produce a factor of 0, which is raised to 1 so they
		// decode at full size.
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		if (img_path != null) {
			oldBitmap = BitmapFactory.decodeFile(img_path, options);
		} else {
			oldBitmap = BitmapFactory.decodeResource(context.getResources(),
					img_id, options);
		}
		// A failed second decode returns null, which setUIBg then wraps in a drawable.
		if (oldBitmap == null) {
			return null;
		}
		int bmWidth = oldBitmap.getWidth();
		int bmHeight = oldBitmap.getHeight();
		Matrix matrix = new Matrix();
		// The two axes are scaled independently to fill the screen, so the aspect ratio is not
		// kept. Example: a 1000 by 750 decode on a 1080 by 1920 screen scales by 1.08 horizontally
		// and 2.56 vertically.
		float scaleWidth = ((float) displayWidth / bmWidth);
		float scaleHeight = ((float) displayHeight / bmHeight);
		matrix.postScale(scaleWidth, scaleHeight);
		  // 创建新的图片 
	    newBitmap =Bitmap.createBitmap(oldBitmap, 0, 0, bmWidth,   
	                      bmHeight, matrix, true);
	    // createBitmap can return its source unchanged when no scaling is needed, so the source is
	    // recycled only when a new bitmap came back.
	    if (oldBitmap != newBitmap) {
	    	oldBitmap.recycle();
		}
	    
		return newBitmap;
	}
	
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		return bitmap;
	}
	
	/**
	 * Decodes a file subsampled toward width by height, then center-crops it. Example: 4000 by
	 * 3000 into 540 by 540 gives factors 7 and 5, so it samples by 7, and since both sides exceed
	 * 540 the thumbnail is 540 by 540. A 300 by 200 image gives factor 0, raised to 1, and stays
	 * 300 by 200. A width or height of 0 causes a division by zero.
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width,int height) {
		Bitmap bitmap=null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(imagePath, options); 
		options.inTempStorage = new byte[1024 * 1024];
		// 这个isjustdecodebounds很重要
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// 计算缩放比
		int h = options.outHeight;
		int w = options.outWidth;
		int beWidth = w / width;
		int beHeight = h / height;
		int be = 1;
		if (beWidth < beHeight) {
			be = beHeight;
		} else {
			be = beWidth;
		}
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		// The crop size is capped with the original image dimensions, not the decoded ones, so a
		// small image keeps its own size and a large one gets the requested box.
		if(w>=width) w=width;
		if(h>=height) h=height;
		Bitmap bitmap1 = ThumbnailUtils.extractThumbnail(bitmap, w, h,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap1;
	}
	
	/**
	 * Decodes a photo sampled against the full screen size. When the height factor is above 1, the
	 * thumbnail is 70% of the decoded size; otherwise it is the decoded size. Example: a 3000 by
	 * 4000 photo on a 1080 by 1920 screen samples by 2 to 1500 by 2000, then crops to 1050 by
	 * 1400.
	 */
	public static Bitmap getPhotoImageThumbnail(Activity context,String imagePath) {
		Bitmap bitmap=null;
		// 获取屏幕的宽和高
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(imagePath, options); 
		options.inTempStorage = new byte[1024 * 1024];
		// 这个isjustdecodebounds很重要
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// 计算缩放比
		int h = options.outHeight;
		int w = options.outWidth;
		int beWidth = w / width;
		int beHeight = h / height;
		int be = 1;
		if (beWidth < beHeight) {
			be = beHeight;
		} else {
			be = beWidth;
		}
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		if(beHeight>1)
		{
			// After the second decode, options.outWidth and outHeight hold the subsampled bitmap's
			// size, so the 70% applies to that size and not to the file's.
			w = (int)(options.outWidth*0.7);
			h = (int)(options.outHeight*0.7);
		}else
		{
			w = options.outWidth;
			h = options.outHeight;
		}
		
		Bitmap bitmap1 = ThumbnailUtils.extractThumbnail(bitmap, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap1;
	}
	
	public static Bitmap getBitmapOptions(Activity context,String path) {
		// 获取屏幕的宽和高
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int displayWidth = dm.widthPixels;
		int displayHeight = dm.heightPixels;
		
		// Screens of at least 1080 by 1920 use the short side as the bound, and smaller ones use
		// half of it. The comparison uses the current orientation's width and height, so a 1920 by
		// 1080 landscape reading fails the height test and gets scale 2, a bound of 540.
		int scale;
		if (displayWidth >= 1080 &&displayHeight >=1920) {
				scale=1;
		}else {
			scale =2;
		}
		// 以屏幕短边（按scale缩小）作为缩略图的宽高上限
		return getImageThumbnail(path,displayWidth<displayHeight?displayWidth/scale:displayHeight/scale,displayWidth<displayHeight?displayWidth/scale:displayHeight/scale);
		
	}
	
	
	/*
	 * 聊天气泡变形方法
	 * context:Activity
	 * srcBitmap:图片
	 * bgId:气泡背景id
	 * isoneself:是否是自己发送的信息
	 */
	public static Drawable spliceBitmaps(Context context, Bitmap srcBitmap, int bgId,boolean isoneself) {
		// 获取背景图片
		Bitmap bgBitmap = BitmapFactory.decodeResource(context.getResources(),
				bgId);
		// px2dip turns 60 into a density-dependent margin that is then used as pixels. At density
		// 3 it gives 20, so the bubble is 20 pixels wider and taller than the image.
		int bgWidth = srcBitmap.getWidth() + UpdateUI.px2dip(context, 60);
		int bgHeight = srcBitmap.getHeight()+ UpdateUI.px2dip(context, 60);
		// 获取9.png格式
		NinePatch ninePatch = new NinePatch(bgBitmap, bgBitmap.getNinePatchChunk(), null);
		Bitmap result = Bitmap.createBitmap(bgWidth, bgHeight,Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		RectF rectF = new RectF(0, 0, bgWidth, bgHeight);
		ninePatch.draw(canvas, rectF);
		// The image is inset vertically by half the margin. Horizontally, own messages are shifted
		// left and others' right, around the bubble tail. At density 3: own x = 10 - 2 = 8, other
		// x = 10 + 1 = 11, y = 10.
		canvas.drawBitmap(srcBitmap, isoneself?(UpdateUI.px2dip(context, 60) / 2-UpdateUI.px2dip(context, 5)):UpdateUI.px2dip(context, 60) / 2+UpdateUI.px2dip(context, 3),
				UpdateUI.px2dip(context, 60) / 2, null);
		// 生成drawable
		BitmapDrawable bitmapDrawable = new BitmapDrawable(result);
		bitmapDrawable.setBounds(0, 0, bgWidth, bgHeight);
		// Only the decoded background is recycled; srcBitmap stays owned by the caller.
		bgBitmap.recycle();
		return bitmapDrawable;
	}
	
	/**
	 * Redraws the source through a zero-saturation color matrix into a new ARGB_4444 bitmap of the
	 * same size, leaving the source untouched.
	 */
	private static Bitmap toGrey(Bitmap srcBitmap) {

		Bitmap buffer = Bitmap.createBitmap(srcBitmap.getWidth(),
				srcBitmap.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(buffer);
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		
		// 饱和度设为0，即灰度
		colorMatrix.setSaturation(0);
		
		// 颜色过滤矩阵：设置一个 ColorMatrixColorFilter，用这个颜色矩阵过滤器修饰画笔，最后将图像画到canvas上。
		ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(
				colorMatrix);

		paint.setColorFilter(colorMatrixFilter);
		
		/*
		 *将图像画到canvas上，得到的就是灰色图像了 
		 */
		canvas.drawBitmap(srcBitmap, 0, 0, paint);
		
		//保存画布状态
		canvas.save();
		return buffer;
	}
	
	
	//获取圆切角图片
	private static Bitmap  getRoundCornerImage(Bitmap srcBitmap, int roundPixels) {
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps source pixels only
		// where the mask is opaque, cutting the corners to roundPixels radius (in pixels).
		Bitmap roundConcerBitmap = Bitmap.createBitmap(srcBitmap.getWidth(),srcBitmap.getHeight(),Config.ARGB_4444);
		Canvas canvas = new Canvas(roundConcerBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0 , srcBitmap.getWidth() ,srcBitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);//抗锯齿
		canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(srcBitmap,null, rect, paint);
		return roundConcerBitmap;
	}
	
	/**
	 * @Purpose 获取用户头像图片
	 * @param context
	 * @param imagePath 头像文件路径
	 * @param isOnline 不在线时转为灰色
	 * @return 头像图片，失败时可能为null
	 */
	public static Bitmap getUserImageBitmap(Activity context,String imagePath, boolean isOnline) {
		Bitmap bitmap = null;
		try {	
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
			options.inTempStorage = new byte[1024 * 1024];
			// 这个isjustdecodebounds很重要
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			// 计算缩放比
			int h = options.outHeight;
			int w = options.outWidth;
			// Samples toward a 35dp box before cropping to 50dp. Example at density 2: a 1000 by
			// 800 file gives factors 1000/70=14 and 800/70=11, so inSampleSize 14, then a 100 by
			// 100 crop. If an exception occurs, the bitmap from the last completed step is
			// returned, which may be null.
			int beWidth = w / dip2px(context, 35);
			int beHeight = h / dip2px(context, 35);
			int be = 1;
			if (beWidth < beHeight) {
				be = beHeight;
			} else {
				be = beWidth;
			}
			if (be <= 0) {
				be = 1;
			}
			options.inSampleSize = be;
			// 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦
			bitmap = BitmapFactory.decodeFile(imagePath, options);
			// OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the sampled bitmap, so only the
			// returned thumbnail may be used afterwards.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, dip2px(context, 50), dip2px(context, 50),
	                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			if (!isOnline) {
				// toGrey and getRoundCornerImage each return a new ARGB_4444 bitmap and do not
				// recycle their input.
				bitmap = toGrey(bitmap);
			}
			
			bitmap = getRoundCornerImage(bitmap, 8);		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
			
	}
	
	/*
	 * 将bitmap保存到sdcard
	 */
	public static File saveAlumeBitmap(Bitmap bitmap) {
		File file = null;
		FileOutputStream out = null;
		try {
			// 创建存放的地址
			String saveDir = (Environment.getExternalStorageDirectory()).getAbsolutePath()+"/GardevikIM/"+Constants.currentUserid+"/image/";
			File dir = new File(saveDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// 获取文件名
			SimpleDateFormat t = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			String filename = t.format(new Date()) + ".jpg";

			file = new File(saveDir, filename);
			out = new FileOutputStream(file);
			// 保存图片
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			// The file is returned even when compress reports failure. If opening the stream
			// throws, the file object is still returned, pointing at a file that may not exist.
			return file;

		} catch (Exception e) {
			e.printStackTrace();
			return file;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The bitmap is recycled in every outcome, so callers must not use it after this call.
			if (bitmap != null) bitmap.recycle();
		}
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest integer for positive values. Example:
		// 60 px at density 2.75 is 21.8, which becomes 22.
		return (int) (pxValue / scale + 0.5f);
	}


	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Example: 50 dp at density 2.75 is 137.5, plus 0.5 gives 138 px.
		return (int) (dipValue * scale + 0.5f);
	}

	public static String getWeek(Date date) {
		String mWay = "";
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar numbers weekdays from 1 for Sunday to 7 for Saturday. Each maps to its Chinese
		// weekday name, starting with Sunday.
		int i = cal.get(Calendar.DAY_OF_WEEK);
		switch (i) {
			case 1:
				mWay = "星期日";
				break;
			case 2:
				mWay = "星期一";
				break;
			case 3:
				mWay = "星期二";
				break;
			case 4:
				mWay = "星期三";
				break;
			case 5:
				mWay = "星期四";
				break;
			case 6:
				mWay = "星期五";
				break;
			case 7:
				mWay = "星期六";
				break;
		}
		return mWay;
	}

    //将字符串转为时间戳
    public static long getTimeLong(String createTime){
        try{
            String formatstr; 
            // Any slash selects the slash pattern. The parse uses the default time zone, and any
            // failure, including a null string, returns 0.
            if (createTime.contains("/")) {
            	formatstr = "yyyy/MM/dd HH:mm:ss";
			}else {
				formatstr = "yyyy-MM-dd HH:mm:ss";
			}
        	SimpleDateFormat sdf = new SimpleDateFormat(formatstr);
        	return sdf.parse(createTime).getTime(); 
        }
        catch(Exception e)
        {
        	e.printStackTrace();
            return 0;
        }
    }
	
    //获取创建时间和当前时间的时间差
	public static long gettimeSpan(long curTime,String createTime)
	{
		
		long createt=getTimeLong(createTime);
		  // The result is positive when createTime lies after curTime. An unparsable createTime
		  // gives 0 minus curTime.
		  long timespan = createt- curTime;  
		return timespan;
		
	}
    public static String parseDate(String createTime,String type){
        try{
            String formatstr; 
            if (createTime.contains("/")) {
            	formatstr = "yyyy/MM/dd HH:mm:ss";
			}else {
				formatstr = "yyyy-MM-dd HH:mm:ss";
			}
        	SimpleDateFormat sdf = new SimpleDateFormat(formatstr);
            Date dateGreate=sdf.parse(createTime);
            Calendar calendar= Calendar.getInstance();
            calendar.setTime(dateGreate);
            long create=dateGreate.getTime();      
            Calendar now = Calendar.getInstance();
            
            int dWeek = now.get(Calendar.DAY_OF_WEEK); 
            // ms is the time elapsed since local midnight, which separates today from yesterday.
            // Example: at 10:00 ms is 36,000,000.
            long ms = 1000*(now.get(Calendar.HOUR_OF_DAY)*3600+now.get(Calendar.MINUTE)*60+now.get(Calendar.SECOND));
            long ms_now = now.getTimeInMillis();            
            String s="";  
            
            // A future timestamp also gives a difference below ms, so it shows as a clock time.
            if (ms_now-create<ms) { //0:00-23:59:59的时间
            	s =formatDate("HH:mm",createTime);
			} else if (ms_now-create < 86400000+ms) {  // 前一天 23:59:59 - 昨天00：00：00;   
	            s ="昨天";   
	        } else if(dWeek >= Calendar.TUESDAY
	                && (ms_now-create < 86400000*(dWeek-1)+ms)) {    // 今天为周二至周六时，本周内更早的日期
	        	s = getWeek(sdf.parse(createTime));
	        } else if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
	        	s =formatDate("MM-dd",createTime);
			} else {
				s =formatDate("yyyy-MM-dd",createTime);
			} 
            return s;
        }
        catch(Exception e)
        {
        	e.printStackTrace();
            return "";
        }
    }
    
    public static String parseDateTalk(String createTime,String type){
        try{
            String formatstr; 
            if (createTime.contains("/")) {
            	formatstr = "yyyy/MM/dd HH:mm:ss";
			}else {
				formatstr = "yyyy-MM-dd HH:mm:ss";
			}
        	SimpleDateFormat sdf = new SimpleDateFormat(formatstr);
            Date dateGreate=sdf.parse(createTime);
            Calendar calendar= Calendar.getInstance();
            calendar.setTime(dateGreate);
            long create=dateGreate.getTime();
            Calendar now = Calendar.getInstance();
            
            int dWeek = now.get(Calendar.DAY_OF_WEEK); 
            long ms = 1000*(now.get(Calendar.HOUR_OF_DAY)*3600+now.get(Calendar.MINUTE)*60+now.get(Calendar.SECOND));
            long ms_now = now.getTimeInMillis();
            String s="";  
            
            if (ms_now-create<ms) { //0:00-23:59:59的时间
            	s =formatDate("HH:mm",createTime);
			} else if (ms_now-create < 86400000+ms) {  // 前一天 23:59:59 - 昨天00：00：00;   
	            // Same thresholds as parseDate, but each label is followed by the HH:mm time. "昨天"
	            // means yesterday.
	            s ="昨天"+" "+formatDate("HH:mm",createTime);   
	        } else if(dWeek >= Calendar.TUESDAY
	                && (ms_now-create < 86400000*(dWeek-1)+ms)) {    // 今天为周二至周六时，本周内更早的日期
	        	s = getWeek(sdf.parse(createTime))+" "+formatDate("HH:mm",createTime);
	        } else if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
	        	s =formatDate("MM-dd",createTime)+" "+formatDate("HH:mm",createTime);
			} else {
				s =formatDate("yyyy-MM-dd",createTime)+" "+formatDate("HH:mm",createTime);
			} 

            return s;
        }
        catch(Exception e)
        {
        	e.printStackTrace();
            return "";
        }
    }
    
	public static String formatDate(String format, String dateString) {
		String formatstr; 
        // A slash in either the target format or the input selects the slash pattern for parsing
        // the input.
        if (!format.contains("/")&&!dateString.contains("/")) {
        	formatstr = "yyyy-MM-dd HH:mm:ss";
		}else {
			formatstr = "yyyy/MM/dd HH:mm:ss";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(formatstr);
		SimpleDateFormat sdf2 = new SimpleDateFormat(format);
		Date date = null;
		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			// On a ParseException the trace is printed and date stays null, so the format call
			// below throws NullPointerException to the caller. parseDate and parseDateTalk catch
			// it and return an empty string.
			e.printStackTrace();
		}
		return sdf2.format(date);
	}
	
	public void onDestory()
	{
		// Clears the static handler and the shared instance, so the next newInstance call returns
		// a fresh object whose title bars are looked up again from the new activity.
		mHandler = null;
		
		mTitlebar_linearLayout=null;
		mLeft_button=null;
		mTitle_textView=null;
		mRight_button=null;
		
		mStaff_titlebar_linearLayout=null;
		mStaff_titlebar_headImageView=null;
		mStaff_titlebar_textView=null;
		mStaff_titlebar_statusImageView=null;
		mStaff_titlebar_groupImageView=null;
		mSwitchUI=null;
		
	}

}
