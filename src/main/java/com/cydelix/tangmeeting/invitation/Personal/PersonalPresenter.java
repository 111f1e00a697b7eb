/*
 * Loads local contacts for the personal view and delivers them between showQsDialog and
 * cancelQsDialog. On the first request it checks contact permission: if granted,
 * ReadAddressBookToLocalTask reads the address book and calls back getAddressBookToTableLocal; if
 * refused, that method gets null and the view shows its empty page. Later requests read the stored
 * contacts from DaoContactLocal on a background thread and post them to contactHandler, which
 * hands them to the view on that handler's thread.
 */
package com.cydelix.tangmeeting.invitation.Personal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.cydelix.core.base.BasePresenter;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangCallback;
import com.cydelix.tangmeeting.invitation.Task.IGetAddressBookToLocal;
import com.cydelix.tangmeeting.invitation.Task.ReadAddressBookToLocalTask;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.PermissionManager;

import java.util.List;

/**
 * Desc: 个人通讯录Presenter
 */

public class PersonalPresenter extends BasePresenter implements PersonalContract.Presenter,
        IGetAddressBookToLocal {
    public static final int MESSAGE_LOCAL_LIST = 0x01;
    private Activity mContext = null;
    private Handler mHandler = null;
    private final PersonalContract.View mView;

    /**
     * 绑定View，并为其设置Presenter
     * @param loginView PersonalContract.View
     */
    public PersonalPresenter(@NonNull PersonalContract.View loginView, Activity context) {
        mView = CommonUtil.checkNotNull(loginView, "mView cannot be null!");
        // Registers itself on the view, so the view can call getLocalContracts once its own setup
        // runs.
        mView.setPresenter(this);
        mContext = context;
        // This handler is bound to the constructing thread's looper; getHandler creates a
        // main-looper one only if this is null.
        mHandler = new Handler();
    }

    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /***************************** implement from PersonalContract.Presenter *************************/
    @Override
    public void getLocalContracts() {

		mView.showQsDialog();
		if (LoginContext.getInstance().isFirstRequestContact()) {
			PermissionManager.checkContactsPermission(mContext, new TangCallback<Boolean>() {
                @Override
                public void onCallback(BaseResp<Boolean> resp) {
                    // A true result starts the address-book task with this presenter as its
                    // callback; false falls back to an empty list.
                    if (resp.getData()) {
                ReadAddressBookToLocalTask task = new ReadAddressBookToLocalTask(mContext,
                        PersonalPresenter.this, true, true);
                task.execute();
            } else {
                        getAddressBookToTableLocal(null);
                    }
                }
            });
		} else {
			new Thread() {
				@Override
				public void run() {
					super.run();
					List<BeanContactLocal> contactLocalList = DaoContactLocal.getInstance().getAllContact();
					Message msg = Message.obtain();
					msg.what = MESSAGE_LOCAL_LIST;
					msg.obj = contactLocalList;
					// In this branch the view is updated only through contactHandler, never from
					// this background thread.
					contactHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	@Override
	public void getAddressBookToTableLocal(List<BeanContactLocal> contacts) {
		// 展示个人通讯录
        mView.showDatas(contacts);
        mView.cancelQsDialog();
    }

	// 在主线程中接收后台线程读取的本地联系人
	private Handler contactHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the looper of the thread that built the presenter; other message codes are
			// ignored.
			switch (msg.what) {
				case MESSAGE_LOCAL_LIST:
					List<BeanContactLocal> contactLocalList = (List<BeanContactLocal>) msg.obj;
                    getAddressBookToTableLocal(contactLocalList);
                    break;
				default:
					break;
			}
		}
	};
	
}
