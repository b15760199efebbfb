/*
 * Parses a room list reply into one RoomContributorInfo whose fields hold the list data.
 * pathPrefix, subTitle and two totals are stored first. The room list is then parsed by
 * ResponseParser, and each node's thumbnail and avatar are joined to the prefix. The holder is
 * created once in the constructor and reused by every parse, so later calls overwrite earlier
 * fields. parse returns the TagCode, or -1 when it is missing or anything throws.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.RoomContributorInfo;

import java.util.List;

import org.json.JSONObject;

public class RoomListParser2 extends BaseParser {

    /**
     * Field mapping: name holds pathPrefix, avatarUrl holds subTitle, contribution holds
     * roomTotal, userId holds liveTotal and gifts holds the parsed rooms.
     */
    public  RoomContributorInfo roomInfo;

    private String TAG = RoomListParser2.class.getName();
    private final String pathPrefixKey = "pathPrefix";
    private final String subTitleKey = "subTitle";
    private final String roomTotalKey = "roomTotal";
    private final String roomListKey = "roomList";
    private final String liveTotalKey = "liveTotal";


	
	public RoomListParser2(){
		roomInfo = new RoomContributorInfo();
	}
	
	/**
	 * After clear(), roomInfo is null, so a later parse with TagCode 0 throws on roomInfo.name and
	 * returns -1; a new parser is needed instead.
	 */
	public void clear(){
		this.json = null;
		this.roomInfo = null;
	}

	@Override
	public long parse(String jsonString) {
		long tag = -1;
		DebugLog.info(TAG, "jsonStr->" + jsonString);
        try
        {
            json = new JSONObject(jsonString);
            if (json.has("TagCode"))
            {
                String tagString = json.getString("TagCode");
                if (tagString != null)
                    tag = Long.parseLong(tagString);

                if (tag == 0)
                {
                    String pathPrefix = getString3(pathPrefixKey);
                    roomInfo.name = pathPrefix;
                    roomInfo.avatarUrl = getString3(subTitleKey);

                    roomInfo.contribution = getLong2(roomTotalKey) ;

                    roomInfo.userId = getLong2(liveTotalKey);

                    // parseRoomList receives the roomList value as text. The nodes are then
                    // updated in place, so gifts ends up holding the joined URLs.
                    roomInfo.gifts = ResponseParser.parseRoomList(getString3(roomListKey), null) ;
                    List<RoomNode> roomLists = roomInfo.gifts;
                    if(roomLists != null && roomLists.size() > 0){
                        for(RoomNode roomNode : roomLists){
                            roomNode.roomThumbSmall = joinUrl(pathPrefix, roomNode.roomThumbSmall);
                            roomNode.avatar = joinUrl(pathPrefix, roomNode.avatar);
                        }
                    }



                }
            }
        }
        catch (Exception e)
        {
        	ThrowableExtension.printStackTrace(e);
        	tag = -1;
        }
        return tag;
	}

    // Joins prefix and url so that exactly one "/" separates them
    private  String joinUrl(String prefix, String url){
        // The plain concatenation is kept when exactly one side has the slash, for example "pics/"
        // with "a.png".
        String portraitUrl = prefix + url;
        // An empty or null prefix or url returns url unchanged. Otherwise "pics/" with "/a.png"
        // drops one slash to give "pics/a.png", and "pics" with "a.png" gains one to give
        // "pics/a.png".
        if(TextUtils.isEmpty(prefix) || TextUtils.isEmpty(url)){
            portraitUrl = url;
        }else {
            if(prefix.endsWith("/") && url.startsWith("/")){
                portraitUrl = prefix + url.substring(1, url.length());
            }else if (!prefix.endsWith("/") && !url.startsWith("/")){
                portraitUrl = prefix + "/"
                        + url;
            }
        }
        return portraitUrl;
    }


}
