/*
 * Delivers the communicator's Messages to the receiver on the handler's thread, mapping each MSG_
 * code in what to one callback, with arg1 as the bizId.
 */
package com.talnetra.aixun.net;

import android.os.Handler;
import android.os.Message;

import com.talnetra.aixun.net.connection.ConnectionError;

class BizHandler extends Handler
{

	private BizResultReceiver bizReceiver;

	/**
	 * @param bizReceiver
	 */
	public BizHandler(BizResultReceiver bizReceiver)
	{
		this.bizReceiver = bizReceiver;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// Catching here keeps an exception thrown by a receiver callback, or a failed cast of obj,
		// from escaping handleMessage.
		try
		{
			int bizId = msg.arg1;
			switch (msg.what)
			{
			case AbsCommunicator.MSG_BIZ_FAILED:
				bizReceiver.bizFailed(bizId, (BizErrorModel) msg.obj);
				break;
			case AbsCommunicator.MSG_BIZ_SUCCESS:
				bizReceiver.bizSuccess(bizId, (BizModel) msg.obj);
				break;
			case AbsCommunicator.MSG_CONN_ERORR:
				bizReceiver.connectError(bizId, (ConnectionError) msg.obj);
				break;
			case AbsCommunicator.MSG_START_BIZ:
				bizReceiver.bizStarted(bizId);
				break;
			default:
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
