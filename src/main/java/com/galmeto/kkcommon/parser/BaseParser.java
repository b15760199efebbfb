/*
 * Base for the response parsers. A subclass's parse usually stores the body in json, then the
 * protected readers pull fields from it through opt calls, so a missing key gives a default
 * instead of an exception. code, status and extras are plain holders that callers fill. parse
 * returns its result and does not store it here.
 */
package com.galmeto.kkcommon.parser;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class BaseParser {
	/**
	 * Created on the first putExtra. Until then getExtra returns null for every key.
	 */
	HashMap<String, Object> extras;
	
	public void putExtra(String key, Object obj){
		if(extras == null){
			extras = new HashMap<>();
		}
		extras.put(key, obj);
	}
	/**
	 * Gives -1 when TagCode is missing and on any exception, such as a body that is not JSON or a
	 * TagCode of "abc". A TagCode of "0" gives 0, which is RESULT_OK.
	 */
	protected long parseTagCode(String json){
		long tag = -1;
		try{
			JSONObject object = new JSONObject(json);
			if (object.has(tagCodeKey)){
				String tagCode = object.getString(tagCodeKey);
				if(tagCode != null){
					tag = Long.parseLong(tagCode);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return tag;
	}
	public Object getExtra(String key){
		if(extras == null){
			return null;
		}
		return extras.get(key);
	}
	
	public static final long RESULT_OK = 0;
	//返回值是null或解析json失败
	public static final long ERROR_PARSE= 103;	
	
	public static final String tagCodeKey = "TagCode";
	
	private long code ;
	private int status ;
	
	/**
	 * Starting with an empty object lets the readers return defaults before parse runs instead of
	 * throwing.
	 */
	protected BaseParser(){
		json = new JSONObject();
	}
	
	/** Parse data on server return; 
	 *  @return tag of parse result 
	 *  */
	public abstract long parse(String json);
	
	protected JSONObject json;
	
	/**
	 * optInt gives 0 for a missing or non-numeric value. optString gives "" and optBoolean gives
	 * false.
	 */
	protected int getInt(String key){
		return json.optInt(key);
	}

	protected int getIntOrDefault(String key, int defaultValue) {
		return json.optInt(key, defaultValue);
	}
	
	protected String getString(String key){
		return json.optString(key);
	}
	
	protected boolean getBoolean(String key){
		return json.optBoolean(key);
	}
	protected long getLong(String key){
		return json.optLong(key);
	}

	// The same readers under the names many parsers use.
	protected int getInt2(String key) {
		return getInt(key);
	}

	protected int getIntValue(String key) {
		return getInt(key);
	}

	protected long getLong2(String key) {
		return getLong(key);
	}

	protected String getString3(String key) {
		return getString(key);
	}

	protected String getStringValue(String key) {
		return getString(key);
	}
	
	/**
	 * These read from a given object, such as an array element, instead of the stored json.
	 */
	protected int readInt(JSONObject jobj, String key) {
		return jobj.optInt(key);
	}
	
	protected boolean readBoolean(JSONObject jobj, String key) {
		return jobj.optBoolean(key);
	}
	
	protected String readString(JSONObject jobj, String key) {
		return jobj.optString(key);
	}
	
	protected long readLong(JSONObject jobj, String key) {
		return jobj.optLong(key);
	}

	public long getCode() {
		return code;
	}

	public void setCode(long code) {
		this.code = code;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Compares the code field, which only setCode changes. parse does not set it in this class.
	 */
	public boolean isSuccess(){
		return getCode() == RESULT_OK;
	}

	/** The result code (the server's TagCode or a local error). */
	public long getErrorCode() {
		return getCode();
	}

	public long getRc() {
		return getCode();
	}

	public long getResultCode() {
		return getCode();
	}

	/** The id of the request this result answers (set from the task). */
	public int getType() {
		return getStatus();
	}

	public int getTaskType() {
		return getStatus();
	}

	/** Drops the parsed JSON and the extras. */
	public void release() {
		json = new JSONObject();
		if (extras != null) {
			extras.clear();
		}
	}

	public void clear() {
		release();
	}
}
