/*
 * Parses a task list reply that also carries two check-in blocks and a gold coin count, using the
 * task and check-in parsing inherited through CheckInParser.
 */
package com.galmeto.kkcommon.parser;

import com.galmeto.kkcommon.struct.LiveStats;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附带签到信息
 *
 */
public class TaskListParser2 extends CheckInParser {
	public long goldCoin;
	/** The two check-in results (the same objects as checkIn10000027 and checkIn10000028). */
	public LiveStats firstStats;
	public LiveStats secondStats;

	@Override
	public long parse( String jsonStr ) {
		long rc = -1;

		try {
			json = new JSONObject( jsonStr );
			if ( json.has( "TagCode" ) ) {
				String tmp = json.getString( "TagCode" );
				// Unlike the other parsers, the task list, check-ins and goldCoin are read
				// whatever the TagCode value is.
				rc = ( tmp != null ? Long.parseLong( tmp ) : -1 );
				String taskListStr = getString3( "userTaskList" );
				if ( !TextUtils.isEmpty( taskListStr ) ) {
					parseTasks( new JSONArray( taskListStr ) );
				}
				String checkInInfo = getString3( "checkIn_10000027_info" );
				if ( !TextUtils.isEmpty( checkInInfo ) ) {
					checkIn10000027 = parseCheckIn( new JSONObject( checkInInfo ), 10000027L );
				}
				checkInInfo = getString3( "checkIn_10000028_info" );
				if ( !TextUtils.isEmpty( checkInInfo ) ) {
					checkIn10000028 = parseCheckIn( new JSONObject( checkInInfo ), 10000028L );
				}
				goldCoin = getLong2( "goldCoin" );
				firstStats = checkIn10000027;
				secondStats = checkIn10000028;
			}
		} catch ( Exception e ) {
			// A failure keeps the rc already taken from TagCode, so a TagCode of 0 followed by a
			// malformed userTaskList still returns 0.
			e.printStackTrace();
		}
		return rc;
	}
}
