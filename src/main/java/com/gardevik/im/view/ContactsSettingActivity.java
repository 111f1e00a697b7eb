/*
 * Lets the user choose which extra fields to copy for a batch of employees, then fetches them and
 * writes them to the device's contacts. onCreate reads either a selected employee list, turned
 * into parallel userList and platList arrays, or a department with its member count. initUI wires
 * the field toggles that build the properties bit mask. The start button asks EmployeeService for
 * the contacts; onCallback forwards the 1052 or 1053 result to mHandler, which runs
 * contactsConflictCheck on a worker thread. That thread inserts new contacts, collects name
 * clashes and posts message 1 (success dialog) or 2 (open ContactsConflictActivity with the
 * clashes).
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.gardevik.im.widget.ContactsTransportObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsSettingActivity extends Activity implements View.OnClickListener, ThreadCallback {

    /**
     * Last dialog opened by showDialog or showNoticeDialog; the button handlers dismiss it through
     * this field.
     */
    private Dialog            dialog         = null;
    /**
     * Bit flags for the properties mask; each is a distinct power of two, so a sum of selected
     * flags never collides. Example: head image plus email gives 32 + 2 = 34.
     */
    public static final int   WORK_PHONE     = 1;       // 单位电话
    public static final int   EMAIL          = 2;       // 邮件
    public static final int   WORK_ADDRESS   = 4;       // 邮寄地址
    public static final int   DEPARTMENT     = 8;       // 部门
    public static final int   POST           = 16;      // 职务
    public static final int   HEAD_IMAGE     = 32;      // 头像

    Button                    button;
    Activity                  context;
    /**
     * Toggle state per field row: index 0 head image, 2 department, 3 post, 4 work phone, 6 email,
     * 7 work address; no listener here uses 1 or 5. Index 0 also drives the head-image limit check
     * in onClick.
     */
    public boolean[]          choose         = new boolean[8];
    MainBaseAdapter           mDefaultAdapter;
    ListView                  defaultList;
    ListView                  choseList;
    /**
     * Employees whose names already exist on the device, filled by contactsConflictCheck and
     * passed on to ContactsConflictActivity; cleared at the start of each check.
     */
    private List<Employee>    serviceConflictContacts = new ArrayList<Employee>();

    private int               platId;
    private int               depId;

    /**
     * Parallel arrays built from the selected list: userList[i] is employee i's numeric user id
     * and platList[i] is its platform id.
     */
    private int[]             userList;
    private int[]             platList;

    private EmployeeService   mEmployeeService;
    private Thread            contactsConflictThread;
    /**
     * Selected employees from the intent, later replaced by the fetched employees in mHandler
     * before the insert thread reads it.
     */
    List<Employee>            list           = new ArrayList<Employee>();
    /**
     * Sum of the flags for the currently checked rows; it stays in step with choose because each
     * toggle adds or removes its flag exactly once.
     */
    private int               properties;
    /**
     * Number of people in the department, used for the limit checks when no list was passed.
     */
    private int               count;
    /**
     * Most employees allowed in one copy when head images are requested.
     */
    private int               HEAD_MAX_NUM   = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.contacts_setting);
        context = this;
        // The service is shared through ActivityManagerUtil; a new one is created and registered
        // only if none exists yet.
        mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
        if (mEmployeeService == null) {
            mEmployeeService = new EmployeeService();
            ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
        }
        // getExtras() is used without a null check, so this activity expects to be started with
        // extras.
        count = getIntent().getExtras().getInt("count");
        // With a list extra, the copy targets those employees; each userid must parse as an int,
        // or parseInt throws.
        if (getIntent().getSerializableExtra("list") != null) {
            ContactsTransportObject transportObject = (ContactsTransportObject) getIntent().getSerializableExtra(
                "list");
            list = transportObject.getList();
            userList = new int[list.size()];
            platList = new int[list.size()];
            for (int index = 0; index < list.size(); index++) {
                Employee tempEmployee = list.get(index);
                userList[index] = Integer.parseInt(tempEmployee.getUserid());
                platList[index] = tempEmployee.getPlatid();
            }
        }

        depId = getIntent().getExtras().getInt("depId");
        platId = getIntent().getExtras().getInt("platId");

        // Registered so other screens can look this activity up by that key.
        ActivityManagerUtil.putObject("contactsSettingActivity", this);
        new UpdateUI().setTitleBar(
            this,
            R.drawable.titlebar_button_background2,
            getString(R.string.groupapproval_text4),
            getString(R.string.contacts_setting),
            null,
            this,
            null);

        initUI();
    }

    // 联系人冲突检查
    private boolean contactsConflictCheck(List<Employee> _list) {
        // Runs on a worker thread. When Util.queryContacts reports an existing contact, the
        // employee goes to serviceConflictContacts and counts as a failure; otherwise it is
        // inserted and counts as a success. Example: 5 employees of whom 2 already exist give
        // success 3, failure 2 and message 2.
        if (this.serviceConflictContacts != null) {
            this.serviceConflictContacts.clear();
        }
        Message message;
        int tmpSuccessNum;
        int tmpFailNum;

        int size = _list.size();
        tmpSuccessNum = 0;
        tmpFailNum = 0;
        // Counts are keyed by the localized insert_success and insert_failure strings, and
        // mHandler reads them back with the same keys, so the two must match.
        Map setContactsSettingActivityMessage = new HashMap();
        for (int i = 0; i < size; i++) {
            Employee employee = _list.get(i);
            if (Util.queryContacts(this, employee)) { // 存在重名联系人
                this.serviceConflictContacts.add(employee);
                tmpFailNum++;
                continue;
            } else {
                Util.insertContacts(this, employee);
                tmpSuccessNum++;
            }
        }
        setContactsSettingActivityMessage.put(this.getString(R.string.insert_success), String.valueOf(tmpSuccessNum));
        setContactsSettingActivityMessage.put(this.getString(R.string.insert_failure), String.valueOf(tmpFailNum));

        // Message 2 opens the conflict screen and message 1 shows the success dialog;
        // serviceConflictContacts is fully filled before either is sent, so the handler sees the
        // complete list.
        if (serviceConflictContacts.size() > 0) {
            message = new Message();
            message.what = 2;
            message.obj = setContactsSettingActivityMessage;
            mHandler.sendMessage(message);
        } else {
            message = new Message();
            message.what = 1;
            message.obj = setContactsSettingActivityMessage;
            mHandler.sendMessage(message);
        }

        // The result is false in every case; the runnable here ignores it.
        return false;
    }

    /**
     * Shows the copy-done dialog with the success count; its button uses this activity as listener
     * and is handled by the contactssure case of onClick.
     */
    private void showDialog(String successNums) {
        this.dialog = DialogUtil.showDialog(this, getLayoutInflater().inflate(R.layout.copycontactssuccess, null), "");
        Button button = (Button) dialog.findViewById(R.id.contactssure);
        TextView tv = (TextView) dialog.findViewById(R.id.copycontactsinfo);
        tv.setText(String.format(context.getString(R.string.contacts_insertsuccessinfo), successNums));
        button.setOnClickListener(this);
    }

    /**
     * Shows a limit notice whose button only dismisses it, leaving this screen open so the user
     * can change the selection.
     */
    private void showNoticeDialog(String noticeInfo) {
        this.dialog = DialogUtil.showDialog(
            this,
            getLayoutInflater().inflate(R.layout.contactsinsert_headimgcount_notice, null),
            "");
        Button button = (Button) dialog.findViewById(R.id.contactsinsert_headimgcount_noticebutton);
        TextView tv = (TextView) dialog.findViewById(R.id.contactsinsert_headimgcount_noticetext);
        tv.setText(noticeInfo);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

    }

    /**
     * Created on the activity's thread, so the results relayed by onCallback and the worker's
     * messages are all handled there.
     */
    public Handler mHandler = new Handler() {
                                 @Override
                                 public void handleMessage(Message msg) {
                                     super.handleMessage(msg);

                                     switch (msg.what) {

                                         // 1052 and 1053 both carry the fetched employee list; it
                                         // replaces list, and a new ContactsConflictCheck thread
                                         // writes it to the contacts.
                                         case 1052:
                                             list = (ArrayList<Employee>) msg.obj;
                                             Thread contactsConflictThread2 = new Thread(new ContactsConflictCheck());
                                             contactsConflictThread2.start();

                                             break;
                                         case 1053:
                                             list = (ArrayList<Employee>) msg.obj;
                                             Thread contactsConflictThread = new Thread(new ContactsConflictCheck());
                                             contactsConflictThread.start();

                                             break;
                                         // Every employee was inserted: close the progress dialog
                                         // and show the count.
                                         case 1:
                                             Map messageMap1 = (Map) msg.obj;
                                             ProgressUtil.dismissProgressDialog();
                                             showDialog(messageMap1.get(context.getString(R.string.insert_success))
                                                 .toString());
                                             break;
                                         // Some names clashed: hand the clashes and both counts to
                                         // ContactsConflictActivity, then finish this screen and,
                                         // if registered, the chooser screen.
                                         case 2:
                                             Map messageMap2 = (Map) msg.obj;
                                             ProgressUtil.dismissProgressDialog();
                                             Intent intent = new Intent();
                                             Bundle bundle = new Bundle();
                                             bundle.putSerializable(
                                                 "conflictContactsList",
                                                 (ArrayList) serviceConflictContacts);
                                             bundle.putString(
                                                 "failure",
                                                 messageMap2.get(context.getString(R.string.insert_failure))
                                                     .toString());
                                             bundle.putString(
                                                 "success",
                                                 messageMap2.get(context.getString(R.string.insert_success))
                                                     .toString());
                                             intent.setClass(ContactsSettingActivity.this, ContactsConflictActivity.class);
                                             intent.putExtras(bundle);
                                             startActivity(intent);
                                             ContactsSettingActivity.this.finish();
                                             if (ActivityManagerUtil.getObject("contactsPhoneListActivity") != null) {
                                                 ContactsChooseActivity con = (ContactsChooseActivity) ActivityManagerUtil
                                                     .getObject("contactsPhoneListActivity");
                                                 con.finish();
                                             }
                                             break;

                                     }
                                 }
                             };

    /**
     * Wires the six field rows. Each listener flips its choose entry, swaps the check image and
     * adds or subtracts its flag in properties.
     */
    private void initUI() {
        button = (Button) findViewById(R.id.contacts_startcopy);
        button.setOnClickListener(this);
        RelativeLayout tmpRelativeLayout = (RelativeLayout) findViewById(R.id.contact_rl_1);
        tmpRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choose[0]) {
                    ((ImageView) context.findViewById(R.id.contacts_listitem_checked_1))
                        .setBackgroundResource(R.drawable.login_check_default);
                    choose[0] = false;
                    properties -= HEAD_IMAGE;
                } else {
                    ((ImageView) context.findViewById(R.id.contacts_listitem_checked_1))
                        .setBackgroundResource(R.drawable.login_check_pressed);
                    choose[0] = true;
                    properties += HEAD_IMAGE;
                }

            }
        });
        RelativeLayout tmpRelativeLayout3 = (RelativeLayout) findViewById(R.id.contact_rl_3);
        tmpRelativeLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choose[2]) {
                    ((ImageView) context.findViewById(R.id.contacts_listitem_checked_3))
                        .setBackgroundResource(R.drawable.login_check_default);
                    choose[2] = false;
                    properties -= DEPARTMENT;
                } else {
                    ((ImageView) context.findViewById(R.id.contacts_listitem_checked_3))
                        .setBackgroundResource(R.drawable.login_check_pressed);
                    choose[2] = true;
                    properties += DEPARTMENT;
                }

            }
        });
        RelativeLayout tmpRelativeLayout4 = (RelativeLayout) findViewById(R.id.contact_rl_4);
        tmpRelativeLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choose[3]) {
                    ((ImageView) context.findViewById(R.id.contacts_listitem_checked_4))
                        .setBackgroundResource(R.drawable.login_check_default);
                    choose[3] = false;
                    properties -= POST;
                } else {
                    ((ImageView) context.findViewById(R.id.contacts_listitem_checked_4))
                        .setBackgroundResource(R.drawable.login_check_pressed);
                    choose[3] = true;
                    properties += POST;
                }

            }
        });
        RelativeLayout tmpRelativeLayout5 = (RelativeLayout) findViewById(R.id.contact_rl_5);
        tmpRelativeLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choose[4]) {
                    ((ImageView) context.findViewById(R.id.contacts_listitem_checked_5))
                        .setBackgroundResource(R.drawable.login_check_default);
                    choose[4] = false;
                    properties -= WORK_PHONE;
                } else {
                    ((ImageView) context.findViewById(R.id.contacts_listitem_checked_5))
                        .setBackgroundResource(R.drawable.login_check_pressed);
                    choose[4] = true;
                    properties += WORK_PHONE;
                }

            }
        });

        RelativeLayout tmpRelativeLayout7 = (RelativeLayout) findViewById(R.id.contact_rl_7);
        tmpRelativeLayout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choose[6]) {
                    ((ImageView) context.findViewById(R.id.contacts_listitem_checked_7))
                        .setBackgroundResource(R.drawable.login_check_default);
                    choose[6] = false;
                    properties -= EMAIL;
                } else {
                    ((ImageView) context.findViewById(R.id.contacts_listitem_checked_7))
                        .setBackgroundResource(R.drawable.login_check_pressed);
                    choose[6] = true;
                    properties += EMAIL;
                }

            }
        });
        RelativeLayout tmpRelativeLayout8 = (RelativeLayout) findViewById(R.id.contact_rl_8);
        tmpRelativeLayout8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choose[7]) {
                    ((ImageView) context.findViewById(R.id.contacts_listitem_checked_8))
                        .setBackgroundResource(R.drawable.login_check_default);
                    choose[7] = false;
                    properties -= WORK_ADDRESS;
                } else {
                    ((ImageView) context.findViewById(R.id.contacts_listitem_checked_8))
                        .setBackgroundResource(R.drawable.login_check_pressed);
                    choose[7] = true;
                    properties += WORK_ADDRESS;
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contacts_startcopy:
                // With a selected list, the limit checks use its size; otherwise they use the
                // department count, and that path has an extra cap of 500 people.
                if ((list != null) && (list.size() > 0)) {
                    // Example: 25 selected employees with head image checked shows the notice;
                    // with head image unchecked the fetch goes ahead.
                    if ((list.size() > HEAD_MAX_NUM) && choose[0] == true) {
                        showNoticeDialog(getString(R.string.contacts_insert_headimgcount_notice));
                    } else {
                        ProgressUtil.showProgressDialog(this, getString(R.string.contacts_insert_dialog));
                        // The result arrives later through onCallback; the progress dialog stays
                        // up until mHandler handles message 1 or 2.
                        mEmployeeService.getContactsByUsers(platList, userList, list.size(), properties, this);
                    }
                } else {
                    // Example: a department of 30 with head image checked gets the head-image
                    // notice, 600 without it gets the count notice, and 300 without it is fetched.
                    if ((count > HEAD_MAX_NUM) && choose[0] == true) {
                        showNoticeDialog(getString(R.string.contacts_insert_headimgcount_notice));
                    } else if (count > 500) {
                        showNoticeDialog(getString(R.string.contacts_insert_count_notice));
                    } else {
                        ProgressUtil.showProgressDialog(this, getString(R.string.contacts_insert_dialog));
                        mEmployeeService.getContactsByDep(platId, depId, properties, this);
                    }
                }
                break;
            case R.id.left_button:
                finish();
                break;
            // Button of the success dialog: close the dialog, the chooser screen if it is
            // registered, and this screen.
            case R.id.contactssure:
                dialog.dismiss();
                if (ActivityManagerUtil.getObject("contactsPhoneListActivity") != null) {
                    ContactsChooseActivity con = (ContactsChooseActivity) ActivityManagerUtil
                        .getObject("contactsPhoneListActivity");
                    con.finish();
                }
                finish();
                break;
        }

    }

    /**
     * Relays service results to mHandler so the work continues on the handler's thread. Only tags
     * 1052 and 1053 are forwarded, with the result object unchanged; isSuccess is not examined and
     * other tags are dropped.
     */
    @Override
    public void onCallback(Object obj, boolean isSuccess, int invokeTag) {
        if (mHandler != null) {
            MainTabActivity tmpTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
            Message message = new Message();
            switch (invokeTag) {
                case 1052:
                    message.what = 1052;
                    message.obj = obj;
                    mHandler.sendMessage(message);
                    break;
                case 1053:
                    message.what = 1053;
                    message.obj = obj;
                    mHandler.sendMessage(message);
                    break;

            }

        }
    }

    /**
     * Worker that inserts whatever list holds when it runs; mHandler assigns list just before
     * starting it.
     */
    private class ContactsConflictCheck implements Runnable {
        @Override
        public void run() {
            contactsConflictCheck(list);
        }
    }

}
