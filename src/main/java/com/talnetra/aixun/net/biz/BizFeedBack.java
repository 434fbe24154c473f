/*
 * Posts a feedback message with the user's phone, name and pass to feedback.htm on a background
 * thread, and counts status 200 or 201 as success.
 */
package com.talnetra.aixun.net.biz;

import com.talnetra.aixun.models.BizFeedBackModel;
import com.talnetra.aixun.net.AbsCommunicator;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.CommunicatorModel;
import com.talnetra.aixun.net.connection.ConnectionResponseModel;

import org.json.JSONException;

public class BizFeedBack extends AbsCommunicator
{

	public BizFeedBack(BizResultReceiver receiver, int bizId, String session)
	{
		super(receiver, bizId, session);
	}

	public void doFeedBack(String action, String phone, String name,
			String pass, String content)
	{
		CommunicatorModel model = new CommunicatorModel();
		model.setBizAdd("feedback.htm");

		model.getBodyData().put("action", "feed");
		model.getBodyData().put("phone", phone);
		model.getBodyData().put("name", name);
		model.getBodyData().put("pass", pass);
		model.getBodyData().put("content", content);

		setConnStyle(0);
		setLaunchStyle(0);
		setBizData(model);
		this.start();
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
		// Returning null makes the base class build a plain BizErrorModel holding only the status
		// code and raw body, so the failure body is never parsed as JSON here.
		return null;
	}

	@Override
	protected BizModel parsBizSuccess(ConnectionResponseModel connectionResult)
			throws JSONException
	{
		BizFeedBackModel feedBackModel = new BizFeedBackModel();
		// Only the body is parsed; no response headers are copied onto this model.
		feedBackModel.parsJson(connectionResult.getBodyInfo());
		return feedBackModel;
	}

}
