/*
 * Talks to the backend over one shared OkHttpClient. loadConfig fetches the config for this app
 * version and decrypts it with the secret key before parsing. sendEvent wraps an event name, the
 * user id and the app version in a JSON payload, encrypts it and posts it with the API key as a
 * query parameter. reportStats builds on sendEvent and stores the server's JSON answer per user.
 * Every call uses execute(), so each one blocks its calling thread until the answer arrives.
 */
package com.brivirel.am3.config;

import android.app.Application;

import com.brivirel.am3.core.AdSettings;
import com.brivirel.am3.core.Am3Sdk;
import com.brivirel.am3.model.SessionConfig;
import com.brivirel.am3.stats.StatsStore;
import com.brivirel.am3.util.AesCipher;
import com.brivirel.am3.util.DeviceInfo;
import com.brivirel.am3.util.Logger;
import com.brivirel.am3.util.ServerPrefs;

import java.io.IOException;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's only network client: downloads the encrypted session config and sends events, whose
 * payload is encrypted with the secret key, to the frontend.
 */
public class ConfigLoader {
	/**
	 * Shared by every request, so connections are pooled across calls.
	 */
	private final OkHttpClient client = new OkHttpClient();

	public ConfigLoader(Application application) {
	}

	/**
	 * Downloads the config of this app version, decrypts and parses it.
	 *
	 * @return the config, or null on any failure
	 */
	public SessionConfig loadConfig(AdSettings settings) {
		// The data URL pattern receives the API key first and the short app version second as
		// format arguments.
		String url = String.format(Am3Sdk.getConfig().getDataUrlPattern(), settings.getApiKey(),
				DeviceInfo.getInstance().getShortAppVersion());
		// try-with-resources closes the response on every path, including the early null return.
		try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
			if (!response.isSuccessful()) {
				Logger.warn("Config download failed: %d", response.code());
				return null;
			}
			String json = AesCipher.decrypt(response.body().bytes(), settings.getSecretKey());
			// The response is passed along with the decrypted text; any decryption or parse
			// failure lands in the catch below and yields null.
			return new ConfigParser().parse(response, new StringReader(json));
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		}
	}

	/**
	 * Reports the session's counters; the server's answer is kept for the serverData rule.
	 */
	public void reportStats(AdSettings settings, SessionConfig config, StatsStore stats) {
		try {
			JSONObject data = new JSONObject();
			data.put("_e8770c2d6136d928ba6c5ffd47d33754", stats.getSessionNumber());
			data.put("configLoaded", config != null);
			// An answer that is not JSON throws JSONException, which is logged and swallowed, so
			// nothing is saved.
			JSONObject answer = new JSONObject(sendEvent("stats", settings, data));
			ServerPrefs.getInstance(settings.getUserId()).save(answer);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Posts an event with its data to the frontend.
	 *
	 * @return the body of the answer
	 */
	public String sendEvent(String event, AdSettings settings, JSONObject data) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, JSONException {
		JSONObject payload = new JSONObject();
		payload.put("event", event);
		payload.put("userId", settings.getUserId());
		payload.put("version", DeviceInfo.getInstance().getVersionName());
		// With null data the payload simply has no data field.
		if (data != null) {
			payload.put("data", data);
		}
		// The whole payload, including the event name and user id, is encrypted and posted as raw
		// bytes.
		byte[] body = AesCipher.encrypt(payload.toString(), settings.getSecretKey());
		// addQueryParameter encodes the API key, unlike plain string joining.
		HttpUrl url = HttpUrl.parse(Am3Sdk.getConfig().getFrontendUrl()).newBuilder()
				.addQueryParameter("key", settings.getApiKey())
				.build();
		Request request = new Request.Builder()
				.url(url)
				.post(RequestBody.create(MediaType.parse("application/octet-stream"), body))
				.build();
		try (Response response = client.newCall(request).execute()) {
			return response.body().string();
		}
	}

	public void send(Request request) throws IOException {
		// The response body is never read; closing it at once releases the connection.
		client.newCall(request).execute().close();
	}
}
