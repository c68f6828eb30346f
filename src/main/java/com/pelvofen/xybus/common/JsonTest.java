/*
 * Parses JSON with Gson into the runtime class of the JsonTest instance, singly or as a list.
 */
package com.pelvofen.xybus.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvofen.xybus.common.exception.SystemException;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON解析参考类
 */
public class JsonTest<T> {
	
	public  T getParsedObj(String  json)throws SystemException
	{
		Gson gson = new Gson();
		try {
			// Gson failures are wrapped as data-type SystemExceptions; the cast to T is unchecked.
			return   (T) gson.fromJson(json, this.getClass());
		} catch (Exception e) {
			throw SystemException.data(e);
		}
		
	}
	
	public  List<T> getParsedObjList(String json)throws SystemException
	{
		Gson gson = new Gson();
		Type type = TypeToken.getParameterized(List.class, this.getClass()).getType();
		 // Gson exceptions here propagate unwrapped, unlike getParsedObj.
		 List<T> list = gson.fromJson(json, type);  
		return   list;
	}
}
