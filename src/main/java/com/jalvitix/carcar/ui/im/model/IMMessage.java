/*
 * Models one chat message as a type plus content and converts it to and from the JSON body of an
 * XMPP message. Text travels as-is. Images and voice travel as Base64 but are held locally as a
 * generated file name in content, with the bytes saved or read through FileUtil. The packet
 * constructor fills the object from an incoming message and marks it as received, while
 * getPacketString builds an outgoing body by reading those files back.
 */
package com.jalvitix.carcar.ui.im.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.jalvitix.carcar.CarApplication;
import com.jalvitix.carcar.util.FileUtil;

import java.util.UUID;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class IMMessage {
	
	private IMMessageType type;
	
	private String content;
	
	private String messageId;
	
	/**
	 * Defaults to true, marking instances built with the no-argument constructor as outgoing; the
	 * packet constructor sets it to false.
	 */
	private boolean isSelf = true;
	
	/**
	 * 发送消息时为接收方，收到消息时为发送方的 JID（不含资源）
	 */
	private String to;
	
	private String meJid;
	
	private IMReceiptType receiptType;
	
	public IMMessage() {}
	
	/**
	 * Parses a body such as {"type":"1","content":"hi"}. A body that is not JSON is rethrown as a
	 * plain Exception, and a missing "type" or "content" key surfaces as a JSONException from
	 * getString.
	 */
	public IMMessage(Message msgPacket) throws Exception {
		messageId = msgPacket.getStanzaId();
		String msgBody = msgPacket.getBody();
		JSONObject msgObject;
		try {
			msgObject = new JSONObject(msgBody);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new Exception("Cann't parse message body!");
		}
		// An unknown type code gives null here, which matches none of the branches below, so
		// content stays null.
		this.type = IMMessageType.getEnumByStr(msgObject.getString("type"));
		if (this.type == IMMessageType.TEXT) {
			this.content = msgObject.getString("content");
		} else if (this.type == IMMessageType.IMG) {
			// content gets the new file name at once, but decoding and saving run on another
			// thread, so the file may not exist yet when the constructor returns.
			final String iName = UUID.randomUUID().toString();
			this.content = iName;
			String imageString = msgObject.getString("content");
			final byte[] imagedata = Base64.decode(imageString, Base64.DEFAULT);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Bitmap image = BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);
					try {
						FileUtil.saveImageWithName(iName, image, CarApplication.getApplication());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			
		} else if (this.type == IMMessageType.VOICE) {
			final String aName = UUID.randomUUID().toString();
			this.content = aName;
			String audioString = msgObject.getString("content");
			final byte[] audiodata = Base64.decode(audioString, Base64.DEFAULT);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						FileUtil.saveAudioByteWithName(aName, audiodata, CarApplication.getApplication());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		
		this.isSelf = false;
		// Keeps only the bare JID, so "user@host/res" becomes "user@host".
		String[] jids = msgPacket.getFrom().split("/");
		this.to = jids[0];
	}
	
	/**
	 * type must be set first. For media, a file that FileUtil cannot read leaves the "content" key
	 * out of the output.
	 */
	public String getPacketString() {
		JSONObject msgObject = new JSONObject();
		try {
			msgObject.put("type", this.type.getStrValue());
			if (this.type == IMMessageType.TEXT) {
				msgObject.put("content", this.content);
			} else if (this.type == IMMessageType.IMG) {
				byte[] imagebyte = FileUtil.readImageByteWithName(this.content, CarApplication.getApplication());
				if (imagebyte != null) {
					msgObject.put("content", Base64.encodeToString(imagebyte, Base64.DEFAULT));
				}
			} else if (this.type == IMMessageType.VOICE) {
				byte[] audiobytes = FileUtil.readAudioByteWithName(content, CarApplication.getApplication());
				if (audiobytes != null) {
					msgObject.put("content", Base64.encodeToString(audiobytes, Base64.DEFAULT));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgObject.toString();
	}
	
	
	/**
	 * Unlike getPacketString, writes content unchanged, so media messages carry their local file
	 * name rather than the data.
	 */
	public String getString() {
		JSONObject msgObject = new JSONObject();
		try {
			msgObject.put("type", this.type.getStrValue());
			msgObject.put("content", this.content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgObject.toString();
	}

	public IMMessageType getType() {
		return type;
	}

	public void setType(IMMessageType type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isSelf() {
		return isSelf;
	}

	public void setSelf(boolean isSelf) {
		this.isSelf = isSelf;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMeJid() {
		return meJid;
	}

	public void setMeJid(String meJid) {
		this.meJid = meJid;
	}

	public IMReceiptType getReceiptType() {
		return receiptType;
	}

	public void setReceiptType(IMReceiptType receiptType) {
		this.receiptType = receiptType;
	}
	
	
	
	
	
}
