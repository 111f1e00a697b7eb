/*
 * Presenter for the meeting user list: it turns the conference users from MainBusiness into groups
 * of ConventionBean and pushes them to the fragment through addAllGroupList. In ordinary meeting
 * mode (meeting model empty or "0"), all users sit in one group ordered by role, device and video.
 * In room mode, self and non-common users form a top group keyed "", and common users form one
 * group per pinyin initial. initUserList assigns confUserList, which removeUser and the
 * meeting-mode path of addUser read, so it must run first.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.text.TextUtils;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.bean.ConventionBean;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.state.ConferenceContext;
import com.tang.addressbook.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserListPresenterV2 implements UserListContractV2.Presenter {
    private UserListFragmentV2 mView;

    /**
     * Holds the groups last built by notifyBigMeetingChanged or notifySmallMeeting, or grown by
     * room-mode addUser. getUserById searches only this list.
     */
    private List<ConventionBean> groupUserList; //分组后的用户列表

    private List<CbTangUser> confUserList; //会议内用户列表

    /**
     * showBigMeetingDialog clears the flag for its threshold, and addUser checks the flag, so
     * addUser never repeats the dialog for a threshold.
     */
    private boolean firstBigMeeting = true; //第一次进入15人大会弹出默认大会模式确认框
    private boolean sencodBigMeeting = true; //第一次进入50人大会弹出默认大会模式确认框
    private boolean autoBigMeeting = true;  //第一次进入200人大会弹出自动大会模式确认框

    /**
     * The presenter registers itself with the view at once, so the view holds its presenter before
     * any list call.
     */
    public UserListPresenterV2(UserListFragmentV2 view) {
        mView = view;
        mView.setPresenter(this);
        groupUserList = new ArrayList<>();
    }

    @Override
    public void initUserList() {
        String meetingModel = MainBusiness.getInstance().getMeetingModel();   //当前会议模式(会议/会议室)
        CbTangUser myUser = getMyTangUser();
        confUserList = MainBusiness.getInstance().getConfUserList();     //获得当前会议的所有人员列表

        // Room mode regroups users by letter unless the meeting group is "1". In that case nothing
        // is rebuilt here, and the list keeps its previous contents.
        if (!TextUtils.isEmpty(meetingModel) && !TextUtils.equals("0",meetingModel)) { //进入会议室
            if (!TextUtils.equals(MainBusiness.getInstance().getMeetingGroup(), "1")) {
                notifyBigMeetingChanged(confUserList,myUser);    //根据人员列表分组排序后返回adapter
            }
        } else {                                               //进入会议

            // Only the host sees a dialog. The three ranges do not overlap, so at most one dialog
            // appears; for example, 60 users gives the 50 dialog. Unlike addUser, this path
            // ignores the flags.
            int size = confUserList.size();
            //只有组织者才能弹出此对话框
            if (myUser.isRoleMaster()) {
                if (size >= 15 && size < 50) showBigMeetingDialog(15);
                if (size >= 50 && size < 200) showBigMeetingDialog(50);
                if (size >= 200) {
                    showBigMeetingDialog(200);
                }
            }

            notifySmallMeeting(confUserList);

        }
    }

    @Override
    public void onUserPorpertyChanged(CbTangUser user) {

    }

    @Override//根据分组排序后插入
    public void addUser(CbTangUser user) {
        String meetingModel = MainBusiness.getInstance().getMeetingModel();
        if (!TextUtils.isEmpty(meetingModel) && !TextUtils.equals("0",meetingModel)){
            CbTangUser mySelf = getMyTangUser();

            // The keying matches notifyBigMeetingChanged, except that a non-letter initial is kept
            // as it is instead of becoming "#".
            user.setLetters(PinyinUtil.hanziToPinyin(user.getUserName().trim()).toUpperCase());
            if (user.getUmsUserId() == mySelf.getUmsUserId()) {
                user.setSortType("");
            } else if (user.isRoleCommon()) {
                user.setSortType(TextUtils.isEmpty(user.getLetters()) ? "" : user.getLetters().substring(0, 1));
            } else {
                user.setSortType("");
            }
            ConventionBean conventionBean = new ConventionBean();
            conventionBean.setGroupType(user.getSortType());
            // The new bean is appended, and then removeDuplicate keeps only the first bean of each
            // group type. When a group of this type already exists, the new bean is dropped from
            // the list and the loop below puts the user into the existing group.
            groupUserList.add(conventionBean);
            //去重
            List<ConventionBean> removeList = removeDuplicate(groupUserList);
            for (ConventionBean bean : removeList) {
                if (TextUtils.equals(user.getSortType(),bean.getGroupType())) {
                    bean.getUserList().add(user);
                    break;
                }
            }
            List<CbTangUser> sortList;
            // Reorders the new bean's members: top-section order for the "" group, and box and
            // video order for a letter group.
            if (TextUtils.isEmpty(conventionBean.getGroupType())) {
                sortList = sortTopUser(conventionBean.getUserList());
            } else {
                sortList = sortUserList(conventionBean.getUserList());
            }

            conventionBean.getUserList().clear();
            conventionBean.getUserList().addAll(sortList);

            // 根据a-z进行排序源数据
            Collections.sort(removeList, new PinyinGroupComparator());
            mView.addAllGroupList((ArrayList) removeList);


            return;
        }

        List<ConventionBean> dataList = mView.getmAdapter().getDatas();

        confUserList.add(user); //每次更新需要把新增的用户数据同步保存
        notifySmallMeeting(confUserList);

        // A dialog fires only for the host, and only while the adapter shows a single group. With
        // 14 users present, the 15th arrival shows the 15 dialog once; after that, firstBigMeeting
        // stays false.
        if (dataList != null && dataList.size() == 1 && getMyTangUser().isRoleMaster()) {
            //只有组织者才能弹出此对话框
            int size = confUserList.size();
            if (size >= 15 && size < 50 && firstBigMeeting) showBigMeetingDialog(15);
            if (size >= 50 && size < 200 && sencodBigMeeting) showBigMeetingDialog(50);
            if (size >= 200 && autoBigMeeting) showBigMeetingDialog(200);
        }
    }

    @Override  //根据记录的挂断用户Id,通过遍历找到后删除就ok了
    public void removeUser(CbTangUser user) {

        // Users are matched by user id, not UMS id, and at most one entry is removed from each
        // group.
        List<ConventionBean> dataList = mView.getmAdapter().getDatas();
        Iterator<ConventionBean> groupIterator = dataList.iterator();
        while (groupIterator.hasNext()){
            ConventionBean bean = groupIterator.next();
            List<CbTangUser> userList = bean.getUserList();
            for (CbTangUser cbTangUser : userList){
                if (cbTangUser.getUserId() == user.getUserId()){
                    // The removal inside the for-each is followed at once by break, so the
                    // iterator is never advanced over the changed list. An emptied group is
                    // dropped through the group iterator, which allows removal during iteration.
                    userList.remove(cbTangUser);
                    if (userList.size() == 0){ //组内已无用户时移除该组
                        groupIterator.remove();
                    }
                    break;
                }
            }
        }

        // The same remove-then-break pattern keeps confUserList in step with the adapter data;
        // only the first matching entry is removed.
        for (CbTangUser cbTangUser : confUserList){
            if (cbTangUser.getUserId() == user.getUserId()){
                confUserList.remove(cbTangUser);
                break;
            }
        }
        mView.addAllGroupList((ArrayList) dataList);

    }

    @Override
    public void voiceBtnClicked(int position) {

    }

    @Override
    public void vedioBtnClicked(int position) {

    }

    @Override
    public CbTangUser getUserById(long userId) {
        CbTangUser findedUser = null;
        // The break leaves only the inner loop. If the id appears in several groups, the match
        // from the last group is returned; if nothing matches, the result is null.
        for (ConventionBean bean:groupUserList){
            List<CbTangUser> userList = bean.getUserList();
            for (CbTangUser user : userList){
                if (userId == user.getUserId()){
                    findedUser = user;
                    break;
                }
            }
        }
        return findedUser;
    }

    @Override
    public void updateMenu() {

    }

    @Override
    public void hasNewMessage(long senderId, boolean newMessage) {

    }

    @Override
    public void transferMasterRole() {

    }

    @Override
    public void meetingStatusChange(String meetingMode) {
        // Modes "1" and "2" switch to the room view. A list currently shown as one group is
        // regrouped by letter, and common users are told the host has turned on venue mode, so
        // they can no longer switch their video themselves.
        if (TextUtils.equals("1",meetingMode) || TextUtils.equals("2",meetingMode)){
            final CbTangUser myUser = getMyTangUser();

            List<ConventionBean> dataList = mView.getmAdapter().getDatas();
            if (dataList != null && dataList.size() == 1){
                notifyBigMeetingChanged(dataList.get(0).getUserList(), myUser);
            }

            if (myUser.isRoleCommon()) { //提示普通用户
                QsToast.show(mView.getActivity() , "主持人已开启会场模式，你不能主动开关视频");
            }
        }


    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {}

    @Override
    public void onMeetingInfoAccessed(MeetingInfoResp meetingInfoData) {
        mView.showMeetingInfoPage(meetingInfoData);
    }

    @Override
    public void onSessionErrorHandle(String statusCode, String description) {

    }

    /*数据处理和复用代码*/
    public CbTangUser getPCUserByUmsId(long umsId) {
        return null;
    }

    public CbTangUser getBoxUserByUmsId(long umsId) {
        return null;
    }

    public CbTangUser getMySelf() {
        return MainBusiness.getInstance().getconfMyUser();
    }

    public CbTangUser getMainSpeaker() {
        return null;
    }

    public long getMainSpeakerUserId() {
        CbTangUser user = getMainSpeaker();
        return user != null ? user.getUserId() : -1;
    }

    public long getMainSpeakerBoxUserId() {
        long userId = -1;
        CbTangUser mainSpeaker = getMainSpeaker();
        if (mainSpeaker != null) {
            CbTangUser box = getBoxUserByUmsId(mainSpeaker.getUmsUserId());
            if (box != null) {
                userId = box.getUserId();
            }
        }
        return userId;
    }

    //更新锁会状态
    public void onConfLockChanged(boolean isConfLock) {
        mView.onConfLockChanged(isConfLock);
    }

    public void addShowingVideoUserId(long userId) {

    }

    public void onGetConfMuteStatus(boolean isConferMute) {
        mView.onConferMuteStatusChanged(isConferMute);
    }

    public boolean hasBoxOrPC() {
        return false;
    }

    public int getUserSize() {
        return 0;
    }

    public void notifyDataChanged(long userId) {

    }

    public void addMultiCall(List<BeanCollection> multiCalls) {

    }

    //--------------------------------------------------------------------------------------------
    private void notifySmallMeeting(List<CbTangUser> confUserList) {
        /*小组普通会议，所有在会中用户只分配到一个组中，并且不依照字母顺序进行排序。但是置顶普通组中的用户*/
        groupUserList.clear();
        // All users go into one group keyed "", ordered by sortSmallUserList rather than by
        // letter. groupUserList is cleared first, so the previous groups are discarded.
        ConventionBean myHostBean = new ConventionBean();
        myHostBean.setGroupType("");
        myHostBean.getUserList().addAll(sortSmallUserList(confUserList));
        groupUserList.add(myHostBean);

        mView.addAllGroupList((ArrayList) groupUserList);
    }

    private void showBigMeetingDialog(int number) {
        // The flag for the given threshold is cleared before the dialog shows, so later addUser
        // calls skip that threshold whatever choice is made. At 200, custom data keys 70 and 66
        // are written at once with the group state and "2". Any other number clears no flag but
        // still shows the dialog.
        switch (number){
            case 15:
                firstBigMeeting = false;
                break;
            case 50:
                sencodBigMeeting = false;
                break;
            case 200:
                MainBusiness.getInstance().setCustomizeData(70L, ConferenceContext.getInstance().getGroupState()); //设置自定义属性
                MainBusiness.getInstance().setCustomizeData(66L, "2");                //设置大会数据
                autoBigMeeting = false;
                break;
        }
        final ConventionDialog dialog = new ConventionDialog(mView.getActivity(),number);
        dialog.setOnGroupChangeListener(new ConventionDialog.GroupChangeListener() {
            @Override
            public void onGroupChange() {
                dialog.dismiss();
                MainBusiness.getInstance().setCustomizeData(70L, ConferenceContext.getInstance().getGroupState()); //设置自定义属性
                MainBusiness.getInstance().setCustomizeData(66L, "1");
            }
        });
        dialog.show();
    }

    private void notifyBigMeetingChanged(List<CbTangUser> confUserList, CbTangUser myUser) {
        LogUtil.i("initGroupUserList", "start-->" + System.currentTimeMillis());
        groupUserList.clear();

        // matches() requires the whole string to be a single ASCII letter, so a sort key that is a
        // digit, a symbol or empty becomes "#". For example, an empty pinyin gives sort type "",
        // which fails the pattern and puts a common user in "#".
        Pattern p = Pattern.compile("[a-zA-Z]");                           // 匹配字母
        List<ConventionBean> mConventionUserList = new ArrayList<>();
        // One bean is made per user, and duplicates are removed afterwards, leaving one bean per
        // distinct group type.
        for (CbTangUser user : confUserList){
            ConventionBean bean = new ConventionBean();
            user.setLetters(PinyinUtil.hanziToPinyin(user.getUserName().trim()).toUpperCase());
            user.setSortType(TextUtils.isEmpty(user.getLetters()) ? "" : user.getLetters().substring(0, 1));
            Matcher m = p.matcher(user.getSortType());
            if (!m.matches()) {
                user.setSortType("#");
            }
            // Self and every non-common user are forced into the top group "" after the letter
            // step, which overrides any "#".
            if (user.getUmsUserId() == myUser.getUmsUserId()){
                user.setSortType("");
            } else if (user.isRoleCommon()){
                // 普通用户保留字母分组
            }else {
                user.setSortType("");
            }
            bean.setGroupType(user.getSortType());
            mConventionUserList.add(bean);
        }
        groupUserList = removeDuplicate(mConventionUserList);
        // Each group scans the whole user list, so the cost grows with the number of groups times
        // the number of users. The top group is then ordered by sortTopUser and each letter group
        // by sortUserList.
        for (ConventionBean conventionBean : groupUserList){
            for (CbTangUser user : confUserList) {
                if (TextUtils.equals(user.getSortType(),conventionBean.getGroupType())) {
                    conventionBean.getUserList().add(user);
                }
            }
            List<CbTangUser> sortList;
            if (TextUtils.isEmpty(conventionBean.getGroupType())) {
                sortList = sortTopUser(conventionBean.getUserList());
            } else {
                sortList = sortUserList(conventionBean.getUserList());
            }

            conventionBean.getUserList().clear();
            conventionBean.getUserList().addAll(sortList);

        }

        // 根据a-z进行排序源数据
        Collections.sort(groupUserList, new PinyinGroupComparator());
        mView.addAllGroupList((ArrayList) groupUserList);
        LogUtil.i("initGroupUserList", "end-->" + System.currentTimeMillis());
    }

    private List<ConventionBean> removeDuplicate (List<ConventionBean> list){
        // Keeps the first bean of each group type and deletes later ones in place. Walking j
        // downward means a removal never shifts an index still to be visited; for example, types
        // A, "", A, B become A, "", B. The input list itself is returned.
        for (int i = 0; i < list.size() - 1; i++){
            for (int j = list.size()-1; j > i; j--){
                if (TextUtils.equals(list.get(j).getGroupType(),list.get(i).getGroupType())){
                    list.remove(j);
                }
            }
        }
        return list;
    }

    private List<CbTangUser> sortSmallUserList(List<CbTangUser> userList) {
        LogUtil.i("UserListTime", "" + System.currentTimeMillis());
        List<CbTangUser> list = new ArrayList<>();
        List<CbTangUser> voipList = new ArrayList<>();//我自己
        List<CbTangUser> hostList = new ArrayList<>(); //组织者
        List<CbTangUser> boxVideoList = new ArrayList<>();//有视频的box
        List<CbTangUser> otherVideoList = new ArrayList<>(); //有视频的非box设备
        List<CbTangUser> boxVideoStatusList = new ArrayList<>();//无视频的box
        List<CbTangUser> otherVideoStasusList = new ArrayList<>(); //其他

        CbTangUser myUser = getMyTangUser();
        for (CbTangUser user : userList) {
            // Hosts are pulled out only when the local user is common. For a host or main speaker,
            // every other user falls into the device and video buckets.
            if (myUser.isRoleCommon() && !user.isRoleCommon()) {
                hostList.add(user);
            } else if (myUser.getUmsUserId() == user.getUmsUserId()) {
                voipList.add(user);
            } else if (user.isBox() && user.isVideoShare()) {
                boxVideoList.add(user);
            } else if (!user.isBox() && user.isVideoShare()) {
                otherVideoList.add(user);
            } else if (user.isBox() && !user.isVideoShare()) {
                boxVideoStatusList.add(user);
            } else {
                otherVideoStasusList.add(user);
            }
        }
        //我的设备重新排序
        Collections.sort(voipList, new Comparator<CbTangUser>() {
            @Override
            public int compare(CbTangUser lhs, CbTangUser rhs) {
                if (lhs.isBox() && rhs.isPC()) {
                    return (int) (rhs.getClientType() - lhs.getClientType());
                }
                return 0;
            }
        });
        list.addAll(voipList);
        if (myUser.isRoleCommon()) {
            list.addAll(hostList);
        }
        list.addAll(boxVideoList);   //有视频的box
        list.addAll(otherVideoList); //有视频的非box设备
        list.addAll(boxVideoStatusList); //无视频的box
        list.addAll(otherVideoStasusList); //其他

        LogUtil.i("UserListTime", "" + System.currentTimeMillis());
        return list;
    }

    /**
     * Letter groups hold only common users. Within a group, boxes with video come first, then
     * other video senders, then boxes without video, then the rest, and each bucket keeps its
     * input order.
     */
    private List<CbTangUser> sortUserList(List<CbTangUser> userList) {
        List<CbTangUser> list = new ArrayList<>();
        List<CbTangUser> boxVideoList = new ArrayList<>();//有视频的box
        List<CbTangUser> otherVideoList = new ArrayList<>(); //有视频的非box设备
        List<CbTangUser> boxVideoStatusList = new ArrayList<>();//无视频的box
        List<CbTangUser> otherVideoStasusList = new ArrayList<>(); //其他

        for (CbTangUser user : userList) {
            if (user.isBox() && user.isVideoShare()) {
                boxVideoList.add(user);
            } else if (!user.isBox() && user.isVideoShare()) {
                otherVideoList.add(user);
            } else if (user.isBox() && !user.isVideoShare()) {
                boxVideoStatusList.add(user);
            } else {
                otherVideoStasusList.add(user);
            }
        }
        list.addAll(boxVideoList);   //有视频的box
        list.addAll(otherVideoList); //有视频的非box设备
        list.addAll(boxVideoStatusList); //无视频的box
        list.addAll(otherVideoStasusList); //其他
        return list;
    }

    /**
     * Puts self first, followed by the other members of the top section (non-common users for a
     * common local user).
     */
    private List<CbTangUser> sortTopUser(List<CbTangUser> userList) {
        List<CbTangUser> list = new ArrayList<>();
        List<CbTangUser> voipList = new ArrayList<>();//我自己
        List<CbTangUser> hostList = new ArrayList<>(); //组织者

        CbTangUser myUser = getMyTangUser();
        // Both non-self branches fill hostList, so apart from self moving to the front, the other
        // users keep their input order.
        for (CbTangUser user : userList) {
            if (myUser.isRoleCommon() && !user.isRoleCommon()) {
                hostList.add(user);
            } else if (myUser.getUmsUserId() == user.getUmsUserId()) {
                voipList.add(user);
            } else {
                hostList.add(user);
            }
        }
        //我的设备重新排序
        Collections.sort(voipList, new Comparator<CbTangUser>() {
            @Override
            public int compare(CbTangUser lhs, CbTangUser rhs) {
                if (lhs.isBox() && rhs.isPC()) {
                    return (int) (rhs.getClientType() - lhs.getClientType());
                }
                return 0;
            }
        });
        list.addAll(voipList);
        list.addAll(hostList);
        return list;
    }

    private CbTangUser getMyTangUser() {
        CbTangUser myUser = MainBusiness.getInstance().getconfMyUser();
        return myUser;
    }
}
