package com.brivirel.sleeptimer.network;

import b.aa;
import b.s;
import b.u;
import b.v;
import b.y;
import b.z;

import com.brivirel.sleeptimer.data.PlaylistPlayStat;
import com.brivirel.sleeptimer.data.Sound;
import com.brivirel.sleeptimer.data.SoundCategory;
import com.brivirel.sleeptimer.data.SoundDownloads;
import com.brivirel.sleeptimer.data.SoundPlayStat;

import io.realm.l;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSync {
	/**
	 * Returns false when the request throws or the body is not valid JSON. Failures inside
	 * saveLists are caught there, so they still return true.
	 */
	public static boolean fetchLists() {
		boolean isApplied = true;
		try {
			v client = new v();
			final s.a_2 urlBuilder = s.e("https://backend.example/api/lists").n();
			urlBuilder.a("version", "1.3");
			urlBuilder.a("platform", "android");
			urlBuilder.a("locale", Locale.getDefault().getLanguage());
			y request = new y.a_2().a(urlBuilder.c()).a();
			aa response = null;
			try {
				response = client.a(request).a();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// An IOException from the call is printed and leaves response null, so it ends here as
			// false.
			if (response == null) {
				return false;
			}
			String resp = response.h().f();
			d.a.a_2.a("API_LOG RESP:" + resp);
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
	 * Statistics are cleared only after the server answers with ok == 1. Any other outcome keeps
	 * them for the next call.
	 */
	public static boolean sendStatistics() {
		boolean isApplied = false;
		try {
			JSONObject json = buildStatistics();
			// Null covers both "nothing recorded" and "building failed", and no request is sent in
			// either case.
			if (json == null) return isApplied;
			d.a.a_2.a("STAT_LOG STAT:" + json.toString());
			final u JSON = u.a("application/json; charset=utf-8");
			v client = new v();
			z body = z.a(JSON, json.toString());
			y request = new y.a_2()
					.a("https://backend.example/api/stat")
					.a(body)
					.a();
			aa response = client.a(request).a();
			JSONObject resp = new JSONObject(response.h().f());
			d.a.a_2.a("STAT_LOG " + resp.toString());
			int ok = resp.optInt("ok", 0);
			if (ok == 1) {
				isApplied = true;
			} else {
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
	 * Output maps server ids, as strings, to play counts, e.g.
	 * {"playings":{"17":3},"playlists":{...}}. Stats whose sound no longer exists are dropped.
	 */
	private static JSONObject buildStatistics() {
		l realm = l.m();
		boolean isOk = true;
		JSONObject finalObject = new JSONObject();
		JSONObject playingObject = new JSONObject();
		JSONObject playlistObject = new JSONObject();
		try {
			io.realm.v<SoundPlayStat> soundStats = realm.a(SoundPlayStat.class).a();
			io.realm.v<PlaylistPlayStat> playlistStats = realm.a(PlaylistPlayStat.class).a();
			for (int i = 0; i < soundStats.size(); i++) {
				Sound sound = realm.a(Sound.class).a("id", soundStats.a(i).getSoundId()).c();
				if (sound != null) {
					playingObject.put(String.valueOf(sound.getServerId()) , soundStats.a(i).getCount());
				}
			}
			for (int i = 0; i < playlistStats.size(); i++) {
				Sound sound = realm.a(Sound.class).a("id", soundStats.a(i).getSoundId()).c();
				if (sound != null) {
					playlistObject.put(String.valueOf(sound.getServerId()) , playlistStats.a(i).getCount());
				}
			}
			// Throwing here turns an empty report into a null result, so sendStatistics posts
			// nothing.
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
			// The realm is closed on every path, including the early throw.
			realm.close();
		}
		return isOk ? finalObject : null;
	}
	private static void clearStatistics() {
		l realm = l.m();
		try {
			realm.b();
			realm.b(SoundPlayStat.class);
			realm.b(PlaylistPlayStat.class);
			realm.c();
		} finally {
			realm.close();
		}
	}
	private static void saveLists(JSONObject json) {
		l realm = l.m();
		try {
			// Sounds are stored before categories because category items are resolved by serverId
			// against stored sounds.
			if (!json.isNull("sounds")) {
				realm.b();
				JSONObject sounds = json.getJSONObject("sounds");

				Iterator iter = sounds.keys();
				while (iter.hasNext()) {
					String id = (String) iter.next();
					// A key that is not numeric throws NumberFormatException. It is caught by the
					// outer handler and skips the remaining sections.
					long serverId = Long.parseLong(id);
					String localId = SoundDownloads.downloadedKey(serverId);
					JSONObject sound = sounds.getJSONObject(String.valueOf(serverId));

					// The existing record is matched by tag, not by id, so a built-in sound with
					// the same tag is found even though its local id differs.
					Sound current = realm.a(Sound.class)
							.a("tag", sound.getString("tag"))
							.c();

					// Built-in sounds keep their local id and data, and only gain the server id.
					if (current != null && current.isBuiltIn()) {
						d.a.a_2.a("SAVE_LOG BUILT_IN SOUND UPDATE SERVER ID. LOCAL_ID: " + current.getId() + " SERVER_ID: "  + serverId);
						current.setServerId(serverId);
						realm.c(current);
					} else {
						d.a.a_2.a("SAVE_LOG SID:" + localId);

						Sound toSave = new Sound();
						toSave.setId(localId);
						toSave.setServerId(serverId);
						toSave.setBuiltIn(false);
						toSave.setTitle(sound.getString("tag"));
						toSave.setName(sound.getString("name"));
						toSave.setLocalPath(SoundDownloads.localPath(toSave.getId()));
						toSave.setRemotePath(sound.getString("sound"));
						// A replaced record keeps the download flag and last reward time of the
						// matched record, so re-syncing does not reset them.
						toSave.setDownloaded(current != null ? current.isDownloaded() : false);
						toSave.setSmallImageUrl(sound.getString("image"));
						toSave.setLargeImageUrl(sound.getString("image"));
						toSave.setRewarded(true);
						toSave.setLastRewardViewed(current != null ? current.getLastRewardViewed() : 0);
						realm.c(toSave);
					}
				}
				realm.c();
			}
			if (!json.isNull("categories")) {
				realm.b();
				JSONArray categories = json.getJSONArray("categories");
				for (int i = 0; i < categories.length(); i++) {
					JSONObject category = categories.getJSONObject(i);
					String id = category.getString("key");
					SoundCategory soundCategory = realm.a(SoundCategory.class).a("id", id).c();
					// An existing category keeps its stored name, and the name from the response
					// is used only when creating a new one.
					if (soundCategory == null) {
						soundCategory = new SoundCategory(id, category.getString("name"));
					}
					JSONArray sounds = null;
					// A missing or null "items" leaves the category's current links untouched. A
					// present list replaces them.
					if (!category.isNull("items")) {
						sounds = category.getJSONArray("items");
					}
					if (sounds != null) {
						soundCategory.getSounds().clear();
						for (int j = 0; j < sounds.length(); j++) {
							long soundServerId = sounds.getInt(j);
							Sound sound = realm.a(Sound.class).a("serverId", soundServerId).c();
							// Ids with no stored sound are skipped rather than failing the
							// category.
							if (sound == null) continue;
								soundCategory.getSounds().a(sound);
								d.a.a_2.a("SAVE_LOG LINK SOUND " + soundServerId + " TO CATEGORY " + id);
						}
					}
					realm.c(soundCategory);
				}
				realm.c();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			realm.close();
		}
	}
}
