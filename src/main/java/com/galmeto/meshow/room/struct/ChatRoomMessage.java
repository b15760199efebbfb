package com.galmeto.meshow.room.struct;

/**
 * An open-platform (WeChat) sign-in: the user's ids and profile and the access token.
 */
public class ChatRoomMessage {
    public String uid;  // open id
    public String nickname;
    public int sex;
    public String headUrl;
    public String unionId;
    public String accessToken;
    public String token;
    public int expiresIn;  // seconds
    public String refreshToken;
    public String scope;
}
