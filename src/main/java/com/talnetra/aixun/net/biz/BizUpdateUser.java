/*
 * Updates account data through account.htm, always with action update plus phone and pass. Three
 * methods send a photo, one field named by the caller, or the message, sound and shake settings.
 * Each builds a new CommunicatorModel, sets both styles to 0, attaches it and calls the inherited
 * start(). A status of 200 or 201 is parsed into a BizUpdateUserModel with the Content-Type and
 * Server headers; other statuses, except 410 and 415, give a BizErrorModel.
 */
package com.talnetra.aixun.net.biz;

import com.talnetra.aixun.models.BizUpdateUserModel;
import com.talnetra.aixun.net.AbsCommunicator;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.CommunicatorModel;
import com.talnetra.aixun.net.connection.ConnectionResponseModel;

import org.json.JSONException;

public class BizUpdateUser extends AbsCommunicator {

	public BizUpdateUser(BizResultReceiver receiver, int bizId, String session) {
		super(receiver, bizId, session);
	}

	/**
	 * Sends the photo string under the photo key next to the fixed action, phone and pass.
	 */
	public void updatePhoto(String action, String phone, String pass,
			String photo) {
		CommunicatorModel cm = new CommunicatorModel();
		String biz_add = "account.htm";
		cm.setBizAdd(biz_add);
		// 动作
		cm.getBodyData().put("action", "update");
		// 用户手机号
		cm.getBodyData().put("phone", phone);
		// TOKEN
		cm.getBodyData().put("pass", pass);
		// PHOTO
		cm.getBodyData().put("photo", photo);

		this.setConnStyle(0);
		this.setLaunchStyle(0);
		this.setBizData(cm);

		this.start();

	}
	
	/**
	 * Both the field name and its value come from the caller, so one call sends exactly one field
	 * beyond action, phone and pass; the token argument is sent under pass.
	 */
	public void updateUserProfile(String action, String phone, String token,String key,String value){
		
		CommunicatorModel cm = new CommunicatorModel();
		String biz_add = "account.htm";
		cm.setBizAdd(biz_add);
		// 动作
		cm.getBodyData().put("action", "update");
		// 用户手机号
		cm.getBodyData().put("phone", phone);
		// TOKEN
		cm.getBodyData().put("pass", token);
		// 要修改的字段
		cm.getBodyData().put(key, value);

		this.setConnStyle(0);
		this.setLaunchStyle(0);
		this.setBizData(cm);

		this.start();
	}
	
	/**
	 * Sends all three settings together under message, sound and shake, passing the caller's
	 * strings through as given; token is sent under pass.
	 */
	public void updateUserCommonState(String action, String phone, String token,String key,String isMessageValue,String isSoundValue,String isShakeValue){
		
		CommunicatorModel cm = new CommunicatorModel();
		String biz_add = "account.htm";
		cm.setBizAdd(biz_add);
		// 动作
		cm.getBodyData().put("action", "update");
		// 用户手机号
		cm.getBodyData().put("phone", phone);
		// TOKEN
		cm.getBodyData().put("pass", token);
		//消息
		cm.getBodyData().put("message", isMessageValue);
		//响铃
		cm.getBodyData().put("sound", isSoundValue);
		//震动
		cm.getBodyData().put("shake", isShakeValue);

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
			ConnectionResponseModel result) {
		// The status is stored before parsing, so a body that is not valid JSON only prints the
		// exception and leaves the status in the error model.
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
		return (resultStutas == 200 || resultStutas == 201);
	}

	@Override
	protected BizErrorModel parsBizFailed(ConnectionResponseModel result) {
		BizErrorModel mErrorModel = null;
		int resultStatus = result.getStatusCode();

		// Statuses 410 and 415 return null without calling dealFaild; any other status, such as
		// 400, returns a BizErrorModel with that status and the parsed body.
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
		// Header values are copied before parsing, and a JSONException from parsJson propagates to
		// the caller instead of being caught.
		BizUpdateUserModel UpdateUserModel = new BizUpdateUserModel();
		String contentType = result.getHeaderInfo().get(
				"Content-Type");
		UpdateUserModel.setContentType(contentType);

		String server = result.getHeaderInfo().get(
				"Server");
		UpdateUserModel.setServer(server);
		UpdateUserModel.parsJson(result.getBodyInfo());
		return UpdateUserModel;
	}
}
