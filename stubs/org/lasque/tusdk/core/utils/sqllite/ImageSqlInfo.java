// Stand-in for the TuSDK photo SDK's ImageSqlInfo: one picture of the media store, by file path.
package org.lasque.tusdk.core.utils.sqllite;

public class ImageSqlInfo {
    public String path;
}
