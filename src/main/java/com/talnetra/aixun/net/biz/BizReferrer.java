/*
 * Posts an addc request with the user's phone, a commend value and a number to commend.htm on a
 * background thread, and parses replies into a BizReferrerModel or BizErrorModel.
 */
package com.talnetra.aixun.net.biz;

import com.talnetra.aixun.models.BizReferrerModel;
import com.talnetra.aixun.net.AbsCommunicator;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.CommunicatorModel;
import com.talnetra.aixun.net.connection.ConnectionResponseModel;

import org.json.JSONException;

public class BizReferrer extends AbsCommunicator
{

	public BizReferrer(BizResultReceiver receiver, int bizId, String session)
	{
		super(receiver, bizId, session);
	}

	public void referrer(String phone, String commend, String num)
	{
		CommunicatorModel model = new CommunicatorModel();
		model.setBizAdd("commend.htm");
		model.getBodyData().put("action", "addc");
		model.getBodyData().put("phone", phone);
		model.getBodyData().put("commend", commend);
		model.getBodyData().put("number", num);
		// Style 0 for both means HTTP POST; the instance can be started only once, so each object
		// sends one referral.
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
			// A body that is not valid JSON is only logged, and the model keeps the status code
			// set above.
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
		// 410 and 415 return null, and the base class then builds the error from the status and
		// raw body alone.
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
		BizReferrerModel referrerModel = new BizReferrerModel();
		// A JSONException from parsJson is thrown to run() and reported there as a connection
		// error.
		referrerModel.setContentType(connectionResult.getHeaderInfo().get(
				"Content-Type"));
		referrerModel.setServer(connectionResult.getHeaderInfo().get("Server"));
		referrerModel.parsJson(connectionResult.getBodyInfo());
		return referrerModel;
	}

}
