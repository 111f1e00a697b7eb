/*
 * Holds one user's permission settings as one map per feature, plus hide-time windows and login
 * timing. Callers fill it through the put methods and then query it. Most containsX checks test
 * the stored text with String.contains. contains() instead looks up a getter by name and tests
 * exact comma-separated tokens. isBetween derives the current wall-clock time from loginTime and
 * the value set by setUptimeMillis, so both must be set before it is called.
 */
package com.gardevik.im.bean;

import android.os.SystemClock;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Authority {
	/**
	 * Entries are keyed by names such as "User", "DeptIC", "RoleIC" or "RoleGroupIC", and their
	 * values are id lists held as text.
	 */
	private Map<String, String> newsBroadcast = new HashMap<String, String>();
	private Map<String, String> readStealthUser = new HashMap<String, String>();
	private Map<String, String> lmitReadUser = new HashMap<String, String>();
	private Map<String, String> fileDistribution = new HashMap<String, String>();
	private Map<String, String> lmitCall = new HashMap<String, String>();
	private Map<String, String> limitedUserCanNotSee = new HashMap<String, String>();
	private Map<String, String> limitedViewDeptAndRole = new HashMap<String, String>();
	private Map<String, String> viewPhoneNumber = new HashMap<String, String>();
	private Map<String, String> limitedViewUserInformation = new HashMap<String, String>();
	/**
	 * Time-of-day windows read by isBetween, where each HideDate gives its from and to as "HH:mm"
	 * text.
	 */
	private List<HideDate> dates = new ArrayList<HideDate>();
	/**
	 * Starts true, so stealth stays allowed until setAllowStealth(false) is called.
	 */
	private boolean allowStealth = true;
	private Map<String, String> createMeetingRoom = new HashMap<String, String>();
	private Map<String, String> fileSpace = new HashMap<String, String>();
	
	public void putNewsBroadcast(String key, String info) {
		newsBroadcast.put(key, info);
	}

	public String getNewsBroadcast(String key) {
		return newsBroadcast.get(key);
	}
	
	/**
	 * Finds a method declared on this class by name that takes one String, calls it with key, and
	 * splits the result on commas to check for an exact token. For example,
	 * contains("getLmitCall", "User", "42") with User stored as "41,42" returns true. A missing
	 * method, a null stored value or a null info all end in the catch and give false.
	 */
	public boolean contains(String method, String key, String info) {
		try {
			Method m = this.getClass().getDeclaredMethod(method, String.class);
			String[] results = ((String) m.invoke(this, key)).split(",");
			for (String s : results) {
				if (info.equals(s)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void putReadStealthUser(String key, String info) {
		readStealthUser.put(key, info);
	}

	public String getReadStealthUser(String key) {
		return readStealthUser.get(key);
	}

	public void putLmitReadUser(String key, String info) {
		lmitReadUser.put(key, info);
	}

	public String getLmitReadUser(String key) {
		return lmitReadUser.get(key);
	}

	public void putFileDistribution(String key, String info) {
		fileDistribution.put(key, info);
	}

	public String getFileDistribution(String key) {
		return fileDistribution.get(key);
	}

	public void putLmitCall(String key, String info) {
		lmitCall.put(key, info);
	}

	public String getLmitCall(String key) {
		return lmitCall.get(key);
	}

	public void putLimitedUserCanNotSee(String key, String info) {
		limitedUserCanNotSee.put(key, info);
	}

	public String getLimitedUserCanNotSee(String key) {
		return limitedUserCanNotSee.get(key);
	}

	public void putLimitedViewDeptAndRole(String key, String info) {
		limitedViewDeptAndRole.put(key, info);
	}

	public String getLimitedViewDeptAndRole(String key) {
		return limitedViewDeptAndRole.get(key);
	}
	
    public void putViewPhoneNumber(String key,String info) {
        viewPhoneNumber.put(key,info);
    }

    public String getViewPhoneNumber(String key) {
        return viewPhoneNumber.get(key);
    }
    
    public void putLimitedViewUserInformation(String key,String info) {
        limitedViewUserInformation.put(key,info);
    }

    public String getLimitedViewUserInformation(String key) {
        return limitedViewUserInformation.get(key);
    }

	private String loginTime;
	private long uptimeMillis;
	public void setLoginTime(String date) {
		this.loginTime = date;
	}
	public String getLoginTime() {
		return loginTime;
	}
	public List<HideDate> getDates() {
		return dates;
	}

	public void addDate(HideDate date) {
		dates.add(date);
	}
	public boolean isAllowStealth() {
		return allowStealth;
	}

	public void setAllowStealth(boolean allowStealth) {
		this.allowStealth = allowStealth;
	}
	/**
	 * If the argument is SystemClock.uptimeMillis() read at some moment, the stored value is that
	 * moment moved onto the elapsedRealtime clock. With elapsedRealtime 10,000, uptimeMillis 8,000
	 * and an argument of 8,000, it stores 10,000. isBetween subtracts this from the current
	 * elapsedRealtime.
	 */
	public void setUptimeMillis(long uptimeMillis) {
		// kept on the clock that also runs while the device sleeps
		this.uptimeMillis = SystemClock.elapsedRealtime() - SystemClock.uptimeMillis() + uptimeMillis;
	}
	/**
	 * This returns true when the current clock time falls strictly inside any HideDate from/to
	 * range, compared as HH:mm. Login at "2024-01-01 08:00" with 90 minutes since setUptimeMillis,
	 * sleep included, gives "09:30". That lies inside 09:00–10:00 but not inside 09:30–10:00.
	 */
	public boolean isBetween() {
		try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
            // loginTime must be in "yyyy-MM-dd HH:mm" form. A null or differently formatted value
            // throws, is caught, and the method returns false.
            long loginTime1 = sdf1.parse(loginTime).getTime();
            // 当前时间 = 登录时间 + 登录后经过的时间，只取时分部分
            String curTime2 = sdf1.format(new Date(SystemClock.elapsedRealtime()
                    - uptimeMillis + loginTime1)).split(" ")[1];
            // Parsing only "HH:mm" puts every time on the same epoch day in the default time zone,
            // so the date plays no part. A window whose from is later than its to, such as 22:00
            // to 06:00, can never match.
            long curTime = sdf2.parse(curTime2).getTime();
			for (HideDate date : dates) {
				long from = sdf2.parse(date.getFrom()).getTime();
				long to = sdf2.parse(date.getTo()).getTime();
				// The first matching window ends the loop, and an empty dates list gives false.
				if (curTime > from && curTime < to) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
    public void putCreateMeetingRoom(String key,String info) {
        createMeetingRoom.put(key,info);
    }

    public String getCreateMeetingRoom(String key) {
        return createMeetingRoom.get(key);
    }
    
    public void putFileSpace(String key,String info) {
        fileSpace.put(key,info);
    }

    public String getFileSpace(String key) {
        return fileSpace.get(key);
    }
    /**
     * @return 是否可以隐身
     */
	public boolean containsReadStealthUser(String dep_id,String accid) {
		// With neither a "DeptIC" nor a "User" entry the check passes for everyone, and otherwise
		// either match is enough. String.contains matches substrings of the stored text, so accid
		// "2" is found in "12,13", unlike the token match in contains().
		return ((readStealthUser.get("DeptIC")==null&&readStealthUser.get("User")==null)
				||(readStealthUser.get("User")!=null&&readStealthUser.get("User").contains(accid))
				||(readStealthUser.get("DeptIC")!=null&&readStealthUser.get("DeptIC").contains(dep_id)));
	}
	/**
	 * @return 是否对其他用户可见
	 */
	public boolean containsShowUser(String dep_id,String accid){
		// The limitedUserCanNotSee part passes when every stored entry, User or DeptIC,
		// excludes the id.
		return  ((lmitReadUser.get("DeptIC")==null&&lmitReadUser.get("User")==null)
				||(lmitReadUser.get("User")!=null&&lmitReadUser.get("User").contains(accid))
				||(lmitReadUser.get("DeptIC")!=null&&lmitReadUser.get("DeptIC").contains(dep_id)))
				&&
		 		((limitedUserCanNotSee.get("DeptIC")==null&&limitedUserCanNotSee.get("User")==null)
		 		||(limitedUserCanNotSee.get("User")==null||!limitedUserCanNotSee.get("User").contains(accid))
		 		&&(limitedUserCanNotSee.get("DeptIC")==null||!limitedUserCanNotSee.get("DeptIC").contains(dep_id)));
	}
	/**
	 * @return 是否可以查看部门
	 */
	public boolean containsShowDept(String dep_id){
		// Only the "DeptIC" entry counts here, and when it is absent every department may be
		// viewed.
		return(limitedViewDeptAndRole.get("DeptIC")==null||(limitedViewDeptAndRole.get("DeptIC")!=null&&limitedViewDeptAndRole.get("DeptIC").contains(dep_id)))?true:false;
	}
	/**
	 * @return 是否可以查看角色
	 */
	public boolean containsShowRole(String role_id){
		// Because && binds tighter than ||, this is true when both "RoleIC" and "RoleGroupIC" are
		// absent, or when "RoleIC" contains role_id. A "RoleGroupIC" entry on its own denies every
		// role.
		return(limitedViewDeptAndRole.get("RoleIC")==null&&limitedViewDeptAndRole.get("RoleGroupIC")==null||(limitedViewDeptAndRole.get("RoleIC")!=null&&limitedViewDeptAndRole.get("RoleIC").contains(role_id)))?true:false;
	}
	/**
	 * @return 是否允许拨打电话
	 */
	public boolean containsLmitCall(String dep_id,String accid){
		// Follows the same open-by-default rule as the stealth check. With neither "DeptIC" nor
		// "User" stored, calling is allowed. Otherwise a substring match on either entry allows
		// it.
		return(lmitCall.get("DeptIC")==null&&lmitCall.get("User")==null
				||lmitCall.get("User")!=null&&lmitCall.get("User").contains(accid)
				||lmitCall.get("DeptIC")!=null&&lmitCall.get("DeptIC").contains(dep_id))?true:false;
	}
}
