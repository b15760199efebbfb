// Stand-in for the IM SDK's TIMConversationType: the kinds of conversation.
package com.tencent;

public enum TIMConversationType {
    Invalid,
    C2C,
    Group,
    System
}
