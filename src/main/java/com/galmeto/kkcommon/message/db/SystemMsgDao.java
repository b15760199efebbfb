package com.galmeto.kkcommon.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galmeto.kkcommon.struct.BaseItem;
import com.galmeto.kkcommon.struct.GiftWithUrl;

/**
 * System notices (news type 4) for each account, stored in table msg_system. A notice is saved
 * from the fields MessageListParser fills: ownerId the account, id, imageUrl the picture url
 * (thumb), title the heading, content, time, isRead, largeImageUrl the big picture. A loaded notice
 * has them back, and also the fields the news screen's rows read: refId, sourceId, title the
 * picture url, subtitle the heading, icon the text, startTime, status and readFlag. Same schema as
 * MessageDatabase2's (NewsMsgDao).
 */
public class SystemMsgDao extends NewsMsgDao {

	public SystemMsgDao(Context ctx) {
		super(ctx, "msg_system");
	}

	@Override
	protected String ownColumns() {
		return "large_image TEXT,";
	}

	@Override
	protected BaseItem readRow(Cursor c) {
		GiftWithUrl message = new GiftWithUrl();
		message.ownerId = message.refId = getLongColumn(c, "account_userid");
		message.id = message.sourceId = getLongColumn(c, "msg_id");
		message.imageUrl = message.title = getStringColumn(c, "thumb");
		message.subtitle = getStringColumn(c, "title");
		message.content = message.icon = getStringColumn(c, "content");
		message.time = message.startTime = getLongColumn(c, "time");
		message.kind = getIntColumn(c, "type");
		message.isRead = message.status = getIntColumn(c, "read_flag");
		message.readFlag = message.status;
		message.largeImageUrl = getStringColumn(c, "large_image");
		return message;
	}

	@Override
	protected ContentValues toRow(BaseItem item) {
		if (!(item instanceof GiftWithUrl)) {
			return null;
		}
		GiftWithUrl message = (GiftWithUrl) item;
		ContentValues cv = new ContentValues();
		cv.put("account_userid", message.ownerId);
		cv.put("msg_id", message.id);
		cv.put("thumb", message.imageUrl);
		// a loaded notice saved again has the heading in subtitle (its title is the
		// picture url) and the screen's read mark in status
		cv.put("title", message.subtitle != null ? message.subtitle : message.title);
		cv.put("content", message.content);
		cv.put("time", message.time);
		cv.put("type", message.kind);
		cv.put("read_flag", message.status != 0 ? message.status : message.isRead);
		cv.put("large_image", message.largeImageUrl);
		return cv;
	}

	@Override
	protected void putSummaryColumns(ContentValues cv) {
		cv.put("large_image", "");
	}
}
