/*
 * Builds three POST requests to firend.htm: listing friends (finds), fetching one friend (ffind)
 * and updating one (fupdate). Every success is parsed into a BizFindsFriendsModel. Each request
 * method starts the thread, so an instance serves only one of them, and the pass argument is sent
 * under the key sign.
 */
package com.talnetra.aixun.net.biz;

import com.talnetra.aixun.models.BizFindsFriendsModel;
import com.talnetra.aixun.net.AbsCommunicator;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.CommunicatorModel;
import com.talnetra.aixun.net.connection.ConnectionResponseModel;

import org.json.JSONException;

public class BizFindFriends extends AbsCommunicator
{

	public BizFindFriends(BizResultReceiver receiver, int bizId, String session)
	{
		super(receiver, bizId, session);
	}

	public void doFindFriendsList(String action, String phone, String pass)
	{
		CommunicatorModel model = new CommunicatorModel();
		model.setBizAdd("firend.htm");
		model.getBodyData().put("action", "finds");
		model.getBodyData().put("phone", phone);
		model.getBodyData().put("sign", pass);
		setConnStyle(0);
		setLaunchStyle(0);
		setBizData(model);
		this.start();
	}
	
	public void doFindFriend(String action, String phone,String friendPhone, String pass)
	{
		CommunicatorModel model = new CommunicatorModel();
		model.setBizAdd("firend.htm");
		model.getBodyData().put("action", "ffind");
		model.getBodyData().put("phone", phone);
		model.getBodyData().put("firend_phone", friendPhone);
		model.getBodyData().put("sign", pass);
		setConnStyle(0);
		setLaunchStyle(0);
		setBizData(model);
		this.start();
	}

	public void doUpdateFriend(String action, String phone,String friendPhone, String pass, String type, String data)
	{
		CommunicatorModel model = new CommunicatorModel();
		model.setBizAdd("firend.htm");
		model.getBodyData().put("action", "fupdate");
		model.getBodyData().put("phone", phone);
		model.getBodyData().put("firend_phone", friendPhone);
		model.getBodyData().put("sign", pass);
		// The caller's type string becomes the field name and data becomes its value, so the key
		// sent varies with the caller.
		model.getBodyData().put(type, data);
		// HTTP (0) and POST (0), as in the other request methods.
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
			// A body that is not JSON is only logged, so the model keeps just its status code.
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
		// 410 and 415 return null, which leaves the base class to fill a bare error model with the
		// status and raw body.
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
		BizFindsFriendsModel findFriendsModel = new BizFindsFriendsModel();
		// Headers are copied before parsing; a JSONException from parsJson is reported by run() as
		// a connection error.
		findFriendsModel.setContentType(connectionResult.getHeaderInfo().get(
				"Content-Type"));
		findFriendsModel.setServer(connectionResult.getHeaderInfo()
				.get("Server"));
		findFriendsModel.parsJson(connectionResult.getBodyInfo());
		return findFriendsModel;
	}

}
