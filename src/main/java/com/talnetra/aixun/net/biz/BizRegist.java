/*
 * Sends the registration calls: registering an account through account.htm, and asking for or
 * checking a code through code.htm. Each public method builds a fresh CommunicatorModel with an
 * address and body fields, sets both connection and launch styles to 0, attaches the model and
 * calls the inherited start(). The three overrides are the hooks through which AbsCommunicator's
 * response is judged and turned into models. A 200 or 201 status counts as success and yields a
 * BizRegistModel, and parsBizFailed builds a BizErrorModel for statuses other than 410 and 415.
 */
package com.talnetra.aixun.net.biz;

import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.models.BizRegistModel;
import com.talnetra.aixun.net.AbsCommunicator;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.CommunicatorModel;
import com.talnetra.aixun.net.connection.ConnectionResponseModel;
import com.talnetra.aixun.utils.ApplicationUtil;

import org.json.JSONException;

public class BizRegist extends AbsCommunicator {

	public BizRegist(BizResultReceiver receiver, int bizId, String session) {
		super(receiver, bizId, session);
	}

	/**
	 * Registers an account with the body action fixed to reg; the phocode argument is sent under
	 * the pass key. The five values placed in the body are also passed to makeSign, in the order
	 * name, phone, sex, theme, phocode, and its result is sent as sign.
	 */
	public void doRegist(String action, String name, String phone,
			String sex, String theme, String phocode,String sign) {
		CommunicatorModel cm = new CommunicatorModel();
		String biz_add = "account.htm";
		//拼接字符串取得摘要
		String str = ApplicationUtil.getInstance().makeSign(name,phone, sex,theme, phocode);
		cm.setBizAdd(biz_add);
		//动作
		cm.getBodyData().put("action", "reg");
		//请求时的参数
		//昵称
		cm.getBodyData().put("name", name);
		//手机号
		cm.getBodyData().put("phone", phone);
		//性别
		cm.getBodyData().put("sex", sex);
		//主题
		cm.getBodyData().put("theme", theme);
		//密码
		cm.getBodyData().put("pass", phocode);
		//sign
		cm.getBodyData().put("sign", str);
	
		//devicetoken
		cm.getBodyData().put("devicetoken", Constants.imei);
		// VERSION
				cm.getBodyData().put("version",Constants.version);

		// Device token and version are read from the shared Constants fields at the moment the
		// request is built, and all setup calls run before start().
		this.setConnStyle(0);
		this.setLaunchStyle(0);
		this.setBizData(cm);

		this.start();

	}
	/**
	 * Asks code.htm for a code with the action fixed to code; the sign is computed here by
	 * makeSign from phone and type, in that order.
	 */
	public void doRegistGetCode(String action,  String phone,String type,String sign) {
		CommunicatorModel cm = new CommunicatorModel();
		String biz_add = "code.htm";
		//拼接字符串取得摘要
		String str = ApplicationUtil.getInstance().makeSign(phone,type);
		cm.setBizAdd(biz_add);
		//动作
		cm.getBodyData().put("action", "code");
		//请求时的参数
		//手机号
		cm.getBodyData().put("phone", phone);
		//type
		cm.getBodyData().put("type", type);
		//sign
		cm.getBodyData().put("sign", str);
	
		this.setConnStyle(0);
		this.setLaunchStyle(0);
		this.setBizData(cm);

		this.start();

	}
	/**
	 * Checks a code at the same code.htm address, told apart from the send request only by the
	 * action value check; unlike the other two calls, this body has no sign.
	 */
	public void doRegistCheckCode(String action, String phone, String type, String code) {
        CommunicatorModel cm = new CommunicatorModel();
        String biz_add = "code.htm";
        cm.setBizAdd(biz_add);
        //动作
        cm.getBodyData().put("action", "check");
        //请求时的参数
        //手机号
        cm.getBodyData().put("phone", phone);
        //type
        cm.getBodyData().put("type", type);
        //验证码
        cm.getBodyData().put("code", code);

        this.setConnStyle(0);
        this.setLaunchStyle(0);
        this.setBizData(cm);

        this.start();

    }
	/**
	 * 处理错误
	 * 
	 * @param bizErrorModel
	 * @param result
	 */
	private void dealFaild(BizErrorModel bizErrorModel,
			ConnectionResponseModel result){
		// The status code is stored before parsing, so if the body is not valid JSON the exception
		// is only printed and the error model still carries the status.
		bizErrorModel.setStatusCode(result.getStatusCode());
		try {
			bizErrorModel.parsJson(result.getBodyInfo());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Success means exactly status 200 or 201; for example 204 or any 3xx status returns false.
	 */
	@Override
	protected boolean parsBizResult(ConnectionResponseModel result) {
		int resultStutas = result.getStatusCode();
		return (resultStutas == 200 || resultStutas == 201);
	}

	@Override
	protected BizErrorModel parsBizFailed(ConnectionResponseModel result) {
		BizErrorModel mErrorModel = null;
		int resultStatus = result.getStatusCode();

		// Statuses 410 and 415 leave the model null and skip dealFaild, so null is returned; any
		// other status, for example 500, gets a new BizErrorModel filled with that status and the
		// parsed body.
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
		BizRegistModel regist = new BizRegistModel();
		
		// Content-Type and Server header values are copied into the model before the body is
		// parsed; a JSONException from parsJson is not caught here and propagates to the caller.
		String contentType = result.getHeaderInfo().get(
				"Content-Type");
		regist.setContentType(contentType);

		String server = result.getHeaderInfo().get(
				"Server");
		regist.setServer(server);
		regist.parsJson(result.getBodyInfo());
		
		
		return regist;
	}

}
