/*
 * Tracks which conference users are currently speaking, keyed by user id, and broadcasts the
 * speaking user's name and the list of speaking ids through MainBusiness. A speaking report adds
 * the user at once, while a not-speaking report only starts a 2000 ms removal timer on the main
 * thread. A new speaking report cancels that timer, so short pauses do not drop the user from the
 * list. Removed entries go into a pool queue and are reused for later speakers. Every change to
 * the map's membership ends in a rebuilt, comma-separated id broadcast.
 */
package com.cydelix.client.tangsdkwapper;

import android.os.Handler;
import android.os.Looper;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.net.utils.LogUtil;
import com.tang.gnettangsdk.IGNetTangUser;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SpeakingStateMgr {
	public static final String tag = "SpeakingStateMgr";
	public static final int DELAY_MS = 2000;
	/**
	 * Current speakers by user id; a user is present from the first speaking report until the
	 * delayed or direct removal runs.
	 */
	private ConcurrentHashMap<Long, SpeakingBean> speakingUserMap = new ConcurrentHashMap<Long, SpeakingBean>();
	/**
	 * Pool of SpeakingBean objects taken out of the map, reused by getNewBean instead of
	 * allocating new ones.
	 */
	private ConcurrentLinkedQueue<SpeakingBean> tempQueue = new ConcurrentLinkedQueue<SpeakingBean>();
	private Handler mHandler;

	public void clear() {
		// Each current bean goes back to the pool before the map is emptied; this broadcasts no id
		// change.
		Iterator<Map.Entry<Long, SpeakingBean>> it = speakingUserMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Long, SpeakingBean> entry = it.next();
			tempQueue.add(entry.getValue());
		}
		speakingUserMap.clear();
	}

	/**
	 * 成员发言状态改变的时候通知ui更新
	 * 有可能不是发言状态，但是在delay延时中，则会立刻移除Runnable，状态保持发言
	 * 1，发言
	 * 2，停止发言
	 */
	public void updateSpeakingUserList(IGNetTangUser sdkUser) {
		CbTangUser user = CbTangUser.makeUser(sdkUser, -1);
		final long theUserId = sdkUser.getUserID();
		if (CbTangUser.IsSpeaking.isSpeaking(sdkUser)) {
			// The name broadcast goes out on every speaking report, including repeats for a user
			// already in the map.
			MainBusiness.getInstance().broadcastAudio("onCbSpeakingNamesChanged", user.getUserName().trim());
			if (speakingUserMap.containsKey(theUserId)) {
				SpeakingBean sb = speakingUserMap.get(theUserId);
				// The user is already listed, so cancelling any pending removal keeps them
				// speaking without a new id broadcast. For example, a user stops at t=1000 ms
				// (removal due at t=3000), speaks again at t=2500, and stays in the map.
				getHandler().removeCallbacks(sb.getRunnable());
				LogUtil.d(tag, "updateSpeakingUserList() userId=" + theUserId+",name="+sb.getName()+",speaking,cancel timer");
			} else {
				speakingUserMap.put(theUserId, getNewBean(theUserId, user.getUserName().trim()));
				notifySpeakingNamesChanged();
				LogUtil.d(tag, "updateSpeakingUserList() ADD: userId=" + theUserId+",name="+sdkUser.getUserName()+",change to " + "speaking");
			}
		} else {
			// A not-speaking report only schedules removal; a user who was never in the map is
			// ignored.
			delayRemoveSpeakingUser(theUserId);
		}
	}

	/**
	 * 直接立刻删除发言成员，不延时
	 */
	public void removeSpeakingUser(long userId) {
		LogUtil.d(tag, "removeSpeakingUser() DEL: userId=" + userId);
		// Removal and pending timers are independent; a timer that fires later finds no entry and
		// does nothing.
		SpeakingBean sbean = speakingUserMap.remove(userId);
		if (null == sbean) {
			LogUtil.d(tag, "removeSpeakingUser() null==bean userId=" + userId);
		} else {
			tempQueue.add(sbean);
			notifySpeakingNamesChanged();
		}
	}

	/**
	 * 延时移除
	 */
	private boolean delayRemoveSpeakingUser(long userId) {
		// True only when a removal timer was actually posted.
		boolean res = false;
		LogUtil.d(tag, "delayRemoveSpeakingUser() userId=" + userId);
		if (speakingUserMap.containsKey(userId)) {
			SpeakingBean bean = speakingUserMap.get(userId);
			if (null == bean) {
				LogUtil.d(tag, "delayRemoveSpeakingUser() null==bean");
			} else {
				LogUtil.d(tag, "delayRemoveSpeakingUser() begin timer,name="+bean.getName()+",DELAY_MS=" + DELAY_MS);
				// The same Runnable instance is posted each time, so a speaking report can cancel
				// it with removeCallbacks.
				getHandler().postDelayed(bean.getRunnable(), DELAY_MS);
				res = true;
			}
		} else {
			LogUtil.d(tag, "delayRemoveSpeakingUser() not in map, userId=" + userId);
		}
		return res;
	}

	/**
	 * 把发言者ID拼接起来，多个用","隔开，此方法在各种导致发言者发生具体变化的地方执行
	 * 会对缓存的发言者做一次检测
	 */
	private void notifySpeakingNamesChanged() {
		StringBuffer sids = new StringBuffer();

		// ConcurrentHashMap allows removing entries while iterating it, which the cache check
		// below relies on.
		Iterator<Map.Entry<Long, SpeakingBean>> it = speakingUserMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Long, SpeakingBean> entry = it.next();

			SpeakingBean bean = entry.getValue();
			long userId = bean.getUserId();
			CbTangUser user = MainBusiness.getInstance().getUserByID(userId);
			// Users that MainBusiness no longer knows are dropped here, so they are left out of
			// the broadcast ids.
			if (null == user) {
				/*不在缓存中了，删除它*/
				speakingUserMap.remove(userId);
				LogUtil.d(tag, "notifySpeakingNamesChanged() not in cache, so DEL: userId=" + userId);
			}else{
				sids.append(bean.getUserId()).append(",");
			}
		}
		
		// Strips the trailing comma: ids 3, 5 and 9, with 5 missing from the cache, give "3,9". An
		// empty map yields an empty string, which is still broadcast.
		if(sids.length()>0){
			sids.deleteCharAt(sids.length()-1);
		}
		
		LogUtil.d(tag, "notifySpeakingNamesChanged() ids=[" + sids.toString() + "]");
		MainBusiness.getInstance().broadcastAudio("onCbSpeakingIdsChanged", sids.toString());
	}

	/**
	 * Map entry for one speaker; its fields are reset by init when it is reused from the pool.
	 */
	public class SpeakingBean {
		private long userId;
		private String name;
		private Runnable removeRunnable;

		public SpeakingBean(long userId, String name) {
			init(userId, name);
		}

		public void init(long userId, String name) {
			this.userId = userId;
			this.name = name;
		}

		public long getUserId() {
			return userId;
		}

		public String getName() {
			return name;
		}

		public Runnable getRunnable() {
			if (null == removeRunnable) {
				// The Runnable is created once per bean and reads the bean's current userId and
				// name fields when it runs, so it still matches after init reuses the bean.
				removeRunnable = new Runnable() {
					@Override
					public void run() {
						// The removal and broadcast happen only if the entry is still present; an
						// already removed user produces no second broadcast.
						SpeakingBean bean = speakingUserMap.remove(userId);
						if (null != bean) {
							tempQueue.add(bean);
							LogUtil.d(tag, "runnable() DEL: userId=" + userId+",name="+name+",change to mute");
							notifySpeakingNamesChanged();
						}
					}
				};
			}
			return removeRunnable;
		}
	}

	private SpeakingBean getNewBean(long userId, String name) {
		// Reuses a pooled bean when there is one; otherwise a new bean is created.
		SpeakingBean bean = tempQueue.poll();
		if (null == bean) {
			bean = new SpeakingBean(userId, name);
		} else {
			bean.init(userId, name);
		}
		return bean;
	}

	private Handler getHandler() {
		if (null == mHandler) {
			// Bound to the main looper, so removal runnables and their broadcasts run on the UI
			// thread.
			mHandler = new Handler(Looper.getMainLooper());
		}
		return mHandler;
	}
}
