/*
 * Shows the signed-in user's name, department and head icon, and lets the user edit mobile phone,
 * work phone, email, address and an on/off flag, all read at start from static fields in
 * Constants. Save first clears fields that hold only the placeholder literal. It then checks each
 * non-empty field, formats the values with a string resource and sends the result through
 * OkGoUtils.uerSave. The Constants fields are overwritten and the screen closed only when the
 * callback's sucessMess equals "1", so the shared values change only after the server accepts the
 * save.
 */
package com.gardevik.im.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.zenbetro.filepicker.util.OkGoUtils;
import com.gardevik.im.R;
import com.gardevik.im.base.BaseActivity;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.util.AppToastMgr;
import com.gardevik.im.util.AppValidationMgr;
import com.lzy.okgo.model.Response;
import com.pririlor.ResultStringCallback;

public class PersonalEditActivity extends BaseActivity implements View.OnClickListener {

  public ImageButton ib_check;
  public Button bt_save;
  public EditText et_phone;
  public EditText et_wordphone;
  public EditText et_email;
  public EditText et_address;
  /**
   * Screen-local toggle state, seeded from Constants.isLimitedVPN and written back there only
   * after a successful save.
   */
  public boolean isCheck = false;

  public ImageView iv_head;
  public TextView tv_name;
  public TextView tv_dept;

  @Override protected int getLayout() {
    return R.layout.activity_person_edit;
  }

  @Override protected void initEventAndData() {
    initHead();
    isCheck = Constants.isLimitedVPN;
    bt_save = findView(R.id.bt_save,this);
    et_phone = findView(R.id.et_phone);
    et_wordphone = findView(R.id.et_workphone);
    et_email = findView(R.id.et_email);
    et_address = findView(R.id.et_address);
    // getMess turns an empty stored value into an empty string, so the field shows as blank.
    et_phone.setText(getMess(Constants.currentMobliePhone));
    et_wordphone.setText(getMess(Constants.currentWorkPhone));
    et_email.setText(getMess(Constants.currentWorkMail));
    et_address.setText(getMess(Constants.workaddress));
    // Must come after initHead, which binds ib_check.
    setCheckboxBg();
  }

    public void initHead(){
      initTitlebar(mContext,"编辑资料");
      ib_check = findView(R.id.ib_check,this);
      iv_head = findView(R.id.iv_head,this);
      tv_name = findView(R.id.tv_name,this);
      tv_dept = findView(R.id.tv_dept,this);
      tv_name.setText(Constants.currentUsername);
      tv_dept.setText(Constants.currentDepName);
      // Only an exact match with the literal picks the girl drawable; any other value, including
      // null, gets the boy drawable.
      iv_head.setBackgroundResource("女".equals(Constants.currentSex)?R.drawable.ic_head_girl:R.drawable.ic_head_boy);

    }

    public String getMess(String mess){
      return StringUtil.isEmpty(mess)?"":mess;
    }


  public void setCheckboxBg() {
    if (isCheck) {
      ib_check.setBackgroundResource(R.drawable.on);
    } else {
      ib_check.setBackgroundResource(R.drawable.off);
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ib_check:
        // Flipping only changes local state; nothing is stored until a save succeeds.
        isCheck = !isCheck;
        setCheckboxBg();
        break;
      case R.id.bt_save:
        // A field holding exactly 无 counts as empty, so the placeholder is never validated or
        // sent.
        final String phone = et_phone.getText().toString().equals("无")?"":et_phone.getText().toString();
        final String workPhone = et_wordphone.getText().toString().equals("无")?"":et_wordphone.getText().toString();
        final String email = et_email.getText().toString().equals("无")?"":et_email.getText().toString();
        final String address = et_address.getText().toString().equals("无")?"":et_address.getText().toString();

        // Empty fields skip their check, so blanking a field is allowed; the first field that
        // fails shows a toast and returns before any request is made.
        if (!AppValidationMgr.isEmpty(phone)) {
          if (!AppValidationMgr.isPhone(phone)) {
            AppToastMgr.shortToast(this, "请输入正确格式手机号！");
            return;
          }
        }
        if (!AppValidationMgr.isEmpty(workPhone)) {
          if (!AppValidationMgr.isNumber(workPhone)) {
            AppToastMgr.shortToast(this, "请输入正确格式座机号！");
            return;
          }
        }
        if (!AppValidationMgr.isEmpty(email)) {
          if (!AppValidationMgr.isEmail(email)) {
            AppToastMgr.shortToast(this, "请输入正确格式邮箱！");
            return;
          }
        }
        String mess = getResources().getString(R.string.user_edit_mess);
        // The argument order phone, workPhone, address, email, isCheck must match the placeholder
        // order in user_edit_mess.
        String userMess = String.format(mess,phone,workPhone,address,email,isCheck);
        OkGoUtils.uerSave(mContext, userMess, new ResultStringCallback(){
          @Override public void onError(Response<String> response) {
            super.onError(response);
            AppToastMgr.shortToast(mContext, "用户信息保存失败！");
          }

          @Override public void onSuccess(Response<String> response) {
            super.onSuccess(response);
            // The captured final values are the cleaned ones, so placeholder text never reaches
            // Constants.
            if (sucessMess.equals("1")) {
              Constants.currentWorkMail = email;
              Constants.currentWorkPhone = workPhone;
              Constants.workaddress = address;
              Constants.currentMobliePhone = phone;
              Constants.isLimitedVPN = isCheck;
              finish();
            } else {
              AppToastMgr.shortToast(mContext,"用户信息保存失败！");
            }
          }
        });

        break;
    }
  }
}
