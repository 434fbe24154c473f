/*
 * Parses a reply carrying an updated "account" object and refreshes the CurrentUserInfo singleton
 * from it before storing it through DBManager.
 */
package com.talnetra.aixun.models;

import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.net.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizMailModel extends BizModel {

  private String resultCode;
  private JSONObject account;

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
    JSONObject j = new JSONObject(json);
    if (!j.isNull("resultCode")) {
      this.resultCode = j.getString("resultCode");
    }

    if (!j.isNull("account")) {
      this.account = j.getJSONObject("account");

      // The password is read before reset because reset replaces the singleton with a blank one
      // and parsJson never sets password; restoring it carries the session's value across the
      // refresh.
      String passState = CurrentUserInfo.getUserInfo().getPassword();
      CurrentUserInfo.getUserInfo().reset();
      CurrentUserInfo.getUserInfo().parsJson(account);
      CurrentUserInfo.getUserInfo().setPassword(passState);

      DBManager.getInstance().addUser(CurrentUserInfo.getUserInfo());
    }

  }

}
