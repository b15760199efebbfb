/*
 * Builds FacePack objects from a face pack list response, but only when TagCode is 0. When the
 * top-level picFile and zipFile values are present, they act as base directories, and icon,
 * preview and file names are joined into paths as base/packageId/name. Packs are appended to the
 * public facePacks list, which parse never clears.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.struct.FacePack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacePackParser extends BaseParser {
	private String picFileDir, zipFileDir;
	public List<FacePack> facePacks = new ArrayList<FacePack>();
	private FacePack currentFacePack;

	@Override
	public long parse(String jsonString) {
		long tag = -1;
		try {
			json = new JSONObject(jsonString);
			if (json.has("TagCode")) {
				String tagCodeStr = json.getString("TagCode");
				if (tagCodeStr != null) {
					tag = Long.parseLong(tagCodeStr);
				} else {
					tag = -1;
				}
				// Without TagCode, or on any failure in the outer try, -1 is returned. A nonzero
				// code is returned with nothing read.
				if (tag == 0) {
					// These reads go through the inherited json field. The local json declared
					// below shadows that field inside the loop.
					String facepacksStr = getString("facepacks");
					picFileDir = getString("picFile");
					zipFileDir = getString("zipFile");
					if (!TextUtils.isEmpty(facepacksStr)) {
						// A bad element ends the loop here. The packs already added are kept and 0
						// is still returned.
						try {
							JSONArray jarray = new JSONArray(facepacksStr);
							JSONObject json;
							for (int i = 0, len = jarray.length(); i < len; i++) {
								json = (JSONObject) jarray.get(i);
								currentFacePack = new FacePack();
								// facePackId is set first because the path branches below read
								// getPackageId.
								if (json.has("facePackId")) {
									currentFacePack.setPackageId(json.getInt("facePackId"));
								}
								if (json.has("name")) {
									currentFacePack.setTitle(json.getString("name"));
								}
								if (json.has("icon_60")) {
									if (TextUtils.isEmpty(picFileDir))
										currentFacePack.setIconUrl(json.getString("icon_60"));
									else {
										// Example: picFile "pics", id 12 and icon_60 "a.png" give
										// "pics/12/a.png". Without picFile the raw icon_60 value
										// is used. The directory itself is stored only on this
										// branch.
										currentFacePack.setIconUrl(picFileDir + "/" + currentFacePack.getPackageId() + "/" + json.getString("icon_60"));
										currentFacePack.setPicFileDir(picFileDir);
									}
								}
								if (json.has("icon_120")) {
									if (TextUtils.isEmpty(picFileDir))
										currentFacePack.setPreviewUrl(json.getString("icon_120"));
									else {
										currentFacePack.setPreviewUrl(picFileDir + "/" + currentFacePack.getPackageId() + "/" + json.getString("icon_120"));
									}
								}
								if (json.has("desc")) {
									currentFacePack.setDescription(json.getString("desc"));
								}
								if (json.has("md5")) {
									currentFacePack.setMd5(json.getString("md5"));
								}
								if (json.has("filePath")) {
									if (TextUtils.isEmpty(zipFileDir))
										currentFacePack.setFilePath(json.getString("filePath"));
									else {
										currentFacePack.setFilePath(zipFileDir + "/" + currentFacePack.getPackageId() + "/" + json.getString("filePath"));
									}
								}
								if (json.has("price")) {
									currentFacePack.setPrice(json.getLong("price"));
								}
								// buyTime, creatTime, isShow and isOrder map onto setters with
								// other names: updateTime, addTime, status and type.
								if (json.has("buyTime")){
									currentFacePack.setUpdateTime(json.getLong("buyTime"));
								}
								if (json.has("size")) {
									currentFacePack.setSize(json.getLong("size"));
								}
								if (json.has("creatTime")) {
									currentFacePack.setAddTime(json.getLong("creatTime"));
								}
								if (json.has("isShow")) {
									currentFacePack.setStatus(json.getInt("isShow"));
								}
								if (json.has("isOrder")) {
									currentFacePack.setType(json.getInt("isOrder"));
								}
								facePacks.add(currentFacePack);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} else {
				tag = -1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			tag = -1;
		}
		return tag;
	}

}
