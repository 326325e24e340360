/*
 * Converts between four forms of one chat identity. The shown name is the plain form. The account
 * is the shown name with '@' escaped as %40, and the bare jid is the account plus the server
 * domain suffix. The full jid is the bare jid plus the /CARCAR resource. Methods recognise each
 * form by its suffix: the domain suffix marks a bare jid, and RESOURCE or
 * IMXMPPManagerImpl.SECOND_RESOURCE marks a full jid. Full-jid converters replace any recognised
 * resource with RESOURCE. Input with neither suffix is treated as a shown name or account by some
 * methods and rejected with null by others.
 */
package com.jalvitix.carcar.util;

import com.jalvitix.carcar.imservice.IMXMPPManagerImpl;

public class JidUtil {

    private static final String RESOURCE = "/CARCAR";
    private static final String JID_ENDS_RESOURCE = "@im.example/CARCAR";
    private static final String JID_ENDS_NORESOURCE = "@im.example";

    /**
     * Takes the text before the first '@' and unescapes %40, so a%40b plus the domain suffix
     * becomes a@b. Strings without the suffix are returned unchanged.
     */
    public static String jidToShow(String jid) {

        if (jid.endsWith(JID_ENDS_RESOURCE) || jid.endsWith(JID_ENDS_NORESOURCE)) {
            String result = jid.split("@")[0];
            result = result.replace("%40", "@");

            return result;
        }

        return jid;
    }

    /**
     * Like jidToShow but keeps the %40 escape in the result.
     */
    public static String jidToAccount(String jid) {

        if (jid.endsWith(JID_ENDS_RESOURCE) || jid.endsWith(JID_ENDS_NORESOURCE)) {
            String result = jid.split("@")[0];
            return result;
        }

        return jid;
    }

    /**
     * A bare jid gains RESOURCE, and a full jid with the second resource has it replaced by
     * RESOURCE. Anything else prints a stack trace and returns null, so callers must handle null.
     */
    public static String jidToFullJid(String jid) {

        if (jid.endsWith(JID_ENDS_NORESOURCE)) {
            jid += RESOURCE;
        }
        else if (jid.endsWith(RESOURCE) || jid.endsWith(IMXMPPManagerImpl.SECOND_RESOURCE))
        {
            if (!jid.endsWith(RESOURCE))
            {
                jid = jid.split("/")[0] + RESOURCE;
            }
        }
        else
        {
            try{
                throw new Exception("jid is not a jid");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }

        return jid;
    }

    /**
     * A name with no recognised suffix is treated as a shown name, so a@b becomes a%40b followed
     * by the domain suffix.
     */
    public static String showToJid(String show) {

        if (show.endsWith(JID_ENDS_NORESOURCE)) {
            return show;
        } else if (show.endsWith(RESOURCE) || show.endsWith(IMXMPPManagerImpl.SECOND_RESOURCE)) {
            String result = show.split("/")[0];
            return result;
        } else {
            // '@' in the shown name is escaped as %40 in the account
            String account = showToAccount(show);
            String jid = account + JID_ENDS_NORESOURCE;
            return jid;
        }

    }

    /**
     * Appends RESOURCE to whatever showToJid returns, including a bare jid taken from full-jid
     * input.
     */
    public static String showToFullJid(String show) {

        String result = showToJid(show);
        result += RESOURCE;

        return result;
    }

    public static String showToAccount(String show) {

        if (show.endsWith(JID_ENDS_NORESOURCE)) {
            return JidUtil.jidToAccount(show);
        } else {
            // Every '@' is escaped, not just the first.
            return show.replace("@", "%40");
        }
    }

    public static String fullJidToShow(String fullJid) {

        if (fullJid.endsWith(RESOURCE) || fullJid.endsWith(IMXMPPManagerImpl.SECOND_RESOURCE)) {
            String jid = fullJid.split("/")[0];
            return JidUtil.jidToShow(jid);
        }

        return JidUtil.jidToShow(fullJid);
    }

    public static String fullJidToAccount(String fullJid) {

        if (fullJid.endsWith(RESOURCE) || fullJid.endsWith(IMXMPPManagerImpl.SECOND_RESOURCE)) {
            String jid = fullJid.split("/")[0];
            return JidUtil.jidToAccount(jid);
        }

        return JidUtil.jidToAccount(fullJid);
    }

    /**
     * Input with no recognised suffix prints a stack trace and yields null.
     */
    public static String fullJidToJid(String fullJid) {

        if (fullJid.endsWith(JID_ENDS_NORESOURCE)) {
            return fullJid;
        } else if (fullJid.endsWith(RESOURCE) || fullJid.endsWith(IMXMPPManagerImpl.SECOND_RESOURCE)) {
            return fullJid.split("/")[0];
        } else {
            try {
                throw new Exception("fullJid is not a jid");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static String accountToShow(String account) {

        if (account.endsWith(JID_ENDS_NORESOURCE)) {
            return JidUtil.jidToShow(account);
        } else {
            return account.replace("%40", "@");
        }
    }

    /**
     * Unlike fullJidToJid, input without a suffix is treated as an account and gets the domain
     * suffix appended.
     */
    public static String accountToJid(String account) {

        if (account.endsWith(JID_ENDS_NORESOURCE)) {
            return account;
        } else if (account.endsWith(RESOURCE) || account.endsWith(IMXMPPManagerImpl.SECOND_RESOURCE)) {
            return JidUtil.fullJidToJid(account);
        } else {
            String jid = account + JID_ENDS_NORESOURCE;
            return jid;
        }
    }

    public static String accountToFullJid(String account) {

        String jid = accountToJid(account);
        String fullJid = jid + RESOURCE;

        return fullJid;
    }
}
