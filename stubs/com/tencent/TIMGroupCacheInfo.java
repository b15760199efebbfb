// Stand-in for the IM SDK's TIMGroupCacheInfo: the cached information of a group conversation.
package com.tencent;

public class TIMGroupCacheInfo {
}
