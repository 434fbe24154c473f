/*
 * Sends account.htm POST requests for login and for finding user info, and parses successes into a
 * BizLoginModel. doFindUserInfo also starts a separate thread that keeps calling XMPPConn.init
 * while Constants.isRun is true.
 */
package com.talnetra.aixun.net.biz;

import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.models.BizLoginModel;
import com.talnetra.aixun.net.AbsCommunicator;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.CommunicatorModel;
import com.talnetra.aixun.net.connection.ConnectionResponseModel;
import com.talnetra.aixun.net.connection.xmpp.XMPPConn;

import org.json.JSONException;

public class BizLogin extends AbsCommunicator {

	public BizLogin(BizResultReceiver receiver, int bizId, String session) {
		super(receiver, bizId, session);
	}

	public void doLogin(String action, String phone, String pass) {
		CommunicatorModel model = new CommunicatorModel();
		model.setBizAdd("account.htm");

		model.getBodyData().put("action", "login");
		model.getBodyData().put("phone", phone);
		model.getBodyData().put("pass", pass);
		model.getBodyData().put("devicetoken", "android");
		model.getBodyData().put("version", Constants.version);

		setConnStyle(0);
		setLaunchStyle(0);
		setBizData(model);
		this.start();
	}

	public void doFindUserInfo(String action, String phone, String pass) {
		CommunicatorModel model = new CommunicatorModel();
		model.setBizAdd("account.htm");

		model.getBodyData().put("action", "find");
		model.getBodyData().put("phone", phone);
		model.getBodyData().put("pass", pass);

		setConnStyle(0);
		setLaunchStyle(0);
		setBizData(model);
		//------------xmpp连接(特定)--------------
		new Thread(){
			@Override
			public void run() {
				Constants.isRun=true;
				while(Constants.isRun){
					XMPPConn.init();
				}
			}
		}.start();
		//---------------------------------------
		this.start();
	}

	private void dealFaild(BizErrorModel bizErrorModel,
			ConnectionResponseModel result) {
		bizErrorModel.setStatusCode(result.getStatusCode());
		try {
			bizErrorModel.parsJson(result.getBodyInfo());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean parsBizResult(ConnectionResponseModel connectionResult) {
		// Only 200 and 201 count as success; a 204 or any 3xx status goes to parsBizFailed.
		int statusCode = connectionResult.getStatusCode();
		return (statusCode == 200)
				|| (statusCode == 201);
	}

	@Override
	protected BizErrorModel parsBizFailed(
			ConnectionResponseModel connectionResult) {
		BizErrorModel bizErrorModel = null;
		switch (connectionResult.getStatusCode()) {
		// 410 and 415 return null, so the base class makes a bare error from the status and body.
		// Other statuses get the body parsed into the model, and a parse failure is only logged.
		case 410:
		case 415:
			break;
		default:
			bizErrorModel = new BizErrorModel();
			break;
		}
		if (bizErrorModel != null) {
			dealFaild(bizErrorModel, connectionResult);
		}
		return bizErrorModel;
	}

	@Override
	protected BizModel parsBizSuccess(ConnectionResponseModel connectionResult)
			throws JSONException {
		BizLoginModel loginModel = new BizLoginModel();
		// Headers are copied before parsing; a JSONException from parsJson makes run() report a
		// connection error.
		loginModel.setContentType(connectionResult.getHeaderInfo().get(
				"Content-Type"));
		loginModel.setServer(connectionResult.getHeaderInfo().get("Server"));
		loginModel.parsJson(connectionResult.getBodyInfo());
		return loginModel;
	}

}
