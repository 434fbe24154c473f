/*
 * Sends friend-list changes to firend.htm as HTTP POST requests and turns the replies into a
 * BizAddFriendsModel or BizErrorModel. addFriends signs each friend before sending, while
 * recommendFriends sends the list as given.
 */
package com.talnetra.aixun.net.biz;

import com.talnetra.aixun.models.BizAddFriendsModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.net.AbsCommunicator;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.CommunicatorModel;
import com.talnetra.aixun.net.connection.ConnectionResponseModel;
import com.talnetra.aixun.utils.ApplicationUtil;
import com.talnetra.aixun.utils.LDebug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizAddFriends extends AbsCommunicator
{

	public BizAddFriends(BizResultReceiver receiver, int bizId, String session)
	{
		super(receiver, bizId, session);
	}

	public void addFriends(String action, String phone, List<JSONObject> friends)
	{
		List<JSONObject> tempFriends = new ArrayList<JSONObject>();
		CommunicatorModel model = new CommunicatorModel();
		model.setBizAdd("firend.htm");

		JSONArray jsonArray = new JSONArray(friends);
		// Each friend is rebuilt with only name, phone and a sign made from the current user's
		// phone and the friend's name and phone. An entry lacking name or phone throws
		// JSONException, is logged and left out, so three inputs with one bad entry send two.
		for (int i = 0; i < jsonArray.length(); i++)
		{
			try
			{
				JSONObject json = jsonArray.getJSONObject(i);
				String strSign = ApplicationUtil.getInstance().makeSign(
						CurrentUserInfo.getUserInfo().getPhoneNum(),
						json.getString("name"), json.getString("phone"));
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", json.getString("name"));
				jsonObject.put("phone", json.getString("phone"));
				jsonObject.put("sign", strSign);
				tempFriends.add(jsonObject);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		JSONArray jsonTempArray = new JSONArray(tempFriends);
		model.getBodyData().put("action", "adds");
		model.getBodyData().put("phone", phone);
		model.getBodyData().put("firends", jsonTempArray);
		LDebug.d("", "添加的多个好友的数据：" + jsonTempArray);

		// Connection style 0 is HTTP and launch style 0 is POST; run() reads these, so they must
		// be set before start(), and each instance can be started only once.
		setConnStyle(0);
		setLaunchStyle(0);
		setBizData(model);
		this.start();

	}

	public void recommendFriends(String action, String phone,
			List<JSONObject> friends)
	{
		CommunicatorModel model = new CommunicatorModel();
		model.setBizAdd("firend.htm");
		JSONArray jsonArray = new JSONArray(friends);

		model.getBodyData().put("action", "recommends");
		model.getBodyData().put("phone", phone);
		// Unlike addFriends, entries go out unchanged, with no sign added.
		model.getBodyData().put("firends", jsonArray);
		setConnStyle(0);
		setLaunchStyle(0);
		setBizData(model);
		this.start();
	}

	private void dealFaild(BizErrorModel bizErrorModel,
			ConnectionResponseModel result)
	{
		bizErrorModel.setStatusCode(result.getStatusCode());
		try
		{
			// If the body is not valid JSON, the error is only logged, and the model keeps just
			// the status code.
			bizErrorModel.parsJson(result.getBodyInfo());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected boolean parsBizResult(ConnectionResponseModel connectionResult)
	{
		int statusCode = connectionResult.getStatusCode();
		return (statusCode == 200)
				|| (statusCode == 201);
	}

	@Override
	protected BizErrorModel parsBizFailed(
			ConnectionResponseModel connectionResult)
	{
		BizErrorModel bizErrorModel = null;
		switch (connectionResult.getStatusCode())
		{
		// 410 and 415 give null, so the base class builds a bare error model from the status and
		// raw body instead of parsing the body as JSON.
		case 410:
		case 415:
			break;
		default:
			bizErrorModel = new BizErrorModel();
			break;
		}
		if (bizErrorModel != null)
		{
			dealFaild(bizErrorModel, connectionResult);
		}
		return bizErrorModel;
	}

	@Override
	protected BizModel parsBizSuccess(ConnectionResponseModel connectionResult)
			throws JSONException
	{
		BizAddFriendsModel addFriendsModel = new BizAddFriendsModel();
		// The Content-Type and Server headers are copied before the body is parsed; a
		// JSONException from parsJson reaches run() and is reported as a connection error.
		addFriendsModel.setContentType(connectionResult.getHeaderInfo().get(
				"Content-Type"));
		addFriendsModel.setServer(connectionResult.getHeaderInfo()
				.get("Server"));
		addFriendsModel.parsJson(connectionResult.getBodyInfo());
		return addFriendsModel;
	}

}
