package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.shop.Car;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a user's car list; only a TagCode of 0 fills cars, otherwise cars keeps its previous
 * value.
 */
public class UserCarsParser extends BaseParser {

	private final String logTag = "UserCarsParser";

	public ArrayList<Car> cars;

	@Override
	public long parse(String jsonString) {
		long tag = -1;
		try {
			json = new JSONObject(jsonString);
			if (json.has("TagCode")) {
				String strTagCode = json.getString("TagCode");
				tag = (strTagCode != null ? Long.parseLong(strTagCode) : -1);
				if (tag == 0) {
					// A fresh list replaces the old one on every successful parse, so earlier
					// results are dropped rather than merged.
					cars = new ArrayList<Car>();
					String catsStr = getString("CarList");
					if (!TextUtils.isEmpty(catsStr)) {
						JSONArray carAry = new JSONArray(catsStr);
						int size = carAry.length();
						for (int i = 0; i < size; i++) {
							// A non-object array element throws ClassCastException, which ends the
							// loop and keeps the cars parsed so far.
							JSONObject carObj = (JSONObject) carAry.get(i);
							Car car1 = new Car();
							// An entry without leftTime is kept with the default expireTime of Car; the user's car
							// entry id (ucId) goes into carId, the icon into detail and the photo into thumb.
							if(carObj.has("leftTime")) {
								long leftTime = carObj.getLong("leftTime");
								// expired cars are skipped
								if(leftTime == 0) {
									continue;
								}
								car1.expireTime = leftTime;
							}
							if(carObj.has("ucId")){
								car1.carId = carObj.getInt("ucId");
							}
							if(carObj.has("name")){
								car1.name = carObj.getString("name");
							}
							if(carObj.has("nowPrice")){
								car1.price = carObj.getLong("nowPrice");
							}
							if(carObj.has("origPrice")){
								car1.originalPrice = carObj.getLong("origPrice");
							}
							if(carObj.has("icon")){
								car1.detail = carObj.getString("icon");
							}
							if(carObj.has("photo")){
								car1.thumb = carObj.getString("photo");
							}
							cars.add(car1);
						}

					} else {
						DebugLog.error(logTag, "catsStr null");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tag;
	}

	/**
	 * Does nothing to cars if no parse ever reached TagCode 0, because cars is only created
	 * there.
	 */
	public void clear() {
		json = null;
		if (cars != null) {
			cars.clear();
		}
	}
}
