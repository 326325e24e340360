/*
 * Shows another user's profile read-only and offers message, friend, follow and block actions for
 * that user. onCreate reads the user id and flags from the intent and works out the friendship
 * state from the local database. It then builds the views in initView and fills them in refreshUI;
 * initView must run first because refreshUI notifies the adapters that initView creates. The
 * friend, follow and block actions each send a request through IMXMPPManagerImpl and, on success,
 * write the new state to DBManager. Follow changes then go through mHandler, which reloads the
 * state and relabels the bottom buttons.
 */
package com.jalvitix.carcar.ui.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorridex.carcar.Contact;
import cn.dorridex.carcar.Profile;
import cn.dorridex.carcar.RelationShip;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.common.ImageScanerActivity;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl;
import com.jalvitix.carcar.imservice.attention.AttentionIQ;
import com.jalvitix.carcar.imservice.block.BlockIQ;
import com.jalvitix.carcar.imservice.block.UnBlockIQ;
import com.jalvitix.carcar.model.CarcarErrorType;
import com.jalvitix.carcar.model.RosterRequestStatus;
import com.jalvitix.carcar.model.RosterRequestType;
import com.jalvitix.carcar.model.ScanImageType;
import com.jalvitix.carcar.ui.constant.Sex;
import com.jalvitix.carcar.ui.im.adapter.IMProfilePhotoAdapter;
import com.jalvitix.carcar.util.JidUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.roster.packet.RosterPacket;

/**
 * 查看对方资料的界面，不能编辑
 */
public class IMFriendProfileActivity extends CommonActivity implements View.OnClickListener {

    // UI references.
    private ListView mListView;
    private GridView photoGridView;
    private Button sendMessageButton;
    private Button friendOperationButton;
    private Button payAttentionButton;

    private ProfileInfoAdapter profileInfoAdapter;
    private IMProfilePhotoAdapter gridAdapter;

    /**
     * Chooses the row style in ProfileInfoAdapter.getView: when true, rows show an arrow and a
     * placeholder for null values. It defaults to false.
     */
    private boolean isEdit;


    /**
     * True when the roster relationship is not mutual. It picks both the label of
     * friendOperationButton and which branch its click runs.
     */
    private boolean notFriend = false;

    /**
     * Account id of the viewed user, taken from the "userID" extra. JidUtil turns it into a JID
     * for the block and follow requests.
     */
    private String userid;

    /**
     * The value "message" means the screen was opened from a chat, so the send-message button just
     * closes this screen.
     */
    private String from;


    /**
     * Reloaded on each refreshUI call. The add-friend and remove-friend actions take the target
     * JID from it.
     */
    private Contact mContact;
    /**
     * Each element is a map with exactly one entry, title to value, because the adapter reads only
     * the first key and the first value. List order is display order.
     */
    private List<Map<String, String>> mProfileList = new ArrayList<Map<String, String>>();
    /**
     * The same list instance is passed to gridAdapter, so clearing and refilling it in refreshUI
     * changes what the grid shows once it is notified.
     */
    private List<String> mPhotos = new ArrayList<String>();

    /**
     * The stored follow state: "1" means followed, and any other value or null means not followed.
     */
    private String attentionShip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imfriend_profile);
        initTitleBar();

        userid = getIntent().getStringExtra("userID");
        notFriend = getIntent().getBooleanExtra("notFriend", false);
        from = getIntent().getStringExtra("from");

        attentionShip = DBManager.getInstance().queryAttentionShipByUid(userid);

        // When no contact row exists, notFriend keeps the value from the intent extra. Otherwise
        // only a relationship of "both" counts as a friend. For example "to" or a missing
        // relationship row sets notFriend to true.
        Contact contact = DBManager.getInstance().queryContactByUid(userid);
        if(contact != null){
            RelationShip relationShip = DBManager.getInstance().queryRelationShipByContact(contact);
            if(relationShip != null ){
                if(relationShip.getShip().equals(RosterPacket.ItemType.both.name())){
                    notFriend = false;
                }else {
                    notFriend = true;
                }
            }else{
                notFriend = true;
            }
        }


        // initView creates the adapters and buttons that refreshUI and the button labels depend
        // on, so the two calls cannot be swapped.
        initView();
        //初始化UI
        refreshUI();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows a two-item menu. It offers to unblock when a block row exists whose ship is anything
     * other than "0", and offers to block otherwise, including when no block row exists.
     */
    @Override
    public void rightBtnClick(){
        super.rightBtnClick();
        Contact contact = DBManager.getInstance().queryContactByUid(userid);
        final String userJid = JidUtil.accountToJid(userid);
        if(DBManager.getInstance().queryBlockShipByContact(contact) != null && !"0".equals(DBManager.getInstance().queryBlockShipByContact(contact).getShip())){

            String[] items = new String[] { "移出黑名单", "取消" };
            AlertDialog dialog = new AlertDialog.Builder(this)
            .setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 is the action and item 1 is cancel. Tapping a list item also closes
                    // the dialog.
                    if(which == 0){
                        UnBlockIQ iq = new UnBlockIQ(IQ.Type.set);
                        List<String> jidList = new ArrayList<String>();
                        jidList.add(userJid);
                        iq.setJidList(jidList);
                        IMXMPPManagerImpl.getInstance().removeFromBlockList(iq, new IMXMPPManagerImpl.IMXMPPRemoveFromBlockListener() {
                            @Override
                            public void XMPPDidRemoveFromBlock(boolean isSuccess, CarcarErrorType errorType) {

                                if(isSuccess){

                                    // "0" is stored on success, which is the value this method
                                    // treats as not blocked, so the next menu offers to block
                                    // again.
                                    DBManager.getInstance().insertBlockShipByJid(userJid,"0");
                                    ToastUtil.show(IMFriendProfileActivity.this,"移出黑名单成功");

                                }else{

                                    String hint = "移出黑名单失败";
                                    // A server-supplied error detail replaces the generic failure
                                    // text when one is available.
                                    if (errorType != null) {
                                        hint = errorType.getDetail();
                                    }
                                    ToastUtil.show(IMFriendProfileActivity.this, hint);
                                }

                            }
                        });
                    }
                    if(which == 1){
                        dialog.dismiss();
                        return;
                    }

                }
            })
            .create();
            dialog.show();

        }else{

            String[] items = new String[] { "拉入黑名单", "取消" };
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == 0){
                                BlockIQ iq = new BlockIQ(IQ.Type.set);
                                iq.setTo(IMXMPPManagerImpl.SERVER_NAME);
                                List<String> jidList = new ArrayList<String>();
                                jidList.add(userJid);
                                iq.setJidList(jidList);
                                IMXMPPManagerImpl.getInstance().addToBlockList(iq, new IMXMPPManagerImpl.IMXMPPAddToBlockListener() {
                                    @Override
                                    public void XMPPDidAddToBlock(boolean isSuccess, CarcarErrorType errorType) {

                                        if(isSuccess){

                                            // After the server accepts the block, it is stored locally as "1"
                                            // and the user is also removed from the roster. A stranger has no
                                            // roster item, so only a removal that succeeds changes the relationship.
                                            DBManager.getInstance().insertBlockShipByJid(userJid,"1");
                                            IMXMPPManagerImpl.getInstance().removeRosterEntity(userJid, new IMXMPPManagerImpl.IMXMPPRemoveFriendListener() {
                                                @Override
                                                public void XMPPDidRemoveFriend(boolean isSuccess) {
                                                    if(isSuccess){
                                                        DBManager.getInstance().insertRelationShipByJid(userJid, RosterPacket.ItemType.none);
                                                    }
                                                }
                                            });

                                            // The local state and label switch to add-friend at
                                            // once, without waiting for the roster removal result
                                            // above.
                                            notFriend = true;
                                            friendOperationButton.setText("加为好友");
                                            ToastUtil.show(IMFriendProfileActivity.this,"拉入黑名单成功");

                                        }else{

                                            String hint = "拉入黑名单失败";
                                            if (errorType != null) {
                                                hint = errorType.getDetail();
                                            }
                                            ToastUtil.show(IMFriendProfileActivity.this, hint);
                                        }

                                    }
                                });
                            }
                            if(which == 1){
                                dialog.dismiss();
                                return;
                            }

                        }
                    })
                    .create();
            dialog.show();

        }

    }

    /**
     * Rebuilds the profile rows from the stored contact and updates the photo list, then notifies
     * both adapters. Only fields that are present produce a row.
     */
    private void refreshUI() {
        mProfileList.clear();
        // The contact row for userid is expected to exist here, because its profile is read
        // directly.
        mContact = DBManager.getInstance().queryContactByUid(userid);
        Profile mProfile = mContact.getProfile();


        if (mProfile.getNick_name() != null) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("昵称", mProfile.getNick_name());
            mProfileList.add(item);
        }

        // The user id row is added every time, even when its value is null. The nick and the other
        // optional fields are skipped when null.
        Map<String, String> userIdItem = new HashMap<String, String>();
        userIdItem.put("转转号", mProfile.getUser_id());
        mProfileList.add(userIdItem);

        if (mProfile.getSex() != null) {
            Map<String, String> item = new HashMap<String, String>();
            // A sex equal to Sex.Man's value shows the man label. Any other non-null value shows
            // the woman label.
            item.put("性别", mProfile.getSex()==Sex.Man.getValue()?Sex.Man.getStrValue():Sex.Woman.getStrValue());
            mProfileList.add(item);
        }

        // Birthday is a millisecond timestamp, and both null and 0 hide the row. SimpleDateFormat
        // uses the device's default time zone, so the shown day can differ between zones for the
        // same value.
        if (mProfile.getBirthday() != null && mProfile.getBirthday() != 0) {
            Map<String, String> item = new HashMap<String, String>();
            Date birthdayDate = new Date(mProfile.getBirthday());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date = sdf.format(birthdayDate);
            item.put("生日", date);
            mProfileList.add(item);
        }

        if (mProfile.getSchool() != null) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("学校", mProfile.getSchool());
            mProfileList.add(item);
        }

        if (mProfile.getJob() != null) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("职业", mProfile.getJob());
            mProfileList.add(item);
        }

        // For the three licence and ID fields only their presence is shown, as a fixed "uploaded"
        // label. The stored value itself is never displayed.
        if (mProfile.getDriving_licence() != null) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("驾驶证", "已上传");
            mProfileList.add(item);
        }

        if (mProfile.getCar_licence() != null) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("行驶证", "已上传");
            mProfileList.add(item);
        }

        if (mProfile.getIdentify_card() != null) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("身份证", "已上传");
            mProfileList.add(item);
        }

        if (mProfile.getSignature() != null) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("个性签名", mProfile.getSignature());
            mProfileList.add(item);
        }


        // Pictures are stored as one ';'-separated string, for example "a.jpg;b.jpg" gives two
        // photos. When the field is null or empty, the previous photo list is left untouched.
        if (mProfile.getPics() != null && mProfile.getPics().length() > 0) {
            String[] pics = mProfile.getPics().split(";");
            mPhotos.clear();
            mPhotos.addAll(Arrays.asList(pics));
        }


        // The grid is notified too, because mPhotos may have been replaced above.
        profileInfoAdapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();

    }

    /**
     * Builds the list with the photo grid as its header, wires the three bottom buttons to
     * onClick, and sets their first labels from notFriend and attentionShip.
     */
    private void initView() {


        profileInfoAdapter = new ProfileInfoAdapter();

        mListView = (ListView) findViewById(R.id.listView);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View headerView = mInflater.inflate(R.layout.profile_list_header, null);
        photoGridView = (GridView) headerView.findViewById(R.id.photo_grid_view);
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(IMFriendProfileActivity.this, ImageScanerActivity.class);
                intent.putExtra("type", ScanImageType.URL.getIntType());
                // The grid position indexes mPhotos directly, and the photo string is opened in
                // the image viewer as a URL.
                intent.putExtra("image", mPhotos.get(position));
                startActivity(intent);
            }
        });
        gridAdapter = new IMProfilePhotoAdapter(this,mPhotos);
        // Called with false, since this profile cannot be edited.
        gridAdapter.setHasAdd(false);
        photoGridView.setAdapter(gridAdapter);
        // The header is added before setAdapter, which older Android ListView versions require.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(profileInfoAdapter);

        payAttentionButton = (Button) findViewById(R.id.pay_attention);
        payAttentionButton.setOnClickListener(this);

        sendMessageButton = (Button) findViewById(R.id.send_message_button);
        sendMessageButton.setOnClickListener(this);
        friendOperationButton = (Button) findViewById(R.id.friend_operation);
        friendOperationButton.setOnClickListener(this);


        sendMessageButton.setText("发消息");
        if (notFriend) {
            friendOperationButton.setText("加为好友");
        } else {
            friendOperationButton.setText("删除好友");
        }


        // Only "1" means followed, so a null attentionShip shows the follow label.
        if(attentionShip != null && attentionShip.equals("1")){

            payAttentionButton.setText("取消关注");

        }else{
            payAttentionButton.setText("关注");
        }




    }

    /**
     * Dispatches by comparing the clicked view with the three stored button references.
     */
    @Override
    public void onClick(View v) {
        if(v == sendMessageButton)
        {
            // When the screen was opened from a chat, finishing returns to that chat instead of
            // opening a second session screen.
            if(from != null && from.equals("message")){

                finish();
            }else {

                Intent intent = new Intent(IMFriendProfileActivity.this,
                        IMSessionDetailActivity.class);
                intent.putExtra("userID", userid);
                startActivity(intent);
            }


        }
        else if(v == friendOperationButton)
        {
            // Sending a friend request first asks for a verification message in a dialog that
            // cannot be dismissed by tapping outside it.
            if (notFriend) {//添加好友
                Toast.makeText(IMFriendProfileActivity.this, "添加好友", Toast.LENGTH_SHORT).show();

                final EditText validateInput = new EditText(this);
                AlertDialog alert=new AlertDialog.Builder(IMFriendProfileActivity.this)
                        .setTitle("请输入验证信息：").setView(validateInput)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                String vaildateInfo = validateInput.getText().toString();

                                // Reads the current user's own nick from MemoryCache, so a
                                // logged-in user profile must be cached.
                                String myNick = MemoryCache.getInstance().getUser().getProfile().getNick_name();
                                // Empty input falls back to a default greeting built from the
                                // user's own nick. For example, the nick "Lee" gives "嗨，我是Lee".
                                if(vaildateInfo == null || vaildateInfo.equals("")){
                                    vaildateInfo = "嗨，我是" + myNick;
                                }
                                // A final copy is needed because the listener below captures it.
                                final String validateString = vaildateInfo;



                                IMXMPPManagerImpl.getInstance().addRosterEntity(mContact.getUser_jid(), validateString,new IMXMPPManagerImpl.IMXMPPAddFriendListener() {
                                    @Override
                                    public void XMPPDidAddFriend(boolean isSuccess) {
                                        if(isSuccess){
                                            // The relationship is stored as "to", an outgoing
                                            // request, and an invite row is stored as requested
                                            // and not agreed. Since "to" is not "both", a later
                                            // state reload still treats this user as not a friend.
                                            DBManager.getInstance().insertRelationShipByJid(mContact.getUser_jid(), RosterPacket.ItemType.to);
                                            //添加到邀请列表
                                            DBManager.getInstance().insertContactInvite(RosterRequestStatus.not_agreed.name(), RosterRequestType.requested.name(), mContact.getUser_jid(),validateString);
                                            Toast.makeText(IMFriendProfileActivity.this,"已发出好友请求",Toast.LENGTH_SHORT).show();
                                        }else{
                                            Toast.makeText(IMFriendProfileActivity.this,"添加好友失败！",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }).setCancelable(false).create();
                alert.show();

            } else {//删除好友

                // Removing a friend asks for confirmation first.
                AlertDialog dialog = new AlertDialog.Builder(IMFriendProfileActivity.this)
                        .setMessage("确定删除好友")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                IMXMPPManagerImpl.getInstance().removeRosterEntity(mContact.getUser_jid(), new IMXMPPManagerImpl.IMXMPPRemoveFriendListener() {
                                    @Override
                                    public void XMPPDidRemoveFriend(boolean isSuccess) {

                                        if(isSuccess){

                                            // On success the relationship becomes "none" and any
                                            // stored invite for the JID is deleted. The screen
                                            // then closes.
                                            DBManager.getInstance().insertRelationShipByJid(mContact.getUser_jid(), RosterPacket.ItemType.none);
                                            //删除好友邀请
                                            DBManager.getInstance().removeContactInviteByJid(mContact.getUser_jid());
                                            Toast.makeText(IMFriendProfileActivity.this,"删除好友成功",Toast.LENGTH_SHORT).show();
                                            finish();
                                        }else{
                                            Toast.makeText(IMFriendProfileActivity.this,"删除好友失败",Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                            }
                        }).setCancelable(false).create();
                dialog.show();
            }
        }else if(v == payAttentionButton){


            // The follow actions address the user by JID, derived from the account id.
            final String jid = JidUtil.accountToJid(userid);

            // Unfollowing asks for confirmation, while following is sent at once.
            if("1".equals(attentionShip)){//关注了就要取消关注


                AlertDialog dialog = new AlertDialog.Builder(IMFriendProfileActivity.this)
                        .setMessage("确定取消关注")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AttentionIQ iq = new AttentionIQ();
                                iq.setType(IQ.Type.set);
                                iq.setTo(IMXMPPManagerImpl.SERVER_NAME);
                                iq.setQueryType(AttentionIQ.QueryType.remove);
                                iq.setOperationJid(jid);
                                IMXMPPManagerImpl.getInstance().attentionOperation(iq, new IMXMPPManagerImpl.IMXMPPAttentionListener() {
                                    @Override
                                    public void XMPPDiddealAttention(boolean isSuccess) {

                                        if(isSuccess){
                                            DBManager.getInstance().insertAttentionShipByJid(jid,"0");
                                            // The new state is written first and then re-read by
                                            // mHandler. This way the buttons are relabelled
                                            // through the handler whichever thread this callback
                                            // runs on.
                                            mHandler.sendEmptyMessage(REFRESH_BOTTOM_BAR);
                                        }else{
                                            ToastUtil.show(IMFriendProfileActivity.this,"取消关注失败，服务器错误");
                                        }

                                    }
                                });

                            }
                        }).setCancelable(false).create();
                dialog.show();

            }else{//没有关注就要关注

                // A follow request goes out with no confirmation dialog. On success "1" is stored
                // and the handler refresh relabels the button to unfollow.
                AttentionIQ iq = new AttentionIQ();
                iq.setType(IQ.Type.set);
                iq.setTo(IMXMPPManagerImpl.SERVER_NAME);
                iq.setQueryType(AttentionIQ.QueryType.add);
                iq.setOperationJid(jid);
                IMXMPPManagerImpl.getInstance().attentionOperation(iq, new IMXMPPManagerImpl.IMXMPPAttentionListener() {
                    @Override
                    public void XMPPDiddealAttention(boolean isSuccess) {
                        if(isSuccess){
                            DBManager.getInstance().insertAttentionShipByJid(jid,"1");
                            mHandler.sendEmptyMessage(REFRESH_BOTTOM_BAR);
                        }else{
                            ToastUtil.show(IMFriendProfileActivity.this, "关注失败，服务器错误");
                        }
                    }
                });

            }


        }
    }

    /**
     * Adapts mProfileList for the list. Positions here are relative to the adapter, so the header
     * view is not counted.
     */
    class ProfileInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mProfileList.size();
        }

        @Override
        public Object getItem(int position) {
            return mProfileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the row map's hash, so two rows with the same title and value get
            // the same id.
            return mProfileList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Follows the view-holder pattern: a recycled row reuses the child views saved in its
            // tag instead of looking them up again.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(IMFriendProfileActivity.this).inflate(R.layout.profile_item, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title_text);
                holder.textContent = (TextView) convertView.findViewById(R.id.text_content);
                holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> item = mProfileList.get(position);
            // Each row map holds one entry, so element 0 of its key set and of its values is the
            // title and the value of that row.
            holder.titleView.setText((String) item.keySet().toArray()[0]);
            if (isEdit) {
                holder.arrow.setVisibility(View.VISIBLE);
                // In edit style a null value shows the "not filled" placeholder. The read-only
                // style passes the value straight to setText.
                if (item.values().toArray()[0] == null) {
                    holder.textContent.setText("未填");
                } else {
                    holder.textContent.setText((String) item.values().toArray()[0]);
                }
            } else {
                holder.textContent.setText((String) item.values().toArray()[0]);
                holder.arrow.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView arrow;
            TextView textContent;
            TextView titleView;
        }

    }
    /**
     * Message code that makes mHandler reload the follow and friendship state and relabel the
     * bottom buttons.
     */
    private static final int REFRESH_BOTTOM_BAR = 0x0001;

    /**
     * The handler is created while the activity is being constructed, so it runs on that thread's
     * looper, which is where the buttons can be safely updated.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_BOTTOM_BAR:
                    attentionShip = DBManager.getInstance().queryAttentionShipByUid(userid);
                    // Friendship counts only when the stored relationship equals "both". A null or
                    // any other value, such as "to", sets notFriend to true.
                    notFriend = !RosterPacket.ItemType.both.name().equals(DBManager.getInstance().queryRelationShipByUid(userid));
                    if (notFriend) {
                        friendOperationButton.setText("加为好友");
                    } else {
                        friendOperationButton.setText("删除好友");
                    }

                    if(attentionShip != null && attentionShip.equals("1")){
                        payAttentionButton.setText("取消关注");
                    }else {
                        payAttentionButton.setText("关注");
                    }
                    break;
            }
        }
    };
}
