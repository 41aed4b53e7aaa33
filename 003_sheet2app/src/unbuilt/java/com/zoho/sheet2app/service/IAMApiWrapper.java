package com.zoho.sheet2app.service;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthAPI;
import com.adventnet.iam.User;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

/**
 * IAMApiWrapper will give wrapper around IAM api common functions.
 *
 */
public class IAMApiWrapper {
    /**
     * Returns the ZUId of user from IAM session.
     * @return ZUid of user.
     */
    public static String getZuid() {
        User user = IAMUtil.getCurrentUser();
        // Null when no user is bound to the current request, so callers must check the result
        // before using it.
        return (user != null ? user.getZuid() : null);
    }

    /**
     * Returns the ZOID of user from IAM session.
     * @return ZOId of user.
     */
    public static long getZoid() {
        User user = getUser();
        // Falls back to -1 when there is no user in session, because a primitive long cannot carry
        // null.
        return (user != null ? user.getZOID() : -1l);
    }
    /**
     * Returns the ZUId of the specified user.
     * @param user of Ticket.
     * @return ZUid of user.
     */
    public static String getZuid(User user) {
        // The user must be non-null; unlike the no-argument form, this one does not guard against
        // it.
        return user.getZuid();
    }

    /**
     * Get Ticket from threadlocal.
     *
     * @return the ticket set in ThreadLocal.
     */
    public static String getTicket() {
        return IAMUtil.getCurrentTicket();
    }

    /**
     * Returns User Object from IAM session.
     *
     * @return User
     */
    public static User getUser() {
        return IAMUtil.getCurrentUser();
    }

    public static String getTimezone(){
        // Expects a signed-in user; with none, this dereferences null and throws.
        return IAMUtil.getCurrentUser().getTimezone();
    }
    /**
     * Returns the service name from IAM session.
     *
     * @return the service name from IAM session
     */
    public static String getServiceName() {
        return IAMProxy.getInstance().getCurrentServiceName();
    }

    /**
     * IP signature is generated for the user from the current request.
     */
    public static String generateRemoteUserIPSignature() throws Exception {
        return IAMUtil.generateRemoteUserIPSignature(IAMUtil.getCurrentRequest());
    }
    public static String getRefreshToken(String[] scope) throws NumberFormatException, IAMException
    {
          OAuthAPI authApi=IAMProxy.getInstance().getOAuthAPI();
          // The ZUID is parsed as a long. With no current user, getZuid returns null and parseLong
          // throws NumberFormatException, hence the declared exception.
          return authApi.generateUserOAuthRefreshTokenbyTicket(SheetAppConstants.INTERNAL_OAUTH_CLIENT_ID, Long.parseLong(IAMApiWrapper.getZuid()),scope, IAMApiWrapper.getServiceName(), null, null);    
    }
    public static String getAccessToken(String refreshToken) throws NumberFormatException, IAMException
    {
          OAuthAPI authApi=IAMProxy.getInstance().getOAuthAPI();
          // Same precondition as getRefreshToken: a current user is needed for the numeric ZUID.
          return authApi.generateInternalOAuthAccessToken(SheetAppConstants.INTERNAL_OAUTH_CLIENT_ID, Long.parseLong(IAMApiWrapper.getZuid()),refreshToken, IAMApiWrapper.getServiceName(), null, null);    
    }
}
