/*
 * Lets the user settle contacts that clashed with existing phone-book entries during a copy.
 * onCreate reads the conflicting Employee list and the success and failure counts from the intent
 * extras. It builds one row view per employee, each with three radio choices, and hands these
 * prebuilt rows to MyAdapter. The confirm button shows a progress dialog and runs confirmConflict
 * on a worker thread, which reads each row's choice and inserts, overrides or skips that contact.
 * It then posts message 1 to mHandler, which closes the dialog, shows a toast and finishes the
 * activity.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

import java.util.ArrayList;

public class ContactsConflictActivity extends Activity implements View.OnClickListener, ThreadCallback {

    /**
     * Row views built once in onCreate; index i belongs to entry i of conflictContactsList, and
     * confirmConflict relies on that pairing.
     */
    public ArrayList<View> views            = null;
    /**
     * 记录冲突联系人
     */
    public ArrayList       conflictContactsList = null;

    // declare a global adapter
    public MyAdapter       myAdapter        = null;
    private ListView       mlv              = null;
    private TextView       tv               = null;
    private Button         button           = null;
    LayoutInflater         inflater         = null;
    private String         failureNumStr    = null;
    private String         successNumStr    = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.contactsconflict);

        if (getIntent().getExtras() != null) {
            conflictContactsList = (ArrayList) getIntent().getExtras().getSerializable("conflictContactsList");
            failureNumStr = getIntent().getExtras().getString("failure");
            successNumStr = getIntent().getExtras().getString("success");
        }
        Constants.currentPage = "ContactsConflictActivity";

        inflater = LayoutInflater.from(this);
        tv = (TextView) findViewById(R.id.conflictinfo);
        // The tip string is formatted with the success count first and the failure count second.
        tv.setText(String.format(this.getString(R.string.contacts_conflict_tiptext), successNumStr, failureNumStr));
        button = (Button) findViewById(R.id.contactsconflictbutton);
        button.setOnClickListener(this);
        mlv = (ListView) findViewById(R.id.myconflictcontactsListView);
        myAdapter = new MyAdapter(this, inflater);
        views = new ArrayList<View>();
        // Expects conflictContactsList to have come in the extras; one row is inflated per
        // conflicting employee, in list order.
        for (int i = 0; i < conflictContactsList.size(); i++) {
            View view = (View) inflater.inflate(R.layout.myconflictcontacts, null);// 将xml转化为view
            Employee employee = (Employee) conflictContactsList.get(i);
            TextView textView = (TextView) view.findViewById(R.id.contactsconflicttextview);
            textView.setText(employee.getUsername());
            final RadioButton rdxinjian = (RadioButton) view.findViewById(R.id.xinjian);
            final RadioButton rdfugai = (RadioButton) view.findViewById(R.id.fugai);
            final RadioButton rdhulue = (RadioButton) view.findViewById(R.id.hulue);

            // 默认新建选中
            rdxinjian.setChecked(true);

            // Each of the three listeners checks its own button and clears the other two, so every
            // row keeps exactly one choice checked; the buttons are final so these inner classes
            // can capture them.
            rdhulue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    rdhulue.setChecked(true);
                    rdxinjian.setChecked(false);
                    rdfugai.setChecked(false);

                }
            });
            rdxinjian.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    rdxinjian.setChecked(true);
                    rdhulue.setChecked(false);
                    rdfugai.setChecked(false);

                }
            });
            rdfugai.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    rdfugai.setChecked(true);
                    rdxinjian.setChecked(false);
                    rdhulue.setChecked(false);
                }
            });
            views.add(view);// adapter.getcount=views.size()
        }
        mlv.setAdapter(myAdapter);
        new UpdateUI().setTitleBar(
            this,
            R.drawable.titlebar_button_background2,
            getString(R.string.talk_titlebar__button),
            getString(R.string.contacts_conflict_title),
            null,
            this,
            this);
    }

    /**
     * Serves the rows prebuilt in onCreate instead of inflating or recycling them; because the
     * same View objects come back every time, each row's radio state survives scrolling and is
     * still readable by confirmConflict.
     */
    class MyAdapter extends BaseAdapter {
        private Context   context        = null;
        private boolean[] stateCheck     = null;              // 定义变量，用来装每个view的状态，选中与否
        private LayoutInflater inflater  = null;

        public MyAdapter(Context context, LayoutInflater inflater) {
            this.context = context;
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // Counts from conflictContactsList, which has the same size as views since one row was
            // built per entry.
            return conflictContactsList.size();
        }

        @Override
        public Object getItem(int position) {
            return views.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored; returning the stored view keeps the user's selections
            // attached to that row.
            return views.get(position);
        }
    }

    @Override
    public void onClick(View v) {
        DialogUtil.dismissPopupWindow();
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                DialogUtil.dismissPopupWindow();
                break;
            case R.id.contactsconflictbutton:
                // The work runs off the UI thread; the progress dialog stays up until mHandler
                // handles message 1.
                ProgressUtil.showProgressDialog(this, this.getString(R.string.contacts_conflict_dialoginfo));
                Thread thread = new Thread(new ConfirmConflict());
                thread.start();
                break;
            default:
                DialogUtil.dismissPopupWindow();
                break;
        }
    }

    // if key down back,close the page
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the page; any other key returns false, so it is not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onCallback(Object obj, boolean isSuccess, int invokeTag) {
    }

    /**
     * Created on the thread that builds the activity, so handleMessage runs there; message 1 from
     * confirmConflict is the only case handled.
     */
    private Handler mHandler = new Handler() {
                                 @Override
                                 public void handleMessage(Message msg) {
                                     super.handleMessage(msg);
                                     switch (msg.what) {
                                         case 1:
                                             ProgressUtil.dismissProgressDialog();
                                             showSuccessToast(ContactsConflictActivity.this);
                                             ContactsConflictActivity.this.finish();
                                             break;

                                     }
                                 }
                             };

    /**
     * Runnable started by the confirm button; it passes the shared views list to confirmConflict.
     */
    class ConfirmConflict implements Runnable {
        @Override
        public void run() {
            confirmConflict(views);
        }
    }

    private void showSuccessToast(Context context) {
        Toast.makeText(context, this.getString(R.string.contacts_conflict_dealwithsuccess), Toast.LENGTH_LONG).show();
    }

    /**
     * Walks the rows in order and uses the same index into conflictContactsList. A row with hulue
     * checked is left alone. With xinjian checked, the employee is first renamed by queryContacts
     * and then inserted through Util.insertContacts. With fugai checked, the employee is passed
     * unchanged to Util.overrideContacts. Message 1 is sent only after every row is processed.
     */
    private void confirmConflict(ArrayList<View> views) {
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            RadioButton rbxinjian = (RadioButton) view.findViewById(R.id.xinjian);
            RadioButton rbfugai = (RadioButton) view.findViewById(R.id.fugai);
            RadioButton rbhulue = (RadioButton) view.findViewById(R.id.hulue);
            if (!rbhulue.isChecked()) { // 选择新建或覆盖后执行此方法
                if (rbxinjian.isChecked()) {
                    Employee eml = queryContacts(this, (Employee) this.conflictContactsList.get(i));
                    Util.insertContacts(this, eml);
                } else if (rbfugai.isChecked()) {
                    Util.overrideContacts(this, (Employee) this.conflictContactsList.get(i));
                }
            }
        }
        Message message = new Message();
        message.what = 1;
        mHandler.sendMessage(message);
    }

    /**
     * Builds a numbered name that does not clash with existing contacts. It scans every contact's
     * display name; where that name contains the username, the text after the first occurrence
     * must be all digits to count, and the largest such number is kept. The username becomes
     * username plus that maximum plus one. Example: with "Li", "Li2" and "Li7" present the
     * suffixes are "", "2" and "7", the maximum is 7 and the result is "Li8"; with no numbered
     * match it becomes "Li1".
     */
    private Employee queryContacts(Context context, Employee employee) {

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        String displayNameStr = employee.getUsername();
        String phoneNumStr = employee.getMobilePhone();
        int sameCount = 0;

        // _employee is the same object that was passed in, so the rename also changes the entry
        // held in conflictContactsList.
        Employee _employee = employee;
        ArrayList<Employee> cpList = new ArrayList<Employee>();
        while (cursor.moveToNext()) {
            int nameFieldColumnIndex = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
            String contact = cursor.getString(nameFieldColumnIndex);
            if (contact != null && contact.contains(displayNameStr)) {
                String test = contact.substring(contact.indexOf(displayNameStr), contact.indexOf(displayNameStr)
                                                                                 + displayNameStr.length());
                String num = contact.substring(contact.indexOf(displayNameStr) + displayNameStr.length());
                // An empty or non-numeric suffix, such as " Wang" from "Li Wang" against "Li", is
                // skipped.
                if (null != num && num.equalsIgnoreCase("") || !num.matches("[0-9]+")) {
                    continue;
                } else { // 存在相同联系人，记录最大编号
                    // A digit suffix too large for an int makes parseInt throw.
                    sameCount = Math.max(sameCount, Integer.parseInt(num));
                }
            }
        }
        cursor.close();
        if (0 == sameCount) {
            _employee.setUsername(displayNameStr.concat(String.valueOf(++sameCount)));
        } else {
            _employee.setUsername(displayNameStr.concat(String.valueOf(++sameCount)));
        }
        return _employee;
    }
}
