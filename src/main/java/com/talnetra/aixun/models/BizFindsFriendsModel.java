/*
 * Parses a friend-search reply into the result code plus a list built from the "firendList" array,
 * where each object becomes a UserFriendModel through its own parsJson and is appended in array
 * order.
 */
package com.talnetra.aixun.models;

import com.talnetra.aixun.net.BizModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizFindsFriendsModel extends BizModel {

    private String resultCode;
    /**
     * Starts empty, not null, and parsJson only appends, so a second parse on the same object adds
     * to the first one's entries.
     */
    private List<UserFriendModel> friendList = new ArrayList<UserFriendModel>();

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public List<UserFriendModel> getFriendList() {
        return friendList;
    }

    public void setFriendList(List<UserFriendModel> friendList) {
        this.friendList = friendList;
    }


    @Override
    public void parsJson(String json) throws JSONException {
        JSONObject j = new JSONObject(json);
        if (!j.isNull("resultCode")) {
            this.resultCode = j.getString("resultCode");
        }

        if (!j.isNull("firendList")) {
            JSONArray jsonArray = j.getJSONArray("firendList");
            for (int i = 0; i < jsonArray.length(); i++) {
                UserFriendModel each = new UserFriendModel();
                // getJSONObject throws JSONException when an element is not an object, which ends
                // the loop with the earlier friends already added.
                JSONObject jeach = jsonArray.getJSONObject(i);
                each.parsJson(jeach);
                friendList.add(each);
            }
        }


    }

}
