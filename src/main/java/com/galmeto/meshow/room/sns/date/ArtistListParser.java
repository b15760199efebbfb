/*
 * Reads the artist list out of the wrapped JSON into ArtistInfo entries kept in artists, which
 * getArtists hands back; the list stays empty until parse runs.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.meshow.room.struct.ArtistInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistListParser extends JsonBean {

	public long status;
	public ArrayList<ArtistInfo> artists = new ArrayList<ArtistInfo>();

	public ArtistListParser(JSONObject jsonObject) {
		super(jsonObject);
	}

	public ArrayList<ArtistInfo> getArtists() {
		return artists;
	}

	@Override
	public void parse() {
		status = -1;
		try {
			if (json.has("artistList")) {
				String artistStr = json.getString("artistList");
				JSONArray artistListArr = new JSONArray(artistStr);
				if (artistListArr != null && artistListArr.length() > 0) {
					for (int i = 0; i < artistListArr.length(); i++) {
						JSONObject artistJo = (JSONObject) artistListArr.get(i);

						ArtistInfo artistInfo = new ArtistInfo();
						artistInfo.artistId = artistJo.optLong("artistId");
						artistInfo.nickName = artistJo.optString("nickname");
						artistInfo.poster = artistJo.optString("poster");
						artistInfo.profile = artistJo.optString("profile");
						artistInfo.total = artistJo.optLong("earnTotal");

						// Entries whose artistId is zero or negative are dropped, and optLong
						// gives 0 for a missing id, so an element without an id never reaches the
						// list.
						if (artistInfo.artistId > 0) {
							artists.add(artistInfo);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including an element that is not an object failing the cast, ends the
			// loop; artists added before it stay in the list.
			e.printStackTrace();
			status = -1;
		}
	}
}
