/*
 * Handles a UAF request Intent synchronously. A processor class is loaded by reflection and given
 * the Intent and context, and whatever Intent it returns is parsed and passed to the callback
 * before sendRequest returns. fromErrorCode separately maps numeric UAF error codes to FidoStatus
 * values.
 */
package com.ixdario.appsdk.commlib;

import android.content.Context;
import android.content.Intent;

import com.ixdario.appsdk.commlib.api.FidoStatus;
import com.ixdario.appsdk.commlib.api.ICommunicationClient;
import com.ixdario.appsdk.commlib.api.ICommunicationClientResponse;
import com.ixdario.appsdk.util.Logger2;

import java.lang.reflect.Method;

public class UafIntentClient implements ICommunicationClient {

    private static final String logTag = "f";

    private Context context;

    public UafIntentClient(Context context) {
        this.context = context;
    }

    @Override
    public long sendRequest(String identifier, Object content,
                            ICommunicationClientResponse callback) {
        try {
            Intent intent = (Intent) content;
            // This stays null if any reflective step fails. parseResponse is then still called
            // with null, so the callback is invoked even on failure.
            Intent response = null;
            try {
                // The UAF framework is loaded reflectively; it may be absent at runtime
                Class<?> processorClass = Class
                        .forName("com.noknok.android.uaf.framework.service.UafIntentProcessor");

                // newInstance needs an accessible no-argument constructor. A missing class, a
                // missing method or an exception inside processIntent all land in the catch below
                // and are only logged.
                Object uafIntentProcessor = processorClass.newInstance();
                Method method = processorClass.getMethod("processIntent",
                        Intent.class, Context.class);

                response = (Intent) method.invoke(uafIntentProcessor,
                        intent, context);

                Logger2.debug(logTag, "Response was returned");
            } catch (Exception ex) {
                Logger2.error(logTag,
                        "Failed to receive Uaf response from service  " + ex);
            }
            // Exceptions thrown by parseResponse or by the callback are caught by the outer catch,
            // logged, and not rethrown.
            callback.onResponse(AppSdkBase.parseResponse(response));

        } catch (Exception e) {
            Logger2.error(logTag, "Failed to process Uaf response" + e);
        }

		// Always 0, because no request code is registered: the reply has already been delivered by
		// this point.
		return 0;
	}

    /**
     * Example: 9 and 19 both give KEY_INVALID_PERMANENTLY, while an unlisted code such as 2 is
     * logged and gives PROTOCOL_ERROR.
     */
    public static FidoStatus fromErrorCode(short errorCode) {
        Logger2.info(logTag, "UAF errorCode = " + errorCode);
        FidoStatus status;
        switch (errorCode) {
            case 0:
                status = FidoStatus.SUCCESS;
                break;
            case 1:
                status = FidoStatus.WAIT_USER_ACTION;
                break;
            case 3:
                status = FidoStatus.CANCELED;
                break;
            case 255:
                status = FidoStatus.FAILED;
                break;
            case 5:
                status = FidoStatus.NO_MATCH;
                break;
            case 19:
            case 9:
                status = FidoStatus.KEY_INVALID_PERMANENTLY;
                break;
            case 6:
                status = FidoStatus.PROTOCOL_ERROR;
                break;
            default:
                Logger2.error(logTag, "Unexpected error code (" + errorCode + ") received from the client");
                status = FidoStatus.PROTOCOL_ERROR;
                break;
            // Placing case 7 after default does not change matching, since a switch selects by
            // value. As the last label it needs no break.
            case 7:
                status = FidoStatus.APP_NOT_FOUND;
        }

        return status;
    }


}
