/*
 * Two blocking static calls sync with the backend. fetchLists downloads the sound and category
 * catalogue and writes it into Realm. sendStatistics uploads the accumulated play counts and
 * deletes them once the server answers ok 1. Each call builds its own OkHttpClient, and each
 * helper opens and closes its own default Realm instance.
 */
package com.brivirel.sleeptimer.network;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.brivirel.sleeptimer.data.PlaylistPlayStat;
import com.brivirel.sleeptimer.data.Sound;
import com.brivirel.sleeptimer.data.SoundCategory;
import com.brivirel.sleeptimer.data.SoundDownloads;
import com.brivirel.sleeptimer.data.SoundPlayStat;

import io.realm.Realm;
import io.realm.RealmResults;
import timber.log.Timber;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSync {

	/**
	 * The backend's address; the lists and statistics are under /api.
	 */
	public static String backendUrl = "https://backend.example";
	/**
	 * True means only that the body parsed as a JSON object: the HTTP status is not checked, and
	 * saveLists handles its own errors, so true does not prove anything was stored.
	 */
	public static boolean fetchLists() {
		boolean isApplied = true;
		try {
			OkHttpClient client = new OkHttpClient();
			final HttpUrl.Builder urlBuilder = HttpUrl.parse(backendUrl + "/api/lists").newBuilder();
			urlBuilder.addQueryParameter("version", "1.3");
			urlBuilder.addQueryParameter("platform", "android");
			// Sends the language code alone, for example en, so the server can localise names.
			urlBuilder.addQueryParameter("locale", Locale.getDefault().getLanguage());
			Request request = new Request.Builder().url(urlBuilder.build()).build();
			Response response = null;
			try {
				response = client.newCall(request).execute();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Null is possible only after the IOException above was caught.
			if (response == null) {
				return false;
			}
			String resp = response.body().string();
			Timber.d("API_LOG RESP:" + resp);
			JSONObject json = new JSONObject(resp);
			saveLists(json);
		} catch (JSONException e) {
			e.printStackTrace();
			isApplied = false;
		} catch (IOException e) {
			e.printStackTrace();
			isApplied = false;
		}
		return isApplied;
	}
	/**
	 * Returns false when there is nothing to send, when any step throws, or when the reply lacks
	 * ok 1. Counts are cleared only after success, so a failed upload is retried later with the
	 * totals accumulated since.
	 */
	public static boolean sendStatistics() {
		boolean isApplied = false;
		try {
			JSONObject json = buildStatistics();
			if (json == null) return isApplied;
			Timber.d("STAT_LOG STAT:" + json.toString());
			final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			OkHttpClient client = new OkHttpClient();
			RequestBody body = RequestBody.create(JSON, json.toString());
			Request request = new Request.Builder()
					.url(backendUrl + "/api/stat")
					.post(body)
					.build();
			Response response = client.newCall(request).execute();
			JSONObject resp = new JSONObject(response.body().string());
			Timber.d("STAT_LOG " + resp.toString());
			// A missing ok field defaults to 0 and counts as a failure.
			int ok = resp.optInt("ok", 0);
			if (ok == 1) {
				isApplied = true;
			} else {
				// The exception is caught just below, so a bad status is logged the same way as a
				// network error.
				throw new Exception("Invalid server status");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isApplied) {
			clearStatistics();
		}
		return isApplied;
	}
	/**
	 * Output maps sounds' server ids and mixes' ids, as strings, to play counts, e.g.
	 * {"playings":{"17":3},"playlists":{"2":1}}. Sound stats whose sound no longer exists are
	 * dropped.
	 */
	private static JSONObject buildStatistics() {
		Realm realm = Realm.getDefaultInstance();
		boolean isOk = true;
		JSONObject finalObject = new JSONObject();
		JSONObject playingObject = new JSONObject();
		JSONObject playlistObject = new JSONObject();
		try {
			RealmResults<SoundPlayStat> soundStats = realm.where(SoundPlayStat.class).findAll();
			RealmResults<PlaylistPlayStat> playlistStats = realm.where(PlaylistPlayStat.class).findAll();
			for (int i = 0; i < soundStats.size(); i++) {
				// Stats hold the local sound id but are reported under the server id; if two stats
				// map to one server id, put keeps only the later count.
				Sound sound = realm.where(Sound.class).equalTo("id", soundStats.get(i).getSoundId()).findFirst();
				if (sound != null) {
					playingObject.put(String.valueOf(sound.getServerId()) , soundStats.get(i).getCount());
				}
			}
			for (int i = 0; i < playlistStats.size(); i++) {
				playlistObject.put(playlistStats.get(i).getSoundId(), playlistStats.get(i).getCount());
			}
			// With nothing recorded, the result is null and sendStatistics makes no request.
			if (playingObject.length() == 0 && playlistObject.length() == 0) {
				throw new Exception("Empty statistic content");
			}
			finalObject.put("playings", playingObject);
			finalObject.put("playlists", playlistObject);
		} catch (JSONException e) {
			e.printStackTrace();
			isOk = false;
		} catch (Exception e) {
			e.printStackTrace();
			isOk = false;
		} finally {
			realm.close();
		}
		return isOk ? finalObject : null;
	}
	private static void clearStatistics() {
		Realm realm = Realm.getDefaultInstance();
		try {
			realm.beginTransaction();
			realm.delete(SoundPlayStat.class);
			realm.delete(PlaylistPlayStat.class);
			realm.commitTransaction();
		} finally {
			realm.close();
		}
	}
	/**
	 * Expects sounds as an object keyed by numeric server ids, each with tag, name, sound and
	 * image, and categories as an array with key, name and optional items of server ids. Sounds
	 * are written first, in their own transaction, so the category links below can find them.
	 */
	private static void saveLists(JSONObject json) {
		Realm realm = Realm.getDefaultInstance();
		try {
			if (!json.isNull("sounds")) {
				realm.beginTransaction();
				JSONObject sounds = json.getJSONObject("sounds");

				Iterator iter = sounds.keys();
				while (iter.hasNext()) {
					String id = (String) iter.next();
					// A non-numeric key throws here and is swallowed by the outer catch.
					long serverId = Long.parseLong(id);
					String localId = SoundDownloads.downloadedKey(serverId);
					JSONObject sound = sounds.getJSONObject(String.valueOf(serverId));

					// Existing sounds are matched by title against the server's tag rather than by
					// id.
					Sound current = realm.where(Sound.class)
							.equalTo("title", sound.getString("tag"))
							.findFirst();

					// A built-in sound keeps its local record and only gains the server id, which
					// lets categories link to it by serverId.
					if (current != null && current.isBuiltIn()) {
						Timber.d("SAVE_LOG BUILT_IN SOUND UPDATE SERVER ID. LOCAL_ID: " + current.getId() + " SERVER_ID: "  + serverId);
						current.setServerId(serverId);
						realm.copyToRealmOrUpdate(current);
					} else {
						Timber.d("SAVE_LOG SID:" + localId);

						Sound toSave = new Sound();
						toSave.setId(localId);
						toSave.setServerId(serverId);
						toSave.setBuiltIn(false);
						toSave.setTitle(sound.getString("tag"));
						toSave.setName(sound.getString("name"));
						toSave.setLocalPath(SoundDownloads.localPath(toSave.getId()));
						toSave.setRemotePath(sound.getString("sound"));
						// The download flag and last reward time come from the sound matched by
						// tag, so a re-sync keeps them.
						toSave.setDownloaded(current != null ? current.isDownloaded() : false);
						toSave.setSmallImageUrl(sound.getString("image"));
						toSave.setLargeImageUrl(sound.getString("image"));
						toSave.setRewarded(true);
						toSave.setLastRewardViewed(current != null ? current.getLastRewardViewed() : 0);
						realm.copyToRealmOrUpdate(toSave);
					}
				}
				realm.commitTransaction();
			}
			if (!json.isNull("categories")) {
				realm.beginTransaction();
				JSONArray categories = json.getJSONArray("categories");
				for (int i = 0; i < categories.length(); i++) {
					JSONObject category = categories.getJSONObject(i);
					String id = category.getString("key");
					SoundCategory soundCategory = realm.where(SoundCategory.class).equalTo("key", id).findFirst();
					// A missing category is created with the server's name, but an existing one
					// keeps its stored name.
					if (soundCategory == null) {
						soundCategory = new SoundCategory(id, category.getString("name"));
					}
					JSONArray sounds = null;
					if (!category.isNull("items")) {
						sounds = category.getJSONArray("items");
					}
					// Without items, the category's current sounds are left as they are; with
					// items, the list is rebuilt, and server ids with no local sound are skipped.
					if (sounds != null) {
						soundCategory.getSounds().clear();
						for (int j = 0; j < sounds.length(); j++) {
							long soundServerId = sounds.getInt(j);
							Sound sound = realm.where(Sound.class).equalTo("serverId", soundServerId).findFirst();
							if (sound == null) continue;
								soundCategory.getSounds().add(sound);
								Timber.d("SAVE_LOG LINK SOUND " + soundServerId + " TO CATEGORY " + id);
						}
					}
					realm.copyToRealmOrUpdate(soundCategory);
				}
				realm.commitTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			realm.close();
		}
	}
}
