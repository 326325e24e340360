/*
 * Declares the account, roster and chat operations of the instant messaging service. The listener
 * types are nested in IMXMPPManagerImpl, and each method that takes one reports its result through
 * it. logout, sendXMPPMessage and loadRosterEntity take no listener, so callers get no result from
 * them here.
 */
package com.jalvitix.carcar.imservice;

import com.jalvitix.carcar.imservice.IMXMPPManagerImpl.IMXMPPAddFriendListener;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl.IMXMPPChangePassListener;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl.IMXMPPLoginListener;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl.IMXMPPRegistAccountListener;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl.IMXMPPRemoveFriendListener;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl.IMXMPPResetPassListener;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl.IMXMPPSearchAccountListener;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl.IMXMPPUploadDeviceListener;
import com.jalvitix.carcar.imservice.device.DeviceIQ;
import com.jalvitix.carcar.imservice.resetpassword.ResetPasswordIQ;
import com.jalvitix.carcar.ui.im.model.IMMessage;

/**
 * The instant messaging service: account, roster and chat operations over XMPP. Results come back
 * through the listeners.
 */
public interface IMXMPPManager {

    public void registAccount(String account, String password, String nickName, IMXMPPRegistAccountListener ls);

    public void changePassword(String account, String newPassword, IMXMPPChangePassListener ls);

    /**
     * Takes a ready-built ResetPasswordIQ instead of separate fields.
     */
    public void resetPassword(ResetPasswordIQ iq, IMXMPPResetPassListener ls);

    /**
     * Takes a ready-built DeviceIQ that carries the device token.
     */
    public void uploadToken(DeviceIQ iq, IMXMPPUploadDeviceListener ls);

    public void login(String username, String password, IMXMPPLoginListener ls);

    public void logout();

    public void searchFriends(String keyword, IMXMPPSearchAccountListener ls);

    public void sendXMPPMessage(IMMessage iMessage);

    public void loadRosterEntity();

    public void removeRosterEntity(String jid, IMXMPPRemoveFriendListener ls);

    /**
     * The status string goes with the friend request sent to this jid.
     */
    public void addRosterEntity(String jid, String status, IMXMPPAddFriendListener ls);

    public void agreedRosterRequest(String jid, IMXMPPAddFriendListener ls);
}
