// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.poi): a nearby search answers from
// the pharmacy data on the class path (the pharmacies of baidu/pharmacies.json: name, address,
// phone ("" for none), lat, lng in bd09ll, tag). It keeps the places whose tag or name holds the keyword and that lie
// within the radius by great-circle distance, nearest first, and gives page pageNum (from 0) of
// pageCapacity places; an empty page is RESULT_NOT_FOUND. The answer is posted to the main looper;
// none is given after destroy().
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchNearby(PoiNearbySearchOption option) {
		final LatLng centre = option.location;
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (Place place : readPlaces()) {
			PoiInfo info = new PoiInfo();
			info.name = place.name;
			info.address = place.address;
			info.phoneNum = place.phone;
			info.location = new LatLng(place.lat, place.lng);
			if ((place.tag.contains(option.keyword) || place.name.contains(option.keyword))
					&& DistanceUtil.getDistance(centre, info.location) <= option.radius) {
				found.add(info);
			}
		}
		Collections.sort(found, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(DistanceUtil.getDistance(centre, a.location),
						DistanceUtil.getDistance(centre, b.location));
			}
		});
		int from = Math.min(option.pageNum * option.pageCapacity, found.size());
		List<PoiInfo> page = new ArrayList<PoiInfo>(found.subList(from,
				Math.min(from + option.pageCapacity, found.size())));
		int pageCount = (found.size() + option.pageCapacity - 1) / option.pageCapacity;
		final PoiResult result = new PoiResult(page.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND
				: SearchResult.ERRORNO.NO_ERROR, page, option.pageCapacity, pageCount);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}

	private static List<Place> readPlaces() {
		try (Reader reader = new InputStreamReader(PoiSearch.class.getClassLoader()
				.getResourceAsStream("baidu/pharmacies.json"), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(reader, Data.class).pharmacies;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The pharmacy data. */
	private static class Data {
		List<Place> pharmacies;
	}

	/** One entry of the pharmacy data. */
	private static class Place {
		String name;
		String address;
		String phone;
		double lat;
		double lng;
		String tag;
	}
}
