/*
 * Holds three values that parse reads from the wrapped JSON: a sort index and the media and audio
 * address strings, each exposed by its getter.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;

import org.json.JSONObject;

/**
 * 获取音视频地址
 */
public class MediaAddressParser extends JsonBean {

	private String keySortIndex = "sortIndex";
	private String keyMediaAddress = "mediaAddress";
	private String keyAudioAddress = "audioAddress";

	private int sortIndex;
	private String mediaAddress;
	private String audioAddress;

	public MediaAddressParser(JSONObject jsonObj) {
		super(jsonObj);
		
	}

	public void parse() {
		try {
			sortIndex = getIntField(keySortIndex);
			mediaAddress = getStringField(keyMediaAddress);
			audioAddress = getStringField(keyAudioAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public String getMediaAddress() {
		return mediaAddress;
	}

	public String getAudioAddress() {
		return audioAddress;
	}
}
