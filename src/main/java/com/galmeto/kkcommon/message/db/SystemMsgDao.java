package com.galmeto.kkcommon.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galmeto.kkcommon.struct.BaseItem;
import com.galmeto.kkcommon.struct.GiftWithUrl;

/**
 * System notices (news type 4) for each account, stored in table msg_system, from the fields
 * MessageListParser fills and the news screen's rows read: refId the account, sourceId, title the
 * picture url (thumb), subtitle the heading, icon the text, startTime, status (read_flag, also
 * readFlag), url the big picture. Same schema as MessageDatabase2's (NewsMsgDao).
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
		message.refId = getLongColumn(c, "account_userid");
		message.sourceId = getLongColumn(c, "msg_id");
		message.title = getStringColumn(c, "thumb");
		message.subtitle = getStringColumn(c, "title");
		message.icon = getStringColumn(c, "content");
		message.startTime = getLongColumn(c, "time");
		message.kind = getIntColumn(c, "type");
		message.status = getIntColumn(c, "read_flag");
		message.readFlag = message.status;
		message.url = getStringColumn(c, "large_image");
		return message;
	}

	@Override
	protected ContentValues toRow(BaseItem item) {
		if (!(item instanceof GiftWithUrl)) {
			return null;
		}
		GiftWithUrl message = (GiftWithUrl) item;
		ContentValues cv = new ContentValues();
		cv.put("account_userid", message.refId);
		cv.put("msg_id", message.sourceId);
		cv.put("thumb", message.title);
		cv.put("title", message.subtitle);
		cv.put("content", message.icon);
		cv.put("time", message.startTime);
		cv.put("type", message.kind);
		cv.put("read_flag", message.status);
		cv.put("large_image", message.url);
		return cv;
	}

	@Override
	protected void putSummaryColumns(ContentValues cv) {
		cv.put("large_image", "");
	}
}
