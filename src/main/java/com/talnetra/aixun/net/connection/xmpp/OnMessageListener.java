/*
 * Defines a single-method callback that receives one Smack Message to process.
 */
package com.talnetra.aixun.net.connection.xmpp;

import org.jivesoftware.smack.packet.Message;

public interface OnMessageListener {
	void processMessage(Message message);
}
