/*
 * Registers the device with Google Cloud Messaging in a background AsyncTask and sends the
 * resulting id to the server's device endpoint. Only when the server answers with status true does
 * it save the id and the current app version code into AppSession and to disk. getRegistrationId
 * treats a stored id as absent when none is saved or when the saved version differs from the
 * installed one. The gcm client is a static shared between iniciar and the background task.
 */
package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenreza.calculadorasimetria.AppSession;
import com.zenreza.calculadorasimetria.domain.StatusMsg;
import com.zenreza.calculadorasimetria.service.JsonWebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GoogleGCMFetcher {

    /**
     * Set in iniciar and fetched again inside the task if it is still null.
     */
    private static GoogleCloudMessaging gcm;
    private static final String TAG = "[fitcalc.example - GoogleGCMFetcher]";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static void iniciar(Context context){
        gcm = GoogleCloudMessaging.getInstance(context);
        String regid = getRegistrationId(context);

        registerInBackground(context, regid);
    }

    /**
     * Returns "" when no id is stored or the version changed; for example, saved version 3 with
     * installed version 4 gives "". AppSession.pushRegId must be non-null.
     */
    private static String getRegistrationId(Context context) {
        String registrationId = AppSession.pushRegId;
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        int registeredVersion = AppSession.appVersion;
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Returns versionCode of this app's own package. That lookup is not expected to fail, so the
     * checked exception is turned into an unchecked one.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * doInBackground runs off the main thread, which lets the blocking register call and the
     * network request in webGet run there. No onPostExecute is defined, so the returned message is
     * not shown anywhere.
     */
    private static void registerInBackground(final Context context, String regid) {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected String doInBackground(Object... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // Blocks until GCM answers and throws IOException on failure; the catch below
                    // then leaves nothing stored.
                    String regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    boolean gravadoNoServidor = sendRegistrationIdToBackend(regid);
                    // The id is stored only after the server confirms it, so a failed save keeps
                    // the old session values.
                    if(gravadoNoServidor){
                        storeRegistrationId(context, regid);
                    }
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }

                return msg;
            }
        }.execute(null, null, null);
    }

    /**
     * Sends the id as query parameter "devideID" through webGet. The server must reply with JSON
     * holding "message" and a boolean "status". For example {"status":true,"message":"ok"} yields
     * true, while a null or unparsable response yields false.
     */
    private static boolean sendRegistrationIdToBackend(String regid) {
        JsonWebService webService = new JsonWebService();
        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("devideID", regid);
        StatusMsg statusMsg = new StatusMsg();
        String response = webService.webGet(JsonWebService.MTDSalvarDevice, parametros);

        if (response == null) {
            statusMsg.msg = "[OFFLINE]";
            statusMsg.status = false;
        } else {
            try {
                JSONObject o1 = new JSONObject(response);
                statusMsg.msg = o1.get("message").toString();
                statusMsg.status = o1.getBoolean("status");
            } catch (Exception e) {
                statusMsg.status = false;
            }
        }

        return statusMsg.status;
    }

    /**
     * Both the id and the version are saved so getRegistrationId can detect a later upgrade.
     */
    private static void storeRegistrationId(Context context, String regId) {
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        AppSession.pushRegId = regId;
        AppSession.appVersion = appVersion;
        AppSession.armazenarSessaoEmDisco(context);
    }
}
