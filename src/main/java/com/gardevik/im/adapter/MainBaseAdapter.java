/*
 * Binds rows for many list layouts (chat and chat-history messages, conversations, staff, groups,
 * departments, menus, notices) from a list of string-keyed maps, choosing behaviour by the layout
 * id given at construction. getView inflates that layout and caches the children named in the id
 * list in a ViewCache. It then runs layout-specific branches that set visibility and attach click
 * handlers, and setDataToView copies map values into the cached views by their index. Handlers
 * rewrite row maps (bar, bar_size, cancelsend, deletebutton) and forward actions to the listeners
 * set through the setters, or to activities and services fetched by name from ActivityManagerUtil,
 * so the listeners a layout uses must be set before its rows are shown. For the newest chat row
 * the adapter also stores its progress bar and image views into arrays on TalkActivity or
 * TalkHistoryActivity. recycleList and onDestroy release cached bitmaps, and onDestroy also drops
 * every reference the adapter holds.
 */
package com.gardevik.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.bean.GroupBean;
import com.gardevik.im.bean.UserImage;
import com.gardevik.im.bean.ViewCache;
import com.gardevik.im.service.BroadcaseService;
import com.gardevik.im.service.DownloadService;
import com.gardevik.im.service.ImageLoaderCallback;
import com.gardevik.im.service.OnClickListeners;
import com.gardevik.im.service.OnLongClickListeners;
import com.gardevik.im.service.SystemMessageService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.UploadService;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.FaceUtil;
import com.gardevik.im.util.RecorderUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.gardevik.im.util.XmlUtil;
import com.gardevik.im.view.ContactsChooseActivity;
import com.gardevik.im.view.ConversationActivity;
import com.gardevik.im.view.MainTabActivity;
import com.gardevik.im.view.R;
import com.gardevik.im.view.TalkActivity;
import com.gardevik.im.view.TalkHistoryActivity;
import com.socks.library.KLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainBaseAdapter extends BaseAdapter {
	FrameLayout layout;
	/**
	 * Row data, one map per row; the constructors replace this default with the caller's list
	 * itself, so the caller's list and the adapter's list are the same object and changes made
	 * through either side are seen by both.
	 */
	public List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
	/**
	 * Child view ids to look up in each newly inflated row; their order decides the index each
	 * TextView, ImageView or Button gets in the ViewCache, which setDataToView relies on.
	 */
	private List<Integer> mViewIds = new ArrayList<Integer>();
	/**
	 * Set only by the second constructor; 0 hides the sender title on chat rows, while the default
	 * -1 or any other value lets it show for other people's messages.
	 */
	private int mTalkType = -1;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Layout inflated for every row; most branches in getView and setDataToView compare against it
	 * to decide which keys and views a row uses.
	 */
	private int mlayoutId;
    /**
     * mListener receives group search "add" and group member "delete" clicks; mDownloadListener
     * receives every chat and chat-history click and long click. Both are called without null
     * checks, so they must be set for layouts that use them.
     */
    private OnClickListeners mListener, mDownloadListener;
    private ImageLoaderCallback mImageLoaderCallback;
    private OnLongClickListeners mOnLongClickListeners;
	/**
	 * Reassigned on every getView call, so after a bind pass it refers to the delete button of
	 * whichever row was bound last (or null if that layout has none).
	 */
	public Button mDeleteButton;
	private ImageView mDeleteimg, mShortcut_list_imageView, shortcut_list_imageView_del;
	
	/**
	 * Stores the list reference as given; getView later reads mDataList.get(position) for every
	 * row, so the list must not be null while the adapter is attached.
	 */
	public MainBaseAdapter(Context context, int layoutId, List<Integer> viewIds,
			List<Map<String, Object>> dataList) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mlayoutId = layoutId;
		mViewIds = viewIds;
		mDataList = dataList;
	}

	/**
	 * Same as the first constructor but also records the chat type that decides whether sender
	 * titles appear on talk rows.
	 */
	public MainBaseAdapter(Context context, int layoutId, List<Integer> viewIds,
			List<Map<String, Object>> dataList, int talkType) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mlayoutId = layoutId;
		mViewIds = viewIds;
		mDataList = dataList;
		mTalkType = talkType;
	}

    /**
     * Listener for the group search add control and the group member delete button; those handlers
     * call it without a null check.
     */
    public void setImageViewListener(OnClickListeners listener) {
        mListener = listener;
    }
    
    /**
     * Listener that all chat and chat-history handlers forward to, either as OnClick(position,
     * progressBar, imageView, animView) or as OnClick(text, position).
     */
    public void setDownloadListener(OnClickListeners listener) {
        mDownloadListener = listener;
    }
    
    /**
     * Callback used by office, staff and conversation rows to load images, either from a URL
     * string with a target view or from a UserImage holding its views.
     */
    public void setImageLoadedListener(ImageLoaderCallback listener) {
    	mImageLoaderCallback = listener;
    }
    
    public void setOnLongClickListeners(OnLongClickListeners listener) {
    	mOnLongClickListeners = listener;
    }
    
    /**
     * 添加数据
     * @param map
     */
	public void addList(Map<String, Object> map) {
		// Appends to the shared list without refreshing; the caller must call notifyDataSetChanged
		// afterwards for the new row to appear.
		mDataList.add(map);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map; callers that need the data index mDataList
		// with the returned value.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Click handlers keep the position they were bound with, and the list can shrink before the
	 * click arrives (the conversation delete button removes entries), so handlers call this first.
	 * True when the list is null or position is at or beyond its size; for example, size 3 and
	 * position 3 returns true.
	 */
	private boolean isIndexOutOfBounds(int position) {
		if((mDataList == null) || (mDataList != null) && (mDataList.size() <= position)) {
			return true;
		}
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 获取Item视图
		mDeleteimg = null;
		// Cleared so it does not keep the previous row's button if this layout has no delete
		// button.
		mDeleteButton = null;
		final View itemView;
		ViewCache viewCache;
		// A fresh row is inflated and its children cached once; recycled rows reuse the cache from
		// the tag, so the view-id list is read only for new rows.
		if (convertView == null) {
			itemView = mLayoutInflater.inflate(mlayoutId, null);
			viewCache = new ViewCache(itemView);
			// 获取Item视图中的控件
			for (Integer viewId : mViewIds) {
				// The children are added in the order of mViewIds, so the first TextView id listed
				// becomes getTextViews().get(0), the second get(1), and so on.
				View childView = itemView.findViewById(viewId);
				// Matching is on the exact runtime class simple name, so a subclass such as
				// EditText or ImageButton is not cached and does not take an index.
				if ((childView != null) && ("ImageView".equals(childView.getClass()
						.getSimpleName()))) {
					viewCache.addImageViews((ImageView) childView);
				} else if ((childView != null) && ("TextView".equals(childView.getClass()
						.getSimpleName()))) {
					viewCache.addTextViews((TextView) childView);
				} else if ((childView != null) && ("Button".equals(childView.getClass()
						.getSimpleName()))) {
					viewCache.addButtons((Button) childView);
				}
			}
			// Stores the cache on the row view so a recycled convertView can get it back without
			// repeating the findViewById calls.
			itemView.setTag(viewCache);
		} else {
			itemView = convertView;
			// A recycled row keeps whatever visibility, text and backgrounds its last bind left,
			// so every branch below must set each state it cares about explicitly.
			viewCache = (ViewCache) convertView.getTag();
		}
		
		// 初始化控件
		if (viewCache.getTextViews().size() > 0 && ((TextView) viewCache.getTextViews().get(0)).getId()
				== R.id.more_list_textView_title) {
			TextView textView = (TextView) viewCache.getTextViews().get(0);
			View more_list_line = itemView.findViewById(R.id.more_list_line);
			// Used by the menu layouts whose first cached text view is more_list_textView_title;
			// the row must cache at least two image views and the title's parent must be a
			// LinearLayout, or the casts and get(1) fail.
			setTextSizeAndBackground(more_list_line, position, textView, (ImageView) viewCache.getImageViews().get(0),
					(ImageView) viewCache.getImageViews().get(1), (LinearLayout) textView.getParent());
		}
		
		// Base data rows get their separator and background from the row's "key" value through
		// setListItemBg.
		if (mlayoutId == R.layout.basedata_list_item && itemView != null) {
			View itemLine = itemView.findViewById(R.id.basedata_list_line);
			LinearLayout itemlayout = (LinearLayout) itemView
					.findViewById(R.id.basedata_list_layout1);
			setListItemBg(itemLine, itemlayout, position);
		}

		// These lookups return null on layouts without chat controls; the blocks below test for
		// null before using them.
		final Button receButton = (Button) itemView.findViewById(R.id.talk_list_newfile);
		final Button talk_list_cancelsend = (Button) itemView.findViewById(R.id.talk_list_cancelsend);
		final ImageView talk_list_imageview = (ImageView) itemView.findViewById(R.id.talk_list_imageview);
		final ImageView talk_list_voiceanim = (ImageView) itemView.findViewById(R.id.talk_list_voiceanim);
		final ProgressBar progressBar = (ProgressBar) itemView
				.findViewById(R.id.talk_list_progressbar);
		if (progressBar != null) {
			// Width fills the parent and height is a fixed 10 pixels; only the margins change with
			// the kind of message.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 
				    10); 
			// File messages get fixed margins of 68 left, 10 right and 3 top.
			if(mDataList.get(position).get("content") != null && mDataList.get(position).get("content")
					.toString().contains("[ekfile]")) {
				lp.leftMargin = 68;
				lp.rightMargin = 10;
				lp.topMargin = 3;
				progressBar.setLayoutParams(lp);
			} else if(mDataList.get(position).get("content") != null && 
					mDataList.get(position).get("content").toString().indexOf("[/ekimg]") != -1) {
				// Image messages centre the bar under the picture, shifting it slightly left for
				// the user's own messages and slightly right for received ones, using values
				// converted through UpdateUI.px2dip.
				if((mDataList.get(position).get("isoneself") != null) && (Boolean.parseBoolean(mDataList.get(position)
						.get("isoneself").toString()))) {
					lp.leftMargin = (UpdateUI.px2dip(mContext, 60)/2 - UpdateUI.px2dip(mContext, 8)); 
					lp.rightMargin = UpdateUI.px2dip(mContext, 60)/2; 
				} else {
					lp.leftMargin = (UpdateUI.px2dip(mContext, 60)/2 + UpdateUI.px2dip(mContext, 3)); 
					lp.rightMargin = UpdateUI.px2dip(mContext, 60)/2;
				}
				lp.topMargin = 0;
				progressBar.setLayoutParams(lp); 
			} else {
				// Every other message type resets the margins to zero so a recycled row does not
				// keep a file or image offset.
				lp.leftMargin = 0; 
				lp.rightMargin = 0;
				lp.topMargin = 0;
				progressBar.setLayoutParams(lp);
			}
		}
		// Separate bar used only for voice messages, so voice and file downloads are tracked on
		// different widgets.
		final ProgressBar voice_progressBar = (ProgressBar) itemView.findViewById(R.id.talk_progressBar);
		
		final TextView talk_list_textView_content = (TextView)itemView.findViewById(R.id.talk_list_textView_content);
		// The voice animation image is shown while the row's "isplay" value parses as true and
		// hidden otherwise, including when the key is absent.
		if(talk_list_voiceanim != null) {
			if((mDataList.get(position).get("isplay") != null) && (Boolean.parseBoolean(mDataList.get(position)
					.get("isplay").toString()))) {
				talk_list_voiceanim.setVisibility(View.VISIBLE);
			} else {
				talk_list_voiceanim.setVisibility(View.GONE);
			}
		}
		// Both views exist only on the talk layout; the voice bar is assumed present too because
		// its parent is taken without a null check.
		if (talk_list_imageview != null && progressBar != null) {
			LinearLayout voiceLayout = (LinearLayout) voice_progressBar.getParent();
		    // Screen metrics are read from the activity, so mContext must be an Activity for talk
		    // rows.
		    DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			if((mDataList.get(position).get("isoneself") != null) && (Boolean.parseBoolean(mDataList.get(position)
					.get("isoneself").toString()))) {
				voiceLayout.setGravity(Gravity.RIGHT | Gravity.TOP);
				// Own voice messages are aligned right and padded on the right side, with a larger
				// padding on screens taller than 1000 pixels.
				if(dm.heightPixels > 1000) {
					RecorderUtil.setPadding((Activity) mContext, voiceLayout, 0, 10, 240);
				} else {
					RecorderUtil.setPadding((Activity) mContext, voiceLayout, 0, 10, 200);
				}
			} else {
				voiceLayout.setGravity(Gravity.LEFT | Gravity.TOP);
				// The last setPadding call wins: received voice messages end with 310 on screens
				// taller than 1000 pixels and 190 otherwise.
				RecorderUtil.setPadding((Activity) mContext, voiceLayout, 190, 10, 0);
				if(dm.heightPixels > 1000) {
					RecorderUtil.setPadding((Activity) mContext, voiceLayout, 310, 10, 0);
				} else {
					RecorderUtil.setPadding((Activity) mContext, voiceLayout, 190, 10, 0);
				}
			}
			// A "bar" value of 0 marks a transfer in progress; any other value, or no value, hides
			// both bars and resets progress.
			if((mDataList.get(position).get("bar") != null)
					&& (Integer.parseInt(mDataList.get(position)
					.get("bar").toString()) == 0)) {
				// Voice transfers show the indeterminate voice bar; others show the determinate
				// bar.
				if(mDataList.get(position).get("content") != null && 
						mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1) {
					KLog.e("voice_progressBar");
					voice_progressBar.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				} else {
					KLog.e("TalkActivity");
					voice_progressBar.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					// The maximum comes from TalkActivity's per-position array; if that activity
					// is not registered the bar keeps its previous maximum.
					TalkActivity talkActivity  = (TalkActivity)ActivityManagerUtil.getObject("TalkActivity");
					if(talkActivity != null) {
						// The activity's array is indexed by list position, so it must have at
						// least as many entries as mDataList.
						progressBar.setMax(talkActivity.mProgressBarMaxs[position]);
					}
					// "bar_size" must be present and hold an integer whenever "bar" is 0, or
					// parseInt throws during binding.
					progressBar.setProgress(Integer.parseInt(mDataList.get(position).get("bar_size").toString()));
				}
			} else {
				// Resetting progress here keeps a recycled row from showing another row's partial
				// transfer.
				progressBar.setProgress(0);
				voice_progressBar.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}
			// Taps on the content image and on its parent layout both forward the same request,
			// passing the voice bar for voice messages and the file bar otherwise.
			talk_list_imageview.setOnClickListener(new OnClickListener() {
	    		
				@Override
				public void onClick(View v) {
					// Stops a stale handler from reading past the end after rows were removed.
					if(isIndexOutOfBounds(position)) {
						return;
					} 
					if(mDataList.get(position).get("content") != null && 
							mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1) {
						mDownloadListener.OnClick(position, voice_progressBar, talk_list_imageview, talk_list_voiceanim);
					} else {
						mDownloadListener.OnClick(position, progressBar, talk_list_imageview, talk_list_voiceanim);
					}
				}
				
			});
			
			((LinearLayout)talk_list_imageview.getParent()).setOnClickListener(new OnClickListener() {
	    		
				@Override
				public void onClick(View v) {
					if(isIndexOutOfBounds(position)) {
						return;
					} 
					if(mDataList.get(position).get("content") != null && 
							mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1) {
						mDownloadListener.OnClick(position, voice_progressBar, talk_list_imageview, talk_list_voiceanim);
					} else {
						mDownloadListener.OnClick(position, progressBar, talk_list_imageview, talk_list_voiceanim);
					}
				}
				
			});
			
			// The receive button works as a toggle keyed on its own text: receivefile starts a
			// download and switches to updateCancel, updateCancel cancels and switches back.
			// Folder messages and other types are forwarded unchanged.
			receButton.setOnClickListener(new OnClickListener() {
	    		
				@Override
				public void onClick(View v) {
					if(isIndexOutOfBounds(position)) {
						return;
					} 

					/**********************************进行文件类型判断 根据接收的内容进行适配**********************************/
					if(mDataList.get(position).get("content") != null && 
							mDataList.get(position).get("content").toString().contains("[ekfile]")) {
						// The "fileSize" value is compared against 104857600; sizes at or above it
						// show the maxDownloadFileSize dialog instead of downloading.
						if(Integer.parseInt(mDataList.get(position).get("fileSize").toString()) < 
								104857600) {
							progressBar.setProgress(0);
							progressBar.setVisibility(View.GONE);
							// The button label is the only record of which way the toggle goes, so
							// it must match one of the two string resources exactly.
							String receText = receButton.getText().toString();
							if(receText.equals(mContext.getString(R.string.receivefile))) {
								// Writing bar 0 into the map makes the next bind show the progress
								// bar and set the button text to updateCancel in setDataToView.
								mDataList.get(position).put("bar", 0);
								mDataList.get(position).put("bar_size", 0);
								receButton.setText(mContext.getString(R.string.updateCancel));
								mDownloadListener.OnClick(position, progressBar, talk_list_imageview, talk_list_voiceanim);
							} else if(receText.equals(mContext.getString(R.string.updateCancel))) {
								// Bar 8 (any non-zero value) makes later binds hide the progress
								// bar and show receivefile again.
								mDataList.get(position).put("bar", 8);
								mDataList.get(position).put("bar_size", 0);
								TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil
										.getObject("TalkActivity");
								// The download is cancelled only when the activity holds a
								// progress bar for this position.
								if(talkActivity.mProgressBars[position] != null) {
									receButton.setText(mContext.getString(R.string.receivefile));
									DownloadService downloadService = (DownloadService) ActivityManagerUtil
											.getObject("DownloadService");
									if(downloadService != null) {
										downloadService.cancelItemDownload(position);
									}
								}
							}
						} else {
							// Both mContext and the dialog helper expect an Activity here.
							DialogUtil.showAuthorityDialog((Activity)mContext,
									mContext.getString(R.string.maxDownloadFileSize));
						}
					} else if(mDataList.get(position).get("content") != null
							&& mDataList.get(position).get("content").toString().contains("[ekmdir]")) {
						// Sends a single string made of the folder tag, packid, a colon and the
						// full content; for packid "7" and content "[ekmdir]docs[/ekmdir]" this
						// gives "[ekmdir]7:[ekmdir]docs[/ekmdir]".
						String packid = mDataList.get(position).get("packid").toString();
						mDownloadListener.OnClick("[ekmdir]" + packid + ":" 
									+ mDataList.get(position).get("content").toString(), position);
					} else {
						// Images and voice messages use the same download path as the content
						// taps.
						mDownloadListener.OnClick(position, progressBar, talk_list_imageview, talk_list_voiceanim);
					}
				}
				
			});
			
			// The cancel-send control is visible only while "cancelsend" parses to 0.
			if((mDataList.get(position).get("cancelsend") != null) && (Integer.parseInt(mDataList.get(position)
					.get("cancelsend").toString()) == 0)) {
				talk_list_cancelsend.setVisibility(View.VISIBLE);
			} else {
				talk_list_cancelsend.setVisibility(View.GONE);
			}
			
			// Cancelling a send only acts on file messages; other content types ignore the click.
			talk_list_cancelsend.setOnClickListener(new OnClickListener() {
	    		
				@Override
				public void onClick(View v) {
					if(isIndexOutOfBounds(position)) {
						return;
					} 
					
					if(mDataList.get(position).get("content") != null && 
							mDataList.get(position).get("content").toString().contains("[ekfile]")) {
						// All three markers are reset so the next bind hides the bar and the
						// cancel control for this row.
						mDataList.get(position).put("bar", 8);
						mDataList.get(position).put("bar_size", 0);
						mDataList.get(position).put("cancelsend", 8);
						progressBar.setProgress(0);
						progressBar.setVisibility(View.GONE);
						talk_list_cancelsend.setVisibility(View.GONE);
						TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil
								.getObject("TalkActivity");
						if(talkActivity != null) {
							// Both the upload service and TalkActivity are told to cancel, but
							// only when the activity has a bar registered at this position.
							if(talkActivity.mProgressBars[position] != null) {
								UploadService uploadService = (UploadService) ActivityManagerUtil
										.getObject("UploadService");
								if(uploadService != null) {
									uploadService.cancelItemUpload(position);
								}
								talkActivity.cancelItemUpload(position);
							}
						}
					}
				}
			});
			
			// Only the last row registers its widgets with TalkActivity, so the activity can drive
			// progress for the newest message while earlier positions keep what was stored when
			// they were last.
			if(position == mDataList.size() - 1) {
				if((TalkActivity) ActivityManagerUtil.getObject("TalkActivity") != null) {
					// Voice messages also hand over the image and animation views so playback can
					// update them; other types register only the file progress bar.
					if(mDataList.get(position).get("content") != null 
							&& mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1) {
						((TalkActivity)ActivityManagerUtil
								.getObject("TalkActivity")).mProgressBars[position] = voice_progressBar;
						((TalkActivity)ActivityManagerUtil
								.getObject("TalkActivity")).mTalk_list_imageviews[position] = talk_list_imageview;
						((TalkActivity)ActivityManagerUtil
								.getObject("TalkActivity")).mTalk_list_voiceanims[position] = talk_list_voiceanim;
					} else {
						((TalkActivity)ActivityManagerUtil
								.getObject("TalkActivity")).mProgressBars[position] = progressBar;
					}
				}
			}
		}
		
		// The content text view exists on the talk layout; its parent also receives long clicks
		// and clicks so taps on the bubble margin behave like taps on the text.
		if(talk_list_textView_content != null) {
			((LinearLayout)talk_list_textView_content.getParent()).setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Long-pressing the bubble only acts on image messages, sending "onDelete"
					// with the position; this handler reads "content" without the bounds or null
					// checks the others use.
					if(mDataList.get(position).get("content").toString().contains("[ekimg]")) {
						mDownloadListener.OnClick("onDelete", position);
					}
					// Returning false leaves the long press unconsumed, so Android also delivers
					// the normal click when the finger lifts.
					return false;
				}
				
			});
			// Plain text sends its own content to the listener; messages carrying an image, voice,
			// file or folder tag send "onDelete" instead.
			talk_list_textView_content.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if(isIndexOutOfBounds(position)) {
						return false;
					}
					
					// A message counts as plain text only when none of the four opening tags
					// appears anywhere in it.
					if(mDataList.get(position).get("content") != null &&  
							mDataList.get(position).get("content").toString().indexOf("[ekimg]") == -1 &&  
							mDataList.get(position).get("content").toString().indexOf("[eksound]") == -1 &&
							mDataList.get(position).get("content").toString().indexOf("[ekfile]") == -1 &&
							mDataList.get(position).get("content").toString().indexOf("[ekmdir]") == -1) {
						mDownloadListener.OnClick(mDataList.get(position).get("content").toString(), position);
					} else if (mDataList.get(position).get("content").toString().indexOf("[ekimg]") != -1 ||  
							mDataList.get(position).get("content").toString().indexOf("[eksound]") != -1 ||
							mDataList.get(position).get("content").toString().indexOf("[ekfile]") != -1 ||
							mDataList.get(position).get("content").toString().indexOf("[ekmdir]") != -1) {
						mDownloadListener.OnClick("onDelete", position);
					}
					// Not consuming the long press means the click handler below also runs on
					// release.
					return false;
				}
				
			});
			// The text view and its parent get the same click behaviour: play voice, toggle a file
			// transfer, or open an image.
			if(talk_list_textView_content != null && progressBar != null) {
				talk_list_textView_content.setOnClickListener(new OnClickListener() {
		    		
					@Override
					public void onClick(View v) {
						if(isIndexOutOfBounds(position)) {
							return;
						} 
						
						// Tags are tested in order voice, file, image, and the first match wins.
						if(mDataList.get(position).get("content") != null && 
								mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1) {
							mDownloadListener.OnClick(position, voice_progressBar, talk_list_imageview, talk_list_voiceanim);
						} else if(mDataList.get(position).get("content") != null && mDataList.get(position).get("content")
								.toString().indexOf("[/ekfile]") != -1) {
							// Same size limit as the receive button; oversized files only get the
							// maxDownloadFileSize dialog.
							if(Integer.parseInt(mDataList.get(position).get("fileSize").toString()) < 
									104857600) {
								File file = new File(mDataList.get(position).get("filepath").toString());
								
								// A file that is missing locally and has "fileid" 0 cannot be sent
								// or fetched again, so the theFileDeleted dialog is shown and
								// nothing else happens.
								if(!file.exists() && (Integer.parseInt(mDataList.get(position).get("fileid").toString()) == 0)) {
									DialogUtil.showAuthorityDialog((Activity)mContext,
											mContext.getString(R.string.theFileDeleted));
									return;
								}
								// Any click on a file message hides the cancel-send control and
								// zeroes the progress bar before deciding what to do.
								mDataList.get(position).put("cancelsend", 8);
								progressBar.setProgress(0);
								progressBar.setVisibility(View.GONE);
								talk_list_cancelsend.setVisibility(View.GONE);
								// A file with no server id (null or 0) and "fileState" 0 is
								// treated as an outgoing upload, which is cancelled in both the
								// upload service and TalkActivity.
								if(((mDataList.get(position).get("fileid") == null) || ((Integer.parseInt(mDataList.get(position)
										.get("fileid").toString()) == 0))) && (mDataList.get(position).get("fileState") != null)
										&& ((Integer.parseInt(mDataList.get(position).get("fileState").toString())) == 0))
								{
									TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil
											.getObject("TalkActivity");
									if(talkActivity != null) {
										if(talkActivity.mProgressBars[position] != null) {
											UploadService uploadService = (UploadService) ActivityManagerUtil
													.getObject("UploadService");
											if(uploadService != null) {
												uploadService.cancelItemUpload(position);
											}
											talkActivity.cancelItemUpload(position);
										}
									}
								}
								
								// The receive button label decides download versus cancel, as for
								// the button's own handler.
								String receText = receButton.getText().toString();
								if(receText.equals(mContext.getString(R.string.receivefile))) {
									// Only files that already have a server id and "fileState" 0
									// switch to the in-progress state; "fileState" must be present
									// for that check to parse.
									if((mDataList.get(position).get("fileid") != null) && (Integer.parseInt(mDataList.get(position)
											.get("fileid").toString()) != 0) && (Integer.parseInt(mDataList.get(position)
											.get("fileState").toString()) == 0)) { 
										mDataList.get(position).put("bar", 0);
										mDataList.get(position).put("bar_size", 0);
										receButton.setText(mContext.getString(R.string.updateCancel));
									}
									// The listener is called even when the row did not switch
									// state, so it also receives clicks on files the user sent.
									mDownloadListener.OnClick(position, progressBar, talk_list_imageview, talk_list_voiceanim);
								} else if(receText.equals(mContext.getString(R.string.updateCancel))) {
									// The cancel branch reads TalkActivity's progress bars
									// directly, so TalkActivity must be registered when the label
									// reads updateCancel.
									mDataList.get(position).put("bar", 8);
									mDataList.get(position).put("bar_size", 0);
									TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil
											.getObject("TalkActivity");
									if(talkActivity.mProgressBars[position] != null) {
										receButton.setText(mContext.getString(R.string.receivefile));
										DownloadService downloadService = (DownloadService) ActivityManagerUtil
												.getObject("DownloadService");
										if(downloadService != null) {
											downloadService.cancelItemDownload(position);
										}
									}
								}
							} else {
								DialogUtil.showAuthorityDialog((Activity)mContext,
										mContext.getString(R.string.maxDownloadFileSize));
							}
						} else if(mDataList.get(position).get("content") != null && mDataList.get(position).get("content")
								.toString().indexOf("[/ekimg]") != -1) {
							// Image messages forward to the listener with the file progress bar so
							// the image download can report progress.
							mDownloadListener.OnClick(position, progressBar, talk_list_imageview, talk_list_voiceanim);
						}
					}
					
				});
				
				((LinearLayout)talk_list_textView_content.getParent()).setOnClickListener(new OnClickListener() {
		    		
					@Override
					public void onClick(View v) {
						// Runs the same steps as the content text click so a tap on the bubble
						// padding has the same effect.
						if(isIndexOutOfBounds(position)) {
							return;
						} 
						
						if(mDataList.get(position).get("content") != null && 
								mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1) {
							mDownloadListener.OnClick(position, voice_progressBar, talk_list_imageview, talk_list_voiceanim);
						} else if(mDataList.get(position).get("content") != null && mDataList.get(position).get("content")
								.toString().indexOf("[/ekfile]") != -1) {
							if(Integer.parseInt(mDataList.get(position).get("fileSize").toString()) < 
									104857600) {
								File file = new File(mDataList.get(position).get("filepath").toString());
								
								if(!file.exists() && (Integer.parseInt(mDataList.get(position).get("fileid").toString()) == 0)) {
									DialogUtil.showAuthorityDialog((Activity)mContext,
											mContext.getString(R.string.theFileDeleted));
									return;
								}
								mDataList.get(position).put("cancelsend", 8);
								progressBar.setProgress(0);
								progressBar.setVisibility(View.GONE);
								talk_list_cancelsend.setVisibility(View.GONE);
								if(((mDataList.get(position).get("fileid") == null) || ((Integer.parseInt(mDataList.get(position)
										.get("fileid").toString()) == 0))) && (mDataList.get(position).get("fileState") != null)
										&& ((Integer.parseInt(mDataList.get(position).get("fileState").toString())) == 0))
								{
									TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil
											.getObject("TalkActivity");
									if(talkActivity != null) {
										if(talkActivity.mProgressBars[position] != null) {
											UploadService uploadService = (UploadService) ActivityManagerUtil
													.getObject("UploadService");
											if(uploadService != null) {
												uploadService.cancelItemUpload(position);
											}
											talkActivity.cancelItemUpload(position);
										}
									}
								}
								
								String receText = receButton.getText().toString();
								if(receText.equals(mContext.getString(R.string.receivefile))) {
									if((mDataList.get(position).get("fileid") != null) && (Integer.parseInt(mDataList.get(position)
											.get("fileid").toString()) != 0) && (Integer.parseInt(mDataList.get(position)
											.get("fileState").toString()) == 0)) { 
										mDataList.get(position).put("bar", 0);
										mDataList.get(position).put("bar_size", 0);
										receButton.setText(mContext.getString(R.string.updateCancel));
									}
									mDownloadListener.OnClick(position, progressBar, talk_list_imageview, talk_list_voiceanim);
								} else if(receText.equals(mContext.getString(R.string.updateCancel))) {
									mDataList.get(position).put("bar", 8);
									mDataList.get(position).put("bar_size", 0);
									TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil
											.getObject("TalkActivity");
									if(talkActivity.mProgressBars[position] != null) {
										receButton.setText(mContext.getString(R.string.receivefile));
										DownloadService downloadService = (DownloadService) ActivityManagerUtil
												.getObject("DownloadService");
										if(downloadService != null) {
											downloadService.cancelItemDownload(position);
										}
									}
								}
							} else {
								DialogUtil.showAuthorityDialog((Activity)mContext,
										mContext.getString(R.string.maxDownloadFileSize));
							}
						} else if(mDataList.get(position).get("content") != null && mDataList.get(position).get("content")
								.toString().indexOf("[/ekimg]") != -1) {
							mDownloadListener.OnClick(position, progressBar, talk_list_imageview, talk_list_voiceanim);
						}
					}
					
				});
				
				// Repeats the last-row registration for layouts that have a content text view,
				// storing the voice bar or the file bar depending on the message type.
				if(position == mDataList.size() - 1) {
					if((TalkActivity) ActivityManagerUtil.getObject("TalkActivity") != null) {
						if(mDataList.get(position).get("content") != null 
								&& mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1) {
							((TalkActivity)ActivityManagerUtil
									.getObject("TalkActivity")).mProgressBars[position] = voice_progressBar;
						} else {
							((TalkActivity)ActivityManagerUtil
									.getObject("TalkActivity")).mProgressBars[position] = progressBar;
						}
					}
				}
			}
		}
		
		// Chat-history rows use their own ids and report to TalkHistoryActivity, but follow the
		// same rules as talk rows above.
		final Button receTalkhistoryButton = (Button) itemView.findViewById(R.id.talkhistory_list_newfile);
		final ImageView talkhistory_list_imageview = (ImageView) itemView.findViewById(R.id.talkhistory_list_imageview);
		final ImageView talkhistory_list_voiceanim = (ImageView) itemView.findViewById(R.id.talkhistory_list_voiceanim);
		final ProgressBar talkhistory_list_progressbar = (ProgressBar) itemView
				.findViewById(R.id.talkhistory_list_progressbar);
		// Same progress bar margins as talk rows: fixed for files, centred under images, zero
		// otherwise.
		if (talkhistory_list_progressbar != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 
				    10); 
			if(mDataList.get(position).get("content") != null && mDataList.get(position).get("content")
					.toString().contains("[ekfile]")) {
				lp.leftMargin = 68; 
				lp.rightMargin = 10;
				lp.topMargin = 3;
				talkhistory_list_progressbar.setLayoutParams(lp);
			} else if(mDataList.get(position).get("content") != null && 
					mDataList.get(position).get("content").toString().indexOf("[/ekimg]") != -1) {
				if((mDataList.get(position).get("isoneself") != null) && (Boolean.parseBoolean(mDataList.get(position)
						.get("isoneself").toString()))) {
					lp.leftMargin = (UpdateUI.px2dip(mContext, 60)/2 - UpdateUI.px2dip(mContext, 8)); 
					lp.rightMargin = UpdateUI.px2dip(mContext, 60)/2;
				} else {
					lp.leftMargin = (UpdateUI.px2dip(mContext, 60)/2 + UpdateUI.px2dip(mContext, 3)); 
					lp.rightMargin = UpdateUI.px2dip(mContext, 60)/2;
				}
				lp.topMargin = 0;
				talkhistory_list_progressbar.setLayoutParams(lp); 
			} else {
				lp.leftMargin = 0; 
				lp.rightMargin = 0;
				lp.topMargin = 0;
				talkhistory_list_progressbar.setLayoutParams(lp);
			}
		}
		final ProgressBar talkhistory_progressBar = (ProgressBar) itemView.findViewById(R.id.talkhistory_progressBar);
		final Button talkhistory_list_cancelsend = (Button) itemView.findViewById(R.id.talkhistory_list_cancelsend);
		// The animation image follows "isplay" exactly as on talk rows.
		if(talkhistory_list_voiceanim != null) {
			if((mDataList.get(position).get("isplay") != null) && (Boolean.parseBoolean(mDataList.get(position)
					.get("isplay").toString()))) {
				talkhistory_list_voiceanim.setVisibility(View.VISIBLE);
			} else {
				talkhistory_list_voiceanim.setVisibility(View.GONE);
			}
		}
		// History rows do not change the voice layout's gravity or padding; only bar visibility,
		// progress and handlers are set here.
		if (talkhistory_list_imageview != null && talkhistory_list_progressbar != null) {
			
			// A "bar" value of 0 shows the voice or file bar; the file bar takes its maximum from
			// TalkHistoryActivity's array at this position, so that activity must be registered.
			if((mDataList.get(position).get("bar") != null)
					&& (Integer.parseInt(mDataList.get(position)
					.get("bar").toString()) == 0)) {
				if(mDataList.get(position).get("content") != null && 
						mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1) {
					talkhistory_progressBar.setVisibility(View.VISIBLE);
					talkhistory_list_progressbar.setVisibility(View.GONE);
				} else {
					talkhistory_progressBar.setVisibility(View.GONE);
					talkhistory_list_progressbar.setVisibility(View.VISIBLE);
					// Unlike the talk branch, the activity is used without a null check.
					TalkHistoryActivity talkHistoryActivity = (TalkHistoryActivity) ActivityManagerUtil
							.getObject("TalkHistoryActivity");
					talkhistory_list_progressbar.setMax(talkHistoryActivity.mProgressBarMaxs[position]);
					talkhistory_list_progressbar.setProgress(Integer.parseInt(mDataList.get(position).get("bar_size").toString()));
				}
			} else {
				talkhistory_list_progressbar.setProgress(0);
				talkhistory_progressBar.setVisibility(View.GONE);
				talkhistory_list_progressbar.setVisibility(View.GONE);
			}
			
			// Taps on the image and its parent forward the voice bar for voice messages and the
			// file bar otherwise.
			talkhistory_list_imageview.setOnClickListener(new OnClickListener() {
	    		
				@Override
				public void onClick(View v) {
					if(isIndexOutOfBounds(position)) {
						return;
					} 
	
					if(mDataList.get(position).get("content") != null && 
							mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1) {
						mDownloadListener.OnClick(position, talkhistory_progressBar, talkhistory_list_imageview, talkhistory_list_voiceanim);
					} else {
						mDownloadListener.OnClick(position, talkhistory_list_progressbar, talkhistory_list_imageview, talkhistory_list_voiceanim);
					}
				}
				
			});
			
			((LinearLayout)talkhistory_list_imageview.getParent()).setOnClickListener(new OnClickListener() {
	    		
				@Override
				public void onClick(View v) {
					if(isIndexOutOfBounds(position)) {
						return;
					} 

					if(mDataList.get(position).get("content") != null && 
							mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1) {
						mDownloadListener.OnClick(position, talkhistory_progressBar, talkhistory_list_imageview, talkhistory_list_voiceanim);
					} else {
						mDownloadListener.OnClick(position, talkhistory_list_progressbar, talkhistory_list_imageview, talkhistory_list_voiceanim);
					}
				}
				
			});
			
			// Same label-driven toggle as the talk receive button, with TalkHistoryActivity in
			// place of TalkActivity.
			receTalkhistoryButton.setOnClickListener(new OnClickListener() {
	    		
				@Override
				public void onClick(View v) {
					if(isIndexOutOfBounds(position)) {
						return;
					} 

					/**********************************进行文件类型判断 根据接收的内容进行适配**********************************/
					if(mDataList.get(position).get("content") != null && 
							mDataList.get(position).get("content").toString().contains("[ekfile]")) {
						if(Integer.parseInt(mDataList.get(position).get("fileSize").toString()) < 
								104857600) {
							talkhistory_list_progressbar.setProgress(0);
							talkhistory_list_progressbar.setVisibility(View.GONE);
							String receText = receTalkhistoryButton.getText().toString();
							if(receText.equals(mContext.getString(R.string.receivefile))) {
								mDataList.get(position).put("bar", 0);
								mDataList.get(position).put("bar_size", 0);
								receTalkhistoryButton.setText(mContext.getString(R.string.updateCancel));
								mDownloadListener.OnClick(position, talkhistory_list_progressbar, talkhistory_list_imageview, talkhistory_list_voiceanim);
							} else if(receText.equals(mContext.getString(R.string.updateCancel))) {
								mDataList.get(position).put("bar", 8);
								mDataList.get(position).put("bar_size", 0);
								TalkHistoryActivity talkHistoryActivity = (TalkHistoryActivity)ActivityManagerUtil
										.getObject("TalkHistoryActivity");
								if(talkHistoryActivity.mProgressBars[position] != null) {
									receTalkhistoryButton.setText(mContext.getString(R.string.receivefile));
									DownloadService downloadService = (DownloadService)ActivityManagerUtil
											.getObject("DownloadService");
									if(downloadService != null) {
										downloadService.cancelItemDownload(position);
									}
								}
							}
						} else {
							DialogUtil.showAuthorityDialog((Activity)mContext,
									mContext.getString(R.string.maxDownloadFileSize));
						}
					} else if(mDataList.get(position).get("content") != null
							&& mDataList.get(position).get("content").toString().contains("[ekmdir]")) {
						String packid = mDataList.get(position).get("packid").toString();
						mDownloadListener.OnClick("[ekmdir]" + packid + ":" 
									+ mDataList.get(position).get("content").toString(), position);
					} else {
						mDownloadListener.OnClick(position, talkhistory_list_progressbar, talkhistory_list_imageview, talkhistory_list_voiceanim);
					}
				}
				
			});
			
			// "cancelsend" equal to 0 shows the cancel control; anything else hides it.
			if((mDataList.get(position).get("cancelsend") != null) && (Integer.parseInt(mDataList.get(position)
					.get("cancelsend").toString()) == 0)) {
				talkhistory_list_cancelsend.setVisibility(View.VISIBLE);
			} else {
				talkhistory_list_cancelsend.setVisibility(View.GONE);
			}
			
			// Cancelling a history upload resets the row markers and tells UploadService and
			// TalkHistoryActivity when a bar is registered at this position.
			talkhistory_list_cancelsend.setOnClickListener(new OnClickListener() {
	    		
				@Override
				public void onClick(View v) {
					if(isIndexOutOfBounds(position)) {
						return;
					} 
					
					if(mDataList.get(position).get("content") != null && 
							mDataList.get(position).get("content").toString().contains("[ekfile]")) {
						mDataList.get(position).put("bar", 8);
						mDataList.get(position).put("bar_size", 0);
						mDataList.get(position).put("cancelsend", 8);
						talkhistory_list_progressbar.setProgress(0);
						talkhistory_list_progressbar.setVisibility(View.GONE);
						talkhistory_list_cancelsend.setVisibility(View.GONE);
						TalkHistoryActivity talkHistoryActivity = (TalkHistoryActivity) ActivityManagerUtil
								.getObject("TalkHistoryActivity");
						if(talkHistoryActivity != null) {
							if(talkHistoryActivity.mProgressBars[position] != null) {
								UploadService uploadService = (UploadService) ActivityManagerUtil
										.getObject("UploadService");
								if(uploadService != null) {
									uploadService.cancelItemUpload(position);
								}
								talkHistoryActivity.cancelItemUpload(position);
							}
						}
					}
				}
			});
			
			// The last history row registers its widgets with TalkHistoryActivity, including image
			// and animation views for voice messages.
			if(position == mDataList.size() - 1) {
				if((TalkHistoryActivity) ActivityManagerUtil.getObject("TalkHistoryActivity") != null) {
					if(mDataList.get(position).get("content") != null 
							&& mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1) {
						((TalkHistoryActivity)ActivityManagerUtil
								.getObject("TalkHistoryActivity")).mProgressBars[position] = talkhistory_progressBar;
						((TalkHistoryActivity)ActivityManagerUtil
								.getObject("TalkHistoryActivity")).mTalk_list_imageviews[position] = talkhistory_list_imageview;
						((TalkHistoryActivity)ActivityManagerUtil
								.getObject("TalkHistoryActivity")).mTalk_list_voiceanims[position] = talkhistory_list_voiceanim;
					} else {
						((TalkHistoryActivity)ActivityManagerUtil
								.getObject("TalkHistoryActivity")).mProgressBars[position] = talkhistory_list_progressbar;
					}
				}
			}
		}
		
		// These handlers are attached only when the history file progress bar exists as well.
		final TextView talkhistory_list_textView_content = (TextView)itemView.findViewById(R.id.talkhistory_list_textView_content);
		if(talkhistory_list_textView_content != null && talkhistory_list_progressbar != null) {
			((LinearLayout)talkhistory_list_textView_content.getParent()).setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Image messages send "onDelete" on a long press of the bubble; the result is
					// not consumed.
					if(mDataList.get(position).get("content").toString().contains("[ekimg]")) {
						mDownloadListener.OnClick("onDelete", position);
					}
					return false;
				}
				
			});
			
			// Same routing as the talk text long click: plain text sends its content, tagged
			// messages send "onDelete".
			talkhistory_list_textView_content.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if(isIndexOutOfBounds(position)) {
						return false;
					}
					
					if(mDataList.get(position).get("content") != null &&  
							mDataList.get(position).get("content").toString().indexOf("[ekimg]") == -1 &&  
							mDataList.get(position).get("content").toString().indexOf("[eksound]") == -1 &&
							mDataList.get(position).get("content").toString().indexOf("[ekfile]") == -1 &&
							mDataList.get(position).get("content").toString().indexOf("[ekmdir]") == -1) {
						mDownloadListener.OnClick(mDataList.get(position).get("content").toString(), position);
					} else if (mDataList.get(position).get("content").toString().indexOf("[ekimg]") != -1 ||  
							mDataList.get(position).get("content").toString().indexOf("[eksound]") != -1 ||
							mDataList.get(position).get("content").toString().indexOf("[ekfile]") != -1 ||
							mDataList.get(position).get("content").toString().indexOf("[ekmdir]") != -1) {
						mDownloadListener.OnClick("onDelete", position);
					}
					// Returning true consumes the long press, so on history rows no click follows
					// it.
					return true;
				}
				
			});
			
			// Plays voice, toggles a file transfer or opens an image, following the same checks as
			// the talk text click.
			talkhistory_list_textView_content.setOnClickListener(new OnClickListener() {
	    		
				@Override
				public void onClick(View v) {
					if(isIndexOutOfBounds(position)) {
						return;
					} 
					
					if(mDataList.get(position).get("content") != null && 
							mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1) {
						mDownloadListener.OnClick(position, talkhistory_progressBar, talkhistory_list_imageview, talkhistory_list_voiceanim);
					} else if(mDataList.get(position).get("content") != null && mDataList.get(position).get("content")
							.toString().indexOf("[/ekfile]") != -1) {
						if(Integer.parseInt(mDataList.get(position).get("fileSize").toString()) < 
								104857600) {
							File file = new File(mDataList.get(position).get("filepath").toString());
							
							if(!file.exists() && (Integer.parseInt(mDataList.get(position).get("fileid").toString()) == 0)) {
								DialogUtil.showAuthorityDialog((Activity)mContext,
										mContext.getString(R.string.theFileDeleted));
								return;
							}
							mDataList.get(position).put("cancelsend", 8);
							talkhistory_list_progressbar.setProgress(0);
							talkhistory_list_progressbar.setVisibility(View.GONE);
							talkhistory_list_cancelsend.setVisibility(View.GONE);
							if(((mDataList.get(position).get("fileid") == null) || ((Integer.parseInt(mDataList.get(position)
									.get("fileid").toString()) == 0))) && (mDataList.get(position).get("fileState") != null)
									&& ((Integer.parseInt(mDataList.get(position).get("fileState").toString())) == 0))
							{
								TalkHistoryActivity talkHistoryActivity = (TalkHistoryActivity)ActivityManagerUtil.getObject("TalkHistoryActivity");
								if(talkHistoryActivity != null) {
									if(talkHistoryActivity.mProgressBars[position] != null) {
										UploadService uploadService = (UploadService) ActivityManagerUtil
												.getObject("UploadService");
										if(uploadService != null) {
											uploadService.cancelItemUpload(position);
										}
										talkHistoryActivity.cancelItemUpload(position);
									}
								}
							}
							
							String receText = receTalkhistoryButton.getText().toString();
							if(receText.equals(mContext.getString(R.string.receivefile))) {
								if((mDataList.get(position).get("fileid") != null) && (Integer.parseInt(mDataList.get(position)
										.get("fileid").toString()) != 0) && (Integer.parseInt(mDataList.get(position)
										.get("fileState").toString()) == 0)) { 
									mDataList.get(position).put("bar", 0);
									mDataList.get(position).put("bar_size", 0);
									receTalkhistoryButton.setText(mContext.getString(R.string.updateCancel));
								}
								mDownloadListener.OnClick(position, talkhistory_list_progressbar, talkhistory_list_imageview, talkhistory_list_voiceanim);
							} else if(receText.equals(mContext.getString(R.string.updateCancel))) {
								mDataList.get(position).put("bar", 8);
								mDataList.get(position).put("bar_size", 0);
								TalkHistoryActivity talkHistoryActivity = (TalkHistoryActivity)ActivityManagerUtil
										.getObject("TalkHistoryActivity");
								if(talkHistoryActivity.mProgressBars[position] != null) {
									receTalkhistoryButton.setText(mContext.getString(R.string.receivefile));
									DownloadService downloadService = (DownloadService)ActivityManagerUtil
											.getObject("DownloadService");
									if(downloadService != null) {
										downloadService.cancelItemDownload(position);
									}
								}
							}
						} else {
							DialogUtil.showAuthorityDialog((Activity)mContext,
									mContext.getString(R.string.maxDownloadFileSize));
						}
					} else if(mDataList.get(position).get("content") != null && mDataList.get(position).get("content")
							.toString().indexOf("[/ekimg]") != -1) {
						mDownloadListener.OnClick(position, talkhistory_list_progressbar, talkhistory_list_imageview, talkhistory_list_voiceanim);
					}
				}
			});
			
			((LinearLayout)talkhistory_list_textView_content.getParent()).setOnClickListener(new OnClickListener() {
	    		
				@Override
				public void onClick(View v) {
					// Repeats the text click for taps on the bubble around the text; when the size
					// check fails it does nothing.
					if(isIndexOutOfBounds(position)) {
						return;
					} 
					
					if(mDataList.get(position).get("content") != null && 
							mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1) {
						mDownloadListener.OnClick(position, talkhistory_progressBar, talkhistory_list_imageview, talkhistory_list_voiceanim);
					} else if(mDataList.get(position).get("content") != null && mDataList.get(position).get("content")
							.toString().indexOf("[/ekfile]") != -1) {
						if(Integer.parseInt(mDataList.get(position).get("fileSize").toString()) < 
								104857600) {
							File file = new File(mDataList.get(position).get("filepath").toString());
							
							if(!file.exists() && (Integer.parseInt(mDataList.get(position).get("fileid").toString()) == 0)) {
								DialogUtil.showAuthorityDialog((Activity)mContext,
										mContext.getString(R.string.theFileDeleted));
								return;
							}
							mDataList.get(position).put("cancelsend", 8);
							talkhistory_list_progressbar.setProgress(0);
							talkhistory_list_progressbar.setVisibility(View.GONE);
							talkhistory_list_cancelsend.setVisibility(View.GONE);
							if(((mDataList.get(position).get("fileid") == null) || ((Integer.parseInt(mDataList.get(position)
									.get("fileid").toString()) == 0))) && (mDataList.get(position).get("fileState") != null)
									&& ((Integer.parseInt(mDataList.get(position).get("fileState").toString())) == 0))
							{
								TalkHistoryActivity talkHistoryActivity = (TalkHistoryActivity)ActivityManagerUtil.getObject("TalkHistoryActivity");
								if(talkHistoryActivity != null) {
									if(talkHistoryActivity.mProgressBars[position] != null) {
										UploadService uploadService = (UploadService) ActivityManagerUtil
												.getObject("UploadService");
										if(uploadService != null) {
											uploadService.cancelItemUpload(position);
										}
										talkHistoryActivity.cancelItemUpload(position);
									}
								}
							}
							
							String receText = receTalkhistoryButton.getText().toString();
							if(receText.equals(mContext.getString(R.string.receivefile))) {
								if((mDataList.get(position).get("fileid") != null) && (Integer.parseInt(mDataList.get(position)
										.get("fileid").toString()) != 0) && (Integer.parseInt(mDataList.get(position)
										.get("fileState").toString()) == 0)) { 
									mDataList.get(position).put("bar", 0);
									mDataList.get(position).put("bar_size", 0);
									receTalkhistoryButton.setText(mContext.getString(R.string.updateCancel));
								}
								mDownloadListener.OnClick(position, talkhistory_list_progressbar, talkhistory_list_imageview, talkhistory_list_voiceanim);
							} else if(receText.equals(mContext.getString(R.string.updateCancel))) {
								mDataList.get(position).put("bar", 8);
								mDataList.get(position).put("bar_size", 0);
								TalkHistoryActivity talkHistoryActivity = (TalkHistoryActivity)ActivityManagerUtil
										.getObject("TalkHistoryActivity");
								if(talkHistoryActivity.mProgressBars[position] != null) {
									receTalkhistoryButton.setText(mContext.getString(R.string.receivefile));
									DownloadService downloadService = (DownloadService)ActivityManagerUtil
											.getObject("DownloadService");
									if(downloadService != null) {
										downloadService.cancelItemDownload(position);
									}
								}
							}
						}
					} else if(mDataList.get(position).get("content") != null && mDataList.get(position).get("content")
							.toString().indexOf("[/ekimg]") != -1) {
						mDownloadListener.OnClick(position, talkhistory_list_progressbar, talkhistory_list_imageview, talkhistory_list_voiceanim);
					}
				}
				
			});
		}
		
		// Head image targets for conversation and staff rows; they are filled later through
		// UserImage and the image callback.
		ImageView conversation_list_imageView = (ImageView)itemView.findViewById(R.id.conversation_list_imageView);
		ImageView staff_list_headimg = (ImageView)itemView.findViewById(R.id.staff_list_headimg);
		ImageView grouplist_list_headimg = null;
		if(mlayoutId == R.layout.grouplist_list_item) {
			grouplist_list_headimg = (ImageView)itemView.findViewById(R.id.grouplist_list_headimg);
		}
		ImageView staff_list_arrowhead = (ImageView) itemView.findViewById(R.id.staff_list_arrowhead);
		// The arrow is hidden on the row that represents the signed-in user, so there is nothing
		// to open for oneself.
		if(staff_list_arrowhead != null) {
			Employee employee = (Employee)mDataList.get(position).get("employee");
			// A row is the user's own when its Employee's platid equals Constants.currentPlatid
			// and its "id" object equals Constants.currentUserid; a missing "id" throws here.
			if((employee != null) && (employee.getPlatid() == Constants.currentPlatid) &&
					(mDataList.get(position).get("id").equals(Constants.currentUserid))) {
				staff_list_arrowhead.setVisibility(View.INVISIBLE);
			} else {
				staff_list_arrowhead.setVisibility(View.VISIBLE);
			}
		}
		
		// "bg" holds a drawable id; only the pressed drawable is applied, any other value gives a
		// transparent background.
		if(mlayoutId == R.layout.department_list_item && itemView != null) {
			LinearLayout dep_list_layout = (LinearLayout)itemView.findViewById(R.id.dep_list_layout);
			if(Integer.parseInt(mDataList.get(position).get("bg").toString()) == 
					R.drawable.staff_status_dialog_itembg_pressed) {
				dep_list_layout.setBackgroundResource(R.drawable.staff_status_dialog_itembg_pressed);
			} else {
				dep_list_layout.setBackgroundResource(R.color.transparent);
			}
		}
		
		// Only the two chat layouts pass a bubble layout to setDataToView; every other layout
		// passes null.
		LinearLayout list_layout = null;
		if(mlayoutId == R.layout.talk_list_item && itemView != null) {
			list_layout = (LinearLayout)itemView.findViewById(R.id.talk_list_layout);
		} else if(mlayoutId == R.layout.talkhistory_list_item && itemView != null) {
			list_layout = (LinearLayout)itemView.findViewById(R.id.talkhistory_list_layout);
		}
		// Copies map values into the cached views; the talk branches below then adjust colours and
		// head images after the content is set.
		setDataToView(list_layout, viewCache, position);
		Boolean bSelf = false;
		// The talk layout must contain the head image and title views; they are used without null
		// checks.
		if(mlayoutId == R.layout.talk_list_item && itemView != null) {
			final ImageView talk_list_userheadimg = (ImageView) itemView
					.findViewById(R.id.talk_list_userheadimg);
			final TextView talk_list_textView_title = (TextView) itemView
					.findViewById(R.id.talk_list_textView_title);

	        bSelf = false;
			// Own messages get white text and other people's black, to contrast with the two
			// bubble backgrounds.
			if(mDataList.get(position).get("isoneself") != null && 
					Boolean.parseBoolean(mDataList.get(position).get("isoneself").toString())) {
				bSelf = true;
				talk_list_textView_content.setTextColor(0xFFFFFFFF);
			} else {
				talk_list_textView_content.setTextColor(0xFF000000);
			}
			
			// "sex" parsed as true picks head_man, anything else including a missing key picks
			// head_woman.
			if(mDataList.get(position).get("sex") != null && 
					Boolean.parseBoolean(mDataList.get(position).get("sex").toString())) {
				  talk_list_userheadimg.setBackgroundResource(R.drawable.head_man);
			} else  {
				 talk_list_userheadimg.setBackgroundResource(R.drawable.head_woman);
			}
			
			// For the user's own messages the head image comes from Constants.currentSex instead:
			// the string "女" picks head_woman and any other value head_man.
			if(bSelf) {
				if("女".equals(Constants.currentSex)) {//女
					talk_list_userheadimg.setBackgroundResource(R.drawable.head_woman);
				} else {//男
					talk_list_userheadimg.setBackgroundResource(R.drawable.head_man);
				}
			}
			
			talk_list_userheadimg.setVisibility(View.VISIBLE);
			
			
			// Own messages set the title to Constants.currentUsername and push the head image
			// right; others push it left.
			if((mDataList.get(position).get("isoneself") != null) && (Boolean.parseBoolean(mDataList.get(position)
					.get("isoneself").toString()))) {
				talk_list_textView_title.setText(Constants.currentUsername);
				talk_list_textView_title.setVisibility(View.VISIBLE);
				((LinearLayout)talk_list_userheadimg.getParent()).setGravity(Gravity.RIGHT);
			} else {
				talk_list_textView_title.setVisibility(View.VISIBLE);
				((LinearLayout)talk_list_userheadimg.getParent()).setGravity(Gravity.LEFT);
			}
			
			// This final check decides title visibility: hidden for own messages or when mTalkType
			// is 0, shown otherwise. For example, a received message with the default -1 type
			// shows its title.
			if((mTalkType == 0) || (bSelf)) {
				talk_list_textView_title.setVisibility(View.GONE);
			} else {
				talk_list_textView_title.setVisibility(View.VISIBLE);
			}
		}
		
		// History rows apply the same colour, head image, alignment and title rules using their
		// own view ids.
		if(mlayoutId == R.layout.talkhistory_list_item && itemView != null) {
			final ImageView talkhistory_list_userheadimg = (ImageView) itemView
					.findViewById(R.id.talkhistory_list_userheadimg);
			final TextView talkhistory_list_textView_title = (TextView) itemView
					.findViewById(R.id.talkhistory_list_textView_title);

	        bSelf = false;
			if(mDataList.get(position).get("isoneself") != null && 
					Boolean.parseBoolean(mDataList.get(position).get("isoneself").toString())) {
				bSelf = true;
				talkhistory_list_textView_content.setTextColor(0xFFFFFFFF);
			} else {
				talkhistory_list_textView_content.setTextColor(0xFF000000);
			}
			
			if(mDataList.get(position).get("sex") != null && 
					Boolean.parseBoolean(mDataList.get(position).get("sex").toString())) {
				  talkhistory_list_userheadimg.setBackgroundResource(R.drawable.head_man);
			} else  {
				 talkhistory_list_userheadimg.setBackgroundResource(R.drawable.head_woman);
			}
			
			if(bSelf) {
				if("女".equals(Constants.currentSex)) {//女
					talkhistory_list_userheadimg.setBackgroundResource(R.drawable.head_woman);
				} else {//男
					talkhistory_list_userheadimg.setBackgroundResource(R.drawable.head_man);
				}
			}
			
			talkhistory_list_userheadimg.setVisibility(View.VISIBLE);
			
			
			if((mDataList.get(position).get("isoneself") != null) && (Boolean.parseBoolean(mDataList.get(position)
					.get("isoneself").toString()))) {
				talkhistory_list_textView_title.setText(Constants.currentUsername);
				talkhistory_list_textView_title.setVisibility(View.VISIBLE);
				((LinearLayout)talkhistory_list_userheadimg.getParent()).setGravity(Gravity.RIGHT);
			} else {
				talkhistory_list_textView_title.setVisibility(View.VISIBLE);
				((LinearLayout)talkhistory_list_userheadimg.getParent()).setGravity(Gravity.LEFT);
			}
			
			if((mTalkType == 0) || (bSelf)) {
				talkhistory_list_textView_title.setVisibility(View.GONE);
			} else {
				talkhistory_list_textView_title.setVisibility(View.VISIBLE);
			}
		}
		
		// Conversation rows have a two-state delete toggle driven by "deleteimg" and
		// "deletebutton", both of which must be present in every map for this layout.
		ImageView mDeleteimg = (ImageView)itemView.findViewById(R.id.conversation_list_deleteimg);
		if(mDeleteimg != null) {
			boolean isDeleteimg = Boolean.parseBoolean(mDataList.get(position).get("deleteimg").toString());
			boolean isDeletebutton = Boolean.parseBoolean(mDataList.get(position).get("deletebutton").toString());
			// "deleteimg" false hides the toggle; when true, its image reflects whether the delete
			// button is currently revealed.
			if(!isDeleteimg) {
				mDeleteimg.setVisibility(View.GONE);
			} else {
				if(!isDeletebutton) {
					mDeleteimg.setVisibility(View.VISIBLE);
					mDeleteimg.setBackgroundResource(R.drawable.conversation_delete_img2);
				} else if(isDeletebutton) {
					mDeleteimg.setVisibility(View.VISIBLE);
					mDeleteimg.setBackgroundResource(R.drawable.conversation_delete_img1);
				}
			}
			// Flips "deletebutton" and redraws the list held by ConversationActivity, which must
			// be registered.
			mDeleteimg.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if(isIndexOutOfBounds(position)) {
						return;
					} 
					
					boolean isDeleteimg = Boolean.parseBoolean(mDataList.get(position).get("deletebutton").toString());
					if(!isDeleteimg) {
						mDataList.get(position).put("deletebutton", true);
					} else {
						mDataList.get(position).put("deletebutton", false);
					}
					ConversationActivity conversationActivity =  (ConversationActivity) ActivityManagerUtil
							.getObject("ConversationActivity");
					// The refresh goes through ConversationActivity's adapter rather than this
					// instance, so it only takes effect when that field refers to this adapter.
					conversationActivity.mMainBaseAdapter.notifyDataSetChanged();
				}
			});
		}
		
		// The delete button is kept in the layout (INVISIBLE rather than GONE) so the row width
		// stays the same when it appears.
		mDeleteButton = (Button)itemView.findViewById(R.id.conversation_list_deletebutton);
		if(mDeleteButton != null) {
			if(!Boolean.parseBoolean(mDataList.get(position).get("deletebutton").toString())) {
				mDeleteButton.setVisibility(View.INVISIBLE);
			} else {
				mDeleteButton.setVisibility(View.VISIBLE);
			}
			// Deletes the conversation in storage, possibly clears the tab's new-message
			// indicator, removes the row and refreshes ConversationActivity.
			mDeleteButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if(isIndexOutOfBounds(position)) {
						return;
					} 
					
					ConversationActivity conversationActivity =  (ConversationActivity) ActivityManagerUtil
							.getObject("ConversationActivity");
					// TalkService must be registered; the conversation id is the row's "id" parsed
					// as an int.
					TalkService talkService = (TalkService) ActivityManagerUtil.getObject("TalkService");
					talkService.deleteConversation(Integer.parseInt(mDataList.get(position).get("id").toString()));
					BroadcaseService broadcaseService = (BroadcaseService) 
							ActivityManagerUtil.getObject("BroadcaseService");
					// The broadcast and system message services are created and registered on
					// first use so the unread checks below always have an instance.
					if(broadcaseService == null) {
						broadcaseService = new BroadcaseService(mContext);
						ActivityManagerUtil.putObject("BroadcaseService", broadcaseService);
					}
					SystemMessageService systemMessageService = (SystemMessageService) 
							ActivityManagerUtil.getObject("SystemMessageService");
					if(systemMessageService == null) {
						systemMessageService = new SystemMessageService(mContext);
						ActivityManagerUtil.putObject("SystemMessageService", systemMessageService);
					}
					// Group conversations count unread messages on their group's platform; others
					// use the current platform.
					int platid = Constants.currentPlatid;
					if(mDataList.get(position).get("groupBean") != null) {
						platid = ((GroupBean)mDataList.get(position).get("groupBean")).getPlatid();
					}
					// The indicator is hidden only when, for each of broadcast (type -1), system
					// (type -2) and chat (type 0), either the service reports nothing new or the
					// count for that type is 0.
					if(!broadcaseService.isNewMessage() ||
							(talkService.getCountByType(platid, -1) == 0)) {
						if(!systemMessageService.isNewMessage(!Constants.currentOfflineMsgFin) ||
								(talkService.getCountByType(platid, -2) == 0)) {
							if(!talkService.isNewMessage() ||
									(talkService.getCountByType(platid, 0) == 0)) {
								MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
										.getObject("MainTabActivity");
								mainTabActivity.hideNewImage();
							}
						}
					}
					// Removing the entry before the refresh is what makes later clicks on old rows
					// fail the bounds check instead of acting on the wrong conversation.
					mDataList.remove(position);
					if(conversationActivity != null) {
						conversationActivity.mMainBaseAdapter.notifyDataSetChanged();
						conversationActivity.setBackgroundView();
						conversationActivity.setTitle(true);
					}
				}
			});
		}
		
		// "leaf" is compared as the strings "0" and "1"; "0" hides the arrow, "1" shows it, and
		// any other value leaves it as the recycled row had it.
		if(mlayoutId == R.layout.depchoice_list_item && itemView != null) {
			ImageView depchoice_list_arrowhead = (ImageView)itemView.findViewById(R.id.depchoice_list_arrowhead);
			if((depchoice_list_arrowhead != null) && ("0".equals(mDataList.get(position).get("leaf")))) {
				depchoice_list_arrowhead.setVisibility(View.INVISIBLE);
			} else if((depchoice_list_arrowhead != null) && ("1".equals(mDataList.get(position).get("leaf")))) {
				depchoice_list_arrowhead.setVisibility(View.VISIBLE);
			}
		}
		
		// Role rows are not handled by name in setDataToView, so the generic key-order binding
		// runs first and these explicit index assignments then overwrite it.
		if(mlayoutId == R.layout.rolechoice_list_item && itemView != null) {
			((TextView) viewCache.getTextViews().get(0)).setText(mDataList.get(position).get("id").toString());
			((TextView) viewCache.getTextViews().get(1)).setText(mDataList.get(position).get("parentid").toString());
			((ImageView) viewCache.getImageViews().get(0)).setBackgroundResource((Integer)mDataList.get(position).get("img"));
			((TextView) viewCache.getTextViews().get(2)).setText(mDataList.get(position).get("title").toString());
			((TextView) viewCache.getTextViews().get(3)).setText(mDataList.get(position).get("leaf").toString());
			((ImageView) viewCache.getImageViews().get(1)).setBackgroundResource((Integer)mDataList.get(position).get("arrowhead"));
			
			// Role rows read "leaf" the other way round from department choice rows: "1" hides the
			// arrow and "0" shows it.
			ImageView depchoice_list_arrowhead = (ImageView)itemView.findViewById(R.id.rolechoice_list_arrowhead);
			if((depchoice_list_arrowhead != null) && ("1".equals(mDataList.get(position).get("leaf")))) {
				depchoice_list_arrowhead.setVisibility(View.INVISIBLE);
			} else if((depchoice_list_arrowhead != null) && ("0".equals(mDataList.get(position).get("leaf")))) {
				depchoice_list_arrowhead.setVisibility(View.VISIBLE);
			}
		}
		
		// The signature line is shown only when "sign" is present and not blank after trimming.
		if(mlayoutId == R.layout.staff_list_item && itemView != null) {
			TextView staff_list_textView_sign = (TextView)itemView.findViewById(R.id.staff_list_textView_sign);
			boolean isNotSigntext = (mDataList.get(position).get("sign") != null 
					&& !"".equals(mDataList.get(position).get("sign").toString().trim())) ? true:false;
			if(isNotSigntext) {
				staff_list_textView_sign.setVisibility(View.VISIBLE);
			} else {
				staff_list_textView_sign.setVisibility(View.GONE);
			}
		}
		
		// The shortcut image and its container are resized through XmlUtil using the named
		// dimensions "image" and "image_layout".
		if(mlayoutId == R.layout.shortcut_list_item && itemView != null) {
			mShortcut_list_imageView = (ImageView)itemView.findViewById(R.id.shortcut_list_imageView);
			LinearLayout shortcut_list_imageView_layout = (LinearLayout)itemView
					.findViewById(R.id.shortcut_list_imageView_layout);
			XmlUtil.setLayoutParam((Activity)mContext, mShortcut_list_imageView, "image",0,0);
			XmlUtil.setLayoutParam((Activity)mContext, shortcut_list_imageView_layout, "image_layout",0,25);
		}

		// Office rows show a count badge and load their icon from "img_url" through the image
		// callback, which must be set.
		if(mlayoutId == R.layout.office_list_item && itemView != null) {
			TextView office_list_num = (TextView) itemView.findViewById(R.id.office_list_num);
			int newNumInt = 1;
			// A missing or unparsable "num" falls back to 1, so the badge stays visible; for
			// example "3" shows it, "0" hides it, "abc" shows it.
			try {
				newNumInt = Integer.parseInt(mDataList.get(position).get("num").toString());
			} catch (Exception e) {

			}
			if (newNumInt <= 0) {
				office_list_num.setVisibility(View.GONE);
			} else {
				office_list_num.setVisibility(View.VISIBLE);
			}
			ImageView imageview = (ImageView) itemView
					.findViewById(R.id.office_list_img);
			// The image callback receives the URL string and the target view; the views are
			// resized afterwards through XmlUtil.
			mImageLoaderCallback.imageLoaded(mDataList.get(position).get("img_url").toString(), 
					imageview);
			XmlUtil.setLayoutParam((Activity)mContext, imageview, "image",0,0);
			LinearLayout linearLayout = (LinearLayout)imageview.getParent();
			XmlUtil.setLayoutParam((Activity)mContext,linearLayout,"image_layout",0,50);
			linearLayout = (LinearLayout)office_list_num.getParent();
			XmlUtil.setLayoutParam((Activity)mContext,linearLayout,"image_layout",0,50);
		}
		
		// The mobile marker is visible when "mobile" is one of the two phone drawables and hidden
		// for any other integer; a value that does not parse also hides it, and a missing key
		// leaves the recycled state.
		if(mlayoutId == R.layout.staff_list_item && itemView != null) {
			ImageView staff_list_mobile = (ImageView)itemView.findViewById(R.id.staff_list_mobile);
			try {
				if((mDataList.get(position).get("mobile") != null) && ((Integer.parseInt(mDataList.get(position)
						.get("mobile").toString()) == R.drawable.staff_mobile_android) || (Integer.parseInt(mDataList.get(position)
						.get("mobile").toString()) == R.drawable.staff_mobile_iphone))) {
					staff_list_mobile.setVisibility(View.VISIBLE);
				} else if((mDataList.get(position).get("mobile") != null) && ((Integer.parseInt(mDataList.get(position)
						.get("mobile").toString()) != R.drawable.staff_mobile_android) && (Integer.parseInt(mDataList.get(position)
						.get("mobile").toString()) != R.drawable.staff_mobile_iphone))) {
					staff_list_mobile.setVisibility(View.GONE);		
				}
			} catch(Exception e) {
				staff_list_mobile.setVisibility(View.GONE);	
			}

			// The row's UserImage is pointed at this row's head view and progress bar before
			// loading, so a recycled view is rebound to the current row's image.
			if(staff_list_headimg != null && mDataList.get(position).get("userImage") != null &&
					mDataList.get(position).get("userImage") instanceof UserImage) {
				UserImage userImage = (UserImage) mDataList.get(position).get("userImage");
				userImage.setImageView(staff_list_headimg);
				ProgressBar staff_list_progressBar = (ProgressBar)itemView.findViewById(R.id.staff_list_progressBar);
				if(staff_list_progressBar != null) {
					userImage.setProgressBar(staff_list_progressBar);
				}
				mImageLoaderCallback.imageLoaded(userImage);
			}
		}
		
		// Conversation rows use the same mobile-marker rule as staff rows.
		if(mlayoutId == R.layout.conversation_list_item && itemView != null) {
			ImageView conversation_list_mobile = (ImageView)itemView.findViewById(R.id.conversation_list_mobile);
			try {
				if((mDataList.get(position).get("mobile") != null) && ((Integer.parseInt(mDataList.get(position)
						.get("mobile").toString()) == R.drawable.staff_mobile_android) || (Integer.parseInt(mDataList.get(position)
						.get("mobile").toString()) == R.drawable.staff_mobile_iphone))) {
					conversation_list_mobile.setVisibility(View.VISIBLE);
				} else if((mDataList.get(position).get("mobile") != null) && ((Integer.parseInt(mDataList.get(position)
						.get("mobile").toString()) != R.drawable.staff_mobile_android) && (Integer.parseInt(mDataList.get(position)
						.get("mobile").toString()) != R.drawable.staff_mobile_iphone))) {
					conversation_list_mobile.setVisibility(View.GONE);		
				}
			} catch(Exception e) {
				conversation_list_mobile.setVisibility(View.GONE);	
			}
		}
		
		// The unread badge's parent is shown unless "newnum" is null, an empty string or the
		// string "0"; since equals is used on the raw object, an Integer 0 still shows the badge.
		if(mlayoutId == R.layout.conversation_list_item) {
			TextView conversation_list_newnum = (TextView)itemView.findViewById(R.id.conversation_list_newnum);
			if((conversation_list_newnum != null) && mDataList.get(position).get("newnum") != null &&
					!mDataList.get(position).get("newnum").equals("") && !mDataList.get(position).get("newnum")
					.equals("0")) {
				((View)conversation_list_newnum.getParent()).setVisibility(View.VISIBLE);
			} else if(conversation_list_newnum != null){
				((View)conversation_list_newnum.getParent()).setVisibility(View.GONE);
			}
			
			// Conversation head images load through UserImage exactly as staff head images do.
			if(conversation_list_imageView != null && mDataList.get(position).get("userImage") != null &&
					mDataList.get(position).get("userImage") instanceof UserImage) {
				UserImage userImage = (UserImage) mDataList.get(position).get("userImage");
				userImage.setImageView(conversation_list_imageView);
				ProgressBar conversation_list_progressBar = (ProgressBar)itemView.findViewById(R.id.conversation_list_progressBar);
				if(conversation_list_progressBar != null) {
					userImage.setProgressBar(conversation_list_progressBar);
				}
				mImageLoaderCallback.imageLoaded(userImage);
			}
			
			// "top" must be an Integer; 1 selects the pinned-row background and any other value
			// the normal selector.
			if(((Integer) mDataList.get(position).get("top")).intValue() == 1){//置顶设置背景
				LinearLayout conversation_list_layout = (LinearLayout)itemView.findViewById(R.id.conversation_list_layout);
				conversation_list_layout.setBackgroundResource(R.drawable.listselectortop);
			}else{
				LinearLayout conversation_list_layout = (LinearLayout)itemView.findViewById(R.id.conversation_list_layout);
				conversation_list_layout.setBackgroundResource(R.drawable.listselector);
			}
		}
		
		// Group search rows show either a join control or a selection box depending on the keys
		// present.
		if(mlayoutId == R.layout.groupsearch_list_item) {
			TextView groupsearch_list_add = (TextView)itemView.findViewById(R.id.groupsearch_list_add);
			if(groupsearch_list_add != null) {
				// Passes the group id, its name and the position to mListener, with null as the
				// last argument.
				groupsearch_list_add.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(isIndexOutOfBounds(position)) {
							return;
						} 
						mListener.OnClick(Integer.parseInt(mDataList.get(
								position).get("id").toString()), mDataList.get(position).get("name").toString(),
								position, null);
					}
				});
				
				// Non-members see addtext2 on a button background; members see addtext1 on a
				// transparent background.
				if((mDataList.get(position).get("ismember") != null) && 
						!Boolean.parseBoolean(mDataList.get(position).get("ismember").toString())) {
					groupsearch_list_add.setText(mContext.getString(R.string.groupsearch_addtext2));
					groupsearch_list_add.setBackgroundResource(R.drawable.titlebar_button_background1);
				} else if((mDataList.get(position).get("ismember") != null) && 
						Boolean.parseBoolean(mDataList.get(position).get("ismember").toString())) {
					groupsearch_list_add.setText(mContext.getString(R.string.groupsearch_addtext1));
					groupsearch_list_add.setBackgroundResource(R.color.transparent);
				}
				
				// When "isselect" is present it runs after the membership check and replaces that
				// text with a blank and a select or selected drawable.
				if((mDataList.get(position).get("isselect") != null) && 
						!Boolean.parseBoolean(mDataList.get(position).get("isselect").toString())) {
					groupsearch_list_add.setText(" ");
					groupsearch_list_add.setBackgroundResource(R.drawable.groupsearch_select_default);
				} else if((mDataList.get(position).get("isselect") != null) && 
						Boolean.parseBoolean(mDataList.get(position).get("isselect").toString())) {
					groupsearch_list_add.setText(" ");
					groupsearch_list_add.setBackgroundResource(R.drawable.groupsearch_select_pressed);
				}
				
				// The intro line hides when "intro" is missing or blank after trimming.
				TextView groupsearch_list_intro = (TextView)itemView.findViewById(R.id.groupsearch_list_intro);
				boolean isNotSigntext = (mDataList.get(position).get("intro") != null 
						&& !"".equals(mDataList.get(position).get("intro").toString().trim())) ? true:false;
				if(isNotSigntext) {
					groupsearch_list_intro.setVisibility(View.VISIBLE);
				} else {
					groupsearch_list_intro.setVisibility(View.GONE);
				}
			}
		}
		
		// Group member rows use the same deleteimg/deletebutton toggle as conversations, but
		// delete through mListener.
		if(mlayoutId == R.layout.groupmember_list_item) {
			final ImageView groupmember_list_deleteimg = (ImageView)itemView
					.findViewById(R.id.groupmember_list_deleteimg);
			if(groupmember_list_deleteimg != null) {
				boolean isDeleteimg = Boolean.parseBoolean(mDataList.get(position).get("deleteimg").toString());
				boolean isDeletebutton = Boolean.parseBoolean(mDataList.get(position).get("deletebutton").toString());
				if(!isDeleteimg) {
					groupmember_list_deleteimg.setVisibility(View.GONE);
				} else {
					if(!isDeletebutton) {
						groupmember_list_deleteimg.setVisibility(View.VISIBLE);
						groupmember_list_deleteimg.setBackgroundResource(R.drawable.conversation_delete_img2);
					} else if(isDeletebutton) {
						groupmember_list_deleteimg.setVisibility(View.VISIBLE);
						groupmember_list_deleteimg.setBackgroundResource(R.drawable.conversation_delete_img1);
					}
				}
				// Flips "deletebutton" for this row and refreshes this adapter directly.
				groupmember_list_deleteimg.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						if(isIndexOutOfBounds(position)) {
							return;
						} 
						
						boolean isDeleteimg = Boolean.parseBoolean(mDataList.get(position).get("deletebutton").toString());
						if(!isDeleteimg) {
							mDataList.get(position).put("deletebutton", true);
						} else {
							mDataList.get(position).put("deletebutton", false);
						}
						// notifyDataSetChanged triggers a rebind, which reads the new flag to show
						// or hide the delete button.
						notifyDataSetChanged();
					}
				});
			}
			Button groupmember_list_deletebutton = (Button)itemView.findViewById(R.id.groupmember_list_deletebutton);
			if(groupmember_list_deletebutton != null) {
				if(!Boolean.parseBoolean(mDataList.get(position).get("deletebutton").toString())) {
					groupmember_list_deletebutton.setVisibility(View.INVISIBLE);
				} else {
					groupmember_list_deletebutton.setVisibility(View.VISIBLE);
				}
				// Sends the member id and position to mListener, with nulls for the other two
				// arguments.
				groupmember_list_deletebutton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(isIndexOutOfBounds(position)) {
							return;
						} 
						
						mListener.OnClick(Integer.parseInt(mDataList.get(position).get("id").
								toString()), null, position, null); 
					}
				});
			}
			
			// The mobile marker follows the same rule as staff and conversation rows.
			ImageView groupmember_list_mobile = (ImageView)itemView.findViewById(R.id.groupmember_list_mobile);
			try {
				if((mDataList.get(position).get("mobile") != null) && ((Integer.parseInt(mDataList.get(position)
						.get("mobile").toString()) == R.drawable.staff_mobile_android) || (Integer.parseInt(mDataList.get(position)
						.get("mobile").toString()) == R.drawable.staff_mobile_iphone))) {
					groupmember_list_mobile.setVisibility(View.VISIBLE);
				} else if((mDataList.get(position).get("mobile") != null) && ((Integer.parseInt(mDataList.get(position)
						.get("mobile").toString()) != R.drawable.staff_mobile_android) && (Integer.parseInt(mDataList.get(position)
						.get("mobile").toString()) != R.drawable.staff_mobile_iphone))) {
					groupmember_list_mobile.setVisibility(View.GONE);		
				}
			} catch(Exception e) {
				groupmember_list_mobile.setVisibility(View.GONE);	
			}
		}
		
		// Any layout containing framework_list_num gets the same fixed text on every bind.
		TextView tv = (TextView) itemView.findViewById(R.id.framework_list_num);
		if (tv != null) {
			tv.setText("新");
		}
		// In the contacts chooser the check image follows the activity's isChecked array at this
		// position, so that array must cover every row.
		if((mContext instanceof ContactsChooseActivity) && (itemView.findViewById(R.id.contacts_choice) != null)) {
			ImageView imgButton = (ImageView) itemView.findViewById(R.id.contacts_choice);
			if(!((ContactsChooseActivity)mContext).isChecked[position]){
				imgButton.setBackgroundResource(R.drawable.login_check_default);
			}else{
				imgButton.setBackgroundResource(R.drawable.login_check_pressed);
			}
		}
		return itemView;
	}

	/**
	 * True when the row's "title" equals one of eight menu string resources; getView uses it to
	 * pick between the list style and the centred button style of a menu row.
	 */
	private boolean isContains(int position) {
		if (mContext.getString(R.string.more_list_text13).equals(mDataList.get(position).get(
				"title")) || (mContext.getString(R.string.more_list_text2).equals(mDataList.get(
						position).get("title"))) || (mContext.getString(R.string.more_list_text10)
								.equals(mDataList.get(position).get("title")))
				|| (mContext.getString(R.string.groupapproval_text5).equals(mDataList.get(position)
						.get("title")))	|| (mContext.getString(R.string.more_list_text4).equals(
								mDataList.get(position).get("title")))
				|| (mContext.getString(R.string.more_list_text11).equals(mDataList.get(position)
						.get("title"))) || (mContext.getString(R.string.more_list_text6).equals(
								mDataList.get(position).get("title")))
				|| (mContext.getString(R.string.about_titlebar__titletext).equals(mDataList.get(
						position).get("title")))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Chooses separator visibility and a grouped background from the row's "key" string; a key
	 * matching none of the three groups leaves both as a recycled row had them.
	 */
	private void setListItemBg(View itemLine, LinearLayout itemlayout, int position) {
		// The first group shows the separator with groupinfo_item_bg1, the second shows it with
		// groupinfo_item_bg2, and the third hides it with groupinfo_item_bg3.
		if (mContext.getString(R.string.basedata_text2).equals(mDataList.get(position).get("key"))
				|| (mContext.getString(R.string.basedata_text5).equals(mDataList.get(position).get(
						"key")))) {
			itemLine.setVisibility(View.VISIBLE);
			itemlayout.setBackgroundResource(R.drawable.groupinfo_item_bg1);
		} else if ((mContext.getString(R.string.basedata_text4).equals(mDataList.get(position).get(
						"key"))) || (mContext.getString(R.string.basedata_text12).equals(mDataList
								.get(position).get("key")))
				|| (mContext.getString(R.string.basedata_text6).equals(mDataList.get(position).get(
						"key")))
				|| (mContext.getString(R.string.basedata_text10).equals(mDataList.get(position)
						.get("key")))) {
			itemLine.setVisibility(View.VISIBLE);
			itemlayout.setBackgroundResource(R.drawable.groupinfo_item_bg2);
		} else if ((mContext.getString(R.string.basedata_text13).equals(mDataList.get(position)
				.get("key")))
				|| (mContext.getString(R.string.basedata_text15).equals(mDataList.get(position)
						.get("key")))) {
			itemLine.setVisibility(View.GONE);
			itemlayout.setBackgroundResource(R.drawable.groupinfo_item_bg3);
		}
	}
	
	/**
	 * Styles a menu row: titles listed in isContains get icons, a grouped background and
	 * left-aligned 15sp black text; any other title becomes a centred 18sp white entry without
	 * icons.
	 */
	private void setTextSizeAndBackground(View more_list_line, int position, final TextView childView,
			ImageView headimgImage, ImageView arrowsImage, LinearLayout itemView) {
		// The padding is applied to the grandparent of the title text view, which must be a
		// LinearLayout.
		LinearLayout parentLayout = (LinearLayout) itemView.getParent();
		if (isContains(position)) {
			headimgImage.setVisibility(View.VISIBLE);
			arrowsImage.setVisibility(View.VISIBLE);
			// These two titles show the separator, use groupinfo_item_bg1 and get 20 top padding.
			if ((mContext.getString(R.string.more_list_text13).equals(mDataList.get(position).get(
					"title")))
					|| (mContext.getString(R.string.more_list_text11).equals(mDataList
							.get(position).get("title")))) {
				more_list_line.setVisibility(View.VISIBLE);
				itemView.setBackgroundResource(R.drawable.groupinfo_item_bg1);
				parentLayout.setPadding(parentLayout.getPaddingLeft(), 20,
						parentLayout.getPaddingRight(), parentLayout.getPaddingBottom());
			} else if ((mContext.getString(R.string.groupapproval_text5).equals(mDataList.get(
					position).get("title")))
					|| (mContext.getString(R.string.more_list_text6).equals(mDataList.get(position)
							.get("title")))) {
				// These two titles hide the separator, use groupinfo_item_bg3 and have no top
				// padding.
				more_list_line.setVisibility(View.GONE);
				itemView.setBackgroundResource(R.drawable.groupinfo_item_bg3);
				parentLayout.setPadding(parentLayout.getPaddingLeft(), 0,
						parentLayout.getPaddingRight(), parentLayout.getPaddingBottom());
			} else if ((mContext.getString(R.string.more_list_text2).equals(
					mDataList.get(position).get("title")))
					|| (mContext.getString(R.string.more_list_text10).equals(mDataList
							.get(position).get("title")))) {
				// These two titles show the separator, use groupinfo_item_bg2 and have no top
				// padding.
				more_list_line.setVisibility(View.VISIBLE);
				itemView.setBackgroundResource(R.drawable.groupinfo_item_bg2);
				parentLayout.setPadding(parentLayout.getPaddingLeft(),
						0, parentLayout.getPaddingRight(),
						parentLayout.getPaddingBottom());
			} else {
				// The remaining listed titles stand alone on the signature background with 20 top
				// padding.
				more_list_line.setVisibility(View.GONE);
				itemView.setBackgroundResource(R.drawable.personaldata_signature_bg);
				parentLayout.setPadding(parentLayout.getPaddingLeft(), 20,
						parentLayout.getPaddingRight(), parentLayout.getPaddingBottom());
			}
			childView.setGravity(Gravity.LEFT);
			// The float overload of setTextSize is in scaled pixels (sp).
			childView.setTextSize(15f);
			childView.setTextColor(0xFF000000);
		} else {
			// Titles outside the list hide both images and use the switch-user background.
			headimgImage.setVisibility(View.GONE);
			arrowsImage.setVisibility(View.GONE);
			itemView.setBackgroundResource(R.drawable.more_switchuserbg);
			more_list_line.setVisibility(View.GONE);
			parentLayout.setPadding(parentLayout.getPaddingLeft(), 20,
					parentLayout.getPaddingRight(), parentLayout.getPaddingBottom());
			childView.setGravity(Gravity.CENTER);
			childView.setTextSize(18f);
			childView.setTextColor(0xFFFFFFFF);
		}
		
	}
	
	/**
	 * Copies one row map into the cached views. Each named layout uses fixed indices into the
	 * ViewCache, and any other layout falls back to pairing values with views in map iteration
	 * order. For chat layouts it also decides how text, images, voice, files and folders are
	 * drawn.
	 */
	private void setDataToView(LinearLayout layout, ViewCache viewCache, int position) {
		// 获取数据
		Map<String, Object> map = mDataList.get(position);
		// The iterator is only consumed by the fallback branch at the end; the i and j counters
		// are the next TextView and ImageView indices for that branch.
		Iterator<String> iterator = map.keySet().iterator();
		int i = 0, j = 0;
		// Talk and history rows expect at least five text views, three image views and one button
		// in their caches, in the order given by mViewIds.
		if(mlayoutId == R.layout.talk_list_item 
				|| mlayoutId == R.layout.talkhistory_list_item) {
			// The bubble is blue for own messages and white for others, and its parent is aligned
			// bottom-right or bottom-left to match.
			if (layout != null) {
				if (map.get("isoneself") != null && Boolean.parseBoolean(map.get("isoneself")
						.toString())) {
					UpdateUI.newInstance().setBackground(mContext, layout, R.drawable.talk_message_bg1);
					((LinearLayout)layout.getParent()).setGravity(Gravity.BOTTOM | Gravity.RIGHT);
				} else {
					UpdateUI.newInstance().setBackground(mContext, layout, R.drawable.talk_message_bg2);
					((LinearLayout)layout.getParent()).setGravity(Gravity.BOTTOM | Gravity.LEFT);
				}
			}
			((TextView) viewCache.getTextViews().get(2)).setText(mContext
					.getString(R.string.talk_click_download));
			// Plain text means no "[ekimg]" tag and either no "[eksound]" tag or a sound tag with
			// no "filetype"; such rows hide the content image and show only the text.
			if ((map.get("content") != null) && (map.get("content").toString()
					.indexOf("[ekimg]") == -1)
					&& ((map.get("content").toString().indexOf("[eksound]") == -1)
					|| ((map.get("filetype") == null) && (map.get("content").toString()
							.indexOf("[eksound]") != -1)))) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, 
					    LinearLayout.LayoutParams.WRAP_CONTENT); 
				((TextView) viewCache.getTextViews().get(2)).setLayoutParams(lp);  
				((ImageView) viewCache.getImageViews().get(0)).setVisibility(View.GONE);
				((TextView) viewCache.getTextViews().get(2)).setVisibility(View.VISIBLE);
				// Text containing a URL is styled by Util so links are marked; other text is set
				// as is.
				if(Util.urlMatching(map.get("content").toString())) {
					Util.setUrlTextStyle(mContext, (TextView) viewCache.getTextViews().get(2),
							map.get("content").toString());
				} else {
					((TextView) viewCache.getTextViews().get(2)).setText(map.get("content")
							.toString());
				}
				// Face codes are converted after the text is set, so they take the place of the
				// raw codes in the text view.
				if (map.get("content").toString().contains("[face:")) {
					FaceUtil.getFaceUtil().addFacesToTextView(mContext, (TextView) viewCache
							.getTextViews().get(2), map.get("content").toString());
				}
				((TextView) viewCache.getTextViews().get(4)).setVisibility(View.GONE);
			} else if (map.get("content") != null && map.get("content").toString()
					.indexOf("[/ekimg]") != -1 && Integer.parseInt(map.get("fileState")
							.toString()) == 0 && ((map.get("fileid") != null) && (Integer.parseInt(map
									.get("fileid").toString()) != 0))) {
				// Second case: an image that is not yet local ("fileState" 0 with a non-zero
				// "fileid") shows a placeholder inside the bubble shape and its size text.
				LinearLayout img_layout = (LinearLayout) ((ImageView) viewCache.getImageViews()
						.get(0)).getParent();
				img_layout.setGravity(Gravity.CENTER);
				((ImageView) viewCache.getImageViews().get(0)).setVisibility(View.VISIBLE);
				((TextView) viewCache.getTextViews().get(2)).setVisibility(View.VISIBLE);
				((TextView) viewCache.getTextViews().get(2)).setText(map.get("fileSize").toString());
				// Screens taller than 1000 pixels use the larger placeholder drawable.
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
				Bitmap bm;
				if(dm.heightPixels > 1000) {
					bm = BitmapFactory.decodeResource(mContext.getResources(),
							R.drawable.talk_receive_default_h);
				} else {
					bm = BitmapFactory.decodeResource(mContext.getResources(),
							R.drawable.talk_receive_default);
				}
				// The bubble background is cleared because the spliced bitmap already draws the
				// bubble around the placeholder.
				layout.setBackgroundResource(R.color.transparent);
				if(map.get("isoneself") != null && Boolean.parseBoolean(map.get("isoneself")
						.toString())) {
					((ImageView) viewCache.getImageViews().get(0)).setBackgroundDrawable(
						UpdateUI.spliceBitmaps(mContext, bm, R.drawable.talk_message_bg1, true));
				} else {
					((ImageView) viewCache.getImageViews().get(0)).setBackgroundDrawable(
						UpdateUI.spliceBitmaps(mContext, bm, R.drawable.talk_message_bg2, false));
				}
				((ImageView) viewCache.getImageViews().get(0)).setScaleType(ImageView.ScaleType.MATRIX);
				((TextView) viewCache.getTextViews().get(4)).setVisibility(View.VISIBLE);
			} else if ((map.get("content") != null && map.get("content").toString()
					.indexOf("[/ekimg]") != -1)
					&& (Integer.parseInt(map.get("fileState").toString()) == 1
					|| (Integer.parseInt(map.get("fileState").toString()) == 0 && ((map
					.get("fileid") == null) || ((map.get("fileid") != null) && (Integer
					.parseInt(map.get("fileid").toString()) == 0)))))) {
				// Third case: the image was sent by this user or is already fetched ("fileState"
				// 1, or 0 without a server id); "fileState" must parse as an int for both image
				// cases.
				LinearLayout img_layout = (LinearLayout) ((ImageView) viewCache.getImageViews()
						.get(0)).getParent();
				img_layout.setGravity(Gravity.CENTER);
				((ImageView) viewCache.getImageViews().get(0)).setVisibility(View.VISIBLE);
				// The caption hides when the local file exists and otherwise shows theFileDeleted.
				File file = new File(map.get("filepath").toString());
				if (file.exists()) {
					((TextView) viewCache.getTextViews().get(2)).setVisibility(View.GONE);
				} else {
					((TextView) viewCache.getTextViews().get(2)).setVisibility(View.VISIBLE);
					((TextView) viewCache.getTextViews().get(2)).setText(mContext
							.getString(R.string.theFileDeleted));
				}
				
				// A cached "scaleBitmap" becomes the image background and the bubble is redrawn
				// behind it; without one the previous background is kept.
				Bitmap bm = (Bitmap) map.get("scaleBitmap");
				if(bm != null) {
					layout.setBackgroundResource(R.color.transparent);
					((ImageView) viewCache.getImageViews().get(0)).setBackgroundDrawable(
							new BitmapDrawable(bm));
					if (map.get("isoneself") != null && Boolean.parseBoolean(map.get("isoneself")
							.toString())) {
						UpdateUI.newInstance().setBackground(mContext, layout, R.drawable.talk_message_bg1);
					} else {
						UpdateUI.newInstance().setBackground(mContext, layout, R.drawable.talk_message_bg2);
					}
				}
				((ImageView) viewCache.getImageViews().get(0)).setScaleType(ImageView.ScaleType.MATRIX);
				((TextView) viewCache.getTextViews().get(4)).setVisibility(View.GONE);
			} else if ((map.get("content") != null && map.get("content").toString()
					.indexOf("[/eksound]") != -1) && (map.get("filetype") != null)) {
				((ImageView) viewCache.getImageViews().get(0)).setVisibility(View.VISIBLE);
				((TextView) viewCache.getTextViews().get(2)).setVisibility(View.VISIBLE);
				// Voice messages with a "filetype" show the play icon and the duration or size
				// from "fileSize".
				LinearLayout img_layout = (LinearLayout) ((ImageView) viewCache.getImageViews()
						.get(0)).getParent();
				// Full-width spaces pad the text on the side facing the icon, and own messages put
				// the icon on the right and the text on the left.
				if (map.get("isoneself") != null
						&& Boolean.parseBoolean(map.get("isoneself").toString())) {
					((TextView) viewCache.getTextViews().get(2)).setText("\u3000\u3000 "
							+ map.get("fileSize").toString() + "  ");
					if (map.get("isplay") != null && Boolean.parseBoolean(map.get("isplay")
							.toString())) {
						((ImageView) viewCache.getImageViews().get(0))
								.setBackgroundResource(R.drawable.talk_voicesms_myplay);
					} else {
						((ImageView) viewCache.getImageViews().get(0)).setBackgroundResource(
								R.drawable.talk_voicesms_myplay);
					}
					img_layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					((LinearLayout) ((TextView) viewCache.getTextViews().get(2)).getParent())
							.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				} else {
					((TextView) viewCache.getTextViews().get(2)).setText("  "
							+ map.get("fileSize").toString() + "\u3000\u3000 ");
					if (map.get("isplay") != null && Boolean.parseBoolean(map.get("isplay")
							.toString())) {
						((ImageView) viewCache.getImageViews().get(0)).setBackgroundResource(
								R.drawable.talk_voicesms_otherplay);
					} else {
						((ImageView) viewCache.getImageViews().get(0)).setBackgroundResource(
								R.drawable.talk_voicesms_otherplay);
					}
					img_layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					((LinearLayout) ((TextView) viewCache.getTextViews().get(2)).getParent())
							.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				}
				((TextView) viewCache.getTextViews().get(4)).setVisibility(View.GONE);
			}
			// The sender name is hidden on own messages.
			if (map.get("isoneself") != null
					&& Boolean.parseBoolean(map.get("isoneself").toString())) {
				((TextView) viewCache.getTextViews().get(1)).setVisibility(View.GONE);
			} else {
				((TextView) viewCache.getTextViews().get(1)).setVisibility(View.VISIBLE);
			}
			((TextView) viewCache.getTextViews().get(0)).setText(map.get("talkdate").toString());
			// The time text is always set, but shown only when "showdate" parses as true, so rows
			// can group messages under one date.
			if (map.get("showdate") != null
					&& Boolean.parseBoolean(map.get("showdate").toString())) {
				((TextView) viewCache.getTextViews().get(0)).setVisibility(View.VISIBLE);
			} else {
				((TextView) viewCache.getTextViews().get(0)).setVisibility(View.GONE);
			}
			((TextView) viewCache.getTextViews().get(1)).setText(map.get("name").toString());
			// Resets text width to wrap_content for every talk row; the file and folder branches
			// below then set a fixed width.
			LinearLayout.LayoutParams lp = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
			((TextView) viewCache.getTextViews().get(2)).setLayoutParams(lp);
			// File rows show an icon, the truncated file name with its size in HTML, and a receive
			// button whose label comes from the row's "bar" value.
			if ((map.get("content") != null) && map.get("content").toString().contains("[ekfile]")) {
				UpdateUI.newInstance().setBackground(mContext, layout, R.drawable.talk_filemessage_bg);
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
				
				// Spaces are removed before stripping tags, so a file name containing spaces is
				// shown without them.
				String content1 = map.get("content").toString().replaceAll(" ", "");
				String filepath = map.get("filepath").toString();
				// 去掉首尾的 [ekfile] 与 [/ekfile] 标签
				content1 = content1.substring(8, content1.length() - 9);
				String fileend = "";
				// Without a dot the whole name is the prefix and the extension stays empty.
				String fileprefix = content1;
				
				// The extension is everything after the last dot.
				if(content1.contains(".")) {
					fileend = content1.substring( content1.lastIndexOf(".") + 1 , 
							content1.length());
					// Long extensions keep only their last four characters; for "backup.archive"
					// the extension becomes "hive".
					if(fileend.length() > 4) {
						fileend = fileend.substring(fileend.length() - 4, fileend.length());
					}
					fileprefix = content1.substring( 0 , content1.lastIndexOf(".") );
				}
				
				// Length is measured in UTF-8 bytes so names with multi-byte characters shorten
				// sooner.
				int length = 0;
				try {
					length = content1.getBytes("UTF-8").length;
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// At 22 bytes or more the name becomes Util.substring(prefix, 15) followed by
				// "..." and the extension; for "verylongdocumentname.pdf" (24 bytes) it becomes
				// the shortened prefix plus "...pdf".
				if(length >= 22) {//一个中文汉字为3个字节，英文为1个

					content1 = Util.substring(fileprefix, 15) + "..."
							 + fileend;
				}
				
				// Non-breaking spaces indent the name to leave room for the file icon drawn to its
				// left.
				content1 = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#000000\">"
						+ content1 + "</font>";
				// "fileSize" must be a number of bytes here; Util.convertFileSize turns it into
				// the displayed size.
				String content2 = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#9C9C9C\"><small>" 
							+ Util.convertFileSize(Long.parseLong(map.get("fileSize").toString())) 
							+ "</small></font>";
				((ImageView) viewCache.getImageViews().get(0)).setVisibility(View.VISIBLE);
				((TextView) viewCache.getTextViews().get(2)).setVisibility(View.VISIBLE);
				Button button = ((Button) viewCache.getButtons().get(0));
				LinearLayout img_layout = (LinearLayout) ((ImageView) viewCache.getImageViews()
						.get(0)).getParent();
				// Padding on the icon's parent gives the file card its inner margin.
				img_layout.setPadding(20, 20, 20, 20);
				TalkService talkService = (TalkService) ActivityManagerUtil.getObject("TalkService");
				((TextView) viewCache.getTextViews().get(2)).setTextColor(0xFF000000);
				// File state is looked up on the group's platform for group chats and the current
				// platform otherwise.
				int platid = Constants.currentPlatid;
				if(mDataList.get(position).get("groupBean") != null) {
					platid = ((GroupBean)mDataList.get(position).get("groupBean")).getPlatid();
				}
				// TalkService must be registered; its stored state for this path decides the
				// second deleted case below.
				int filestate = talkService.getTalkFileStateByFilePath(platid, filepath);
				
				// The red aleadyDeleted note appears when the local file is missing and either the
				// row has no server id or the stored state is 1.
				if (!new File(filepath).exists()
						&& (Integer.parseInt(mDataList.get(position).get("fileid").toString()) == 0)) {
					((TextView) viewCache.getTextViews().get(2)).setText(Html.fromHtml(content1
							+ "<br>" + content2 + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#FF0000\"><small>"
							+ mContext.getString(R.string.aleadyDeleted) + "</small></font>"));
				} else if(!new File(filepath).exists() && (filestate == 1)) {
					((TextView) viewCache.getTextViews().get(2)).setText(Html.fromHtml(content1
							+ "<br>" + content2 + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#FF0000\"><small>"
							+ mContext.getString(R.string.aleadyDeleted) + "</small></font>"));
				} else {
					((TextView) viewCache.getTextViews().get(2)).setText(Html.fromHtml(content1
							+ "<br>" + content2));
				}
				
				// Text width follows exact screen heights: 480 gives 300, 800 or 854 gives 400,
				// 960 gives 500, and every other height gives 600.
				if (dm.heightPixels == 480) {
					LinearLayout.LayoutParams lp1 =new LinearLayout.LayoutParams(300,LinearLayout.LayoutParams.WRAP_CONTENT); 
					((TextView) viewCache.getTextViews().get(2)).setLayoutParams(lp1);
				} else if (dm.heightPixels == 800 || dm.heightPixels == 854) {
					LinearLayout.LayoutParams lp2 =new LinearLayout.LayoutParams(400,LinearLayout.LayoutParams.WRAP_CONTENT); 
					((TextView) viewCache.getTextViews().get(2)).setLayoutParams(lp2);
				} else if (dm.heightPixels == 960) {
					LinearLayout.LayoutParams lp3 =new LinearLayout.LayoutParams(500,LinearLayout.LayoutParams.WRAP_CONTENT); 
					((TextView) viewCache.getTextViews().get(2)).setLayoutParams(lp3);
				} else {
					LinearLayout.LayoutParams lp4 =new LinearLayout.LayoutParams(600,LinearLayout.LayoutParams.WRAP_CONTENT); 
					((TextView) viewCache.getTextViews().get(2)).setLayoutParams(lp4);
				}
				((TextView) viewCache.getTextViews().get(2)).setPadding(30, 0, 0, 0);
				((ImageView) viewCache.getImageViews().get(0)).setBackgroundResource(Util
						.getFileIcon(new File(filepath).getName()));
				// The button label is rebuilt from the map, so a row marked in progress keeps its
				// updateCancel label after scrolling.
				if((mDataList.get(position).get("bar") != null)
						&& (Integer.parseInt(mDataList.get(position).get("bar").toString()) == 0)) {
					button.setText(mContext.getString(R.string.updateCancel));
				} else {
					button.setText(mContext.getString(R.string.receivefile));
					// Any row not in progress is reset to a hidden bar with zero progress while it
					// is being bound.
					mDataList.get(position).put("bar", 8);
					mDataList.get(position).put("bar_size", 0);
				}
				img_layout.setGravity(Gravity.LEFT);
			} else if ((map.get("content") != null)
					&& map.get("content").toString().contains("[ekmdir]")) {
				// Folder rows follow the file layout but show a folder icon and a lookfolder
				// button.
				UpdateUI.newInstance().setBackground(mContext, layout, R.drawable.talk_filemessage_bg);
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

				String content1 = map.get("content").toString().replaceAll(" ", "");
				// 去掉首尾的 [ekmdir] 与 [/ekmdir] 标签
				content1 = content1.substring(8, content1.length() - 9);

				// Folder names are also measured in UTF-8 bytes.
				int length = 0;
				try {
					length = content1.getBytes("UTF-8").length;
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				// Names of 22 bytes or more become Util.substring(name, 18) followed by "...";
				// there is no extension to keep.
				if(length >= 22) {//一个中文汉字为3个字节，英文为1个
					content1 = Util.substring(content1, 18) + "...";
				} 
				
				content1 = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#000000\">"
						+ content1 + "</font>";
				// "fileSize" is shown as stored, without the size conversion used for files.
				String content2 = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#9C9C9C\"><small>" 
						+ map.get("fileSize").toString()
						+ "</small></font>";
				((ImageView) viewCache.getImageViews().get(0)).setVisibility(View.VISIBLE);
				((TextView) viewCache.getTextViews().get(2)).setVisibility(View.VISIBLE);
				
				LinearLayout img_layout = (LinearLayout) ((ImageView) viewCache.getImageViews()
						.get(0)).getParent();
				img_layout.setPadding(20, 20, 20, 20);
				
				((TextView) viewCache.getTextViews().get(2)).setText(Html.fromHtml(content1
						+ "<br>" + content2));
				
				if (dm.heightPixels == 480) {
					LinearLayout.LayoutParams lp1 =new LinearLayout.LayoutParams(300,LinearLayout.LayoutParams.WRAP_CONTENT); 
					((TextView) viewCache.getTextViews().get(2)).setLayoutParams(lp1);
				} else if (dm.heightPixels == 800 || dm.heightPixels == 854) {
					LinearLayout.LayoutParams lp2 =new LinearLayout.LayoutParams(400,LinearLayout.LayoutParams.WRAP_CONTENT); 
					((TextView) viewCache.getTextViews().get(2)).setLayoutParams(lp2);
				} else if (dm.heightPixels == 960) {
					LinearLayout.LayoutParams lp3 =new LinearLayout.LayoutParams(500,LinearLayout.LayoutParams.WRAP_CONTENT); 
					((TextView) viewCache.getTextViews().get(2)).setLayoutParams(lp3);
				} else {
					LinearLayout.LayoutParams lp4 =new LinearLayout.LayoutParams(600,LinearLayout.LayoutParams.WRAP_CONTENT); 
					((TextView) viewCache.getTextViews().get(2)).setLayoutParams(lp4);
				}
				((TextView) viewCache.getTextViews().get(2)).setPadding(30, 0, 0, 0);
				
				// Button 0 is labelled lookfolder; the click handler in getView sends its packid
				// and content to the listener.
				Button button = ((Button) viewCache.getButtons().get(0));
				button.setText(mContext.getString(R.string.lookfolder));
				((ImageView) viewCache.getImageViews().get(0)).setBackgroundResource(R.drawable.folder);
				
				img_layout.setGravity(Gravity.LEFT);
			}
			// The failure marker (image 1 and its parent) shows only when "failure" is 0 and the
			// file at "filepath" exists, so talk rows that carry "failure" must also carry
			// "filepath".
			if ((map.get("failure") != null)
					&& Integer.parseInt(map.get("failure").toString()) == 0 
					&& (new File(map.get("filepath").toString()).exists())) {
				((View) ((ImageView) viewCache.getImageViews().get(1)).getParent())
						.setVisibility(View.VISIBLE);
				((ImageView) viewCache.getImageViews().get(1)).setVisibility(View.VISIBLE);
			} else {
				((ImageView) viewCache.getImageViews().get(1)).setVisibility(View.INVISIBLE);
				((View) ((ImageView) viewCache.getImageViews().get(1)).getParent())
						.setVisibility(View.GONE);
			}
			// "newvoice" 0 shows the new-voice marker and hides the button, "newfile" 0 shows the
			// receive button, and anything else hides both; the marker is not touched in the
			// "newfile" case.
			if ((map.get("newvoice") != null)
					&& Integer.parseInt(map.get("newvoice").toString()) == 0) {//新语音
				((ImageView) viewCache.getImageViews().get(2)).setVisibility(View.VISIBLE);
				((View) ((ImageView) viewCache.getImageViews().get(2)).getParent()).setVisibility(View.VISIBLE);
				((Button) viewCache.getButtons().get(0)).setVisibility(View.GONE);
			} else if ((map.get("newfile") != null)
					&& Integer.parseInt(map.get("newfile").toString()) == 0) {//新接收文件
				((Button) viewCache.getButtons().get(0)).setVisibility(View.VISIBLE);
			} else {
				((ImageView) viewCache.getImageViews().get(2)).setVisibility(View.GONE);
				((View) ((ImageView) viewCache.getImageViews().get(2)).getParent()).setVisibility(View.GONE);
				((Button) viewCache.getButtons().get(0)).setVisibility(View.GONE);
			}
		} else if(mlayoutId == R.layout.department_list_item) {
			((TextView) viewCache.getTextViews().get(0)).setText(map.get("id").toString());
			((TextView) viewCache.getTextViews().get(1)).setText(map.get("parentid").toString());
			((ImageView) viewCache.getImageViews().get(0)).setBackgroundResource((Integer) map.get("img"));
			((TextView) viewCache.getTextViews().get(2)).setText(map.get("title").toString());
			((TextView) viewCache.getTextViews().get(3)).setText(map.get("leaf").toString());
		} else if(mlayoutId == R.layout.staff_list_item) {
			((TextView) viewCache.getTextViews().get(0)).setText(map.get("sign").toString());
			((TextView) viewCache.getTextViews().get(1)).setText(map.get("id").toString());
			((ImageView) viewCache.getImageViews().get(0)).setBackgroundResource((Integer) map.get("status"));
			((ImageView) viewCache.getImageViews().get(1)).setBackgroundResource((Integer) map.get("headimg"));
			((TextView) viewCache.getTextViews().get(2)).setText(map.get("name").toString());
			// Staff maps must hold an Employee, whose department id fills text view 3.
			Employee employee = (Employee)map.get("employee");
			((TextView) viewCache.getTextViews().get(3)).setText(employee.getDepid());
			((TextView) viewCache.getTextViews().get(4)).setText(map.get("deptname").toString());
			((ImageView) viewCache.getImageViews().get(2)).setBackgroundResource((Integer) map.get("arrowhead"));
			((ImageView) viewCache.getImageViews().get(3)).setBackgroundResource((Integer) map.get("mobile"));
		} else if(mlayoutId == R.layout.contacts_listitem) {
			((TextView) viewCache.getTextViews().get(0)).setText(map.get("id").toString());
			((ImageView) viewCache.getImageViews().get(0)).setBackgroundResource((Integer) map.get("headimg"));
			((TextView) viewCache.getTextViews().get(1)).setText(map.get("name").toString());
		} else if(mlayoutId == R.layout.groupsearch_list_item) {
			((TextView) viewCache.getTextViews().get(0)).setText(map.get("id").toString());
			((TextView) viewCache.getTextViews().get(1)).setText(map.get("validateType").toString());
			((TextView) viewCache.getTextViews().get(2)).setText(map.get("intro").toString());
			((ImageView) viewCache.getImageViews().get(0)).setBackgroundResource((Integer) map.get("headimg"));
			((TextView) viewCache.getTextViews().get(3)).setText(map.get("name").toString());
		} else if(mlayoutId == R.layout.grouplist_list_item) {
			((ImageView) viewCache.getImageViews().get(1)).setBackgroundResource((Integer) map.get("headimg"));
			((TextView) viewCache.getTextViews().get(1)).setText(map.get("name").toString());
		} else if(mlayoutId == R.layout.conversation_list_item) {
			// Conversation rows require "content"; without a face code it is set directly,
			// otherwise FaceUtil fills the view.
			if(!map.get("content").toString().contains("[face:")) {
				((TextView) viewCache.getTextViews().get(0)).setText(map.get("content")
						.toString());
			}
			
			if((map.get("content") != null) && map.get("content")
					.toString().contains("[face:")) {
				FaceUtil.getFaceUtil().addFacesToTextView(mContext, (TextView) viewCache
						.getTextViews().get(0), map.get("content").toString());
			}
			
			((TextView) viewCache.getTextViews().get(1)).setText(map.get("id").toString());
			((TextView) viewCache.getTextViews().get(2)).setText(map.get("talkdate").toString());
			((ImageView) viewCache.getImageViews().get(0)).setBackgroundResource((Integer) map.get("status"));
			((ImageView) viewCache.getImageViews().get(1)).setBackgroundResource((Integer) map.get("headimg"));
			((TextView) viewCache.getTextViews().get(3)).setText(map.get("name").toString());
			((TextView) viewCache.getTextViews().get(4)).setText(map.get("employee_id").toString());
			((ImageView) viewCache.getImageViews().get(2)).setBackgroundResource((Integer) map.get("mobile"));
			((TextView) viewCache.getTextViews().get(5)).setText(map.get("newnum").toString());
		} else if(mlayoutId == R.layout.groupmember_list_item) {
			((TextView) viewCache.getTextViews().get(0)).setText(map.get("sign").toString());
			((TextView) viewCache.getTextViews().get(1)).setText(map.get("id").toString());
			((ImageView) viewCache.getImageViews().get(0)).setBackgroundResource((Integer) map.get("status"));
			((TextView) viewCache.getTextViews().get(2)).setText(map.get("membertypename").toString());
			((ImageView) viewCache.getImageViews().get(1)).setBackgroundResource((Integer) map.get("headimg"));
			((TextView) viewCache.getTextViews().get(3)).setText(map.get("name").toString());
			((TextView) viewCache.getTextViews().get(4)).setText(map.get("membertype").toString());
			((ImageView) viewCache.getImageViews().get(2)).setBackgroundResource((Integer) map.get("mobile"));
		} else if((mlayoutId == R.layout.systemmessage_list_item) 
				|| (mlayoutId == R.layout.systemhistory_list_item)) {
			((TextView) viewCache.getTextViews().get(0)).setText(map.get("content").toString());
			((ImageView) viewCache.getImageViews().get(0)).setBackgroundResource((Integer) map.get("headimg"));
			((TextView) viewCache.getTextViews().get(1)).setText(map.get("id").toString());
			((TextView) viewCache.getTextViews().get(2)).setText(map.get("talkdate").toString());
			((TextView) viewCache.getTextViews().get(3)).setText(map.get("msgurl").toString());
			((TextView) viewCache.getTextViews().get(4)).setText(map.get("sendname").toString());
		} else if(mlayoutId == R.layout.office_list_item) {
			((TextView) viewCache.getTextViews().get(0)).setText(map.get("img_url").toString());
			((ImageView) viewCache.getImageViews().get(0)).setBackgroundResource((Integer) map.get("img"));
			((TextView) viewCache.getTextViews().get(1)).setText(map.get("id").toString());
			((TextView) viewCache.getTextViews().get(2)).setText(map.get("num").toString());
			((TextView) viewCache.getTextViews().get(3)).setText(map.get("url").toString());
			((TextView) viewCache.getTextViews().get(4)).setText(map.get("name").toString());
		} else if((mlayoutId == R.layout.broadcast_list_item) || (mlayoutId == R.layout.broadhistory_list_item)) {
			((TextView) viewCache.getTextViews().get(0)).setText(map.get("content").toString());
			((ImageView) viewCache.getImageViews().get(0)).setBackgroundResource((Integer) map.get("headimg"));
			((TextView) viewCache.getTextViews().get(1)).setText(map.get("id").toString());
			((TextView) viewCache.getTextViews().get(2)).setText(map.get("talkdate").toString());
			((TextView) viewCache.getTextViews().get(3)).setText(map.get("sendname").toString());
		} else if(mlayoutId == R.layout.userchoice_list_item) {
			((TextView) viewCache.getTextViews().get(0)).setText(map.get("sign").toString());
			((TextView) viewCache.getTextViews().get(1)).setText(map.get("id").toString());
			((TextView) viewCache.getTextViews().get(2)).setText(map.get("deptname").toString());
			((TextView) viewCache.getTextViews().get(3)).setText(map.get("name").toString());
			// User choice rows also take the department id from the row's Employee, which must be
			// present.
			Employee employee = (Employee)map.get("employee");
			((TextView) viewCache.getTextViews().get(4)).setText(employee.getDepid());
			((ImageView) viewCache.getImageViews().get(0)).setBackgroundResource((Integer) map.get("arrowhead"));
			((ImageView) viewCache.getImageViews().get(1)).setBackgroundResource((Integer) map.get("headimg"));
		} else if(mlayoutId == R.layout.depchoice_list_item) {
			((TextView) viewCache.getTextViews().get(0)).setText(map.get("id").toString());
			((TextView) viewCache.getTextViews().get(1)).setText(map.get("parentid").toString());
			((ImageView) viewCache.getImageViews().get(0)).setBackgroundResource((Integer) map.get("img"));
			((TextView) viewCache.getTextViews().get(2)).setText(map.get("title").toString());
			((TextView) viewCache.getTextViews().get(3)).setText(map.get("leaf").toString());
			((ImageView) viewCache.getImageViews().get(1)).setBackgroundResource((Integer) map.get("arrowhead"));
		} else if(mlayoutId == R.layout.basedata_list_item) {
			((TextView) viewCache.getTextViews().get(0)).setText(map.get("key").toString());
			((TextView) viewCache.getTextViews().get(1)).setText(map.get("value").toString());
			((ImageView) viewCache.getImageViews().get(0)).setBackgroundResource((Integer) map.get("img"));
		} else {
			// Fallback binding pairs values with views in whatever order the map's key set
			// iterates, so that order decides which view each value reaches.
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				// "bg" is skipped because getView applies it as a row background for department
				// rows.
				if (!key.equals("bg")) {
					if ((map.get(key) != null)
							&& ("String".equals(map.get(key).getClass().getSimpleName()))) {
						// String values beyond the cached TextView count are dropped, but the
						// counter still advances.
						if (i < viewCache.getTextViews().size()) {
							TextView textView = (TextView) viewCache.getTextViews().get(i);
							if(!map.get(key).toString().contains("[face:")) {
								textView.setText(map.get(key).toString());
							}
							if((map.get(key).toString().contains("[face:"))) {//用于解析表情
								FaceUtil.getFaceUtil().addFacesToTextView(mContext, textView,
										map.get(key).toString());
							}
						}
						i++;
					} else if ((map.get(key) != null)
							&& ("Integer".equals(map.get(key).getClass().getSimpleName()))) {
						// Integer values are used as drawable ids on the next cached ImageView
						// with no bounds check, so a map must not hold more Integer values than
						// the row has image views.
						ImageView imageView = (ImageView) viewCache.getImageViews().get(j);
						imageView.setBackgroundResource((Integer) map.get(key));
						j++;
					}
				}
			}
		}
	}
	
	/**
	 * Recycles every cached scaled bitmap and empties the shared list; call notifyDataSetChanged
	 * afterwards so no row still draws a recycled bitmap.
	 */
	public void recycleList() {
		if(mDataList != null) {
			for(Map<String, Object> map: mDataList) {
				if(map != null && map.get("scaleBitmap") != null) {
					((Bitmap)map.get("scaleBitmap")).recycle();
				}
			}
			// Clearing empties the caller's own list as well, since the adapter holds that same
			// list object.
			mDataList.clear();
		}
	}
	
	/**
	 * Releases bitmaps and every reference; after this call mDataList is null, so getCount or
	 * getView would throw and the adapter must not stay attached to a list view.
	 */
	public void onDestroy() {
		if(mDataList != null) {
			for(Map<String, Object> map: mDataList) {
				if(map != null && map.get("scaleBitmap") != null) {
					((Bitmap)map.get("scaleBitmap")).recycle();
				}
			}
			mDataList.clear();
			mDataList = null;
		}
		mLayoutInflater = null;
		mlayoutId = 0;
		if(mViewIds != null) {
			mViewIds.clear();
			mViewIds = null;
		}
		mContext = null;
		mDeleteimg = null;
		mShortcut_list_imageView = null;
		shortcut_list_imageView_del = null;
		mDeleteButton = null;
		mListener = null;
		mDownloadListener = null;
		mImageLoaderCallback = null;
		mOnLongClickListeners = null;
		// Also tells the shared FaceUtil instance to release its resources, which affects every
		// other user of that instance.
		FaceUtil.getFaceUtil().onDestroy();
	}
	
	public boolean checkInstalled() {
		// Scans the full installed package list returned for the given flags and returns true on
		// the first package whose name matches the fixed name exactly.
		List<PackageInfo> pkgs =mContext.getPackageManager().getInstalledPackages(8192);
		for (PackageInfo pkg : pkgs) {
			if (pkg.packageName.equals("com.google.im.view")) {
				return true;
			}
		}
		return false;
	}
	
}
