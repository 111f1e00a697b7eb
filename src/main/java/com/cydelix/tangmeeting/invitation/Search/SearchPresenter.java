/*
 * Runs a keyword search in two stages: it reads matching contacts from the local database
 * synchronously, then asks the server and appends its results before handing the combined list to
 * the view. Local items always come before server items, which the adapter's section headers rely
 * on. In invite mode, contacts without a phone are dropped from both sources.
 */
package com.cydelix.tangmeeting.invitation.Search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BasePresenter;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.net.http.resp.bean.SearchContactsData;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenter extends BasePresenter implements SearchContract.Presenter {

    private final SearchContract.View mView;

    private Context mContext = null;
    private DaoContactLocal mDaoContact = null;

    /**
     * The list's identity marks the newest search; each callback appends to this list and shows
     * it.
     */
    private List<BeanSearchItem> res;

    /**
     * First the start time, then the elapsed milliseconds of the local search: starting at 1000
     * and ending at 1040 leaves 40.
     */
    private long start = 0;

    private String mLoginUserIdStr = null;
    private DaoContactLocal mDaoContactLocal = null;

    private boolean isInvite = false;

    public SearchPresenter(@NonNull SearchContract.View view, Context context) {
        this.mView = CommonUtil.checkNotNull(view, "mView cannot be null!");
        // Binds the presenter to the view here, so the fragment's mPresenter is set as soon as the
        // activity constructs this.
        this.mView.setPresenter(this);

        this.mContext = context;
        this.mDaoContact = DaoContactLocal.getInstance();

        this.res = new ArrayList<BeanSearchItem>();

        mDaoContactLocal = DaoContactLocal.getInstance();
    }


    private String getLoginUserIdString() {

        return LoginContext.getInstance().getMeetingUserId();

    }

    public void setInvite(boolean isInvite) {
        this.isInvite = isInvite;
    }

    @Override
    public void searchKeyWord(String str) {
        if (StringUtils.isBlank(str)) {
            // A blank keyword shows an empty result at once, without the progress dialog or any
            // request.
            mView.showDatas(new ArrayList<BeanSearchItem>());
        } else {
            start = System.currentTimeMillis();
            mView.showQsDialog();

            /** 搜索本地数据 */
            List<BeanContact> contacts = mDaoContactLocal.localToBeanContact(mDaoContact.searchKeyWord(str));
            // Each search gets its own res list; a late response from an earlier search is ignored.
            res = new ArrayList<BeanSearchItem>();
            final List<BeanSearchItem> searchRes = res;
            for (BeanContact tempLocal : contacts) {
                BeanSearchItem tempItem = new BeanSearchItem(BeanSearchItem.TYPE_LOCAL, tempLocal, null);
                // Filtered only in invite mode; otherwise no-phone contacts are kept and the
                // adapter greys them.
                if (isInvite && TextUtils.isEmpty(tempLocal.getPhone())) {
                    continue;
                }
                res.add(tempItem);
            }
            start = System.currentTimeMillis() - start;

            // The conference id comes from the app's command line and goes to the server search
            // along with the login user id and the keyword.
            String conferenceId = TangSdkApp.getmCmdLine().getCid();

            /** 搜索服务器数据 */
            HttpMethods.getInstance().searchContacts(getLoginUserIdString(), str, conferenceId, new BaseSubscriber<SearchContactsData>() {
                @Override
                public void onSuccess(SearchContactsData searchContactsData) {
                    if (searchRes != res) {
                        return;
                    }
                    // Only the callback of the newest search closes the dialog, so an older
                    // response cannot hide the dialog of a search still running.
                    mView.cancelQsDialog();
                    if (searchContactsData != null && searchContactsData.getContacts() != null && searchContactsData.getContacts().size() > 0) {

                        List<SearchContactsData.ContactsBean> items = searchContactsData.getContacts();

                        for (SearchContactsData.ContactsBean item : items) {
                            // Each server contact gets an avatar derived from its name before
                            // conversion.
                            item.setAvatar(ThemeUtil.getRandomAvator(item.getName()));
                            ContactData tempData = convertToContactData(item);
                            if (isInvite && TextUtils.isEmpty(tempData.getPhone())) {
                                continue;
                            }
                            res.add(new BeanSearchItem(BeanSearchItem.TYPE_SERVER, null, tempData));
                        }
                    }
                    mView.showDatas(res);
                }

                @Override
                public void onFailed(int code, String errorMsg, Object data) {
                    if (searchRes != res) {
                        return;
                    }
                    mView.cancelQsDialog();
                    // On failure the view still gets the local matches alone.
                    mView.showDatas(res);
                }
            });
        }
    }


    /**
     * Maps a server contact to ContactData, taking the phone from its mobile field and keeping
     * position and organization.
     */
    public ContactData convertToContactData(SearchContactsData.ContactsBean beanContact) {
        String id = beanContact.getUser_id();
        String name = beanContact.getName();
        String phone = beanContact.getMobile();
        String email = beanContact.getEmail();
        String avatar = beanContact.getAvatar();
        String position = beanContact.getPosition();
        String organization = beanContact.getOrganization();

        ContactData data = new ContactData(id, name, phone, email, avatar, position, organization);
        return data;
    }

}
