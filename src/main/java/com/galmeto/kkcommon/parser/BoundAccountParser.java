/*
 * Reads the bound accounts from a response into a SparseArray keyed by account type. parse fills
 * accounts only when TagCode is 0. It takes the phone number for type -4 and the nickname for
 * other types. Entries from earlier calls stay until reset clears the map and drops the stored
 * JSON.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoundAccountParser extends BaseParser {

	private final String tag = BoundAccountParser.class.getSimpleName();

	/**
	 * Keyed by each entry's type, which is 0 when absent. A later entry with the same type
	 * overwrites an earlier one, and the value is null when no nickname is given.
	 */
	public SparseArray<String> accounts = new SparseArray<>();

	@Override
	public long parse(String jsonStr) {
		long res = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String tagCode = json.getString("TagCode");
				if (tagCode != null)
					res = Long.parseLong(tagCode);
				if (res == 0) {
					String bountPlatformJaString = getString3("boundAccounts");
					if (!TextUtils.isEmpty(bountPlatformJaString)) {
						// A malformed list is only logged: res stays 0 and accounts keeps the
						// entries stored before the failure.
						try {
							JSONArray accountList_jka = new JSONArray(bountPlatformJaString);
							int c = accountList_jka.length();
							for (int i = 0; i < c; ++i) {
								JSONObject jb = (JSONObject) accountList_jka.get(i);
								String account = null;
								int type = 0;
								if (jb.has("type")) {
									type = jb.getInt("type");
								}
								// An entry of type -4 must carry phoneNum. Without it getString
								// throws and the remaining entries are skipped.
								if (type == -4) {
									account = jb.getString("phoneNum");
								} else if (jb.has("nickname")) {
									account = jb.getString("nickname");
								}
								accounts.put(type, account);
							}
						} catch (Exception e) {
							DebugLog.error(tag, "get accountList failed");
							ThrowableExtension.printStackTrace(e);
						}
					} else {
						DebugLog.error(tag, "accountList null");
					}

					if (accounts != null) {
						DebugLog.verbose(tag, "get account size=>" + accounts.size());
					} else {
						DebugLog.error(tag, "something is wrong and accountList null");
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			res = -1;
		}
		return res;
	}

	public void reset() {
		accounts.clear();
		json = null;
	}

}
