/*
 * Shows a checkable list of the employees received in the Intent's "list" extra, minus the current
 * user, and forwards the checked ones to ContactsSettingActivity. The boolean array isChecked is
 * indexed in step with contactsList and with the adapter rows, so a row position, a flag and an
 * employee refer to the same person. Every selection change recounts checkedNum and updates the
 * copy button's label, enabled state and background. The activity registers itself with
 * ActivityManagerUtil under "contactsPhoneListActivity", and selecAll checks or clears every row
 * at once.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.widget.ContactsTransportObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsChooseActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private List<Employee> contactsList = new ArrayList<Employee>();
    ListView contactsListView;
    MainBaseAdapter contactsAdapter;
    private List<Map<String, Object>> mcontactsDataList = new ArrayList<Map<String, Object>>();
    static final int SET_TITLE = 0;
    /**
     * One flag per entry of contactsList after the current user is filtered out; initcontactsList
     * sizes it.
     */
    public boolean[] isChecked;
    private Dialog dialog;
    /**
     * The most entries that may be forwarded at once; above this the copy button only shows a
     * notice.
     */
    private int INSERT_MAX_NUM = 500;
    Button mCopyButton;
    /**
     * Number of true entries in isChecked, recomputed on every change.
     */
    private int checkedNum;
    TextView chooseAllTextView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.contacts_list);
        // Registered under this key so that other code can reach this instance through
        // ActivityManagerUtil.
        ActivityManagerUtil.putObject("contactsPhoneListActivity", this);

        UpdateUI updateUI = new UpdateUI();
        updateUI.setTitleBar(this, R.drawable.titlebar_button_background2,
                getString(R.string.groupapproval_text4), getString(R.string.choose_employ),
                getString(R.string.cabind_text4), this, this);

        // The extra must be a ContactsTransportObject, and its list becomes contactsList before
        // filtering.
        ContactsTransportObject myobj = (ContactsTransportObject)this.getIntent().getSerializableExtra("list");
        contactsList = myobj.getList();
        initcontactsList();

        mCopyButton = (Button) findViewById(R.id.contacts_copybutton);
        mCopyButton.setText(getString((R.string.cabind_text4)));
        mCopyButton.setOnClickListener(this);

        // Nothing is checked at start, so the button begins disabled with the same look
        // onItemClick uses when zero rows are checked.
        mCopyButton.setEnabled(false);
        mCopyButton.setBackgroundResource(R.drawable.contact_btn_enable);


    }

    private void initcontactsList() {
        contactsListView = (ListView)findViewById(R.id.contacts_listView);
        List<Employee> otherList = new ArrayList<Employee>();
        // Drops the current user so isChecked and the data rows cover only others. addDataList's
        // own skip of the current user then never fires, which keeps its counter in line with list
        // positions.
        for (Employee contacts : contactsList) {
            if(!contacts.getUserid().equals(Constants.currentUserid)){
                otherList.add(contacts);
            }
        }
        contactsList = otherList;
        isChecked=new boolean[contactsList.size()];
        addDataList(contactsList);
        contactsAdapter = new MainBaseAdapter(this, R.layout.contacts_listitem, getViewIds(), mcontactsDataList);
        contactsAdapter.notifyDataSetChanged();
        contactsListView.setAdapter(contactsAdapter);
        contactsListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_button) {
            finish();
        } else if (v.getId() == R.id.contacts_copybutton) {
            // Example: with 501 checked the notice is shown and nothing is sent, while exactly 500
            // proceeds.
            if (checkedNum > INSERT_MAX_NUM) {
                showNoticeDialog(checkedNum);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(ContactsChooseActivity.this, ContactsSettingActivity.class);
            List<Employee> transList = new ArrayList<Employee>();
            // Walks isChecked in order, so the selected employees keep their list order.
            for(int i=0;i<isChecked.length;i++){
                if(isChecked[i]){
                    transList.add(contactsList.get(i));
                }
            }
            ContactsTransportObject trans = new ContactsTransportObject(transList);
            intent.putExtra("list",trans);
            startActivity(intent);
        }
    }

    private void showNoticeDialog(int itemCount) {
        dialog = DialogUtil.showDialog(this, getLayoutInflater()
                .inflate(R.layout.contactsinsert_count_notice, null), "");
        Button button = (Button) dialog
                .findViewById(R.id.contactsinsert_count_noticebutton);
        TextView tv = (TextView) dialog
                .findViewById(R.id.contactsinsert_count_noticetext);
        tv.setText(getString((R.string.contacts_insert_count_notice)));
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    private List<Integer> getViewIds() {
        List<Integer> viewIds = new ArrayList<Integer>();
        viewIds.add(R.id.contacts_list_id);
        viewIds.add(R.id.contacts_list_headimg);
        viewIds.add(R.id.contacts_list_textView_name);
        return viewIds;
    }

    private void addDataList(List<Employee> contactsList) {
        int i =0;
        // Builds one row map per employee; "selected" starts from isChecked, which is all false in
        // a fresh array.
        for (Employee contacts : contactsList) {
            if(contacts.getUserid().equals(Constants.currentUserid)){
                continue;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", contacts.getUserid());
            // Employees whose platid differs get the trust head images and same-platform employees
            // get the plain heads. In both cases the man image is chosen when sex equals the fixed
            // literal, otherwise the woman image.
            if(contacts.getPlatid() != Constants.currentPlatid){
                map.put("headimg",
                        "男".equals(contacts.getSex()) ? R.drawable.trust_man_head_on
                                : R.drawable.trust_wemen_head_on);
            }else{
                map.put("headimg",
                        "男".equals(contacts.getSex()) ? R.drawable.head_man
                                : R.drawable.head_woman);
            }
            map.put("name", contacts.getUsername());
            map.put("selected",isChecked[i]);
            mcontactsDataList.add(map);
            i++;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        // Toggles the flag at the clicked position, which matches the contactsList index because
        // no rows are filtered after isChecked is sized.
        if(isChecked[pos]){
            isChecked[pos] = false;
        }else{
            isChecked[pos] = true;
        }

        // Only the clicked row's check view is redrawn; the adapter is not notified here.
        View view = arg1.findViewById(R.id.contacts_choice);
        if(isChecked[pos] == false){
            view.setBackgroundResource(R.drawable.login_check_default);
        }else{
            view.setBackgroundResource(R.drawable.login_check_pressed);
        }
        // 统计选择的个数
        checkedNum = 0;
        // A full rescan rather than an increment, so checkedNum always equals the number of true
        // flags.
        for(int i=0;i<isChecked.length;i++){
            if(isChecked[i]){
                checkedNum += 1;
            }
        }
        // 修改底部按钮
        if(checkedNum == 0){
            // Example: with 3 checked the label becomes the cabind_text4 text plus "(3)"; at 0 it
            // reverts to the plain text and the button is disabled.
            mCopyButton.setText(getString((R.string.cabind_text4)));
            mCopyButton.setEnabled(false);
            mCopyButton.setBackgroundResource(R.drawable.contact_btn_enable);
        }else{
            mCopyButton.setEnabled(true);
            mCopyButton.setBackgroundResource(R.drawable.contact_btn);
            mCopyButton.setText(getString((R.string.cabind_text4)) + "(" + checkedNum + ")");
        }
    }


    /**
     * true checks every row and false clears them. Both update isChecked, the adapter's mDataList
     * "selected" values and the button, and set checkedNum to the array length or 0.
     */
    public void selecAll(boolean bo) {
        if(bo==false){
            for (int i = 0; i < isChecked.length; i++)
                isChecked[i] = false;
            // Rows are refreshed through notifyDataSetChanged, so every shown check view is
            // redrawn, unlike the single-row update in onItemClick.
            for (int i = 0; i < contactsAdapter.mDataList.size(); i++) {
                Map<String, Object> map = contactsAdapter.mDataList.get(i);
                map.put("selected", false);
                contactsAdapter.mDataList.set(i, map);
            }
            contactsAdapter.notifyDataSetChanged();
            //修改底部按钮
            mCopyButton.setText(getString((R.string.cabind_text4)));
            checkedNum = 0;
            mCopyButton.setEnabled(false);
            mCopyButton.setBackgroundResource(R.drawable.contact_btn_enable);

        }else{
            for (int i = 0; i < isChecked.length; i++)
                isChecked[i] = true;
            for (int i = 0; i < contactsAdapter.mDataList.size(); i++) {
                Map<String, Object> map = contactsAdapter.mDataList.get(i);
                map.put("selected", true);
                contactsAdapter.mDataList.set(i, map);
            }
            contactsAdapter.notifyDataSetChanged();
            //修改底部按钮
            mCopyButton.setText(getString((R.string.cabind_text4)) + "(" + isChecked.length + ")");
            checkedNum = isChecked.length;
            mCopyButton.setEnabled(true);
            mCopyButton.setBackgroundResource(R.drawable.contact_btn);
        }

    }


}
