// Stand-in for the IM SDK's TIMElemType: the kinds of message element the app handles.
package com.tencent;

public enum TIMElemType {
    Invalid,
    Text,
    Image,
    Custom,
    Face
}
