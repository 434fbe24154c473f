/*
 * Asks account.htm whether the app needs an update, sending action isUpdate with phone, pass, a
 * fixed devicetoken of android and the version from Constants. A 200 or 201 status is parsed into
 * a BizUpdateAppModle from the body alone, with no header values copied. parsBizFailed returns
 * null for every status, so no error model is ever built here.
 */
package com.talnetra.aixun.net.biz;

import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.models.BizUpdateAppModle;
import com.talnetra.aixun.net.AbsCommunicator;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.CommunicatorModel;
import com.talnetra.aixun.net.connection.ConnectionResponseModel;

import org.json.JSONException;

public class BizUpdateApp extends AbsCommunicator {

	public BizUpdateApp(BizResultReceiver receiver, int bizId, String session) {
		super(receiver, bizId, session);
	}

	/**
	 * The pass argument goes under the pass key, and setup finishes with both styles set to 0 and
	 * the model attached before start().
	 */
	public void doUpdateApp(String phone, String pass) {
		CommunicatorModel cm = new CommunicatorModel();
		String biz_add = "account.htm";
		cm.setBizAdd(biz_add);
		// 动作
		cm.getBodyData().put("action", "isUpdate");
		// 用户手机号
		cm.getBodyData().put("phone", phone);
		// TOKEN
		cm.getBodyData().put("pass", pass);
		// DEVICETOKEN
		cm.getBodyData().put("devicetoken", "android");
		// VERSION
		cm.getBodyData().put("version",Constants.version);
		this.setConnStyle(0);
		this.setLaunchStyle(0);
		this.setBizData(cm);

		this.start();

	}

	@Override
	protected boolean parsBizResult(ConnectionResponseModel result) {
		int resultStutas = result.getStatusCode();
		return (resultStutas == 200 || resultStutas == 201);
	}

	@Override
	protected BizErrorModel parsBizFailed(ConnectionResponseModel result)  {
		return null;
	}

	@Override
	protected BizModel parsBizSuccess(ConnectionResponseModel result)
			throws JSONException {
		BizUpdateAppModle modle = new BizUpdateAppModle();
		// A JSONException from parsJson is not caught and propagates to the caller.
		modle.parsJson(result.getBodyInfo());
		return modle;
	}
}
