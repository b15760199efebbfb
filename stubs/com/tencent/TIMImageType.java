// Stand-in for the IM SDK's TIMImageType: the sizes an uploaded image is offered in.
package com.tencent;

public enum TIMImageType {
    Original,
    Thumb,
    Large
}
