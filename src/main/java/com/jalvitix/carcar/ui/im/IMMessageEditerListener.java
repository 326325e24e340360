/*
 * Callbacks the chat input bar raises for voice recording, sending text and taking or picking
 * photos.
 */
package com.jalvitix.carcar.ui.im;

public interface IMMessageEditerListener {
	public void messageWillTakeVoice();
	public void messageShouldEndVoice();
	public void messageDidInputExpression(String code);
	public void messageEdterWillSendText(String text);
	public void messageStartInput();
	public void messageEndInput();
	public void messageWillTakePhoto();
	public void messageWillSelectPhoto();
}
