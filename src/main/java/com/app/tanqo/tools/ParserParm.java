/*
 * Converts server JSON into app objects: a nearby-position list into maps, party arrays into
 * MyBlindDateEntity lists, and one user object into a UserEntry. Every field is read with
 * getString, so a single missing key throws JSONException and aborts the whole call without
 * returning a partial result. An empty array yields an empty list.
 */
package com.app.tanqo.tools;

import com.app.tanqo.entity.MyBlindDateEntity;
import com.app.tanqo.entity.UserEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserParm {
	/**
	 * Expects a top-level object holding a "result" array. Each element becomes a map with six
	 * keys copied under the same names.
	 */
	public static List<Map<String, String>> parserNearbyPosition(
			String nearyDatas) throws JSONException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		// Malformed text makes this constructor throw JSONException, which nothing here catches.
		JSONObject object = new JSONObject(nearyDatas);
		JSONArray jArray = object.getJSONArray("result");
		for (int i = 0; i < jArray.length(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			JSONObject itemObj = jArray.getJSONObject(i);
			String pid = itemObj.getString("pid");
			map.put("pid", pid);

			String type = itemObj.getString("type");
			map.put("type", type);

			String small_photo = itemObj.getString("small_photo");
			map.put("small_photo", small_photo);

			String large_photo = itemObj.getString("large_photo");
			map.put("large_photo", large_photo);

			String create_time = itemObj.getString("create_time");
			map.put("create_time", create_time);

			String camera = itemObj.getString("camera");
			map.put("camera", camera);
			list.add(map);
		}
		return list;
	}

	/**
	 * Builds one entity per array element. Min and max pairs are joined with a hyphen, so ageMin
	 * "25" and ageMax "30" become "25-30". gift_number is stored through setPepopeCount.
	 */
	public static List<MyBlindDateEntity> parsercreatedPartytList(JSONArray jArray)
			throws JSONException {
		List<MyBlindDateEntity> list = new ArrayList<MyBlindDateEntity>();

		for (int i = 0; i < jArray.length(); i++) {
			MyBlindDateEntity map = new MyBlindDateEntity();
			JSONObject itemObj = jArray.getJSONObject(i);

			String nikename = itemObj.getString("nickname");
			map.setName(nikename);

			String subject = itemObj.getString("subject");
			map.setGoal(subject);

			String money = itemObj.getString("money");
			map.setMoney(money);
			
			String createtime = itemObj.getString("create_time");
			map.setTime(createtime);
			
			String giftNumber = itemObj.getString("gift_number");
			map.setPepopeCount(giftNumber);
			
			String pid = itemObj.getString("pid");
			map.setPid(pid);
			
			String status = itemObj.getString("status");
			map.setStatus(status);
			
			String sex = itemObj.getString("sex");
			map.setSex(sex);

			String ageMin = itemObj.getString("ageMin");
			String ageMax = itemObj.getString("ageMax");
			map.setAge(ageMin + "-" + ageMax);


			String heightMin = itemObj.getString("heightMin");
			String heightMax = itemObj.getString("heightMax");
			map.setHeight(heightMin + "-" + heightMax);

			String prov = itemObj.getString("prov");
			String city = itemObj.getString("city");
			// Province and city are joined with no separator, so "A" and "B" give "AB", unlike
			// parsercreatedFindSend.
			map.setAddress(prov + city);
			
			String uid = itemObj.getString("user_id");
			map.setUser_id(uid);
			
			String marital = itemObj.getString("marital");
			map.setMarital(marital);
			
			list.add(map);
		}
		return list;
	}
	/**
	 * Reads the same keys as parsercreatedPartytList in a different order, which has no effect.
	 * The one visible difference is the address, joined as "prov-city".
	 */
	public static List<MyBlindDateEntity> parsercreatedFindSend(JSONArray jArray)
			throws JSONException {
		List<MyBlindDateEntity> list = new ArrayList<MyBlindDateEntity>();

		for (int i = 0; i < jArray.length(); i++) {
			MyBlindDateEntity map = new MyBlindDateEntity();
			JSONObject itemObj = jArray.getJSONObject(i);

			String nikename = itemObj.getString("nickname");
			map.setName(nikename);

			String subject = itemObj.getString("subject");
			map.setGoal(subject);

			String money = itemObj.getString("money");
			map.setMoney(money);
			
			String createtime = itemObj.getString("create_time");
			map.setTime(createtime);
			
			String giftNumber = itemObj.getString("gift_number");
			map.setPepopeCount(giftNumber);
			
			String sex = itemObj.getString("sex");
			map.setSex(sex);

			String ageMin = itemObj.getString("ageMin");
			String ageMax = itemObj.getString("ageMax");
			map.setAge(ageMin + "-" + ageMax);


			String heightMin = itemObj.getString("heightMin");
			String heightMax = itemObj.getString("heightMax");
			map.setHeight(heightMin + "-" + heightMax);

			String prov = itemObj.getString("prov");
			String city = itemObj.getString("city");
			map.setAddress(prov + "-" + city);
			
			
			String marital = itemObj.getString("marital");
			map.setMarital(marital);
			
			String status = itemObj.getString("status");
			map.setStatus(status);

			String uid = itemObj.getString("user_id");
			map.setUser_id(uid);
			
			String pid = itemObj.getString("pid");
			map.setPid(pid);
			
			list.add(map);
		}
		return list;
	}

	/**
	 * Copies one user object into a new UserEntry, with create_time going to setTime. On any
	 * missing key, the catch prints the stack trace and rethrows, so the caller never receives a
	 * partly filled entry.
	 */
	public static UserEntry getRedPacketDetail(JSONObject jresult) throws JSONException {
		UserEntry usere = null;
		try {
			usere = new UserEntry();
			usere.setBirthday(jresult.getString("birthday"));
			usere.setCamera(jresult.getString("camera"));
			usere.setCar(jresult.getString("car"));
			usere.setCity(jresult.getString("city"));
			usere.setDist(jresult.getString("dist"));
			usere.setEducation(jresult.getString("education"));
			usere.setGoal(jresult.getString("goal"));
			usere.setHeight(jresult.getString("height"));
			usere.setHouse(jresult.getString("house"));
			usere.setHouse(jresult.getString("house"));
			usere.setIntro(jresult.getString("intro"));
			usere.setLarge_photo(jresult.getString("large_photo"));
			usere.setLongitude(jresult.getString("longitude"));
			usere.setMail(jresult.getString("mail"));
			usere.setMarital(jresult.getString("marital"));
			usere.setMobile(jresult.getString("mobile"));
			usere.setNickname(jresult.getString("nickname"));
			usere.setProv(jresult.getString("prov"));
			usere.setSalary(jresult.getString("salary"));
			usere.setSex(jresult.getString("sex"));
			usere.setSmall_photo(jresult.getString("small_photo"));
			usere.setStatus(jresult.getString("status"));
			usere.setUid(jresult.getString("uid"));
			usere.setWeight(jresult.getString("weight"));
			usere.setTime(jresult.getString("create_time"));
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
		return usere;
	}


}
