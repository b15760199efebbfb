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
		readNewsRow(c, message);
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
		ContentValues cv = newsRow(message);
		cv.put("large_image", message.url);
		return cv;
	}

	@Override
	protected void putSummaryColumns(ContentValues cv) {
		cv.put("large_image", "");
	}
}
