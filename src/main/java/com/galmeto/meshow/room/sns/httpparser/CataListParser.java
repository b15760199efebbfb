/*
 * Builds the sub-category list from a cataList array when TagCode is 0, and decides for each entry
 * where its stream comes from. The cdnState value picks the source, and state 2 also depends on
 * the app-wide CDN config in AppSettings. Entries are appended to cataList, which the constructor
 * creates and release empties and nulls.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.struct.StreamInfo;
import com.galmeto.meshow.room.struct.SubCata;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CataListParser extends BaseParser {

	private String className = CataListParser.class.getName();
	public ArrayList<SubCata> cataList;
	private final String keyParentCataName = "parentCataName";
	private final String keyParentCataId = "parentCataId";
	private final String keyCataId = "cataId";
	private final String keyCataName = "cataName";
	private final String keyCataListName = "cataList";
	private final String keyCdnState = "cdnState";
	public String parentCataName;

	public CataListParser() {
		cataList = new ArrayList<SubCata>();
	}

	@Override
	public long parse(String jsonStr) {
		DebugLog.info(className, "jsonStr->" + jsonStr);
		long tag = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String code = json.getString("TagCode");
				if (code != null)
					tag = Long.parseLong(code);
				if (tag == 0) {
					parentCataName = getString3(keyParentCataName);
					if (json.has(keyCataListName)) {
						JSONArray jsonArray = json.getJSONArray(keyCataListName);
						// An empty array adds nothing and still returns 0.
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject aa = jsonArray.getJSONObject(i);
								SubCata subCataInfo = new SubCata();
								subCataInfo.cataId = readInt(aa, keyCataId);
								subCataInfo.cataName = readString(aa,
										keyCataName);
								int cdnState = readInt(aa, keyCdnState);
								// The mapping is: 0 gives API and 1 gives CDN_HAVE. State 2 gives
								// CDN_NEED_GET only when the config is above 0, and API otherwise.
								// Any other value, e.g. 5, gives CDN_NEED_GET.
								if (cdnState == 0) {
									subCataInfo.subCataSource = StreamInfo.StreamSource.API;
								} else if (cdnState == 1) {
									subCataInfo.subCataSource = StreamInfo.StreamSource.CDN_HAVE;
								} else if (cdnState == 2) {
									// cdn配置不大于0时不取cdn
									if (AppSettings.getInstance().getCdnConfig() > 0) {
										subCataInfo.subCataSource = StreamInfo.StreamSource.CDN_NEED_GET;
									} else {
										subCataInfo.subCataSource = StreamInfo.StreamSource.API;
									}
								} else {
									// 默认为2
									subCataInfo.subCataSource = StreamInfo.StreamSource.CDN_NEED_GET;
								}
								cataList.add(subCataInfo);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			tag = -1;
		}
		return tag;
	}

	/**
	 * After release, cataList is null, so a later parse that reaches an entry throws on add and
	 * returns -1; a new parser is needed.
	 */
	public void release() {
		json = null;
		if (cataList != null) {
			cataList.clear();
			cataList = null;
		}
	}
}
