/*
 * Serializable holder of a version number and a token; both are set here, and no getters are
 * defined.
 */
package com.galmeto.meshow.struct;

import java.io.Serializable;

public class AuthInfo2 implements Serializable {
    private static final long serialVersionUID = -1344423929504007247L;

    private int version;
    private String token;

    public void setVersion(int version) {
        this.version = version;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
