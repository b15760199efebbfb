/*
 * Parses a response in two steps. It reads TagCode as the return value, then passes the whole body
 * to GsonUtil.fromJson with the class taken from the subclass's generic argument. onBeforeParse
 * runs first and onParsed runs on the result; both do nothing here.
 */
package com.galmeto.kkcommon.parser;

import com.galmeto.kkcommon.util.GsonUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 使用泛型解析json数据.<br>
 * GenericParser<V> 里的V是指代一般的类型，<br>继承GenericParser并指定V为实际类名..<br>
 * 设置实际类名时防止混淆，可添加到混淆 keep 规则里<br>
 */
public class GenericParser<V> extends BaseParser {
	public V getData(){
		return data;
	}
	
	V data;
	@Override
	public long parse(String json) {
		onBeforeParse(json);
		long tag = -1;
		try {
			JSONObject object = new JSONObject(json);
			if (object.has(tagCodeKey)){
				String tagCode = object.getString(tagCodeKey);
				if(tagCode != null) tag = Long.parseLong(tagCode);
			}
			
			// The class resolves only when a subclass fixes V, as in class X extends
			// GenericParser<Room>. A raw GenericParser leaves clz null.
			Type type = getClass().getGenericSuperclass();
			Class<V> clz = null;
			if (type instanceof ParameterizedType){
				clz = (Class<V>) ((ParameterizedType) type).getActualTypeArguments()[0];} //获取泛型类型的对象,这里是个数组保存有所有的泛型
			
			data = GsonUtil.fromJson(json, clz);
			onParsed(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tag;
	}

	protected void onParsed(V data) {
		
	}
	
	protected void onBeforeParse(String json){
		
	}

	@Override
	public long getCode() {
		return super.getCode();
	}

}
