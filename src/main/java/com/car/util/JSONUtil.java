/*
 * Turns server JSON text into values. Two methods read fields from a "weatherinfo" object with
 * org.json. The list parsers map a top-level JSON array onto a LinkedList of one entity type each
 * through Gson. Two helpers build a JSON object from a map or read one string value from one. Each
 * method is static and creates its own JSONObject or Gson per call, so calls share no state.
 */
package com.car.util;

import com.car.entity.Answer;
import com.car.entity.Aswers;
import com.car.entity.Brand;
import com.car.entity.CarType;
import com.car.entity.Comment;
import com.car.entity.Comment1;
import com.car.entity.Label;
import com.car.entity.Phone;
import com.car.entity.Posts;
import com.car.entity.Problem;
import com.car.entity.Problem1;
import com.car.entity.Service;
import com.car.entity.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	// 解析json，拼成字符串返回！
	public static String parseJson(String strResult) {
		// Stays empty when the text is not JSON or any read key is missing, because getString
		// throws JSONException in both cases.
		String result = "";
		try {
			JSONObject obj = new JSONObject(strResult);
			JSONObject infoObj = obj.getJSONObject("weatherinfo");

			// The date value is discarded, but getString still throws when date_y is absent, so a
			// response without it gives the empty result.
			infoObj.getString("date_y");
			String weather = infoObj.getString("weather1");
			String temp1 = infoObj.getString("temp1");
			String wind = infoObj.getString("wind1");
			// Example: weather1 "Sunny", temp1 "20" and wind1 "North wind" give "Sunny 20 North
			// wind".
			result = weather + " " + temp1 + " " + wind;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 解析json，获取城市信息
	public static String parseJsonCity(String strResult) {
		String city = "";
		try {
			JSONObject obj = new JSONObject(strResult);
			JSONObject infoObj = obj.getJSONObject("weatherinfo");
			// Returns "" instead of throwing when the weatherinfo object or its city key is
			// absent.
			city = infoObj.getString("city");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return city;
	}

	/**
	 * The text must be a top-level JSON array. Gson returns null for null or empty input and
	 * throws an unchecked JsonSyntaxException for malformed text, which is not caught. The same
	 * holds for every list parser below.
	 */
	public static List<UserInfo> parseUserInfoList(String serverMsg) {

		// The anonymous TypeToken subclass keeps the generic element type, which a plain
		// LinkedList.class would lose to erasure. That is why Gson builds UserInfo objects rather
		// than maps.
		Type collectionType = new TypeToken<LinkedList<UserInfo>>() {
		}.getType();

		// A default Gson fills fields whose names match the JSON keys, skips unknown keys and sets
		// nothing for fields without a matching key.
		Gson gson = new Gson();

		LinkedList<UserInfo> object = gson.fromJson(serverMsg, collectionType);
		return object;
	}

	public static List<Posts> parsePostsList(String serverMsg) {

		Type collectionType = new TypeToken<LinkedList<Posts>>() {
		}.getType();

		Gson gson = new Gson();

		// Example: "[]" gives an empty list, and "[{}]" gives one Posts with no field set from
		// JSON.
		LinkedList<Posts> object = gson.fromJson(serverMsg, collectionType);
		return object;
	}
	public static List<Label> parseLabelList(String serverMsg) {

		Type collectionType = new TypeToken<LinkedList<Label>>() {
		}.getType();

		Gson gson = new Gson();

		LinkedList<Label> object = gson.fromJson(serverMsg, collectionType);
		return object;
	}

	public static List<Comment> parseCommentList(String serverMsg) {

		Type collectionType = new TypeToken<LinkedList<Comment>>() {
		}.getType();

		Gson gson = new Gson();

		LinkedList<Comment> object = gson
				.fromJson(serverMsg, collectionType);
		return object;
	}

	public static List<Comment1> parseComment1List(String serverMsg) {

		Type collectionType = new TypeToken<LinkedList<Comment1>>() {
		}.getType();

		Gson gson = new Gson();

		LinkedList<Comment1> object = gson
				.fromJson(serverMsg, collectionType);
		return object;
	}

	public static List<Problem> parseProblemList(String serverMsg) {

		Type collectionType = new TypeToken<LinkedList<Problem>>() {
		}.getType();

		Gson gson = new Gson();

		// The list is a LinkedList at runtime, so get(index) on the result walks the list from an
		// end.
		LinkedList<Problem> object = gson.fromJson(serverMsg, collectionType);
		return object;
	}

	public static List<Phone> parsePhoneList(String serverMsg) {

		Type collectionType = new TypeToken<LinkedList<Phone>>() {
		}.getType();

		Gson gson = new Gson();

		LinkedList<Phone> object = gson.fromJson(serverMsg, collectionType);
		return object;
	}

	public static List<Aswers> parseAswersList(String serverMsg) {

		Type collectionType = new TypeToken<LinkedList<Aswers>>() {
		}.getType();

		Gson gson = new Gson();

		LinkedList<Aswers> object = gson.fromJson(serverMsg, collectionType);
		return object;
	}

	public static List<Problem1> parseProblem1List(String serverMsg) {

		Type collectionType = new TypeToken<LinkedList<Problem1>>() {
		}.getType();

		Gson gson = new Gson();

		LinkedList<Problem1> object = gson.fromJson(serverMsg, collectionType);
		return object;
	}

	public static List<Answer> parseAnswerList(String serverMsg) {

		Type collectionType = new TypeToken<LinkedList<Answer>>() {
		}.getType();

		Gson gson = new Gson();

		LinkedList<Answer> object = gson.fromJson(serverMsg, collectionType);
		return object;
	}

	public static List<CarType> parseCarTypeList(String serverMsg) {

		Type collectionType = new TypeToken<LinkedList<CarType>>() {
		}.getType();

		Gson gson = new Gson();

		LinkedList<CarType> object = gson.fromJson(serverMsg, collectionType);
		return object;
	}

	public static List<Brand> parseBrandList(String serverMsg) {

		Type collectionType = new TypeToken<LinkedList<Brand>>() {
		}.getType();

		Gson gson = new Gson();

		LinkedList<Brand> object = gson.fromJson(serverMsg, collectionType);
		return object;
	}

	public static List<Service> parseServiceList(String serverMsg) {

		Type collectionType = new TypeToken<LinkedList<Service>>() {
		}.getType();

		Gson gson = new Gson();

		LinkedList<Service> object = gson.fromJson(serverMsg, collectionType);
		return object;
	}

	/**
	 * 根据Map创建 JSON字符串
	 * 
	 * @param parameters
	 * @return {key1:value1,key2:value2,...}
	 * @throws JSONException
	 */
	public static String toJSONString(Map<String, Object> parameters)
			throws JSONException {
		// JSONObject.put throws JSONException for a null key or a NaN or infinite double. It
		// removes the key when the value is null, so null map entries leave nothing in the output.
		JSONObject json = new JSONObject();
		Set<Entry<String, Object>> sets = parameters.entrySet();
		for (Entry<String, Object> entry : sets) {
			json.put(entry.getKey(), entry.getValue());
		}
		// Example: a map holding id=5 and name="a" gives text with the members "id":5 and
		// "name":"a".
		return json.toString();
	}
	public static String resolveJson(String result, String key) {
		try {
			JSONObject jsonobj = new JSONObject(result);
			// The value must be a JSON string. A number makes this cast throw ClassCastException,
			// which is not caught; a missing key or invalid text ends in the null below.
			return (String) jsonobj.get(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
