package com.prilalix;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.unity3d.player.UnityPlayer;

/**
 * Static helper that calls the Play Age Signals API from Unity's C#
 * (via AndroidJavaClass) and sends the result back through
 * UnitySendMessage().
 */
public final class AgeSignalsHelper {

    private static final String TAG = "AgeSignalsHelper";

    // Status codes sent to the C# layer.
    private static final int STATUS_VERIFIED                      = 0;
    private static final int STATUS_SUPERVISED                    = 1;
    private static final int STATUS_SUPERVISED_APPROVAL_PENDING   = 2;
    private static final int STATUS_SUPERVISED_APPROVAL_DENIED    = 3;
    private static final int STATUS_UNKNOWN                       = 4;
    private static final int STATUS_DECLARED                      = 5;
    /**
     * 99 marks a status that was absent or not one of the codes above.
     */
    private static final int STATUS_NULL                          = 99;

    /** Field for test injection. null = use real AgeSignalsManagerFactory. */
    private static AgeSignalsManager sInjectedManager = null;

    /** Allows tests to inject a fake manager. Call with null to reset. */
    static void setManager(AgeSignalsManager manager) {
        // The injected manager stays in use for all later calls until this is called with null.
        sInjectedManager = manager;
        Log.d(TAG, "AgeSignalsManager injected: " + (manager != null ? manager.getClass().getSimpleName() : "null (reset to real)"));
    }

    /**
     * Calls the Play Age Signals API asynchronously and dispatches the result
     * to the specified Unity GameObject.
     *
     * Results are delivered back via:
     *   UnityPlayer.UnitySendMessage(callbackGameObject, "OnAgeSignalsResult", json)
     *
     * @param context            Context (unwrapped to ApplicationContext internally).
     * @param callbackGameObject Name of the GameObject in the current Unity scene
     *                           that has a public void OnAgeSignalsResult(string json) method.
     */
    public static void checkAgeSignals(Context context, final String callbackGameObject) {
        try {
            // The static field is read once into a local so a reset between the null check and the
            // use cannot yield null.
            AgeSignalsManager injected = sInjectedManager;
            // Without an injected manager, context must be non-null. The manager is built from the
            // application context, not the one passed in.
            AgeSignalsManager manager = injected != null
                ? injected
                : AgeSignalsManagerFactory.create(context.getApplicationContext());
            AgeSignalsRequest request = AgeSignalsRequest.builder().build();

            // Listeners added without an executor run on the main thread.
            manager.checkAgeSignals(request)
                .addOnSuccessListener(new OnSuccessListener<AgeSignalsResult>() {
                    @Override
                    public void onSuccess(AgeSignalsResult result) {
                        try {
                            String json = buildSuccessJson(result);
                            Log.d(TAG, "checkAgeSignals success: " + json);
                            UnityPlayer.UnitySendMessage(callbackGameObject, "OnAgeSignalsResult", json);
                        } catch (Exception e) {
                            Log.e(TAG, "onSuccess serialisation error", e);
                            // A failure while building the JSON is reported as an error payload
                            // instead of leaving C# without a reply.
                            sendError(callbackGameObject, "Serialisation error: " + e.getMessage());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "checkAgeSignals failed", e);
                        sendError(callbackGameObject, "Play Age Signals API failure: " + e.getMessage());
                    }
                });
        } catch (Exception e) {
            // Setup exceptions, such as a null context or a failing factory, still reach C#
            // through the same OnAgeSignalsResult callback.
            Log.e(TAG, "checkAgeSignals setup error", e);
            sendError(callbackGameObject, "Setup error: " + e.getMessage());
        }
    }

    /** Builds the JSON payload for a successful Play API response. */
    private static String buildSuccessJson(AgeSignalsResult result) {
        // A missing install id is sent as an empty string, never as JSON null.
        String installId   = result.installId() != null ? result.installId() : "";
        // Missing age bounds are reported as -1.
        int    ageLower     = result.ageLower() != null ? result.ageLower() : -1;
        int    ageUpper     = result.ageUpper() != null ? result.ageUpper() : -1;
        Integer status      = result.userStatus();
        int    userStatus   = status != null
                ? status
                : STATUS_NULL;
        if (userStatus != STATUS_VERIFIED
                && userStatus != STATUS_SUPERVISED
                && userStatus != STATUS_SUPERVISED_APPROVAL_PENDING
                && userStatus != STATUS_SUPERVISED_APPROVAL_DENIED
                && userStatus != STATUS_DECLARED
                && userStatus != STATUS_UNKNOWN) {
            Log.e(TAG, "checkAgeSignals unsupported status value: " + userStatus);
            // Any status outside the six known codes is mapped to 99, so the C# side only ever
            // sees the known codes or 99.
            userStatus = STATUS_NULL;
        }

        return "{"
            + "\"success\":true,"
            + "\"installId\":\"" + escapeJson(installId) + "\","
            + "\"ageLower\":"   + ageLower   + ","
            + "\"ageUpper\":"   + ageUpper   + ","
            + "\"status\":"     + userStatus  + ","
            + "\"error\":\"\""
            + "}";
    }

    private static void sendError(String callbackGameObject, String errorMessage) {
        // Error payloads keep the same fields as success payloads so C# can parse one shape. They
        // report status 4 (unknown), not 99, with success false.
        String json = "{"
            + "\"success\":false,"
            + "\"installId\":\"\","
            + "\"ageLower\":-1,"
            + "\"ageUpper\":-1,"
            + "\"status\":"   + STATUS_UNKNOWN + ","
            + "\"error\":\"" + escapeJson(errorMessage) + "\""
            + "}";
        UnityPlayer.UnitySendMessage(callbackGameObject, "OnAgeSignalsResult", json);
    }

    private static String escapeJson(String s) {
        if (s == null) return "";
        // Backslashes must be escaped first. Otherwise the backslashes added for quotes and
        // newlines would be doubled again.
        return s.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }
}
