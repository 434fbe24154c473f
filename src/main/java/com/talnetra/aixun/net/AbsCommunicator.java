/*
 * Runs one HTTP business request on its own thread and reports progress to a BizResultReceiver
 * through a BizHandler. A subclass sets the connection style, launch style and request data, then
 * calls start(). run() posts a start message, builds and executes the connection, and hands the
 * response to the subclass's three pars hooks. Each result Message carries an MSG_ code in what
 * and the bizId in arg1, so one receiver can tell requests apart. Being a Thread, an instance can
 * be started only once, so it sends one request.
 */
package com.talnetra.aixun.net;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.talnetra.aixun.net.connection.BaseConnection;
import com.talnetra.aixun.net.connection.ConnectionConfig;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.net.connection.ConnectionResponseModel;
import com.talnetra.aixun.net.connection.http.HttpConn;
import com.talnetra.aixun.utils.LDebug;

import org.json.JSONException;

public abstract class AbsCommunicator extends Thread
{
	// ///////////////////msg相應類型/////////////////
	/**
	 * 消息：Biz 处理开始
	 */
	public static final int MSG_START_BIZ = 999999;
	/**
	 * 消息：Connection 连接错误
	 */
	public static final int MSG_CONN_ERORR = 1000000;
	/**
	 * 消息：Biz 处理失败 http 连接处违规
	 */
	public static final int MSG_BIZ_FAILED = 1000001;
	/**
	 * 消息：Biz 处理成功
	 */
	public static final int MSG_BIZ_SUCCESS = 1000002;
	/**
	 * 消息：Biz 处理成功，但是报错
	 */
	public static final int MSG_BIZ_SAVE_FAILED = 1000003;

	// ///////////////////msg相應類型/////////////////

	protected BizHandler m_handler;

	private String tag = getClass().getName();

	/**
	 * 业务结果接收者
	 */
	private BizResultReceiver bizResultReceiver;

	/**
	 * 业务ID
	 */
	protected int bizId;

	/**
	 * http连接
	 */
	private BaseConnection httpConnection = null;
	/**
	 * 请求方式：post 或 get
	 */
	private int launchStyle;
	/**
	 * 连接类型，http 或 https
	 */
	private int connStyle;
	/**
	 * 请求数据
	 */
	private CommunicatorModel bizData;

	/**
	 * @param bizReceiver
	 *            业务处理结果接收者
	 * @param bizId
	 *            业务ID
	 */
	public AbsCommunicator(BizResultReceiver bizReceiver, int bizId,
			String session)
	{
		bizResultReceiver = bizReceiver;
		this.bizId = bizId;
		if(session!=null){
			// SESSION is static and shared by every connection; a null session keeps whatever
			// value an earlier communicator set.
			ConnectionConfig.SESSION = session;
		}
		// Handler's no-argument constructor binds to the constructing thread's Looper, so
		// construct on a Looper thread such as the main thread; the receiver callbacks then run
		// there.
		initHandler();
	}

	private void initHandler()
	{
		m_handler = new BizHandler(bizResultReceiver);
	}

	/**
	 * @param connStyle
	 *            the connStyle to set
	 */
	protected void setConnStyle(int connStyle)
	{
		this.connStyle = connStyle;
	}

	/**
	 * @param launchStyle
	 *            the launchStyle to set
	 */
	protected void setLaunchStyle(int launchStyle)
	{
		this.launchStyle = launchStyle;
	}

	/**
	 * @param bizData
	 *            the bizData to set
	 */
	protected void setBizData(CommunicatorModel bizData)
	{
		this.bizData = bizData;
	}

	private void initConnection(int connStyle, int launchStyle,
			CommunicatorModel sendData) throws Exception
	{
		// 0: http, 1: https
		switch (connStyle)
		{
		case 0:
			setupHttpConn(launchStyle, sendData);
			break;
		case 1:
			setupHttpsConn(launchStyle);
			break;
		default:
			break;
		}
	}

	private void setupHttpConn(int launchStyle, CommunicatorModel model)
			throws Exception
	{
		httpConnection = new HttpConn(launchStyle);
		// 0: post, 1: get
		switch (launchStyle)
		{
		case 0:
			httpConnection.setUpPostMesthod(model);
			break;
		case 1:
			httpConnection.setUpGetMethod(model);
			break;
		default:
			break;
		}

	}

	private void setupHttpsConn(int launchStyle)
	{
		// https is not implemented
	}

	@Override
	public void run()
	{
		super.run();
		// Sent before the connection is built, so bizStarted reaches the receiver ahead of any
		// result for the same bizId.
		Message startMsg = m_handler.obtainMessage(MSG_START_BIZ);
		startMsg.arg1 = bizId;
		m_handler.sendMessage(startMsg);

		Message resultMsg;

		try
		{
			LDebug.d(tag, "发送的请求："+bizId);
			initConnection(connStyle, launchStyle, bizData);
			ConnectionResponseModel resultModel = httpConnection.excute();
			LDebug.d(tag, "服务器返回的数据:"+JSON.toJSONString(resultModel));
			// The subclass decides success; in the subclasses here that means status 200 or 201,
			// and anything else takes the failure branch.
			if (parsBizResult(resultModel))
			{
				BizModel bizModel = parsBizSuccess(resultModel);
				bizModel.setServerTimeStamp(resultModel.getHeaderInfo()
						.get("Server-TS"));
				resultMsg = m_handler.obtainMessage(MSG_BIZ_SUCCESS, bizModel);
				resultMsg.arg1 = bizId;
				m_handler.sendMessage(resultMsg);
			}
			else
			{
				BizErrorModel bizError = parsBizFailed(resultModel);
				// A subclass may return null (BizFeedBack always does, the others do for 410 and
				// 415), so a bare model is made to still carry the status and body.
				if (bizError == null)
				{
					bizError = new BizErrorModel();
				}
				// Set after the subclass's parsing, so the status code and raw body text are the
				// last values written to the error model.
				bizError.setStatusCode(resultModel.getStatusCode());
				bizError.setMsg(resultModel.getBodyInfo());
				resultMsg = m_handler.obtainMessage(MSG_BIZ_FAILED, bizError);
				resultMsg.arg1 = bizId;
				m_handler.sendMessage(resultMsg);
			}

		}
		catch (Exception e)
		{
			// Any exception from building, executing or parsing, including a JSONException from
			// parsBizSuccess, ends here and is reported as a connection error rather than a
			// business failure.
			e.printStackTrace();
			ConnectionError connErorr = parsConnError(e);
			resultMsg = m_handler.obtainMessage(MSG_CONN_ERORR, connErorr);
			resultMsg.arg1 = bizId;
			m_handler.sendMessage(resultMsg);
		}
	}

	private ConnectionError parsConnError(Exception e)
	{
		return null;
	}

	/**
	 * 返回结果机器状态判断
	 * 
	 * @param connectionResponseModel
	 * @return
	 */
	protected abstract boolean parsBizResult(
			ConnectionResponseModel connectionResponseModel);

	/**
	 * 具体业务返回结果，请参照服务器http请示返回说明
	 * 
	 * @param connectionResponseModel
	 * @return
	 */
	protected abstract BizErrorModel parsBizFailed(
			ConnectionResponseModel connectionResponseModel);

	/**
	 * 具体返回结果数据解析
	 * 
	 * @param connectionResponseModel
	 * @return
	 */
	protected abstract BizModel parsBizSuccess(
			ConnectionResponseModel connectionResponseModel)
			throws JSONException;

}
