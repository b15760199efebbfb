// Stand-in for the IM SDK's TIMMessageStatus: the send state of a message.
package com.tencent;

public enum TIMMessageStatus {
    Invalid,
    Sending,
    SendSucc,
    SendFail,
    HasDeleted
}
