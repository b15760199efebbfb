/*
 * Holds one shared instance that hands out the login and logout actions, each created on first
 * request and reused afterwards.
 */
package com.galmeto.meshow.room.sns.im;

public class ImManager {

    static ImManager INSTANCE = new ImManager();

    public static ImManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null until the first getter call.
     */
    ImAction loginAction;
    ImAction logoutAction;

    public ImAction getLoginAction() {
        if (loginAction == null) {
            loginAction = new ImLoginAction();
        }
        return loginAction;
    }

    public ImAction getLogoutAction() {
        if (logoutAction == null) {
            logoutAction = new ImLogoutAction();
        }
        return logoutAction;
    }
}
