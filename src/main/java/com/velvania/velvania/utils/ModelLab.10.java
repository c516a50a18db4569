package com.velvania.velvania.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import com.velvania.velvania.database.AffiliatesCursorWrapper;
import com.velvania.velvania.database.TimestampsCursorWrapper;
import com.velvania.velvania.model.Affiliates;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.Timestamps;
import com.velvania.velvania.model.TripComments;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.network.GetPlaceInfosResponse;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Data-access helper over the SQLite database. Each write runs in its own transaction.
 */
public class ModelLab {

	private String TAG = "[TA] ModelLab";
	private SQLiteDatabase mDatabase;

	public void deleteTripComment(TripComments comment) {

		mDatabase.beginTransaction();
		mDatabase.delete("tripcomments", "_id = " + comment.get_id().toString(), null);
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
	}

	public void deleteTripCommentByIds(List<String> ids) {

		mDatabase.beginTransaction();
		// Ids are bound as arguments, one placeholder each.
		mDatabase.delete("tripcomments", "_id IN (" + makePlaceholders(ids.size()) + ")", ids.toArray(new String[0]));
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
	}

	/**
	 * Returns one "?" per value, comma-separated; for example, 3 gives "?,?,?" and 0 gives an
	 * empty string.
	 */
	private static String makePlaceholders(int count) {

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	/**
	 *  Convert objects to ContentValues
	 */

	private static ContentValues getTimestampsContentValues(Timestamps timestampsRec) {

		ContentValues values = new ContentValues();
		values.put("_id", timestampsRec.get_id());
		values.put("identifier", timestampsRec.getKey());
		values.put("timestamps", timestampsRec.getTimestamp());
		values.put("valueRange", timestampsRec.getValueRange());
		values.put("minValue", timestampsRec.getMinValue());
		values.put("maxValue", timestampsRec.getMaxValue());
		return values;
	}

	private TimestampsCursorWrapper queryTimeStamps(String whereClause, String[] whereArgs, String orderBy) {

		Cursor cursor = mDatabase.query("timestamps", null, whereClause, whereArgs, null, null, orderBy);
		return new TimestampsCursorWrapper(cursor);
	}

	/**
	 * valueRange takes precedence over the min/max bounds; the bounds are only applied when
	 * identifier or valueRange is null. Returns an empty list when nothing matches.
	 */
	public List<Timestamps> getLastSyncTimestamp(String identifier, String valueRange, Integer minValue, Integer maxValue) {

		String condition = "";
		if (identifier != null && valueRange != null) {
			condition = "identifier='" + identifier + "' AND valueRange like " + valueRange;
		} else if (minValue != null && maxValue != null) {
			condition = "identifier = '" + identifier + "' AND minValue >= " + minValue.toString() + " AND maxValue <= " + maxValue.toString();
		} else if (minValue != null) {
			condition = "identifier = '" + identifier + "' AND minValue >= " + minValue.toString();
		} else if (maxValue != null) {
			condition = "identifier = '" + identifier + "' AND maxValue <= " + maxValue.toString();
		} else {
			condition = "identifier = '" + identifier + "'";
		}

		List<Timestamps> tmps = new ArrayList<Timestamps>();

		TimestampsCursorWrapper cursor = queryTimeStamps(condition, null, null);

		try {
			if (cursor.getCount() == 0) {
				return tmps;
			}

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				tmps.add(cursor.getTimestamps());
			}
		} finally {
			cursor.close();
		}
		return tmps;
	}

	public void setLastSyncTimestamp(String identifier, Integer minValue, Integer maxValue, String valueRange, String date) {

		// The lookup passes minValue but never maxValue. A record matches on identifier plus
		// valueRange, or on identifier plus minValue when valueRange is null.
		List<Timestamps> timestamps_records = getLastSyncTimestamp(identifier, valueRange, minValue, null);
		Timestamps timestamps_rec;
		// No match creates a record. One match is reused, keeping its _id so the save updates it.
		// Several matches create a fresh record, and the old ones are deleted only when both
		// bounds are given.
		if (timestamps_records.size() == 0) {
			timestamps_rec = new Timestamps();
			Log.i(TAG, "setLastSyncTimestamp():Create new record");
		} else if (timestamps_records.size() == 1) {
			timestamps_rec = timestamps_records.get(0);
			Log.i(TAG, "setLastSyncTimestamp(): 1 record exists, LastSyncTS=" + timestamps_rec.getTimestamp()
					+ "; Now=" + GeneralUtility.getGMTDateTimeFormatter().format(new Date()));

		} else {
			Log.i(TAG, "setLastSyncTimestamp():Multiple records exist");
			if (minValue != null && maxValue != null) {
				for (Timestamps tmp_rec : timestamps_records) {
					deleteTimeStamp(tmp_rec);
				}
			}
			timestamps_rec = new Timestamps();
		}

		timestamps_rec.setKey(identifier);
		// Null arguments leave the reused record's stored values unchanged.
		if (minValue != null) {
			timestamps_rec.setMinValue(minValue);
		}
		if (maxValue != null) {
			timestamps_rec.setMaxValue(maxValue);
		}
		if (valueRange != null) {
			timestamps_rec.setValueRange(valueRange);
		}
		timestamps_rec.setTimestamp(date);

		addOrUpdateTimestamp(timestamps_rec);
	}


	/**
	 * A record without an _id is ignored.
	 */
	public void deleteTimeStamp(Timestamps timestamps_rec) {

		if (timestamps_rec.get_id() != null) {
			String whereClause = "_id = " + timestamps_rec.get_id().toString();
			mDatabase.beginTransaction();
			mDatabase.delete("timestamps", whereClause, null);
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		}
	}


	public Timestamps getTimestampsByID(Integer id) {

		TimestampsCursorWrapper cursor = queryTimeStamps("_id = " + id.toString(), null, null);
		try {
			if (cursor.getCount() == 0)
				return null;

			cursor.moveToFirst();
			return cursor.getTimestamps();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Updates only when the record has an _id and that row still exists; otherwise it inserts.
	 */
	public void addOrUpdateTimestamp(Timestamps timestamps_rec) {

		Timestamps timestamps_rec_tmp = null;
		if (timestamps_rec.get_id() != null)
			timestamps_rec_tmp = getTimestampsByID(timestamps_rec.get_id());
		if (timestamps_rec_tmp != null) {
			updateTimestamp(timestamps_rec);
		} else {
			ContentValues values = getTimestampsContentValues(timestamps_rec);
			mDatabase.beginTransaction();
			mDatabase.insert("timestamps", null, values);
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		}
	}

	public void updateTimestamp(Timestamps timestamps_rec) {
		ContentValues values = getTimestampsContentValues(timestamps_rec);
		String whereClause = "_id = " + timestamps_rec.get_id().toString();
		mDatabase.beginTransaction();
		mDatabase.update("timestamps", values, whereClause, null);
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
	}

	/**
	 *
	 *  Database transactions: Affiliates
	 */
	private static ContentValues getAffiliateContentValues(Affiliates affiliates) {

		ContentValues values = new ContentValues();
		values.put("affNo", affiliates.getAffNo());
		values.put("category", affiliates.getCategory());
		values.put("country", affiliates.getCountry());
		values.put("descr", affiliates.getDescr());
		values.put("dest", affiliates.getDest());
		values.put("img", affiliates.getImg());
		values.put("lang", affiliates.getLanguage());
		values.put("lastUpdate", affiliates.getLastUpdate());
		values.put("lat", affiliates.getLat());
		values.put("log", affiliates.getLog());
		values.put("name", affiliates.getName());
		values.put("openHr", affiliates.getOpenHr());
		values.put("placeAddr", affiliates.getPlaceAddr());
		values.put("placeBaseNo", affiliates.getPlaceBaseNo());
		values.put("placePhone", affiliates.getPlacePhone());
		values.put("placeRef", affiliates.getPlaceRef());
		values.put("score", affiliates.getScore());
		values.put("sellerNo", affiliates.getSellerNo());
		values.put("tripNo", affiliates.getTripNo());
		values.put("url", affiliates.getUrl());
		return values;
	}

	private AffiliatesCursorWrapper queryAffiliates(String whereClause, String[] whereArgs, String orderBy) {

		Cursor cursor = mDatabase.query("affiliates", null, whereClause, whereArgs, null, null, orderBy);
		return new AffiliatesCursorWrapper(cursor);
	}

	/**
	 * Results are ordered by category ascending, then by score descending.
	 */
	public List<Affiliates> getAffiliatesForTrip(Integer tripNo) {

		List<Affiliates> affs = new ArrayList<Affiliates>();

		String strWhere = "tripNo = " + tripNo.toString();
		AffiliatesCursorWrapper cursor = queryAffiliates(strWhere, null, "category ASC, score DESC");

		try {
			if (cursor.getCount() == 0) {
				return affs;
			}

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				affs.add(cursor.getAffiliates());
			}
		} finally {
			cursor.close();
		}
		return affs;
	}

	public boolean hasAffiliate(Integer tripNo) {

		return getAffiliatesForTrip(tripNo).size() > 0;
	}

	/**
	 * Builds "affNo&lastUpdate;" for each affiliate, for example "12&X;". Returns null instead of
	 * an empty string when the trip has none.
	 */
	public String getAffLastUpdatesForTrip(Integer tripNo) {

		String affLastUpdates = "";
		List<Affiliates> affs = getAffiliatesForTrip(tripNo);
		if (affs.size() > 0) {
			for (Affiliates aff : affs) {
				affLastUpdates += aff.getAffNo().toString() + "&" + aff.getLastUpdate() + ";";
			}
		}
		return affLastUpdates.length() > 0 ? affLastUpdates : null;
	}

	// Get outdated or no-parsing-yet Aff in trip's aff
	public String getOutdatedAffNos(String serverAff, String loalAff) {

		if (serverAff == null || serverAff.equals("")) {
			return null;
		}

		if (loalAff == null) {
			loalAff = "";
		}

		String serverAffArray[] = serverAff.trim().split(";");
		List<Integer> serverAffNos = new ArrayList<Integer>();
		for (String item :  serverAffArray) {
			if (item.equals("")) {
				continue;
			}
			String[] affItem = item.split("&");
			// Entries that do not split into exactly two parts on "&" are skipped, not reported.
			if (affItem.length == 2) {
				serverAffNos.add(Integer.parseInt(affItem[0]));
			}
		}
		// Both lists must be sorted ascending, or the merge walk below skips matches.
		java.util.Collections.sort(serverAffNos);

		String localAffArray[] = loalAff.trim().split(";");
		List<Integer> localAffNos = new ArrayList<Integer>();
		for (String item :  localAffArray) {
			if (item.equals("")) {
				continue;
			}
			localAffNos.add(Integer.parseInt(item));
		}
		java.util.Collections.sort(localAffNos);

		int i=0;
		int j=0;
		String affToRemove="";
		while (i < serverAffNos.size() && j < localAffNos.size()) {
			if (serverAffNos.get(i).equals("")) {
				i++;
			}
			if (localAffNos.get(j).equals("")) {
				j++;
			}
			// A server number below the current local one cannot appear later in the sorted local
			// list, so the local copy lacks it.
			if (serverAffNos.get(i) < localAffNos.get(j)) {
				affToRemove = String.format("%s%d,", affToRemove, serverAffNos.get(i));
				i++;
			} else if (serverAffNos.get(i).intValue() == localAffNos.get(j).intValue()) {
				i++;
				j++;
			} else {
				j++;
			}
		}

		// Server numbers above the largest local number have no local match, so all of them are
		// added.
		if (i < serverAffNos.size()) {
			while (i < serverAffNos.size()) {
				affToRemove = String.format("%s%s,", affToRemove,  serverAffNos.get(i));
				i++;
			}
		}
		Log.i(TAG, String.format("getOutdatedAffNos(): affToRemove = (%s)", affToRemove));
		if (!affToRemove.equals("")) {
			affToRemove.substring(0, affToRemove.length() - 2);
		}

		return affToRemove.length()>0 ? affToRemove : null;
	}

	/**
	 * affNoStr is comma-separated. Blank entries are skipped, so the trailing comma from
	 * getOutdatedAffNos is accepted.
	 */
	public List<Affiliates> getAffiliatesWithAffNos(String affNoStr, Integer tripNo) {

		String[] affNosStringArray = affNoStr.split(",");
		List<Integer> affNos = new ArrayList<Integer>();
		for (String item : affNosStringArray) {
			String trimmed = item.trim();
			if (trimmed.equals("")) {
				continue;
			}
			affNos.add(Integer.parseInt(trimmed));
		}

		List<Affiliates> affs = new ArrayList<Affiliates>();

		String strWhere = "affNo IN (" + TextUtils.join(",", affNos) + ") AND tripNo = " + tripNo.toString();
		AffiliatesCursorWrapper cursor = queryAffiliates(strWhere, null, null);

		try {
			if (cursor.getCount() == 0) {
				return affs;
			}

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				affs.add(cursor.getAffiliates());
			}
		} finally {
			cursor.close();
		}

		return affs;
	}

	/**
	 * A null or empty list of numbers does nothing.
	 */
	public void removeAffsbyAffNos(String outdatedAffNos, Integer tripNo) {

		if (outdatedAffNos == null || outdatedAffNos.equals("")) {
			Log.i(TAG, "removeAffsbyAffNos(): Do not have value to be removed");
			return;
		}
		Log.i(TAG, String.format("removeAffsbyAffNos(): going to remove %s for tripNo =%d", outdatedAffNos, tripNo));
		List<Affiliates> affs = getAffiliatesWithAffNos(outdatedAffNos, tripNo);
		for (Affiliates aff : affs) {
			deleteAffiliates(aff);
		}
	}

	/**
	 * getRemoved must be non-null. Removed entries are deleted, and the others are assigned tripNo
	 * before the upsert.
	 */
	public void parseAffJSONToAffDB(List<Affiliates> serverAffs, Integer tripNo) {

		for (Affiliates aff : serverAffs) {
			if (aff.getRemoved().intValue() == 1) {
				Log.i(TAG, "parseAffJSONToAffDB(): 1.remove affDB");
				deleteAffiliates(aff);
				continue;
			} else {
				aff.setTripNo(tripNo);
				addOrUpdateAffiliates(aff);
			}
		}
	}

	public Affiliates getAffiliateByInternalId(Integer _id) {

		AffiliatesCursorWrapper cursor = queryAffiliates("_id = " + _id.toString(), null, null);
		try {
			if (cursor.getCount() == 0)
				return null;

			cursor.moveToFirst();
			return cursor.getAffiliates();
		} finally {
			cursor.close();
		}
	}

	public Affiliates getAffiliateByAffNo(Integer affNo) {

		AffiliatesCursorWrapper cursor = queryAffiliates("affNo = " + affNo.toString(), null, null);
		try {
			if (cursor.getCount() == 0)
				return null;

			cursor.moveToFirst();
			return cursor.getAffiliates();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Deletes by _id when present, otherwise by affNo, which must then be non-null.
	 */
	public void deleteAffiliates(Affiliates affiliates) {

		String whereClause = "";
		if (affiliates.get_id() != null) {
			whereClause = "_id = " + affiliates.get_id().toString();
		} else {
			whereClause = "affNo = " + affiliates.getAffNo().toString();
		}

		mDatabase.beginTransaction();
		mDatabase.delete("affiliates", whereClause, null);
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
	}

	/**
	 * Existence is checked by _id, falling back to affNo.
	 */
	public void addOrUpdateAffiliates(Affiliates affiliate) {

		Affiliates aff2 = null;
		if (affiliate.get_id() != null) {
			aff2 = getAffiliateByInternalId(affiliate.get_id());
		} else {
			aff2 = getAffiliateByAffNo(affiliate.getAffNo());
		}

		if (aff2 != null) {
			updateAffiliate(affiliate);
		} else {
			ContentValues values = getAffiliateContentValues(affiliate);
			mDatabase.beginTransaction();
			mDatabase.insert("affiliates", null, values);
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();

			// Re-reads by affNo to copy the generated _id onto the caller's object, so later calls
			// update by _id.
			Affiliates affNewInsert = getAffiliateByAffNo(affiliate.getAffNo());
			if (affNewInsert != null) {
				affiliate.set_id(affNewInsert.get_id());
			}
		}
	}

	public void updateAffiliate(Affiliates affiliate) {

		ContentValues values = getAffiliateContentValues(affiliate);

		String whereClause = "";
		if (affiliate.get_id() != null) {
			whereClause = "_id = " + affiliate.get_id().toString();
		} else {
			whereClause = "affNo = " + affiliate.getAffNo().toString();
		}

		mDatabase.beginTransaction();
		mDatabase.update("affiliates", values, whereClause, null);
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
	}

	/**
	 * Places are paged 15 at a time: page 1 covers indices 0-14 and page 2 covers 15-29. pageNo
	 * must be at least 1.
	 */
	public HashMap<String, String> getPlaceRefsForNewPlaceInfoForTrip(Integer tripNo, int pageNo, String lang) {

		String[] places_without_conte = {"wkt"};
		Boolean indicatorWithContent = false;
		if (lang.equals(places_without_conte[0])) {
			indicatorWithContent = true;
		}

		List<TripPlaces> places = getTripPlacesByTripNo(tripNo);
		// min and max come from the first and last places in list order, or 0 when the trip has no
		// places.
		Integer minPlaceNo = places.size() > 0 ? places.get(0).getPlaceNo() : 0;
		Integer maxPlaceNo = places.size() > 0 ? places.get(places.size() - 1).getPlaceNo() : 0;
		Integer maxPlaceNoInPage = 0;
		String placeRefForNoInfo = "";

		int start = (pageNo - 1) * 15;
		int end = start + 15 - 1;

		for (int i = start; i <= end && i < places.size(); i++) {
			TripPlaces place = places.get(i);
			// A place is requested when its placeInfo text does not contain lang anywhere, or when
			// placeInfo is null.
			if (place.getPlaceInfo() == null || !place.getPlaceInfo().contains(lang)) {
				// Ask for places without placeInfo only
				if (place.getPlaceRef() != null && place.getPlaceRef().length() > 1) {
					if (!placeRefForNoInfo.contains(place.getPlaceRef())) {
						placeRefForNoInfo = placeRefForNoInfo + place.getPlaceRef() + ";";
					}
				}
			}
			// This holds the last place number in the page, and stays 0 when the page starts past
			// the end of the list.
			maxPlaceNoInPage = place.getPlaceNo();
		}

		HashMap<String, String> results = new HashMap<String, String>();
		results.put("min", minPlaceNo.toString());
		results.put("max", maxPlaceNo.toString());
		results.put("maxInPage", maxPlaceNoInPage.toString());
		// placeRefForNoInfo: trim last ";"
		results.put("placeRefs",
				placeRefForNoInfo.length() > 1 ? placeRefForNoInfo.substring(0, placeRefForNoInfo.length() - 1)
						: placeRefForNoInfo);

		return results;
	}

		/**
		 * For a placeRef received twice, the last placeInfo wins. Each updated place is stamped
		 * with the current GMT time under "wkts".
		 */
		public void parsePlaceInfoJsonToPlaceInfoDB(List<GetPlaceInfosResponse.PlaceInfo> placeInfoResults, Integer tripNo) {

		if (placeInfoResults == null || placeInfoResults.size() == 0) {
			Log.i(TAG, "parsePlaceInfoJsonToPlaceInfoDB():0. array.count < 1");
			return;
		}
		HashMap<String, String> placeRefToPlaceInfoMap = new HashMap<String, String>();
		for (GetPlaceInfosResponse.PlaceInfo jsonObject : placeInfoResults) {
			placeRefToPlaceInfoMap.put(jsonObject.placeRef, jsonObject.placeInfo);
		}
		List<TripPlaces> places = getPlacesForTripByPlaceRefs(placeRefToPlaceInfoMap.keySet(), tripNo);
		for (TripPlaces place : places) {
			Bundle placeInfo = GeneralUtility.convertJSONStringToBundle(
					placeRefToPlaceInfoMap.get(place.getPlaceRef()));
			placeInfo.putString("wkts", GeneralUtility.getGMTDateTimeFormatter().format(new Date()));
			place.setPlaceInfo(GeneralUtility.converBundleToJSONString(placeInfo));
			Log.i(TAG,
					String.format("parsePlaceInfoJsonToPlaceInfoDB():placeNo=%d, placeRef=%s, lang=%s, placeInfo=%s",
							place.getPlaceNo(), place.getPlaceRef(), place.getLocale(), place.getPlaceInfo()));
			updateTripPlaces(place);
		}
	}

	/**
	 *
	 *
	 *  Business Logic
	 *
	 */

	public boolean isMySignUpFreeTrips(Integer tripNo) {

		// signupFreeTrips is a ";"-separated list of trip numbers, and empty entries are skipped.
		String signedUp = getMyInfo().getSignupFreeTrips();
		String[] tripArray = signedUp.split(";");
		int tripArrayCount = tripArray.length;
		for (int i = 0; i < tripArrayCount; i++) {
			if (tripArray[i].equals("")) {
				continue;
			}
			Integer questionnaireItem = Integer.parseInt(tripArray[i]);
			if (questionnaireItem.equals(tripNo)) {
				return true;
			}
		}

		return false;
	}

	public boolean isMyTrip(Integer tripNo) {

		String myTrips = getMyInfo().getTrips();
		String[] tripArray = myTrips.split(";");
		int tripArrayCount = tripArray.length;
		for (int i = 0; i < tripArrayCount; i++) {
			if (tripArray[i].equals("")) {
				continue;
			}
			Integer questionnaireItem = Integer.parseInt(tripArray[i]);
			if (questionnaireItem.equals(tripNo)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Order matters. A pending free-trip signup wins over membership. The invited type needs my
	 * invite to have neither a YES nor a NO response and an invitation message to exist.
	 */
	public Integer getTripType(Integer tripNo) {

		Trips trip = getTripByTripNo(tripNo);
		if (trip == null) {
			return ModelConstants.TripTypeNotAvailable;
		}
		MyProfile myInfo = getMyInfo();

		// NOTE: Order matters...
		if (isMySignUpFreeTrips(tripNo)) {
			return ModelConstants.TripTypeMyRequestedToJoinTrip;
		} else 	if (isMyTrip(tripNo)) {
			// The leader check comes first, so a leader of a co-edit trip is reported as the led
			// trip.
			if (myInfo.getUserNo().equals(trip.getLeaderNo())) {
				return ModelConstants.TripTypeMyLedTrip;
			} else if (trip.getCoEdit().equals(1)) {
				return ModelConstants.TripTypeMyJoinedTripCoEdit;
			} else {
				return ModelConstants.TripTypeMyJoinedTrip;
			}
		} else {
			boolean flag = false;
			List<TripMates> mates = getTripMatesByTripNo(tripNo);
			for (TripMates mate : mates) {
				if (mate.getInviteeNo().equals(myInfo.getUserNo())
						&& (!mate.getRespond().equals(ModelConstants.TripMatesRespond_YES))
						&& (!mate.getRespond().equals(ModelConstants.TripMatesRespond_NO))
						&& getInvitationMsgWithTripNo(tripNo) != null) {
					flag = true;
					break;
				}
			}

			if (flag) {
				return ModelConstants.TripTypeMyInvitedToJoinTrip;
			} else {
				return ModelConstants.TripTypeNotMyTrip;
			}
		}
	}



	/**
	 *
	 *  Bookmarks
	 */
	public boolean isTripCollected(Integer tripNo) {

		Trips trip = getTripByTripNo(tripNo);
		MyProfile myInfo = getMyInfo();
		// collectedUserNos is a ";"-separated list of user numbers, and every entry must parse as
		// an integer.
		if (trip != null && trip.getCollectedUserNos() != null && !trip.getCollectedUserNos().equals("")) {
			String[] array = trip.getCollectedUserNos().split(";");
			for (String s : array) {
				if (Integer.parseInt(s) == myInfo.getUserNo()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 *
	 *  Infer countries that a trip covers
	 *
	 */
	public HashMap<String, String> getCountriesForTrip(Integer tripNo) {

		HashMap<String, String> countriesList = new HashMap<String, String>();
		List<TripPlaces> places = getTripPlacesByTripNo(tripNo);
		HashMap<Integer, List<String>> placeByDay = new HashMap<Integer, List<String>>();
		for (TripPlaces place : places) {
			if (place.getCountry() == null || place.getCountry().length() != 2) {
				continue;
			}

			if (place.getPlannedDay() == null || place.getPlannedDay() == 0) {
				if (!placeByDay.containsKey(0)) {
					List<String> country = new ArrayList<String>();
					country.add(place.getCountry());
					placeByDay.put(0, country);
				} else {
					List<String> country = placeByDay.get(0);
					country.add(place.getCountry());
				}
			} else {
				if (!placeByDay.containsKey(place.getPlannedDay())) {
					List<String> country = new ArrayList<String>();
					country.add(place.getCountry());
					placeByDay.put(place.getPlannedDay(), country);
				} else {
					List<String> country = placeByDay.get(place.getPlannedDay());
					country.add(place.getCountry());
				}
			}
		}

		HashMap<String, Float> weightByCountry = new HashMap<String, Float>();
		for (Integer day : placeByDay.keySet()) {
			List<String> countries = placeByDay.get(day);
			// The share is per place, so a country listed twice on a day gets two shares.
			float weight = (float) (1.0 / countries.size());
			for (String country : countries) {
				if (weightByCountry.containsKey(country)) {
					float baseWeight = weightByCountry.get(country);
					weightByCountry.put(country, baseWeight + weight);
				} else {
					weightByCountry.put(country, weight);
				}
			}
		}

		if (weightByCountry.keySet().size() > 0) {
			// The keys and values of the same unchanged HashMap iterate in the same order, so the
			// nth weight belongs to the nth country.
			String countries = TextUtils.join(";", weightByCountry.keySet());
			String weights = TextUtils.join(";", weightByCountry.values());
			countriesList.put("countries", countries);
			countriesList.put("countryWeight", weights);
		} else {
			return null;
		}

		return countriesList;
	}


}
