/*
 * Reads the "geo" asset once and caches its top-level JSON keys in a static map. The keys are
 * "provincelist", "city_<province code>" and "area_<city code>", and each one maps to a
 * code-to-name object. The first time a key is requested, its JSONObject is turned into a list of
 * name/code pairs sorted by code, and that list replaces the object in the cache so later calls
 * reuse it. The lookup methods turn codes into names, or a city code into its province code, and
 * return "" when nothing matches. Instances come from getInstance, and the static context is used
 * only to open the asset.
 */
package com.caltetix.marsbase.data;

import android.content.Context;
import android.util.Log;

import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.entitys.TextValuePair;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoData {
	private static final String TAG = "GeoData";

	/**
	 * Static, so every constructor call overwrites it. It is read only when the asset is loaded
	 * for the first time.
	 */
	private static Context mContext;

	private static GeoData geoData = null;

	private static Map<String, Object> geoDataCache;

	public GeoData(Context context) {
		mContext = context;
	}

	public static GeoData getInstance(Context context) {
		if (geoData == null) {
			synchronized (GeoData.class) {
				if (geoData == null) {
					geoData = new GeoData(context);
				}
			}
		}
		return geoData;
	}

	/**
	 * On any failure it logs and returns null, leaving the cache null, so the next call tries to
	 * load again.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	private synchronized Map<String, Object> getGeoData() {
		try {
			if (geoDataCache == null) {
				InputStream in = mContext.getAssets().open("geo");
				int size = in.available();
				byte[] buffer = new byte[size];
				in.read(buffer);
				in.close();
				String strJson = new String(buffer, "utf-8");
				JSONObject json = new JSONObject(strJson);

				Map<String, Object> geoData = new HashMap<String, Object>();

				// Each top-level value must be a JSON object. Otherwise getJSONObject throws and
				// the whole load is abandoned.
				for (Iterator iter = json.keys(); iter.hasNext();) {
					String key = (String) iter.next();
					geoData.put(key, json.getJSONObject(key));
				}
				// Assigned only after every key has been parsed, so a partly filled map is never
				// cached.
				geoDataCache = geoData;
			}
		} catch (Exception e) {
			Log.e(TAG, "load geo data fail.", e);
		}

		return geoDataCache;

	}

	public synchronized boolean loadGeoData() {
		Map<String, Object> geoData = getGeoData();
		if (geoData != null) {
			return true;
		}
		return false;
	}

	/**
	 * Builds pairs with text set to the name and value set to the code, for example
	 * {"110000":"北京"} becomes ("北京", "110000"). The sort compares codes as strings, so "9" sorts
	 * after "10".
	 */
	private List<TextValuePair<String>> convertJson2List(JSONObject json)
			throws JSONException {
		List<TextValuePair<String>> list = new ArrayList<TextValuePair<String>>();
		for (@SuppressWarnings("unchecked")
		Iterator<String> iter = json.keys(); iter.hasNext();) {
			String key = iter.next();
			String text = json.getString(key);
			TextValuePair<String> item = new TextValuePair<String>(text, key);
			list.add(item);
		}

		Collections.sort(list, new Comparator<TextValuePair<String>>() {
			public int compare(TextValuePair<String> item0,
					TextValuePair<String> item1) {
				return item0.getValue().compareTo(item1.getValue());
			}
		});
		return list;
	}

	/**
	 * Returns null for keys that are not in the cache. If the asset failed to load, the map is
	 * null and containsKey throws, and callers catch that exception.
	 */
	@SuppressWarnings("unchecked")
	private synchronized List<TextValuePair<String>> getListByKey(String key)
			throws Exception {
		Map<String, Object> geoData = getGeoData();
		List<TextValuePair<String>> list = null;
		if (geoData.containsKey(key)) {
			Object obj = geoData.get(key);
			if (obj != null) {
				if (obj instanceof JSONObject) {
					list = convertJson2List((JSONObject) obj);
					// Writing the list back means each key is converted from JSON at most once.
					geoData.put(key, list);
				} else if (obj instanceof List<?>) {
					list = (List<TextValuePair<String>>) obj;
				}
			}
		}
		return list;
	}

	public synchronized List<TextValuePair<String>> getProvinceList()
			throws Exception {
		return getListByKey("provincelist");
	}

	public synchronized List<TextValuePair<String>> getCityList(
			String provinceCode) throws Exception {
		// For example, provinceCode "110000" gives the key "city_110000".
		String key = String.format("city_%s", provinceCode);
		return getListByKey(key);
	}

	public synchronized List<TextValuePair<String>> getAreaList(String cityCode)
			throws Exception {
		String key = String.format("area_%s", cityCode);
		return getListByKey(key);
	}

	/**
	 * Returns "" for a null or empty code, for an unknown code, and for any exception, which is
	 * swallowed.
	 */
	public synchronized String getProvinceNameByCode(String provinceCode) {
		try {
			if (!StringUtil.isNullOrEmpty(provinceCode)) {
				List<TextValuePair<String>> pairs = getProvinceList();
				for (TextValuePair<String> textValuePair : pairs) {
					if (textValuePair.getValue().equals(provinceCode)) {
						return textValuePair.getText();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public synchronized String getCityNameByCode(String provinceCode,
			String cityCode) {
		try {
			if (!StringUtil.isNullOrEmpty(provinceCode)
					&& !StringUtil.isNullOrEmpty(cityCode)) {
				List<TextValuePair<String>> cityList = getCityList(provinceCode);
				for (TextValuePair<String> textValuePair : cityList) {
					if (textValuePair.getValue().equals(cityCode)) {
						return textValuePair.getText();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * The province whose city list holds this city; "" when none does.
	 */
	public synchronized String getProvinceCodeBy(String cityCode) {
		try {
			for (TextValuePair<String> province : getProvinceList()) {
				List<TextValuePair<String>> cities = getCityList(province.getValue());
				if (cities == null) {
					continue;
				}
				for (TextValuePair<String> city : cities) {
					if (city.getValue().equals(cityCode)) {
						return province.getValue();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Unlike the other name lookups, this one lets exceptions propagate. A city code with no area
	 * key gives a null list, and iterating over it throws.
	 */
	public synchronized String getAreaNameByCode(String cityCode, String areaCode)
			throws Exception {
		if (!StringUtil.isNullOrEmpty(cityCode)
				&& !StringUtil.isNullOrEmpty(areaCode)) {
			List<TextValuePair<String>> areaList = getAreaList(cityCode);
			for (TextValuePair<String> textValuePair : areaList) {
				if (textValuePair.getValue().equals(areaCode)) {
					return textValuePair.getText();
				}
			}
		}
		return "";
	}
}
