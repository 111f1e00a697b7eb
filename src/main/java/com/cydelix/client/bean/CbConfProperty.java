/*
 * Holds a conference's property values and, for each property that can change, its previous value.
 * init takes a full snapshot from an IGNetTangConference. updateByPropChanged then applies a
 * single change notification: it copies the old and new variants into the pair of fields that the
 * change type names, and records that type. The "Old" fields keep their defaults (0, false, null)
 * until a matching change arrives, so read them only when getPropChangeType names that property.
 * The long constants name raw values that callers can compare with getMuteStatus and
 * getConfStatus.
 */
package com.cydelix.client.bean;

import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.IGNetTangConference;

public class CbConfProperty {

	public static final long MUTE_ALL = 0x01;
	public static final long NO_MUTE_ALL = 0x00;

	public static final long CONF_STATUS_INIT = 0x00;
	public static final long CONF_STATUS_STOP = 0x01;
	public static final long CONF_STATUS_START = 0x02;
	public static final long CONF_STATUS_END = 0x03;

	public enum ConfPropertyChangeType {
		none,
		chgNetworkQuality,
		chgUserDataReady,
		chgConfTitle,
		chgConfDataReady,
		chgConfStatus,
		chgConfLocked,
		chgConferMuteStatus
	}

	private long userId;
	private long confLocked;
	private long ConfStatus;
	private long isConfDataReady;
	private long networkQuality;
	private long muteStatus;
	private String confTitle;

	private boolean isUserDataReady;
	private ConfPropertyChangeType propChangeType;

	/**
	 * Previous values are written only by updateByPropChanged, and only in the branch for their
	 * own change type.
	 */
	private long networkQualityOld;
	private boolean isUserDataReadyOld;
	private String confTitleOld;
	private long isConfDataReadyOld;
	private long ConfStatusOld;
	private long confLockedOld;
	private long muteStatusOld;

	/**
	 * All eight reads go through one variant, and each read overwrites it before the next field is
	 * copied. userId is set here only, because updateByPropChanged has no userId branch.
	 */
	public static CbConfProperty init(
			IGNetTangConference conf,
			ConfPropertyChangeType chgType) {
		CbConfProperty data = new CbConfProperty();

		CGNetTangVariant value = new CGNetTangVariant();
		conf.getPropertyValue("userId",value);
		data.userId = value.getUintVal();

		conf.getPropertyValue("confStatus", value);
		data.ConfStatus = value.getUintVal();

		conf.getPropertyValue("isConfDataReady", value);
		data.isConfDataReady = value.getUintVal();

		conf.getPropertyValue("confTitle", value);
		data.confTitle = value.getPUtf8Val();

		conf.getPropertyValue("isUserDataReady", value);
		data.isUserDataReady = value.getBoolVal();

		conf.getPropertyValue("networkQuality", value);
		data.networkQuality = value.getUintVal();

		conf.getPropertyValue("confLocked", value);
		data.confLocked = value.getUintVal();

		conf.getPropertyValue("conferMuteStatus", value);
		data.muteStatus = value.getUintVal();

		data.propChangeType = chgType;

		return data;
	}

	/**
	 * propChangeType is stored before the switch, so a none change is still recorded even though
	 * no case handles it and no value changes. For example, chgConfStatus with old 1 and new 2
	 * sets ConfStatusOld to 1 and ConfStatus to 2, and every other field keeps its earlier value.
	 * A null chgType throws NullPointerException at the switch.
	 */
	public void updateByPropChanged(CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue, ConfPropertyChangeType chgType) {

		this.propChangeType = chgType;
		switch (chgType) {
			case chgNetworkQuality:
				this.networkQualityOld = oldPropValue.getUintVal();
				this.networkQuality = newPropValue.getUintVal();
				break;
			case chgUserDataReady:
				this.isUserDataReadyOld = oldPropValue.getBoolVal();
				this.isUserDataReady = newPropValue.getBoolVal();
				break;
			case chgConfTitle:
				this.confTitleOld = oldPropValue.getPUtf8Val();
				this.confTitle = newPropValue.getPUtf8Val();
				break;
			case chgConfDataReady:
				this.isConfDataReadyOld = oldPropValue.getUintVal();
				this.isConfDataReady = newPropValue.getUintVal();
				break;
			case chgConfStatus:
				this.ConfStatusOld = oldPropValue.getUintVal();
				this.ConfStatus = newPropValue.getUintVal();
				break;
			case chgConfLocked:
				this.confLockedOld = oldPropValue.getUintVal();
				this.confLocked = newPropValue.getUintVal();
				break;
			case chgConferMuteStatus:
				this.muteStatusOld = oldPropValue.getUintVal();
				this.muteStatus = newPropValue.getUintVal();
				break;
		}

	}

	/**
	 * Only a raw value of exactly 1 counts as ready, so 0 and 2 both give false. The previous
	 * value is exposed only as the raw long through getIsConfDataReadyOld.
	 */
	public boolean isConfDataReady() {
		return 1 == isConfDataReady;
	}

	public long getConfStatus() {
		return ConfStatus;
	}

	public String getConfTitle() {
		return confTitle;
	}

	public long getNetworkQuality() {
		return networkQuality;
	}

	public long getUserId() {
		return userId;
	}

	public boolean isUserDataReady() {
		return isUserDataReady;
	}

	public ConfPropertyChangeType getPropChangeType() {
		return propChangeType;
	}

	public long getConfLocked() {
		return confLocked;
	}

	public long getMuteStatus() {
		return muteStatus;
	}

	public long getConfLockedOld() {
		return confLockedOld;
	}

	public long getConfStatusOld() {
		return ConfStatusOld;
	}

	public String getConfTitleOld() {
		return confTitleOld;
	}

	public long getIsConfDataReadyOld() {
		return isConfDataReadyOld;
	}

	public boolean isUserDataReadyOld() {
		return isUserDataReadyOld;
	}

	public long getMuteStatusOld() {
		return muteStatusOld;
	}

	public long getNetworkQualityOld() {
		return networkQualityOld;
	}

}
