/*
 * Builds a jabber:iq:change:pass query whose account, new password and result children are each
 * written as escaped text only when their field is non-null. The same class serves as both request
 * and reply, so which fields are filled depends on the sender. The Type constructor fixes get, set
 * or result at creation.
 */
package com.jalvitix.carcar.imservice.resetpassword;

import org.jivesoftware.smack.packet.IQ;

public class ResetPasswordIQ extends IQ {

    public static final String NAMESPACE = "jabber:iq:change:pass";

    public static final String ELEMENT = "query";

    private String account;//用户电话号

    private String newpass;//新密码

    private String result;//更改密码结果

    public ResetPasswordIQ() {
        super(ELEMENT, NAMESPACE);
    }

    public ResetPasswordIQ(Type type){
        super(ELEMENT, NAMESPACE);
        setType(type);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Ends the query start tag; with all three fields null the query goes out with no
        // children.
        xml.rightAngleBracket();
        if (account != null) {
            xml.openElement("account");
            xml.escape(account);
            xml.closeElement("account");
        }
        if(newpass != null) {
            xml.openElement("newpass");
            xml.escape(newpass);
            xml.closeElement("newpass");
        }
        if(result != null) {
            xml.openElement("result");
            xml.escape(result);
            xml.closeElement("result");
        }
        return xml;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNewpass() {
        return newpass;
    }

    public void setNewpass(String newpass) {
        this.newpass = newpass;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
