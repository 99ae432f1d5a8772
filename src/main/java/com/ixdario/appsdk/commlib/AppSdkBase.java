package com.ixdario.appsdk.commlib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdario.appsdk.FidoOut;
import com.ixdario.appsdk.commlib.api.FidoStatus;
import com.ixdario.appsdk.commlib.api.IAppSDK;
import com.ixdario.appsdk.commlib.api.ICommunicationClientResponse;
import com.ixdario.appsdk.util.Logger2;

import java.util.concurrent.Semaphore;

import org.fidoalliance.aidl.IUAFResponseListener;

/**
 * Base implementation of <code>IAppSDK</code>, with listeners that receive responses
 * and release a semaphore when a response has arrived.
 *
 * @see IAppSDK
 */
public class AppSdkBase implements IAppSDK {

    private static final String logTag = AppSdkBase.class.getSimpleName() + "_fido";
    protected FidoOut response;
    /**
     * Starts with zero permits and is fair, so a waiter blocks until a listener releases once per
     * response received.
     */
    protected Semaphore responseSignal = new Semaphore(0, true);

    /**
     * Never returns null: every malformed case yields a FidoOut whose status stays PROTOCOL_ERROR,
     * with the reason logged. UafIntentClient and IntentHelperActivity read replies with it too.
     */
    static FidoOut parseResponse(Intent intent) {
        String msg = null;

        FidoOut fidoOut = new FidoOut();
        fidoOut.fidoStatus = FidoStatus.PROTOCOL_ERROR;

        // The do/while(false) lets each failed check break out to the single log-and-return at the
        // end.
        do {
            if (intent == null) {
                msg = "Malformed response: data is missing";
                break;
            }

            Bundle extras = intent.getExtras();
            if (extras == null) {
                msg = "Malformed response: data.extras is missing";
                break;
            }

            // componentName is only checked for presence; its value is never read here.
            if (!extras.containsKey("componentName")) {
                msg = "Malformed response: mandatory field IEN_COMPONENT_NAME is missing";
                break;
            }

            if (!extras.containsKey("errorCode")) {
                msg = "Malformed response: mandatory field IEN_ERROR_CODE is missing";
                break;
            }


            if (!extras.containsKey("UAFIntentType")) {
                msg = "Malformed response: mandatory field IEN_UAF_INTENT_TYPE is missing";
                break;
            }

            String intentTypeName = extras.getString("UAFIntentType");
            UAFIntentType intentType;
            // valueOf is case-sensitive and throws on an unknown name, or on a null string.
            try {
                intentType = UAFIntentType.valueOf(intentTypeName);
            } catch (IllegalArgumentException | NullPointerException e) {
                msg = "Malformed response: unknown IEN_UAF_INTENT_TYPE " + intentTypeName;
                break;
            }

            // Request types carry no payload, so they fall through straight to reading the error
            // code.
            switch (intentType) {
                case DISCOVER:
                case CHECK_POLICY:
                case UAF_OPERATION:
                    break;
                case DISCOVER_RESULT:
                    if (extras.containsKey("discoveryData")) {
                        fidoOut.discoveryData = extras.getString("discoveryData");
                    } else {
                        Logger2.log(logTag, "IEN_DISCOVERY_DATA is not set");
                    }

                    break;
                case CHECK_POLICY_RESULT:
                case UAF_OPERATION_RESULT:
                    if (extras.containsKey("message")) {
                        String messageJson = intent.getExtras().getString("message");
                        // fidoResponse and responseParams are taken from the UAFMessage built from
                        // the "message" string.
                        UAFMessage uafMessage = new UAFMessage(messageJson);
                        fidoOut.fidoResponse = uafMessage.fidoResponse;
                        fidoOut.responseParams = uafMessage.responseParams;
                    } else {
                        Logger2.log(logTag, "IEN_MESSAGE is not set");
                    }

                    break;
                default:
                    // Unsupported type: report and return without reading the error code
                    msg = "Unsupported IEN_UAF_INTENT_TYPE " + intentType;
                    Logger2.log(logTag, msg);
                    return fidoOut;
            }


            return parseResponseErrorCode(extras, fidoOut);
        }
        while (false);

        Logger2.log(logTag, msg);

        return fidoOut;
    }

    private static FidoOut parseResponseErrorCode(Bundle extras, FidoOut fidoOut) {
        // getShort returns 0 when the value is stored under a different type, so the status then
        // comes from code 0.
        short errorCode = extras.getShort("errorCode");

        fidoOut.fidoStatus = UafIntentClient.fromErrorCode(errorCode);
        Logger2.log(logTag, "fidoStatus:"+ fidoOut.fidoStatus);
        return fidoOut;
    }

    /**
     * Base processing; logs an error when no context is given and returns an empty result.
     *
     * @param callingContext  The calling context
     * @param appSdkContext   FIDO Context Extension
     * @return FIDO Client Response Extension
     */
    @Override
    public FidoOut process(Context callingContext, Object appSdkContext) {
        // A null context is only logged; an empty FidoOut is returned either way.
        if(callingContext == null){
            Logger2.log(logTag, "AppSdkBase process is error");
        }
        return new FidoOut();
    }

    /**
     * Listener that receives a ready <code>FidoOut</code> response.
     */
    public final class NormalResponseListener implements ICommunicationClientResponse {

        @Override
        public final void onResponse(Object uafFacetResult) {
            Logger2.log(logTag, "AppSDKBase Response Received => NORMAL");
            // A null result leaves the previous response in place but still releases the waiter.
            if (uafFacetResult != null) {
                response = (FidoOut) uafFacetResult;
            }
            // Release happens after response is assigned so a thread woken by the semaphore sees
            // the new value.
            responseSignal.release();
            Logger2.log(logTag, "AppSDKBase Response Notified => NORMAL");
        }

    }

    /**
     * Listener that receives the response as an <code>Intent</code> from the service.
     */
    public final class IntentResponseListener extends IUAFResponseListener.Stub
            implements ICommunicationClientResponse {

        @Override
        public final void onResponse(final Object uafFacetResult) {
        }

        @Override
        public final void onResult(Intent uafFacetResult) {
            Logger2.log(logTag, "AppSDKBase Response Received => Service");
            // Parsing runs before release so the waiter never reads a half-built response.
            response = parseResponse(uafFacetResult);
            responseSignal.release();
            Logger2.log(logTag, "AppSDKBase Response Notified  => Service");
        }
    }
}
