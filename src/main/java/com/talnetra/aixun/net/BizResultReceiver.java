package com.talnetra.aixun.net;

import com.talnetra.aixun.net.connection.ConnectionError;

public interface BizResultReceiver
{
	/**
	 * @param bizId
	 *            业务ID
	 * @param bizError
	 */
	void bizFailed(int bizId, BizErrorModel bizError);

	/**
	 * @param bizId
	 *            业务ID
	 * @param bizModel
	 */
	void bizSuccess(int bizId, BizModel bizModel);

	/**
	 * @param bizId
	 *            业务ID
	 * @param connError
	 */
	void connectError(int bizId, ConnectionError connError);

	/**
	 * 业务开始
	 * 
	 * @param bizId
	 *            业务ID
	 */
	void bizStarted(int bizId);
}
