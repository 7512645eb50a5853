// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuth (members renamed as the app
// calls them): a(credential) = signInWithCredential, b() = signOut, f = current user.
// Sign-in accepts a well-formed Google ID token (a JWT issued by Google) and takes uid, name and
// email from its payload; anything else fails the Task.
package com.google.firebase.auth;

import android.util.Base64;

import O1.l_2;
import O1.n_2;
import P1.c_2;
import P1.e_2;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {
	private static final FirebaseAuth INSTANCE = new FirebaseAuth();

	public volatile l_2 f;

	public static FirebaseAuth getInstance() {
		return INSTANCE;
	}

	public Task<l_2> a(n_2 credential) {
		JSONObject payload;
		try {
			payload = googleIdTokenPayload(credential.a);
		} catch (IllegalArgumentException | JSONException e) {
			return Tasks.forException(new IllegalArgumentException(
					"The supplied auth credential is malformed or has expired. [ " + e.getMessage() + " ]", e));
		}
		e_2 user = new e_2(new c_2(payload.optString("sub"),
				payload.has("name") ? payload.optString("name") : null,
				payload.has("email") ? payload.optString("email") : null));
		f = user;
		return Tasks.forResult(user);
	}

	public void b() {
		f = null;
	}

	private static JSONObject googleIdTokenPayload(String token) throws JSONException {
		if (token == null) {
			throw new IllegalArgumentException("no id token");
		}
		String[] parts = token.split("\\.", -1);
		if (parts.length != 3 || parts[2].isEmpty()) {
			throw new IllegalArgumentException("not a signed JWT");
		}
		JSONObject header = new JSONObject(decode(parts[0]));
		if (!header.has("alg")) {
			throw new IllegalArgumentException("JWT header has no alg");
		}
		JSONObject payload = new JSONObject(decode(parts[1]));
		String iss = payload.optString("iss");
		if (!iss.equals("accounts.google.com") && !iss.equals("https://accounts.google.com")) {
			throw new IllegalArgumentException("not issued by Google: " + iss);
		}
		if (payload.optString("sub").isEmpty()) {
			throw new IllegalArgumentException("no subject");
		}
		return payload;
	}

	private static String decode(String part) {
		return new String(Base64.decode(part, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
				StandardCharsets.UTF_8);
	}
}
