/*
 * Gathers authenticator details from an SDK class that is reached only through reflection and
 * returns them as a JSON array. A caller builds the task with a Context and calls getCertInfo,
 * which hands that Context to the SDK's init before any other SDK call. Each SDK step gates the
 * next: init, then checkStatus, then the device ID and info. A failed init or status check yields
 * an empty array, a null or empty authenticator list yields null, and an exception returns
 * whatever entries were added before it.
 */
package com.ixdario.appsdk.cert;

import android.content.Context;

import com.ixdario.appsdk.util.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;

public final class CertGetInfoTask {
    private Context context;

    public CertGetInfoTask(Context context) {
        this.context = context;
    }

    // Queries the optional cert SDK via reflection and collects one entry per authenticator.
    public final JSONArray getCertInfo() {
        JSONArray certInfo = new JSONArray();
        JSONObject cert;
        try {
            Class<?> CerAppSdk = Class.forName("com.ixdario.android.appsdk.CerAppSdk");
            Method getInstance = CerAppSdk.getDeclaredMethod("getInstance");
            Object sdk = getInstance.invoke(null);
            Method init = CerAppSdk.getDeclaredMethod("init", Context.class);
            // Unboxing init's result means a null return throws and lands in the catch.
            if ((boolean) (Boolean) init.invoke(sdk, context)) {
                Method checkStatus = CerAppSdk.getDeclaredMethod("checkStatus");
                if ((boolean) (Boolean) checkStatus.invoke(sdk)) {
                    String deviceId = (String) CerAppSdk.getDeclaredMethod("getDeviceID").invoke(sdk);
                    Method getInfo = CerAppSdk.getDeclaredMethod("getInfo");
                    Object info = getInfo.invoke(sdk);
                    Class<?> infoClass = info.getClass();
                    // getField sees public fields, inherited ones included, while the
                    // per-authenticator lookups below use getDeclaredField, which sees only fields
                    // declared on the runtime class itself.
                    Object objAuthenticator = infoClass.getField("authenticator").get(info);
                    if (objAuthenticator != null) {
                        Object[] authenticators = (Object[]) objAuthenticator;
                        if (authenticators.length != 0) {
                            for (Object authenticator : authenticators) {
                                cert = new JSONObject();
                                cert.put("aaid", authenticator.getClass().getDeclaredField("aaid").get(authenticator));
                                cert.put("authenticatorIndex", authenticator.getClass().getDeclaredField("authenticatorIndex").get(authenticator));
                                // Casting an Object to long first casts it to Long, so the field
                                // must hold a Long or a ClassCastException ends the loop through
                                // the catch; the short casts below likewise need a Short.
                                cert.put("userVerification", (long) authenticator.getClass().getDeclaredField("userVerification").get(authenticator));
                                cert.put("authenticationAlgorithm", (short) authenticator.getClass().getDeclaredField("authenticationAlgorithm").get(authenticator));
                                cert.put("keyProtection", (short) authenticator.getClass().getDeclaredField("keyProtection").get(authenticator));
                                // The device ID is fetched once, so every entry carries the same
                                // value.
                                cert.put("deviceId", deviceId);
                                certInfo.put(cert);
                            }
                        } else {
                            Logger2.d("CertGetInfoTask", "Cert authenticators is null, or get cert authenticators failed.");
                            return null;
                        }
                    } else {
                        Logger2.d("CertGetInfoTask", "Cert authenticators is null, or get cert authenticators failed.");
                        return null;
                    }
                } else {
                    Logger2.d("CertGetInfoTask", "Cert GET_INFO process FAILED");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.d("CertGetInfoTask", "Cert GET_INFO processing exception occurred.");
        }
        // Still empty when init returns false.
        return certInfo;
    }
}
