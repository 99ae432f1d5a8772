package com.ixdario.appsdk.commlib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "message" extra of a UAF client reply: a JSON object whose uafProtocolMessage holds the UAF
 * message and whose additionalData holds what the client sends besides.
 */
final class UAFMessage {

    String fidoResponse;

    String responseParams;

    UAFMessage(String messageJson) {
        try {
            // Null text, or JSON that is not an object, ends in the catch: fidoResponse is then
            // the raw text and responseParams stays null.
            JSONObject message = new JSONObject(messageJson);
            // The null fallback gives null when the key is missing.
            fidoResponse = message.optString("uafProtocolMessage", null);
            Object additionalData = message.opt("additionalData");
            // additionalData is passed on as JSON text, whatever its type.
            responseParams = additionalData == null ? null : additionalData.toString();
        } catch (JSONException | NullPointerException e) {
            // not a UAF message object: keep the text as the response itself
            fidoResponse = messageJson;
        }
    }
}
