package com.galmeto.kkcommon.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galmeto.kkcommon.struct.BaseItem;
import com.galmeto.kkcommon.struct.TimedGift;

/**
 * Secretary messages (news type 2) for each account, stored in table msg_secretary, from the fields
 * MessageListParser fills and the news screen's rows read: refId the account, sourceId, title the
 * avatar (thumb), subtitle the name, icon the text, startTime, status (read_flag, also readFlag),
 * expireTime the sender, validDays the gender (sex, 1 male). Same schema as MessageDatabase2's
 * (NewsMsgDao).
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
		readNewsRow(c, message);
		message.readFlag = message.status;
		message.expireTime = getLongColumn(c, "user_id");
		message.validDays = getIntColumn(c, "sex");
		return message;
	}

	@Override
	protected ContentValues toRow(BaseItem item) {
		if (!(item instanceof TimedGift)) {
			return null;
		}
		TimedGift message = (TimedGift) item;
		ContentValues cv = newsRow(message);
		cv.put("user_id", message.expireTime);
		cv.put("sex", message.validDays);
		return cv;
	}

	@Override
	protected void putSummaryColumns(ContentValues cv) {
		cv.put("user_id", 0);
		cv.put("sex", 1);
	}
}
