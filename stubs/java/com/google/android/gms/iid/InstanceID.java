package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google's instance ID service (not rebuilt here): this app instance's id, kept in its
 * preferences, and a new token for it and a sender at each request.
 */
public class InstanceID {
	private final String m_sId;

	private InstanceID(String sId) {
		m_sId = sId;
	}

	public static InstanceID getInstance(Context context) {
		SharedPreferences store = context.getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
		String sId = store.getString("id", null);
		if (sId == null) {
			sId = UUID.randomUUID().toString();
			store.edit().putString("id", sId).commit();
		}
		return new InstanceID(sId);
	}

	public String getToken(String authorizedEntity, String scope) throws IOException {
		return m_sId + ":" + scope + ":" + UUID.nameUUIDFromBytes(authorizedEntity.getBytes()) + ":" + UUID.randomUUID();
	}
}
