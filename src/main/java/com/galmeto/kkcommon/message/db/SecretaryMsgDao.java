package com.galmeto.kkcommon.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galmeto.kkcommon.struct.BaseItem;
import com.galmeto.kkcommon.struct.TimedGift;

/**
 * Secretary messages (news type 2) for each account, stored in table msg_secretary. A message is
 * saved from the fields MessageListParser fills: ownerId the account, id, imageUrl the avatar
 * (thumb), title the name, content, time, isRead, userId the sender, gender (sex, 1 male). A loaded
 * message has them back, and also the fields the news screen's rows read: refId, sourceId, title
 * the avatar, subtitle the name, icon the text, startTime, status and readFlag, expireTime the
 * sender, validDays the gender. Same schema as MessageDatabase2's (NewsMsgDao).
 */
public class SecretaryMsgDao extends NewsMsgDao {

	public SecretaryMsgDao(Context ctx) {
		super(ctx, "msg_secretary");
	}

	@Override
	protected String ownColumns() {
		return "user_id INTEGER(64)," +
				"sex INTEGER,";
	}

	@Override
	protected BaseItem readRow(Cursor c) {
		TimedGift message = new TimedGift();
		message.ownerId = message.refId = getLongColumn(c, "account_userid");
		message.id = message.sourceId = getLongColumn(c, "msg_id");
		message.imageUrl = message.title = getStringColumn(c, "thumb");
		message.subtitle = getStringColumn(c, "title");
		message.content = message.icon = getStringColumn(c, "content");
		message.time = message.startTime = getLongColumn(c, "time");
		message.kind = getIntColumn(c, "type");
		message.isRead = message.status = getIntColumn(c, "read_flag");
		message.readFlag = message.status;
		message.userId = message.expireTime = getLongColumn(c, "user_id");
		message.gender = message.validDays = getIntColumn(c, "sex");
		return message;
	}

	@Override
	protected ContentValues toRow(BaseItem item) {
		if (!(item instanceof TimedGift)) {
			return null;
		}
		TimedGift message = (TimedGift) item;
		ContentValues cv = new ContentValues();
		cv.put("account_userid", message.ownerId);
		cv.put("msg_id", message.id);
		cv.put("thumb", message.imageUrl);
		// a loaded message, saved again when the screen marks it read, has the name in
		// subtitle (its title is the avatar) and the screen's read mark in status
		cv.put("title", message.subtitle != null ? message.subtitle : message.title);
		cv.put("content", message.content);
		cv.put("time", message.time);
		cv.put("type", message.kind);
		cv.put("read_flag", message.status != 0 ? message.status : message.isRead);
		cv.put("user_id", message.userId);
		cv.put("sex", message.gender);
		return cv;
	}

	@Override
	protected void putSummaryColumns(ContentValues cv) {
		cv.put("user_id", 0);
		cv.put("sex", 1);
	}
}
