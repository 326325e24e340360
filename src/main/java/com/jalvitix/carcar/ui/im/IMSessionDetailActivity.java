/*
 * Shows the chat with one contact, identified by the "userID" extra, and sends new text, image and
 * voice messages to that contact. onCreate loads the contact and any stored dialog from DBManager
 * and fills the list from that dialog. It also registers a receiver for new-message broadcasts,
 * which onDestroy unregisters. Each broadcast carries a message id that is looked up in the
 * database, and the message is shown only if it belongs to this contact. Each editer callback that
 * produces content builds an IMMessage and passes it to sendMessage, which stores it, updates the
 * list and sends it over XMPP.
 */
package com.jalvitix.carcar.ui.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import cn.dorridex.carcar.Contact;
import cn.dorridex.carcar.Dialog;
import cn.dorridex.carcar.Message;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.expression.ExpressionView;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl;
import com.jalvitix.carcar.ui.im.adapter.IMMessageAdapter;
import com.jalvitix.carcar.ui.im.model.IMMessage;
import com.jalvitix.carcar.ui.im.model.IMMessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IMSessionDetailActivity extends IMBaseActivity implements IMMessageEditerListener {
    private String userID;
    private Contact mContact;
    /**
     * Backs the adapter. Loaded, received and sent messages are all appended here, separately from
     * the dialog's own message list.
     */
    private List<Message> mMesssages = new ArrayList<Message>();
    private Dialog dialog;
    private IMMessageAdapter messageAdapter;
    private ListView messageListView;
    private IMMessageEditer editer;
    private ExpressionView expressionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_imsession_detail);

        editer = (IMMessageEditer) this.findViewById(R.id.editer);
        editer.setEditerListener(this);

        userID = getIntent().getStringExtra("userID");

        mContact = DBManager.getInstance().queryContactByUid(userID);
        // Null when no conversation is stored yet; sendMessage creates one on the first send.
        dialog = DBManager.getInstance().queryDialogById(userID);

        if (dialog != null) {
            mMesssages.addAll(dialog.getMessages());
        }

        expressionView = (ExpressionView) findViewById(R.id.expression_view);
        expressionView.setVisibility(View.GONE);

        messageListView = (ListView) findViewById(R.id.messageListView);
        messageAdapter = new IMMessageAdapter(this.mMesssages, this);
        messageListView.setAdapter(messageAdapter);
        // Passing the size, one past the last index, scrolls to the newest message.
        messageListView.setSelection(mMesssages.size());


        IntentFilter intentFilter = new IntentFilter("com.jalvitix.carcar.im.recievemessage");
        registerReceiver(broadcastReceiver, intentFilter);


        initTitleBar();
        // The contact must exist in the database; the title comes from its profile nickname.
        setTitle(mContact.getProfile().getNick_name());

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    //消息
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalvitix.carcar.im.recievemessage")) {
                String imNewMessage = intent.getStringExtra("imNewMessage");
                Message message = DBManager.getInstance().queryMessageById(imNewMessage);

                if (message != null) {

                    // Broadcasts for other contacts are ignored, so this screen shows only this
                    // contact's messages.
                    if (message.getContact().getUser_id().equals(IMSessionDetailActivity.this.userID)) {
                        mMesssages.add(message);
                        messageAdapter.notifyDataSetChanged();
                    }

                }
            }

        }
    };

    /**
     * The dialog is made to exist and the message is filled in, stored and added to both lists
     * before the XMPP send. The database row and the on-screen item therefore appear before any
     * network work.
     */
    private void sendMessage(IMMessage message) {

        // Creates and links the dialog the first time a message is sent in a new conversation.
        if (dialog==null) {
            dialog = DBManager.getInstance().insertDialogWithDid(userID);
            dialog.setContact(mContact);
        }

        message.setSelf(true);
        message.setTo(mContact.getUser_jid());
        // A fresh random UUID gives each outgoing message its own id, carried by the same object
        // passed to the database and to XMPP.
        message.setMessageId(UUID.randomUUID().toString());

        dialog.getMessages();
        Message dmessage = DBManager.getInstance().insertMessage(message, dialog, mContact);

        // Keeps the dialog's message list and update time in step with the new row before saving
        // the dialog.
        dialog.getMessages().add(dmessage);
        dialog.setUpdate_time(System.currentTimeMillis());
        dialog.update();

        mMesssages.add(dmessage);
        messageAdapter.notifyDataSetChanged();
        // Here size − 1 is the last index, which scrolls to the message just sent.
        messageListView.setSelection(mMesssages.size() - 1);

        IMXMPPManagerImpl.getInstance().sendXMPPMessage(message);
    }

    @Override
    public void didSelectPhoto(String image) {
        Log.v("message", "detail did selected bitmap!");
        IMMessage message = new IMMessage();
        message.setType(IMMessageType.IMG);
        message.setContent(image);

        sendMessage(message);
    }

    @Override
    public void messageStartInput() {
    }

    @Override
    public void messageEndInput() {
    }

    @Override
    public void messageWillSelectPhoto() {
        pickPhoto();
    }

    @Override
    public void messageWillTakePhoto() {
        takePhoto();
    }

    @Override
    public void messageWillTakeVoice() {
        startRecorder();
    }

    @Override
    public void messageShouldEndVoice() {
        String filename = stopRecorder();
        // A null file name from stopRecorder sends nothing.
        if (filename != null) {
            IMMessage message = new IMMessage();
            message.setType(IMMessageType.VOICE);
            message.setContent(filename);

            sendMessage(message);
        }
    }

    @Override
    public void messageEdterWillSendText(String text) {
        IMMessage message = new IMMessage();
        message.setType(IMMessageType.TEXT);
        message.setContent(text);

        sendMessage(message);
    }

    @Override
    public void messageDidInputExpression(String str) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back first closes the more-function bar if it is open and consumes the key; only the
        // next Back reaches the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!editer.isMoreFunctionBarVisible()) {
                result = super.onKeyDown(keyCode, event);
            } else {
                editer.hideMoreFunctionBar();
                result = true;
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }


}
