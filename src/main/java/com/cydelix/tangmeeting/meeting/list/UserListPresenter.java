/*
 * Keeps the participant list shown by the user list view in display order, and acts on that list
 * when the SDK reports changes or the user taps a row. initUserList rebuilds the whole list: it
 * sorts each conference user into a group bucket and joins the buckets in a fixed order. addUser,
 * removeUser and onUserPropertyChanged then insert, remove or move single rows, and report each
 * change to the adapter. userList and adapter are borrowed from the view. getMySelf treats row 0
 * as the local user, so every path that builds the list must keep the local user first. mcuList,
 * phoneNameMap, videoIds and preSpeakerId hold side state shared across these callbacks.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.content.Context;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.http.biz.req.ConfLinkToUCReq;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.resp.bean.InviteeBean;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.meeting.sync.SyncService;
import com.cydelix.tangmeeting.rxbus.event.InvitationCountEvent;
import com.cydelix.tangmeeting.share.ShareModel;
import com.cydelix.tangmeeting.share.ShareType;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.SessionError;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UserListPresenter implements UserListContract.Presenter {
    private final String TAG = getClass().getSimpleName();
    private UserListContract.View mView;
    private UserListAdapter adapter;
    /**
     * Same list object the view's adapter displays, so every change made here must be followed by
     * a matching adapter notify call. Row 0 is expected to be the local user.
     */
    private List<CbTangUser> userList;
    /**
     * Ids of users whose video the view is showing; initUserList and addUser read them to restore
     * each row's showVideo flag.
     */
    private List<Long> videoIds;
    /**
     * Replaced wholesale by setInviteeList; the list passed in is kept, not copied.
     */
    List<InviteeBean> invitees;
    /**
     * Multi-call entries keyed by phone string, filled by addMultiCall and pruned by
     * removePhoneUser; matchMultiCallName searches its values to name phone users.
     */
    private Map<String, BeanCollection> phoneNameMap;
    /**
     * Id of the previous main speaker, or -1 when none has been recorded; updatePreSpeaker never
     * stores the local user's own id.
     */
    private long preSpeakerId = -1;
    /**
     * Set through setTipHasClosed; once true, showConfSetTip stops showing the hidden-participants
     * tip.
     */
    private boolean tipHasClosed = false;
    /**
     * Remembers whether the view is in sync or monitor mode, so onSyncChanged only switches the
     * view when that on/off state flips.
     */
    private boolean isSyncOrMonitorOn = false;
    /**
     * MCU users; all entries but one count as equipment in getMcuEquipmentCount, and the list is
     * cleared whenever the MCU room row is removed.
     */
    private List<CbTangUser> mcuList;


    /**
     * Registers itself with the view and takes the view's adapter and list, so the view must have
     * both ready before it is passed in.
     */
    public UserListPresenter(UserListFragment view) {
        mView = view;
        mView.setPresenter(this);
        adapter = mView.getUserListAdapter();
        userList = mView.getUserList();
        videoIds = new ArrayList<>();
        invitees = new ArrayList<>();
        phoneNameMap = new HashMap<>();
        mcuList = new ArrayList<>();
    }

    /**
     * Rebinding to another view swaps only the adapter and list; the MCU, phone-name, video and
     * speaker state carry over.
     */
    public void setView(UserListContract.View view) {
        mView = view;
        adapter = mView.getUserListAdapter();
        userList = mView.getUserList();
    }

    @Override
    public void start() {}
    @Override
    public void stop() {}

    public List<CbTangUser> getUserList() {
        return userList;
    }

    /**
     * Rebuilds userList from the SDK's user table, then redraws everything and pushes both counts
     * to the view.
     */
    @Override
    public void initUserList() {
        CbTangUser myuser = MainBusiness.getInstance().getconfMyUser();
        // Without a local user nothing is cleared, so the previous rows stay on screen.
        if (myuser == null) {
            return;
        }

        // show list if the local use has role 'show participant list' no matter it is host or speaker.
        boolean showList = myuser.hasShowUserListRole();
        LogUtil.i(TAG, "---> show list:"+showList);

        // Must run before the clear below: it takes the waiting phone rows from the old list, and
        // a master gets them back at the bottom of the rebuilt list.
        List<CbTangUser> phones = getAllPhoneUser();
        LogUtil.i(TAG, "phone-->"+phones.size());
        userList.clear();
        mcuList.clear();

        if (showList) {
            hideNormalTip(0);
        } else {
            showConfSetTip();
        }

        // Raw SDK count; it is corrected below for the MCU row and for duplicate phone users
        // before it is shown.
        int userSize = MainBusiness.getInstance().getConfUserSize();

        // Buckets are filled in one pass and joined in this order, which fixes the display order
        // behind the local user.
        List<CbTangUser> myOtherClients = new ArrayList<>();
        List<CbTangUser> hostSpeakerList = new ArrayList<>();

        List<CbTangUser> boxVideoOn = new ArrayList<>();
        List<CbTangUser> otherVideoOn = new ArrayList<>();
        List<CbTangUser> boxVideoOff = new ArrayList<>();

        List<CbTangUser> other = new ArrayList<>();

        // Counts SDK phone users whose number matches a waiting phone row; those users are not
        // added, and the count is subtracted from the shown total.
        int repeatPstnCount = 0;
        for (int i = 0; i < userSize; i++) {

            CbTangUser user = MainBusiness.getInstance().getUserByIndex(i);

            // Video state is taken from videoIds instead of the SDK object, so a rebuild keeps the
            // videos the view is already showing.
            if (user.isVideoShare()) {
                // 手动 synchronize
                if (videoIds.contains(user.getUserId())) {
                    user.setShowVideo(true);
                } else {
                    user.setShowVideo(false);
                }
            }

            int group = classify(user);

            // Only the user with the local id gets group 0, so adding at index 0 leaves the local
            // user in row 0.
            if (group == 0) {
                userList.add(0, user);
            } else if (group == 2) {
                // A same-account PC is added at the front and other same-account devices at the
                // back, so PCs lead the own-clients block.
                myOtherClients.add(0, user);
            } else if (group == 3) {
                myOtherClients.add(user);
            } else if (group == 10) {
                // Group 10 rows go to the front and group 12 rows to the back, so master rows come
                // before rows whose roles equal 2L.
                hostSpeakerList.add(0, user);
            } else if (group == 12) {
                hostSpeakerList.add(user);
            } else if (showList) {
                if (group == 15) {
                    mcuList.add(user);
                } else if (group == 20) {
                    boxVideoOn.add(user);
                } else if (group == 25) {
                    otherVideoOn.add(user);
                } else if (group == 30) {
                    boxVideoOff.add(user);
                } else {
                    // A master first tries the multi-call entries for a name and falls back to
                    // local contacts; other users look only in local contacts, keyed by the user
                    // name.
                    if (user.isPhoneUser()) {
                        String name;
                        if (myuser.isRoleMaster()) {
                            if (!TextUtils.isEmpty((name = matchMultiCallName(user)))) {
                                user.setUserName(name);
                            } else {
                                BeanContact contact = DaoContactLocal.getInstance().getContactByPhoneNumber(user.getUserName());
                                if (contact != null) {
                                    user.setUserName(contact.getName());
                                }
                            }
                        } else {
                            BeanContact contact = DaoContactLocal.getInstance().getContactByPhoneNumber(user.getUserName());
                            if (contact != null) {
                                user.setUserName(contact.getName());
                            }
                        }

                        // Any phone user that is not common is forced to roles 1L before it is
                        // listed.
                        if (!user.isRoleCommon()) {
                            user.setRoles(1L);
                        }
                        boolean repeat = false;
                        // Substring test after stripping the waiting entry's country code: a
                        // waiting row "5551234" matches a user number "05551234", so that user is
                        // counted as a repeat and skipped.
                        if (phones.size() > 0 && !TextUtils.isEmpty(user.getPhoneNumber())) {
                            for (CbTangUser phone : phones) {
                                if (!TextUtils.isEmpty(phone.getPhoneNumber()) && user.getPhoneNumber().contains(Util.removeCountryCode(phone.getPhoneNumber()))) {
                                    repeat = true;
                                    repeatPstnCount++;
                                    break;
                                }
                            }
                        }

                        // Phone users with audio status 7L are also left out, though they are not
                        // counted as repeats.
                        if (!repeat && user.getAudioStatus() != 7L) {
                            other.add(user);
                        }
                    } else {
                        other.add(user);
                    }
                }
            }
        }

        // The first MCU room among master/speaker rows is also put into mcuList, and mcuHost stops
        // a second MCU room row being added below.
        boolean mcuHost = false;
        for (CbTangUser tempUser : hostSpeakerList) {
            if (tempUser.isMcuRoom()) {
                mcuHost = true;
                mcuList.add(tempUser);
                break;
            }
        }

        userList.addAll(myOtherClients);
        userList.addAll(hostSpeakerList);
        // Otherwise only the first MCU room in mcuList gets a row; MCU entries that are not rooms
        // are never shown as rows.
        if (mcuList.size() > 0 && !mcuHost) {
            for (CbTangUser user : mcuList) {
                if (user.isMcuRoom()) {
                    LogUtil.i(TAG, "UserName --> " + user.getUserName());
                    userList.add(user);
                    break;
                }

            }
        }
        userList.addAll(boxVideoOn);
        userList.addAll(otherVideoOn);
        userList.addAll(boxVideoOff);
        userList.addAll(other);
        // getMySelf now reads row 0, which is the local user added above when the SDK reported it.
        if (getMySelf().isRoleMaster()) {
            userList.addAll(phones);
        }
        // An MCU takes one slot off the total, and the adapter gets the equipment count: with 3
        // MCU entries, setMcuSize(2) and userSize drops by 1.
        if (mcuList.size() > 0) {
            userSize--;
            adapter.setMcuSize(mcuList.size() - 1);
        }
        LogUtil.i("tangphone", "--> user size:" + userList.size() + ", repeatPstnCount:" + repeatPstnCount);
        notifyAllUserList();
        // Example: 8 SDK users, one MCU, 2 repeats and 3 waiting phone rows give 8-1-2 = 5, so
        // showCount(5, 8).
        userSize = userSize - repeatPstnCount;
        mView.onUserNumChanged(userSize);
        mView.showCount(userSize, userSize + phones.size());
    }


    /**
     * Binds the first PSTN phone row whose number matches latestPhone, country code stripped on
     * both sides, to the local user. Nothing happens if the local user already has audio open.
     */
    public void bindPhoneUser(String latestPhone) {
        if (getMySelf().isAudioOpen())
            return;

        for (CbTangUser user : userList) {
            if (user.isPhoneUser() && user.isAudioPstn()) {
                String phoneUserName = Util.removeCountryCode(user.getPhoneNumber());
                String phone = Util.removeCountryCode(latestPhone);
                if (TextUtils.equals(phoneUserName, phone)) {
                    LogUtil.i(TAG, "bind phone user");
                    if (MainBusiness.getInstance().bindPhoneUser(getMySelf().getUserId(), user.getUserId()) == 0) {
                        // The break right after remove is what stops the for-each iterator from
                        // throwing ConcurrentModificationException; if the bind does not return 0,
                        // the search goes on.
                        userList.remove(user);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * user group classification.
     */
    private int classify(CbTangUser user) {
        // The first matching test wins, and the numbers are sort keys: addUser puts a row after
        // the last row whose group is not greater. The local user is dereferenced without a null
        // check, so callers need a conference user to exist.
        long mySelf = MainBusiness.getInstance().getconfMyUserId();
        long myUmsUserId = MainBusiness.getInstance().getconfMyUser().getUmsUserId();
        int group;
        if (user.getUserId() == mySelf) {
            group = 0;
        } else if (myUmsUserId != 0 && user.getUmsUserId() == myUmsUserId) {
            if (user.isPC()) {
                group = 2;
            } else {
                group = 3;
            }
        } else if (user.isRoleMaster() && user.getUserType() != 1L) {
            group = 10;
        } else if (user.getRoles() == 2L) {
            group = 12;
        } else if (user.isMcu()){
            group = 15;
        } else if (user.isBox() && user.isVideoShare()) {
            group = 20;
        } else if (!user.isBox() && user.isVideoShare()) {
            group = 25;
        } else if (user.isBox() && !user.isVideoShare()) {
            group = 30;
        } else if (user.isPhoneUser() && (!user.isAudioOpen() || user.getAudioStatus() == 7L)) {
            group = 50;
        } else {
            group = 40;
        }
        // The group is stored on the user because addUser compares against the stored groups of
        // existing rows.
        user.setGroup(group);
        return group;
    }

    /**
     * Rebuilds the list, then reports call failures for waiting phone rows again so the view can
     * show them after a restore.
     */
    public void initUserListForRestore() {
        initUserList();
        int userSize = userList.size();
        LogUtil.i("tangphone", "--> user size:" + userSize);
        adapter.notifyDataSetChanged();
        showCount();
        // Uses the raw SDK size here, unlike initUserList, which subtracts the MCU and repeat
        // adjustments.
        mView.onUserNumChanged(MainBusiness.getInstance().getConfUserSize());
        // Walks from the end down to index 1, so row 0, the local user, is skipped; rows already
        // marked as not joined or still calling get no failure report.
        for (int i = userSize -1; i > 0; i--) {
            CbTangUser user = userList.get(i);
            if (user.isPhoneUser() && !user.isAudioOpen() && !user.isCalling() && !TextUtils.equals(user.getCallResult(), TangSdkApp.getAppContext().getString(R.string.gnet_meeting_un_join))) {
                mView.onCallFailed(user.getUserId(), 10000L);
            }
        }
    }

    /**
     * For a master: takes role 2L if no main speaker exists, publishes customize data 9L, then
     * tries to hand the master role to another master row. Any non-master main speaker is recorded
     * as preSpeaker.
     */
    public void checkUserListStatus() {
        LogUtil.i("tangphone", "--> allowpv:"+ TangSdkApp.getmCmdLine().isAllowPV());
        if (getMySelf().isRoleMaster() && MainBusiness.getInstance().getConfMainSpeaker() == null) {
            MainBusiness.getInstance().addUserRole(MainBusiness.getInstance().getconfMyUserId(), 2L);
        }
        if (getMySelf().isRoleMaster()) {
            LogUtil.i("tangphone", "--> set host joined");
            MainBusiness.getInstance().setCustomizeData(9L, "1");
            degradeMySelf();
        }
        CbTangUser mainSpeaker = getMainSpeaker();
        if (mainSpeaker != null && !mainSpeaker.isRoleMaster())
            updatePreSpeaker(getMainSpeakerUserId());
        updateTip();
    }

    /**
     * Shows tip type 1 only when PV is not allowed, the host has not joined, and the local user is
     * on muted PSTN audio; in every other case it hides that tip.
     */
    private void updateTip() {
        if (!TangSdkApp.getmCmdLine().isAllowPV() && !MainBusiness.getInstance().isHostJoined() && getMySelf().isAudioPstn() && getMySelf().isAudioMute()) {
            showNormalTip(TangSdkApp.getAppContext().getString(R.string.gnet_not_allowpv_tip_text), 1);
        } else {
            hideNormalTip(1);
        }
    }

    /**
     * Scans rows 0 through 5 at most (the check at i > 4 runs after row 5), and switches role 4L
     * from the local user to the first other master found.
     */
    private void degradeMySelf() {
        LogUtil.i("tangphone", "--> degrade myself");
        if (userList.size() > 1) {
            for (int i = 0; i < userList.size(); i++) {
                CbTangUser user = userList.get(i);
                if (user.isRoleMaster() && getMySelf().getUserId() != user.getUserId()) {
                    LogUtil.i("tangphone", "--> degrade myself, userId="+user.getUserId());
                    MainBusiness.getInstance().switchUserRole(getMySelf().getUserId(), user.getUserId(), 4L);
                    mView.getMeetingPresenter().setDegradedMySelf(true);
                    break;
                }
                if (i > 4)
                    break;
            }
        }
    }

    /**
     * In max mode a master sees no tip; otherwise the tip text depends on whether the mode is max.
     */
    private void showConfSetTip() {
        if (getMySelf() == null || tipHasClosed)
            return;
        if (TangSdkApp.getmCmdLine().isMax()) {
            if (!getMySelf().isRoleMaster()) {
                showNormalTip(TangSdkApp.getAppContext().getString(R.string.gnet_hide_participants_max_common), 0);
            }
        } else {
            showNormalTip(TangSdkApp.getAppContext().getString(R.string.gnet_hide_participants), 0);
        }
    }

    /**
     * Returns the first master in display order, or null when no row has the master role.
     */
    public CbTangUser getConfMaster() {
        for (CbTangUser user : userList) {
            if (user.isRoleMaster()) {
                return user;
            }
        }
        return null;
    }

    /**
     * Merges entries into phoneNameMap by phone. A name already stored for that phone wins over
     * the incoming one, and local contacts are looked up only when needMatch is set and no stored
     * name exists.
     */
    public void addMultiCall(List<BeanCollection> multiCalls, boolean needMatch) {

        for (BeanCollection bean : multiCalls) {
            boolean hasNameMatch = false;

            if (phoneNameMap.containsKey(bean.getPhone())) {
                bean.setName(phoneNameMap.get(bean.getPhone()).getName());
                hasNameMatch = true;
            }

            if (!hasNameMatch && needMatch) {
                BeanContact contact = DaoContactLocal.getInstance().getContactByPhoneNumber(bean.getPhone());
                if (contact != null) {
                    bean.setName(contact.getName());
                }
            }

            // The incoming bean replaces the stored one but keeps the earlier name, so two entries
            // for the same phone in one call both end up with the first name.
            phoneNameMap.put(bean.getPhone(), bean);
        }

    }

    private List<CbTangUser> getInvitees() {
        List<CbTangUser> invitees = new ArrayList<>();
        return invitees;
    }

    /**
     * Keeps the given list, numbers the invitees 0, 1, 2… as provisional ids, and marks the ones
     * already present in userList as online. The rest are appended as offline phone-type rows.
     */
    public void setInviteeList(List<InviteeBean> invitees) {
        this.invitees = invitees;
        // An empty list is still stored, but userList is left unchanged.
        if (invitees.size() == 0) {
            return;
        }
        int i = 0;
        for (InviteeBean bean : invitees) {
            bean.setId(i++);
            // replaceAll with a single-space pattern removes every space, so " 555 1234 " becomes
            // "5551234".
            if (bean.getMobile() != null)
                bean.setMobile(bean.getMobile().trim().replaceAll(" ", ""));
        }

        for (CbTangUser cbTangUser : userList) {
            for (InviteeBean inviteeBean : invitees) {
                // Each invitee is matched at most once because of the isOnline check, and a
                // matched invitee takes that participant's user id.
                if (!inviteeBean.isOnline() && match(inviteeBean, cbTangUser)) {
                    inviteeBean.setOnline(true);
                    inviteeBean.setId(cbTangUser.getUserId());
                }
            }
        }

        for (InviteeBean inviteeBean : invitees) {
            if (!inviteeBean.isOnline()) {
                // Placeholder row for an absent invitee: it keeps the provisional id and has
                // userType 1, roles 1 and online false, so it displays like a waiting phone user.
                CbTangUser cbTangUser = new CbTangUser();
                cbTangUser.setUserId(inviteeBean.getId());
                cbTangUser.setUserName(inviteeBean.getName());
                cbTangUser.setMobile(inviteeBean.getMobile());
                cbTangUser.setUserType(1);
                cbTangUser.setCalling(false);
                cbTangUser.setRoles(1);
                cbTangUser.setOnline(false);
                userList.add(cbTangUser);
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void updateInviteeList(CbTangUser user, boolean isUserAdd) {
    }

    /**
     * Only the first pair with both sides non-null is compared: if both emails exist, differing
     * emails give false without trying mobiles. Next come mobile to mobile, then the user's phone
     * number to the invitee's mobile.
     */
    private boolean match(InviteeBean inviteeBean, CbTangUser user) {
        boolean match = false;
        if (user.getEmail() != null && inviteeBean.getEmail() != null) {
            if (user.getEmail().equals(inviteeBean.getEmail())) {
                match = true;
            }
        } else if (user.getMobile() != null && inviteeBean.getMobile() != null){
            if (user.getMobile().equals(inviteeBean.getMobile())) {
                match = true;
            }
        } else if (user.getPhoneNumber() != null && inviteeBean.getMobile() != null) {
            if (user.getPhoneNumber().equals(inviteeBean.getMobile())) {
                match = true;
            }
        }

        return match;
    }

    /**
     * Changes the user as a side effect: its name loses the country code and any dashes before the
     * name is returned.
     */
    public String matchMultiCallName(CbTangUser user) {
        user.setUserName(Util.removeCountryCode(user.getUserName()));
        Collection<BeanCollection> values = phoneNameMap.values();

        String name = "";
        for (BeanCollection beanCollection : values) {
            String email = beanCollection.getEmail();
            String phone = beanCollection.getPhone();

            // An email match stops the search at once; a phone match does not, so the last
            // matching entry in HashMap iteration order supplies the name.
            if (user.getEmail() != null && email != null) {
                if (user.getEmail().equals(email)) {
                    name = beanCollection.getName();
                    break;
                }

            } else if (user.getUserName() != null && phone != null) {
                if (StringUtils.contains(user.getUserName(), "-")) {
                    user.setUserName(StringUtils.replace(user.getUserName(), "-", ""));
                }
                if (StringUtils.contains(phone, "-")) {
                    phone = StringUtils.replace(phone, "-", "");
                }
                phone = Util.removeCountryCode(phone);
                // The leading-zero test lets an entry "05551234" match a user named "5551234" once
                // both are stripped. The method returns "" when nothing matches, and callers test
                // for that.
                if (TextUtils.equals(user.getUserName(), phone) || TextUtils.equals(phone, "0"+user.getUserName())) {
                    name = beanCollection.getName();
                }
            }

        }

        return name;
    }

    /**
     * Phone rows without open audio, meaning invited or dialled users not yet on the call.
     */
    private List<CbTangUser> getAllPhoneUser() {

        List<CbTangUser> phones = new ArrayList<>();
        for (CbTangUser user : userList) {
            if (user.isPhoneUser() && !user.isAudioOpen()) {
                phones.add(user);
            }
        }

        return phones;
    }

    @Override
    public void onUserPropertyChanged(CbTangUser changedUser) {
        // Speaking changes are ignored, so they never reorder or redraw a row.
        if (changedUser.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgIsSpeaking) {
            return;
        }
        int tempSize = userList.size();
        // Sets the new group on the incoming object; if a row is found, the old row's group
        // overwrites it until addUser classifies again.
        classify(changedUser);
        int index = -1;

        CbTangUser tempUser ;
        // The SDK sends a fresh object, so locally resolved state (shown video, call progress,
        // matched name and number, sync, group) is copied over from the existing row.
        for (int i = 0; i < tempSize; i++) {
            tempUser = userList.get(i);
            if (changedUser.getUserId() == tempUser.getUserId()) {
                changedUser.setShowVideo(tempUser.isShowVideo());
                changedUser.setCalling(tempUser.isCalling());
                changedUser.setCallResult(tempUser.getCallResult());
                changedUser.setUserName(tempUser.getUserName());
                changedUser.setPhoneNumber(tempUser.getPhoneNumber());
                changedUser.setSync(tempUser.isSync());
                changedUser.setGroup(tempUser.getGroup());
                index = i;
                break;
            }
        }
        if (index > -1) {
            // A role change is handled by removing the row and calling addUser, so the row lands
            // where its new group belongs. addUser may also leave it out when the local user lacks
            // the show-list role.
            if (changedUser.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgUserRoles) {
                CbTangUser removeUser = userList.remove(index);
                adapter.notifyItemRemoved(index);
                changedUser.setShowVideo(removeUser.isShowVideo());
                changedUser.setCalling(removeUser.isCalling());
                changedUser.setCallResult(removeUser.getCallResult());
                changedUser.setUserName(removeUser.getUserName());
                changedUser.setSync(removeUser.isSync());

                addUser(changedUser);
                // For the local user's own role change: role 2L is added back if it was lost on
                // going from 2L to 4L. With conference mute on, a new master unmutes itself and a
                // new main speaker mutes preSpeakerId.
                if (changedUser.getUserId() == MainBusiness.getInstance().getconfMyUser().getUserId()) {
                    if (changedUser.getRoles() == 4L && removeUser.getRoles() == 2L) {
                        MainBusiness.getInstance().addUserRole(changedUser.getUserId(), 2L);
                    }
                    if (MainBusiness.getInstance().isConferMute() && changedUser.isRoleMaster() && changedUser.isAudioMute()) {
                        LogUtil.i("tangphone", "---> become host, unmute myself");
                        MainBusiness.getInstance().unMuteUser(changedUser.getUserId());
                    }
                    if (MainBusiness.getInstance().isConferMute() && changedUser.isRoleMainSpeaker() && preSpeakerId != -1) {
                        LogUtil.i("tangphone", "---> become mainSpeaker, mute preSpeaker");
                        MainBusiness.getInstance().muteUser(preSpeakerId);
                    }
                    updateMenu();
                } else {
                    // The old preSpeakerId is muted before updatePreSpeaker replaces it, so the
                    // order of these two blocks matters.
                    if (getMySelf() != null && getMySelf().isRoleMaster() && MainBusiness.getInstance().isConferMute() && preSpeakerId != -1) {
                        LogUtil.i("tangphone", "---> self is host, mute preSpeaker");
                        MainBusiness.getInstance().muteUser(preSpeakerId);
                    }
                    if (changedUser.getRoles() == 2L) {
                        updatePreSpeaker(changedUser.getUserId());
                    }
                }
            } else if (changedUser.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgVideoShareStatus && changedUser.getUserId() != MainBusiness.getInstance().getconfMyUserId() && changedUser.isRoleCommon()) {
                CbTangUser removeUser = userList.remove(index);
                adapter.notifyItemRemoved(index);
                changedUser.setShowVideo(removeUser.isShowVideo());
                changedUser.setCalling(removeUser.isCalling());
                changedUser.setCallResult(removeUser.getCallResult());
                changedUser.setUserName(removeUser.getUserName());
                changedUser.setSync(removeUser.isSync());
                changedUser.setGroup(removeUser.getGroup());
                if (changedUser.isVideoShare()) {
                    changedUser.setVideoState(removeUser.getVideoState());
                }
                addUser(changedUser);
            } else {
                // Any other change swaps the object in place without moving the row.
                userList.set(index, changedUser);
                adapter.notifyItemChanged(index);
                showCount();
            }

            if (changedUser.getUserId() == MainBusiness.getInstance().getconfMyUserId() && changedUser.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgAudioStatus) {
                updateMenu();
                updateTip();
            }
            // Keeps the phone block ordered: a phone user that joined audio moves up before
            // waiting phone users, and one that left audio moves down to just before the next
            // waiting phone user. The index is looked up again here, since a re-insertion above
            // may have moved the row.
            index = userList.indexOf(changedUser);
            if (changedUser.isPhoneUser() && index > -1) {
                if (changedUser.isAudioOpen()) {
                    int newIndex = getPreviousPhoneUser(index);
                    if (newIndex != index) {
                        userList.remove(index);
                        adapter.notifyItemRemoved(index);
                        userList.add(newIndex, changedUser);
                        adapter.notifyItemInserted(newIndex);
                    }
                } else {
                    int newIndex = getNextPhoneUser(index);
                    if (newIndex != index) {
                        userList.remove(index);
                        adapter.notifyItemRemoved(index);
                        userList.add(newIndex, changedUser);
                        adapter.notifyItemInserted(newIndex);
                    }
                }
                showCount();
            }

        } else {
            // The user is not in the list yet: a main speaker is added for a local user without
            // the show-list role, and a PSTN phone user is added for a common local user.
            if (changedUser.isRoleMainSpeaker()) {
                CbTangUser mySelf = getMySelf();
                if (mySelf != null && (!mySelf.hasShowUserListRole())) {
                    addUser(changedUser);
                }
            } else if (changedUser.isPhoneUser() && changedUser.isAudioPstn() && getMySelf().isRoleCommon()) {
                addUser(changedUser);
            }
        }
    }

    /**
     * Ignores the local user's own id, so preSpeakerId always names someone who can be muted
     * remotely.
     */
    private void updatePreSpeaker(long newSpeakerId) {
        CbTangUser myself = getMySelf();
        if (myself != null && myself.getUserId() != newSpeakerId) {
            LogUtil.i("tangphone", "---> update preSpeaker : "+newSpeakerId);
            preSpeakerId = newSpeakerId;
        }
    }

    /**
     * Returns the slot just before the next waiting phone row, or the last index if there is none.
     * For [0, X, B, C, W] with X at 1 this returns 3, and remove-then-insert gives [0, B, C, X,
     * W].
     */
    private int getNextPhoneUser(int index) {
        int i;

        for (i = index + 1; i < userList.size(); i++) {
            CbTangUser user = userList.get(i);
            if (user.isPhoneUser() && !user.isAudioOpen()) {
                break;
            }
        }

        return i - 1;
    }

    /**
     * Walks back over waiting phone rows and returns the first of them. For [A, W1, W2, X] with X
     * at 3 this returns 1, giving [A, X, W1, W2].
     */
    private int getPreviousPhoneUser(int index) {
        int i;

        for (i = index -1; i >= 0; i--) {
            CbTangUser user = userList.get(i);
            if ((user.isPhoneUser() && user.isAudioOpen()) || !user.isPhoneUser()) {
                break;
            }
        }

        return i + 1;
    }

    @Override
    public void addUser(CbTangUser user) {
        LogUtil.i(TAG, "Name:"+user.getUserName());
        CbTangUser mySelf = MainBusiness.getInstance().getconfMyUser();
        if (mySelf == null) {
            return;
        }
        // 如果不是主持人或主讲人，则显示自己，自己的其他终端，以及当前主讲人
        if (mySelf.hasShowUserListRole() || user.isRoleMaster() || user.isRoleMainSpeaker()
                || (user.getUmsUserId() > 0 && user.getUmsUserId() == mySelf.getUmsUserId()) || user.getUserId() == mySelf.getUserId()) {
            // Defaults to appending; non-phone users get a position from the group scan below.
            int index = userList.size();
            int group = classify(user);
            // An MCU is recorded once per id, and the adapter's equipment count is refreshed even
            // if it is already known.
            if (user.isMcu()) {
                boolean contains = false;
                for (CbTangUser userTemp : mcuList) {
                    if (userTemp.getUserId() == user.getUserId()) {
                        contains = true;
                    }
                }
                if (!contains) {
                    LogUtil.i(TAG, "isMcu:" + user.getUserName());
                    mcuList.add(user);
                }
                adapter.setMcuSize(getMcuEquipmentCount());
            }

            boolean containsMcuRoom = false;

            if (user.isMcuRoom()) {
                int tempSize = userList.size();
                LogUtil.i(TAG, "isMcuRoom");
                for (int k = 0; k < tempSize; k++) {
                    CbTangUser tempUser = userList.get(k);
                    if (tempUser.isMcuRoom()) {
                        containsMcuRoom = true;
                        LogUtil.i(TAG, "has McuRoom");
                        break;
                    }
                }
            }

            // A second MCU room never gets a row.
            if (containsMcuRoom) {
                LogUtil.i(TAG, "noadded isMcuRoom:" + user.isMcuRoom());
            } else {
                // MCU equipment is not given a row of its own; only the room row is redrawn so it
                // can show the new equipment count.
                if (user.isMcuEquipment()) {
                    LogUtil.i(TAG, "isMcu: isMcuEquipment");
                    int tempSize = userList.size();
                    for (int k = 0; k < tempSize; k++) {
                        CbTangUser tempUser = userList.get(k);
                        if (tempUser.isMcuRoom()) {
                            adapter.notifyItemChanged(k);
                            break;
                        }
                    }

                    showCount();
                    return;
                }

                if (user.getUserType() == 1) {
                    // A common local user does not list phone users with audio status 7L.
                    if (getMySelf().isRoleCommon() && user.getAudioStatus() == 7L)
                        return;

                    CbTangUser findedUser = getUserByPhoneNumber(user.getPhoneNumber());
                    // A number that is already listed is not added again. If the existing row is a
                    // waiting phone row, it takes over the new user's id and call state, turning
                    // the invite row into the live participant.
                    if (findedUser != null) {
                        LogUtil.i("tangphone", "duplicate number, give up adding, " + user.getPhoneNumber());
                        if (findedUser.isPhoneUser() && !findedUser.isAudioOpen()) {
                            findedUser.setUserId(user.getUserId());
                            findedUser.setCalling(user.isCalling());
                            findedUser.setCallResult(user.getCallResult());
                            findedUser.setAudioStatus(user.getAudioStatus());
                        }
                        return;
                    }
                    String matchedName = "";
                    if (mySelf.isRoleMaster() && !TextUtils.isEmpty((matchedName = matchMultiCallName(user)))) {
                        user.setUserName(matchedName);
                    } else {
                        BeanContact contact = DaoContactLocal.getInstance().getContactByPhoneNumber(user.getUserName());
                        if (contact != null) {
                            user.setUserName(contact.getName());
                        }
                    }
                    LogUtil.i("tangphone", "match name" + matchedName + "---" + user.getMobile());
                } else if (userList.size() != 0) {
                    // Inserts after the last row whose group is not greater. Groups [0, 10, 25,
                    // 40] with a new 20 stop at i = 1 and insert at index 2; if no row qualifies,
                    // index becomes 0.
                    for (int i = index - 1; i >= 0; i--) {
                        CbTangUser tmpUser = userList.get(i);
                        if (group >= tmpUser.getGroup()) {
                            index = i + 1;
                            break;
                        }
                        if (i == 0) {
                            index = 0;
                        }
                    }


                } else {
                    index = 0;
                }
                if (user.isVideoShare() && !user.isShowVideo() && videoIds.contains(user.getUserId())) {
                    LogUtil.i("tangphone", "videoIds contains user, set show video");
                    user.setShowVideo(true);
                    // getUserId() is a long, so this calls List.remove(Object) with a boxed Long
                    // and removes one matching id, not a position.
                    videoIds.remove(user.getUserId());
                }
                if (index > userList.size()) {
                    userList.add(user);
                } else {
                    userList.add(index, user);
                }

                adapter.notifyItemInserted(index);

                if (user.isRoleMaster()) {
                    mView.hideErrorTip();
                }
                // Reports the list size, which includes waiting phone and placeholder rows, unlike
                // the SDK-based totals from showCount.
                mView.onUserNumChanged(userList.size());
                showCount();
            }

        } else {
            // The counts are refreshed even for users this local user may not see, because the SDK
            // total has still changed.
            showCount();
        }
    }

    private int getLastMyOtherClient() {
        // Counts rows from the top that share the local user's umsUserId and stops at the first
        // row that does not.
        int index = 0;
        CbTangUser myself = getMySelf();
        if (myself != null && userList.size() > 0) {
            for (CbTangUser tempUser : userList) {
                if (tempUser.getUmsUserId() == myself.getUmsUserId()) {
                    index++;
                } else {
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public void removeUser(CbTangUser removeUser) {
        LogUtil.i(TAG, "removeUser ==>"+removeUser.getUserName());
        CbTangUser user ;
        CbTangUser myself = MainBusiness.getInstance().getconfMyUser();
        int tempSize = userList.size();

        // For equipment: the entry leaves mcuList by id, and the room row is redrawn if equipment
        // remains. Otherwise the room row goes. With [room, e1, e2], removing e1 leaves a count of
        // 1; removing e2 next leaves 0.
        if (removeUser.isMcuEquipment()) {
            for (CbTangUser userTemp : mcuList) {
                if (userTemp.getUserId() == removeUser.getUserId()) {
                    LogUtil.i(TAG, "user-->" + userTemp.getUserName());
                    mcuList.remove(userTemp);
                    break;
                }
            }

            int mcuEquipmentCount = getMcuEquipmentCount();
            for (int i = 0; i < tempSize; i++) {
                user = userList.get(i);
                if (user.isMcuRoom()) {
                    if (mcuEquipmentCount > 0) {
                        adapter.setMcuSize(getMcuEquipmentCount());
                        adapter.notifyItemChanged(i);
                    } else {
                        LogUtil.i(TAG, "remove mcuList.size()-->" + mcuList.size());
                        userList.remove(i);
                        adapter.notifyItemRemoved(i);
                        mcuList.clear();
                    }
                    break;
                }
            }
            showCount();
            return;
        }

        // Removing the room removes its one row and forgets all MCU entries.
        if (removeUser.isMcuRoom()) {
            LogUtil.i(TAG, "remove isMcuRoom");
            for (int i = 0; i < tempSize; i++) {
                user = userList.get(i);
                if (user.isMcuRoom()) {
                    userList.remove(i);
                    adapter.notifyItemRemoved(i);
                    mcuList.clear();
                    break;
                }
            }
            showCount();
            return;
        }

        for (int i = 0; i < tempSize; i++) {
            user = userList.get(i);
            if (removeUser.getUserId() == user.getUserId()) {
                // A phone user kicked from the view loses its row, its kick flag and its
                // phoneNameMap entry.
                if (removeUser.isPhoneUser() && mView.kickOut()) {
                    userList.remove(i);
                    adapter.notifyItemRemoved(i);
                    mView.setKickOut(false);
                    removePhoneUser(removeUser);
                    updateInviteeList(removeUser, false);
                } else if (myself != null && myself.isRoleMaster() && removeUser.isPhoneUser() && !"".equals(matchMultiCallName(removeUser))) {
                    // a host keeps phone users that match a multi-call entry in the list
                } else {
                    userList.remove(i);
                    adapter.notifyItemRemoved(i);
                    updateInviteeList(removeUser, false);
                }

                break;
            }
        }
        // When a master of the local user's own conference leaves from the same account, the local
        // user claims roles 4L (and 2L if the leaver was main speaker) unless another device of
        // that account remains. The device check searches the list after the row has been removed.
        if (removeUser.isRoleMaster()) {
            CbTangUser mySelf = getMySelf();
            if (mySelf == null)
                return;
            boolean isMyConf = TangSdkApp.getmCmdLine().isMyConf();
            boolean sameAccount = removeUser.getUmsUserId() == mySelf.getUmsUserId();
            if (isMyConf && sameAccount) {
                if ((removeUser.isPC() && getBoxUserByUmsId(mySelf.getUmsUserId()) == null) ||
                        (removeUser.isBox() && getPCUserByUmsId(mySelf.getUmsUserId()) == null)) {
                    LogUtil.i("tangphone", "--> acquire host role");
                    MainBusiness.getInstance().addUserRole(getMySelf().getUserId(), 4L);
                    adapter.setHost(true);
                    initUserList();
                    hideNormalTip(0);
                    if (removeUser.isRoleMainSpeaker()) {
                        LogUtil.i("tangphone", "--> acquire speaker role");
                        MainBusiness.getInstance().addUserRole(getMySelf().getUserId(), 2L);
                    }
                }
            }
        }
        // A leaving main speaker hands role 2L back to a local master.
        if (removeUser.isRoleMainSpeaker() && myself != null && myself.isRoleMaster())  {
            MainBusiness.getInstance().switchUserRole(removeUser.getUserId(), myself.getUserId(), 2L);
            MainBusiness.getInstance().addUserRole(myself.getUserId(), 2L);
        }
        // Rows may have moved, so an open row menu is dismissed.
        mView.dismissUserActionMenu();
        showCount();

    }

    /**
     * Drops every entry whose phone equals the user's mobile and whose email equals the user's
     * email; TextUtils.equals counts two nulls as equal.
     */
    private void removePhoneUser(CbTangUser user) {

        Iterator<Map.Entry<String, BeanCollection>> iterator = phoneNameMap.entrySet().iterator();
        while (iterator.hasNext()) {
            BeanCollection bean = iterator.next().getValue();
            if (TextUtils.equals(bean.getPhone(), user.getMobile()) && TextUtils.equals(bean.getEmail(), user.getEmail())) {
                // Removing through the iterator is what allows deleting entries while walking the
                // map.
                iterator.remove();
            }
        }


    }

    /**
     * Returns the position right after the last user that is not a phone user waiting to join.
     */
    public int findLastIndexOfAttendee() {
        // For [A, B, W1, W2] this returns 2. If every row is a waiting phone row, nothing matches
        // and the full size is returned; an empty list gives 0.
        int index = userList.size();
        for (int i = userList.size() - 1; i >= 0; i--) {
            CbTangUser user = userList.get(i);
            if (!user.isPhoneUser() || user.isAudioOpen()) {
                index = i + 1;
                break;
            }
        }
        return index;
    }

    private int findLastIndexOfBoxVideoOn() {
        // The anchor is the main speaker's row, or the first master when the speaker sits at 0 or
        // is absent; it is used only when no box shares video.
        int index = 0;
        int size = userList.size();

        for (int i = 0; i < size; i++) {
            CbTangUser user = userList.get(i);
            if (user.isRoleMainSpeaker()) {
                index = i;
                break;
            }
        }

        if (index == 0) {
            for (int i = 0; i < size; i++) {
                CbTangUser user = userList.get(i);
                if (user.isRoleMaster()) {
                    index = i;
                    break;
                }
            }
        }

        // The last box sharing video wins, so with the speaker at 2 and a video box at 5 this
        // returns 6.
        for (int i = userList.size() - 1; i >= 0; i--) {
            CbTangUser user = userList.get(i);
            if (user.isBox() && user.isVideoShare()) {
                index = i;
                break;
            }
        }
        return index +1;
    }

    private int findLastIndexOfOtherVideoOn() {
        int index = 0;
        int size = userList.size();

        for (int i = 0; i < size; i++) {
            CbTangUser user = userList.get(i);
            if (user.isRoleMainSpeaker()) {
                index = i;
                break;
            }
        }

        if (index == 0) {
            for (int i = 0; i < size; i++) {
                CbTangUser user = userList.get(i);
                if (user.isRoleMaster()) {
                    index = i;
                    break;
                }
            }
        }

        // Falls back from the last non-box sharing video, to the last box sharing video, then to
        // the speaker/master anchor.
        for (int i = userList.size() - 1; i >= 0; i--) {
            CbTangUser user = userList.get(i);
            if (!user.isBox() && user.isVideoShare()) {
                index = i;
                return index + 1;
            }
        }

        for (int i = userList.size() - 1; i >= 0; i--) {
            CbTangUser user = userList.get(i);
            if (user.isBox() && user.isVideoShare())  {
                index = i;
                return index + 1;
            }
        }
        return index +1;
    }

    private int findLastIndexOfLastBoxVideoOff() {
        int index = 0;
        int size = userList.size();

        for (int i = 0; i < size; i++) {
            CbTangUser user = userList.get(i);
            if (user.isRoleMainSpeaker()) {
                index = i;
                break;
            }
        }
        if (index == 0) {
            for (int i = 0; i < size; i++) {
                CbTangUser user = userList.get(i);
                if (user.isRoleMaster()) {
                    index = i;
                    break;
                }
            }
        }

        // Falls back from the last box without video, to the last non-box video, to the last box
        // video, then to the anchor, so the result is one past the lowest block present.
        for (int i = userList.size() - 1; i >= 0; i--) {
            CbTangUser user = userList.get(i);
            if (user.isBox() && !user.isVideoShare())  {
                index = i;
                return index + 1;
            }
        }

        for (int i = userList.size() - 1; i >= 0; i--) {
            CbTangUser user = userList.get(i);
            if (!user.isBox() && user.isVideoShare())  {
                index = i;
                return index + 1;
            }
        }

        for (int i = userList.size() - 1; i >= 0; i--) {
            CbTangUser user = userList.get(i);
            if (user.isBox() && user.isVideoShare())  {
                index = i;
                return index + 1;
            }
        }
        return index +1;
    }

    public int findLastIndexOfSharedAttendee(int startIndex) {
        int index = userList.size();
        int size = userList.size();
        // A start equal to the size is clamped to the last row. An empty list with start 0 skips
        // the loop and returns 0.
        if (startIndex == size) {
            startIndex = startIndex-1;
        }

        for (int i = startIndex; i >= 0; i--) {
            CbTangUser user = userList.get(i);
            // Walking back, the first box, main speaker, video sharer or row 0 ends the search;
            // the result is that row plus one.
            if (user.isBox() || user.isRoleMainSpeaker() || i == 0) {
                index = i + 1;
                break;
            }
            if (user.isVideoShare()) {
                index = i + 1;
                break;
            }
        }

        return index;
    }

    public int findLastIndexOfBox() {
        int index = 0;
        boolean isInBoxRange = false;
        int size = userList.size();

        for (int i = 0; i < size; i++) {
            CbTangUser user = userList.get(i);
            if (user.isRoleMainSpeaker()) {
                index = i;
                break;
            }
        }

        if (index == 0) {
            for (int i = 0; i < size; i++) {
                CbTangUser user = userList.get(i);
                if (user.isRoleMaster()) {
                    index = i;
                    break;
                }
            }
        }

        // Scanning forward from the anchor, the first box opens a box run and the first non-box
        // after it closes it. If the run is still open past index 3, or never closes, the result
        // is anchor plus one.
        for (int i = index + 1 ; i < size; i++) {
            CbTangUser user = userList.get(i);
            if (!isInBoxRange) {
                if (user.isBox()) {
                    isInBoxRange = true;
                }
            } else {
                if (isInBoxRange) {
                    if (!user.isBox()) {
                        index = i-1;
                        break;
                    }
                }
                if (i > 3) {
                    break;
                }
            }
        }

        return index +1;
    }

    @Override
    public void voiceBtnClicked(int position) {
        // The position must be valid: ArrayList.get throws for an out-of-range index.
        CbTangUser user = userList.get(position);
        CbTangUser myself = MainBusiness.getInstance().getconfMyUser();
        if (user != null && myself != null) {
            LogUtil.i(TAG, "position:"+position+", voiceBtnClicked: "+user.getPhoneNumber());
            // On the local row: unmuting is refused with a toast when PSTN audio is blocked before
            // the host joins, or when the host muted a non-speaker without unmute rights outside
            // the user's own conference. Muting is always allowed.
            if (user.getUserId() == myself.getUserId()) {
                if (user.isAudioMute()) {
                    if (!TangSdkApp.getmCmdLine().isAllowPV() && !MainBusiness.getInstance().isHostJoined() && user.isAudioPstn()) {
                        mView.showQsToast(TangSdkApp.getAppContext().getString(R.string.gnet_not_allowpv_unmute_tip));
                    } else {
                        if (!TangSdkApp.getmCmdLine().isMyConf() && !user.isRoleMainSpeaker() && user.isAudioMuteByHost() && !user.hasUnmuteRole()) {
                            mView.showQsToast(TangSdkApp.getAppContext().getString(R.string.gnet_not_allowpv_unmute_tip));
                        } else {
                            LogUtil.i("tangphone", "---> unmute myself");
                            MainBusiness.getInstance().unMuteUser(myself.getUserId());
                        }
                    }
                } else {
                    MainBusiness.getInstance().muteUser(myself.getUserId());
                }
            } else if (user.isAudioOpen()) {
                // Only a main speaker or master can toggle another participant's mute.
                if (myself.isRoleMainSpeaker() || myself.isRoleMaster()) {
                    if (user.isAudioMute()) {
                        MainBusiness.getInstance().unMuteUser(user.getUserId());
                    } else {
                        MainBusiness.getInstance().muteUser(user.getUserId());
                    }
                }
            } else if (user.getUserType() == 1 && myself.isRoleMaster() && !user.isCalling()) {
                if (LoginContext.getInstance().getConfscalePSTN() == adapter.getPSTNCount()) {
                    mView.showNoVacancyMessage();
                    return;
                }
                MainBusiness.getInstance().pstnCall(0L, user.getPhoneNumber());
                user.setCalling(true);
                adapter.notifyItemChanged(position);
            }
        } else {
            LogUtil.i(TAG, "user is null or myself is null");
        }
    }

    @Override
    public void videoBtnClicked(int position) {
        CbTangUser user = userList.get(position);
        if (user != null && MainBusiness.getInstance().getconfMyUser() != null) {
            LogUtil.i(TAG, "position:"+position+", video click: "+user.getUserId());
            if (user.getUserId() == MainBusiness.getInstance().getconfMyUserId()) {
                // On the local row under host control, stopping video is refused and starting goes
                // through the monitor flow; without host control, only stopping does anything.
                if (user.isShowVideo()) {
                    if (SyncService.get().isHostControl()) {
                        mView.showQsToast(TangSdkApp.getAppContext().getString(R.string.gnet_video_control_close_disabled));
                    } else {
                        mView.getMeetingPresenter().stopShareMyVideo();
                        mView.getMeetingPresenter().closeUserList();
                    }
                } else {
                    if (SyncService.get().isHostControl()) {
                        mView.getMeetingPresenter().onVideoBtnClickWithVideoMonitor();
                    }
                }
            } else {
                // For other users, the tap toggles a manual video view and closes the list.
                if (user.isShowVideo()) {
                    mView.getMeetingPresenter().removeManualVideo(user.getUserId());
                    mView.getMeetingPresenter().stopViewVideo(user.getUserId());
                } else {
                    mView.getMeetingPresenter().addManualVideo(user.getUserId());
                    mView.getMeetingPresenter().startViewVideo(user.getUserId());
                }
                mView.getMeetingPresenter().closeUserList();
            }
        } else {
            LogUtil.i(TAG, "user is null or myself is null");
        }
    }

    @Override
    public void onMeetingInfoAccessed(MeetingInfoResp meetingInfoData) {
        mView.showMeetingInfoPage(meetingInfoData);
    }

    @Override
    public void onSessionErrorHandle(String statusCode, String description) {
        // The description is taken as the phone number of the row the error concerns; network
        // users are ignored.
        CbTangUser user = getUserByPhoneNumber(description);
        if (user != null && !user.isNetUser()) {
            // Codes "1" and "2" reset the row to not-joined with audio status 0 and replay it
            // through onUserPropertyChanged, which may move the row.
            if (TextUtils.equals(statusCode, String.valueOf(1)) || TextUtils.equals(statusCode, String.valueOf(2))) {
                user.setCalling(false);
                user.setCallResult(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_un_join));
                user.setAudioStatus(0);
                onUserPropertyChanged(user);
            } else {
                user.setCalling(false);
                // Other codes take their text from SessionError's table, or a generic failure
                // text, and report the failure with 30000L.
                String errorMsg = SessionError.PHONE_CALL_FAIL_MSG.get(statusCode);
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_call_failed_short);
                }
                user.setCallResult(errorMsg);
                mView.onCallFailed(user.getUserId(), 30000L);
                notifyDataChanged(user.getUserId());
                showCount();
            }
        }
    }

    public CbTangUser getUserByPhoneNumber(String phoneNumber) {
        // Compares the stripped number with the user name and with the stripped phone number of
        // PSTN or phone rows only; the first match is returned.
        String s = Util.removeCountryCode(phoneNumber);
        int tempSize = userList.size();
        CbTangUser findedUser = null;
        for (int i = 0; i < tempSize; i++) {
            CbTangUser user = userList.get(i);
            if (user.isAudioPstn() || user.isPhoneUser()) {
                String userPhoneNumber = user.getPhoneNumber();
                if (userPhoneNumber == null) {
                    userPhoneNumber = "";
                }
                if (s.equals(user.getUserName()) || s.equals(Util.removeCountryCode(userPhoneNumber))) {
                    findedUser = user;
                    break;
                }
            }
        }

        return findedUser;
    }

    @Override
    public CbTangUser getUserById(long userId) {
        // Linear scan; returns the first row with this id, or null.
        int tempSize = userList.size();
        CbTangUser findedUser = null;
        for (int i = 0; i < tempSize; i++) {
            CbTangUser user = userList.get(i);
            if (userId == user.getUserId()) {
                findedUser = user;
                break;
            }
        }

        return findedUser;

    }

    public CbTangUser getPCUserByUmsId(long umsId) {
        CbTangUser boxUser = null;

        for (CbTangUser user : userList) {
            if (user.isPC() && user.getUmsUserId() == umsId) {
                boxUser = user;
                break;
            }
        }
        return boxUser;
    }

    public CbTangUser getBoxUserByUmsId(long umsId) {
        CbTangUser pcUser = null;
        for (CbTangUser user : userList) {
            if (user.isBox() && user.getUmsUserId() == umsId) {
                pcUser = user;
                break;
            }
        }
        return pcUser;
    }

    public CbTangUser[] getOtherClient(long userId, long umsId) {
        // Slots are box, PC and phone. The scan stops after two are found, and a later row of a
        // type already found overwrites its slot. An umsId of 0 returns three nulls.
        CbTangUser[] users = {null, null, null};
        if (umsId != 0) {
            int count = 0;
            for (CbTangUser user : userList) {
                if (user.getUmsUserId() == umsId && userId != user.getUserId()) {
                    if (user.isBox()) {
                        users[0] = user;
                        count++;
                    } else if (user.isPC()){
                        users[1] = user;
                        count++;
                    } else if(user.isPhone()) {
                        users[2] = user;
                        count++;
                    }

                    if (count == 2) {
                        break;
                    }
                }
            }
        }
        return users;
    }
    @Override
    public CbTangUser getMySelf() {
        // Relies on row 0 being the local user and falls back to the SDK only while the list is
        // empty.
        return userList.size() > 0 ? userList.get(0) : MainBusiness.getInstance().getconfMyUser();
    }

    public boolean isMySelf(CbTangUser user) {
        CbTangUser listUser = getUserById(user.getUserId());

        // True only when the user is listed and shares row 0's id.
        return listUser != null && listUser.getUserId() == this.getMySelf().getUserId();
    }

    public CbTangUser getMainSpeaker() {
        CbTangUser mainSpeaker = null;
        for (CbTangUser user : userList) {
            if (user.isRoleMainSpeaker()) {
                mainSpeaker = user;
                break;
            }
        }
        return mainSpeaker;
    }

    @Override
    public long getMainSpeakerUserId() {
        CbTangUser user = getMainSpeaker();
        // -1 means no row has the main speaker role.
        return user != null ? user.getUserId() : -1;
    }

    @Override
    public long getMainSpeakerBoxUserId() {
        CbTangUser mainSpeaker = getMainSpeaker();
        if (mainSpeaker != null) {
            // Looks for a box on the same account as the main speaker and returns -1 if either is
            // missing.
            CbTangUser box = getBoxUserByUmsId(mainSpeaker.getUmsUserId());
            if (box != null) {
                return box.getUserId();
            }
        }
        return -1;
    }

    @Override
    public void updateMenu() {
        mView.updateMenu();
    }

    public void updateLoudspeakerStatus(boolean loudSpeakerOn) {
        mView.updateLoudSpeakerStatus(loudSpeakerOn);
    }

    @Override
    public void hasNewMessage(long senderId, boolean newMessage) {
        int tempSize = userList.size();

        for (int i = 0; i < tempSize; i++) {
            CbTangUser user = userList.get(i);
            // Only the sender's row keeps the flag, and every other row is cleared; passing
            // newMessage false clears all. Only the sender's row is redrawn.
            if (senderId == user.getUserId() && newMessage) {
                user.setIsNewMessage(true);
            } else {
                user.setIsNewMessage(false);
            }
        }

        notifyDataChanged(senderId);
    }

    public void onConfLockChanged(boolean locked) {
        mView.onConfLockChanged(locked);
    }

    public void addShowingVideoUserId(long userId) {
         // Duplicates are kept; addUser removes one occurrence each time it applies the id.
         videoIds.add(userId);
    }

    public void onGetConfMuteStatus(boolean isConferMute) {
        mView.onConferMuteStatusChanged(isConferMute);
    }

    @Override
    public boolean hasBoxOrPC() {
        for (CbTangUser user : userList) {
            // True as soon as any row's client type is 14L or 2L.
            if (user.getClientType() == 14L || user.getClientType() == 2L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void notifyDataChanged(long userId) {
        // Negative ids are skipped, and only the first row with the id is redrawn.
        if (userId > -1) {
            int tempSize = userList.size();
            for (int i = 0; i < tempSize; i++) {
                CbTangUser user = userList.get(i);
                if (user.getUserId() == userId) {
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void transferMasterRole() {

        // Passes the master role, and the main speaker role if held, to a device on the local
        // account. The first PC found is taken, otherwise the last box seen before it; with an
        // umsUserId of 0, nothing happens.
        long umsUserId = getMySelf().getUmsUserId();
        LogUtil.i("tangphone", "--> start transferMasterRole, umsUserId="+umsUserId);


        if (umsUserId > 0) {
            CbTangUser boxUser = null;
            CbTangUser pcUser = null;
            for (CbTangUser tempUser : userList) {
                if (tempUser.getUmsUserId() != umsUserId) {
                    continue;
                }
                if (tempUser.isBox()) {
                    boxUser = tempUser;
                } else if (tempUser.isPC()) {
                    pcUser = tempUser;
                    break;
                }
            }
            CbTangUser changeUser = null;
            if (pcUser != null) {
                changeUser = pcUser;
            }  else if (boxUser != null) {
                changeUser = boxUser;
            }
            if (changeUser != null) {
                LogUtil.i("tangphone", "--> do transfer master, changedUserId="+changeUser.getUserId());
                MainBusiness.getInstance().switchUserRole(getMySelf().getUserId(), changeUser.getUserId(), 4L);
                if (getMySelf().isRoleMainSpeaker()) {
                    MainBusiness.getInstance().switchUserRole(getMySelf().getUserId(), changeUser.getUserId(), 2L);
                }
            }

        }
    }

    @Override
    public void sendQQMeetingInvite(Context mContext) {
        share(mContext, ShareType.QQ);

    }

    @Override
    public void sendWechatMeetingInvite(Context mContext) {
        share(mContext, ShareType.WX);
    }


    public int getUserSize() {
        // Returns 0 while there is no list.
        return userList != null ? userList.size():0;
    }

    private void showCount() {

        // Example: 6 SDK users with an MCU room gives 5; with 3 waiting phone rows, 1 of them
        // calling, showCount(4, 7).
        int userSize = MainBusiness.getInstance().getConfUserSize();
        int tempSize = userList.size();
        int count = 0;
        int callingCount = 0;
        boolean hasMcuRoom = false;
        int pstnCount = 0;
        for (CbTangUser user : userList) {
            // Rows with audio status from 4 to 6 are counted separately and reported to the
            // external invitation callback when one is set.
            if (user.getAudioStatus() >= 4L && user.getAudioStatus() <= 6L) {
                pstnCount++;
            }
            if (user.isPhoneUser() && !user.isAudioOpen()) {
                count++;
                if (user.isCalling()) {
                    callingCount++;
                }
            }
            if (user.isMcuRoom()) {
                hasMcuRoom = true;
            }
        }
        if (hasMcuRoom) {
            userSize = userSize -1;
        }
        LogUtil.i(TAG, "userSize->"+userSize+", tempSize:"+tempSize+", callingCount:"+callingCount);
        mView.showCount(userSize - callingCount, userSize + count - callingCount);
        EventBus.getDefault().post(new InvitationCountEvent());
        if (TangInterface.mInvitationCall != null) {
            TangInterface.mInvitationCall.onHadAttendCountChanged(pstnCount);
        }
    }


    private void share(final Context context, final ShareType type) {
        // Needs meeting info cached in shared preferences; the progress dialog is cancelled on
        // every path.
        mView.showQsDialog();
        final MeetingInfoResp meetingInfoData = SpfUtil.getInstance(context).getMeetingInfoData();
        if (meetingInfoData == null) {
            mView.cancelQsDialog();
            mView.showQsToast(context.getString(R.string.gnet_meeting_invitation_obtain_failed));
        } else {
            final String tempUserId = LoginContext.getInstance().getMeetingUserId();
            String conferId = meetingInfoData.getConferenceId();
            ConfLinkToUCReq confLinkToUCReq = new ConfLinkToUCReq(LoginContext.getInstance().getUsername(), meetingInfoData.getPcode2(), conferId, tempUserId);
            // The share link comes from an HTTP request; on success the title is filled with the
            // host name and sent to the share channel chosen by type.
            HttpMethods.getInstance().getConfLinkToUC(confLinkToUCReq, new BaseSubscriber<String>() {
                @Override
                public void onSuccess(String shareUrl) {
                    mView.cancelQsDialog();
                    String title = String.format(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_invitation_share_title), meetingInfoData.getConfHostName());
                    String message =  TangSdkApp.getAppContext().getString(R.string.gnet_meeting_invitation_share_message);
                    switch (type) {
                        case QQ:
                            TangSdkApp.getShareManger().qqShare(context, new ShareModel(title, message, shareUrl));
                            break;
                        case WX:
                            TangSdkApp.getShareManger().wechatShare(context, new ShareModel(title, message, shareUrl));
                            break;
                    }
                }

                @Override
                public void onFailed(int code, String errorMsg, Object data) {
                    mView.cancelQsDialog();
                    mView.showQsToast(context.getString(R.string.gnet_meeting_invitation_network_error));

                }
            });
        }
    }

    public void onSyncChanged(boolean syncOn, boolean monitorOn) {
        // Synchronized on the presenter. The view mode changes only on an off-to-on or on-to-off
        // flip, and the adapter is fetched again because the view may swap it; the list is redrawn
        // on every call.
        synchronized (this) {
            if (!isSyncOrMonitorOn && (syncOn || monitorOn)) {
                mView.onSyncOrMonitorChanged(syncOn, monitorOn);
                isSyncOrMonitorOn = true;
                adapter = mView.getUserListAdapter();
            } else if (isSyncOrMonitorOn && !syncOn && !monitorOn) {
                mView.onSyncOrMonitorChanged(syncOn, monitorOn);
                isSyncOrMonitorOn = false;
                adapter = mView.getUserListAdapter();
            }
            notifyAllUserList();
        }
    }

    public void onSyncEnd() {
        clearSyncStatus();
    }

    public void clearSyncStatus() {
        // Clears each row's sync flag without telling the adapter; the next full redraw shows the
        // change.
        int tempSize = userList.size();
        for (int i = 0; i < tempSize; i++) {
            CbTangUser user = userList.get(i);
            if (user.isSync()) {
                user.setSync(false);
            }
        }
    }

    public void updateSyncStatus(List<Long> videoIds) {

        // The parameter hides the field of the same name. Only listed ids that share video are
        // marked, and flags already set on other rows are left as they are.
        for (int i = 0; i < videoIds.size(); i++) {
            CbTangUser user = getUserById(videoIds.get(i));
            if (user != null && user.isVideoShare()) {
                user.setSync(true);
            }
        }
        notifyAllUserList();
    }

    private void notifyAllUserList() {
        LogUtil.i(TAG, "notifyAllUserList");
        // The menu is dismissed first because a full redraw can change which user sits at its row.
        mView.dismissUserActionMenu();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isSameAccountUser(long userId, long userId2) {
        CbTangUser user1 = getUserById(userId);
        CbTangUser user2 = getUserById(userId2);
        // False unless both users are listed and share a positive umsUserId.
        if (user1 == null || user2 == null)
            return false;
        return (user1.getUmsUserId() > 0 && user1.getUmsUserId() == user2.getUmsUserId());
    }

    private int getMcuEquipmentCount() {
        // Counts all entries but one, never below zero: size 1 gives 0, size 3 gives 2.
        return mcuList.size() > 1 ? (mcuList.size()-1) : 0;
    }

    @Override
    public void showErrorTip(String msg) {
        mView.showErrorTip(msg);
    }

    @Override
    public void hideErrorTip() {
        mView.hideErrorTip();
    }

    public void showNormalTip(String msg, int type) {
        mView.showNormalTip(msg, type);
    }

    public void hideNormalTip (int type) {
        mView.hideNormalTip(type);
    }

    @Override
    public void setTipHasClosed(boolean tipHasClosed) {
        // Set by the view; showConfSetTip reads it before showing the tip.
        this.tipHasClosed = tipHasClosed;
    }
}
