/*
 * Sends messages of several kinds to message.htm, each built from an action, sender, receiver,
 * type and sign plus fields of its own. Every send method fills a new CommunicatorModel, sets
 * connection and launch styles to 0, attaches it and calls the inherited start(). Unlike
 * registration, the action value comes from the caller and the sign is passed through as given,
 * not computed. Responses count as successful only for status 200 or 201; success is parsed into a
 * BizMailModel, and failure into a BizErrorModel except for statuses 410 and 415, which yield
 * null.
 */
package com.talnetra.aixun.net.biz;

import com.talnetra.aixun.models.BizMailModel;
import com.talnetra.aixun.net.AbsCommunicator;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.CommunicatorModel;
import com.talnetra.aixun.net.connection.ConnectionResponseModel;

import org.json.JSONException;

public class BizSRMails extends AbsCommunicator {

	public BizSRMails(BizResultReceiver receiver, int bizId, String session) {
		super(receiver, bizId, session);
	}

	/**
	 * Sends a message with free content; mSender and RId are sent under the from and to keys, and
	 * the pass argument goes under the sign key.
	 */
	public void doSendHLRequest(String action, String mSender, String RId,
			String type, String content,String pass) {
		CommunicatorModel cm = new CommunicatorModel();
		String biz_add = "message.htm";
		cm.setBizAdd(biz_add);
		cm.getBodyData().put("action", action);
		cm.getBodyData().put("from", mSender);
		cm.getBodyData().put("to", RId);
		cm.getBodyData().put("type", type);
		cm.getBodyData().put("content", content);
		cm.getBodyData().put("sign", pass);

		this.setConnStyle(0);
		this.setLaunchStyle(0);
		this.setBizData(cm);

		this.start();

	}
	
	/**
	 * Sends a request that carries a phone; name is added only when it is non-null and non-empty,
	 * so a null or empty name leaves that key out, while phone is put unconditionally.
	 */
	public void doSendIGuessIsHimRequest(String action, String mSender, String RId,
			String type,String pass,String name,String phone) {
		CommunicatorModel cm = new CommunicatorModel();
		String biz_add = "message.htm";
		cm.setBizAdd(biz_add);
		cm.getBodyData().put("action", action);
		cm.getBodyData().put("from", mSender);
		cm.getBodyData().put("to", RId);
		cm.getBodyData().put("type", type);
		cm.getBodyData().put("sign", pass);
		if (name!=null && name.length()!=0) {
			cm.getBodyData().put("name",name);
		}
		cm.getBodyData().put("phone",phone);

		this.setConnStyle(0);
		this.setLaunchStyle(0);
		this.setBizData(cm);

		this.start();

	}
	
	
	/**
	 * Builds the same address and body keys as doSendHLRequest: action, from, to, type, sign and
	 * content.
	 */
	public void doSendBiaobaiRequest(String action, String mSender, String RId,
			String type,String pass,String content) {
		CommunicatorModel cm = new CommunicatorModel();
		String biz_add = "message.htm";
		cm.setBizAdd(biz_add);
		cm.getBodyData().put("action", action);
		cm.getBodyData().put("from", mSender);
		cm.getBodyData().put("to", RId);
		cm.getBodyData().put("type", type);
		cm.getBodyData().put("sign", pass);
		cm.getBodyData().put("content",content);

		this.setConnStyle(0);
		this.setLaunchStyle(0);
		this.setBizData(cm);

		this.start();

	}
	
	
	/**
	 * Identical in address and body keys to doSendBiaobaiRequest; the two methods differ only in
	 * name.
	 */
	public void doSendTishiRequest(String action, String mSender, String RId,
			String type,String pass,String content) {
		CommunicatorModel cm = new CommunicatorModel();
		String biz_add = "message.htm";
		cm.setBizAdd(biz_add);
		cm.getBodyData().put("action", action);
		cm.getBodyData().put("from", mSender);
		cm.getBodyData().put("to", RId);
		cm.getBodyData().put("type", type);
		cm.getBodyData().put("sign", pass);
		cm.getBodyData().put("content",content);

		this.setConnStyle(0);
		this.setLaunchStyle(0);
		this.setBizData(cm);

		this.start();

	}

	private void dealFaild(BizErrorModel bizErrorModel,
			ConnectionResponseModel result)  {
		// The status code is set before parsing, so a body that fails as JSON only prints the
		// exception and the error model still holds the status.
		bizErrorModel.setStatusCode(result.getStatusCode());
		try {
			bizErrorModel.parsJson(result.getBodyInfo());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected boolean parsBizResult(ConnectionResponseModel result) {
		int resultStutas = result.getStatusCode();
		// Only 200 and 201 count as success; for example 204 returns false.
		return (resultStutas == 200 || resultStutas == 201);
	}

	@Override
	protected BizErrorModel parsBizFailed(ConnectionResponseModel result)  {
		BizErrorModel mErrorModel = null;
		int resultStatus = result.getStatusCode();

		// For 410 or 415 the model stays null and dealFaild is skipped, so null is returned; any
		// other status, such as 403, gets a BizErrorModel with that status and the parsed body.
		switch (resultStatus) {
		case 410:
		case 415:
			break;
		default:
			mErrorModel = new BizErrorModel();
			break;
		}

		if (mErrorModel != null) {
			dealFaild(mErrorModel, result);
		}

		return mErrorModel;
	}

	@Override
	protected BizModel parsBizSuccess(ConnectionResponseModel result)
			throws JSONException {
		BizMailModel mailModel = new BizMailModel();
		
		// Headers are copied before the body is parsed; a JSONException from parsJson propagates
		// out of this method to the caller.
		String contentType = result.getHeaderInfo().get(
				"Content-Type");
		mailModel.setContentType(contentType);

		String server = result.getHeaderInfo().get(
				"Server");
		mailModel.setServer(server);
		mailModel.parsJson(result.getBodyInfo());
		
		return mailModel;
	}
}
