/*
 * Parses a login reply and makes it the current session: the "account" object rebuilds the
 * CurrentUserInfo singleton, which is then stored through DBManager, and the phone and pass text
 * go to the "userLoginInfo" preferences that getUserInfo reads on later starts.
 */
package com.talnetra.aixun.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.utils.LDebug;
import com.talnetra.aixun.view.main.MainAct;

import org.json.JSONException;
import org.json.JSONObject;

public class BizLoginModel extends BizModel {

  private String resultCode;


  private JSONObject account;
  private String tag = getClass().getName();

  public String getResultCode() {
    return resultCode;
  }

  public void setResultCode(String resultCode) {
    this.resultCode = resultCode;
  }

  public JSONObject getAccount() {
    return account;
  }

  public void setAccount(JSONObject account) {
    this.account = account;
  }


  @Override
  public void parsJson(String json) throws JSONException {
    LDebug.d(tag, "用户信息:" + json);

    JSONObject j = new JSONObject(json);
    if (!j.isNull("resultCode")) {
      this.resultCode = j.getString("resultCode");
    }

    if (!j.isNull("account")) {
      this.account = j.getJSONObject("account");
      // reset swaps in a blank singleton, so the following getUserInfo calls fill the new object
      // and nothing from an earlier user survives; parsJson never sets password, so it is set here
      // to the literal "no".
      CurrentUserInfo.getUserInfo().reset();
      CurrentUserInfo.getUserInfo().parsJson(account);
      CurrentUserInfo.getUserInfo().setPassword("no");
      DBManager.getInstance().addUser(CurrentUserInfo.getUserInfo());
    }

    // 将手机号和对应的密文写入Shared中
    SharedPreferences userInfoSharedPre = MainAct.context.getSharedPreferences("userLoginInfo",
      Context.MODE_PRIVATE);
    // This block runs even when there is no "account" key, and then stores whatever the current
    // singleton holds; MainAct.context is used without a check, so it must be set before parsing.
    SharedPreferences.Editor editor = userInfoSharedPre.edit();
    editor.putString("phone", CurrentUserInfo.getUserInfo().getPhoneNum());
    editor.putString("pass", CurrentUserInfo.getUserInfo().getImplicity_pass());
    editor.commit();

    LDebug.d("", "shared保存的手机号：" + userInfoSharedPre.getString("phone", null));
  }

}
