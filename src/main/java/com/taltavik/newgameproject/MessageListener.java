/*
 * Callback that receives one text message per onMessage call.
 */
package com.taltavik.newgameproject;

public interface MessageListener {
	public void onMessage(String msg);
}
