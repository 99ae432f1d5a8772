package com.ixdario.appsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ixdario.appsdk.utils.SHAUtil;

import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gesture manager
 *  
 */
public class GestureManager
{
    /** Transaction text key */
    public static final String KEY_TRANSACTION_TEXT = "KEY_TRANSACTION_TEXT";
    
    /** Instance of gesture manager */
    private static GestureManager instance;
    
    /** Tag for log */
    private static final String TAG = "GestureManager";
    
    /** The semaphore lock */
    private Semaphore semLock;
    
    /** Request code */
    private int requestCode;
    
    /** Target activity class */
    private Class<?> targetActivityClazz;
    
    /** (non-Javadoc)
     * Password which switch from gesture */
    private String password;

    /*
     * (non-Javadoc) Constructors
     */
    private GestureManager()
    {
        // Zero means no gesture screen has been configured. assembleFidoIn then returns null
        // without launching anything.
        requestCode = 0;
        // Starts with no permits, so acquire blocks until setPassword or userPressBack releases
        // one. A release with no waiter leaves a permit that lets the next acquire return at once.
        semLock = new Semaphore(0, true);
    }
    
    /**
     * To acquire the lock to wait for the gesture result.
     *  
     */
    private void acquireLock()
    {
        try
        {
            semLock.acquire();
        }
        catch (InterruptedException e)
        {
            // After an interrupt the password is cleared, so assembleFidoIn sees it empty and
            // returns null as for a cancel.
            e.printStackTrace();
            // An interrupted wait is a cancel: no gesture is used.
            cleanPassword();
        }
    }
    
    /**
     * Get the instance for gesture manager
     * 
     * @return gesture manager instance
     */
    public static GestureManager getInstance()
    {
        if (instance == null)
        {
            instance = new GestureManager();
        }
        return instance;
    }
    
    /**
     * Launch the target gesture activity
     * 
     * @param context
     *            the activity context
     * @param transactionText
     *            the transaction text to display
     */
    private void launchTargetGestureActivity(Activity context, String transactionText)
    {
        Intent intent = new Intent(context, targetActivityClazz);
        intent.putExtra(KEY_TRANSACTION_TEXT, transactionText);
        // The screen answers by calling setPassword or userPressBack, and either one wakes the
        // thread waiting in acquireLock.
        context.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Assemble the params and prepare fido in for gesture
     * Normal on finger:
     *   result = FidoAppSDK.getInstance().process(activity, fidoIn);
     *   
     * Gesture:
     *   fidoIn = GestureManager.getInstance().assembleFidoIn(activity, strResult, username, transactionText, false);
     *   if (fidoIn != null)
     *       result = FidoAppSDK.getInstance().process(activity, fidoIn);
     *   
     * Policy Check for gesture:
     *   fidoIn = GestureManager.getInstance().assembleFidoIn(activity, strResult, username, transactionText, true);
     *   if (fidoIn != null)
     *       result = FidoAppSDK.getInstance().checkPolicy(activity, fidoIn);
     *   
     * @param serverMFAS
     *            the result from server MFAS
     * @param gestureUVT
     *            the SHA-256 hash of the gesture password
     * @param username
     *            the username
     * @return fidoIn object, or null if the server result cannot be parsed
     */
    private FidoIn prepareFidoInForGesture(String serverMFAS, String gestureUVT,
            String username)
    {
        // Null is returned when serverMFAS does not parse or has no "uafRequest".
        FidoIn result = null;
        
        try
        {
            JSONObject jsonUafMessage = new JSONObject(serverMFAS);
            
            String uafMessage = jsonUafMessage.getString("uafRequest");
            
            result = FidoIn.Builder().setFidoIn(uafMessage);
            // The FidoIn carries only the SHA-256 hash of the gesture, never the gesture text
            // itself.
            result.setGestureUVT(gestureUVT);
            result.setUsername(username);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Assemble the participants for MFAS to fido in
     * 
     * @param context
     *            The context
     * @param serverMFAS
     *            the result from server MFAS
     * @param username
     *            the username
     * @param encodedTransactionText
     *            the transaction text encoded by base64
     * @param isPolicyCheck
     *            the policy check flag
     * @return fidoIn object
     * null - user cancel operation by pressing back
     */
    public FidoIn assembleFidoIn(Activity context, String serverMFAS, String username,
            String encodedTransactionText, boolean isPolicyCheck)
    {
        String transactionText = "";
        
        // The text is optional. Input that is not valid Base64 makes Base64.decode throw
        // IllegalArgumentException, and the bytes are read in the platform default charset.
        if (!TextUtils.isEmpty(encodedTransactionText))
        {
            byte[] decoded = Base64.decode(encodedTransactionText, Base64.DEFAULT);
            transactionText = new String(decoded);
        }
        
        String gesturePassword;
        
        // A policy check never launches the gesture screen and never blocks.
        if (!isPolicyCheck)
        {
            if (targetActivityClazz != null && requestCode != 0)
            {
                launchTargetGestureActivity(context, transactionText);
                // Blocks the calling thread until the gesture screen reports a password or a back
                // press.
                acquireLock();
                
                if (!TextUtils.isEmpty(getPassword()))
                {
                    gesturePassword = getPassword();
                }
                else
                {
                    gesturePassword = getPassword();
                }
                
                // An empty or null password means cancel. Callers map this null to CANCELED.
                if (gesturePassword == null || TextUtils.isEmpty(gesturePassword))
                {
                    Log.wtf(TAG, "## GestureUVT is null ##");
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
        else
        {
            gesturePassword = "12345";
        }
        
        String gestureUVT = SHAUtil.SHA256(gesturePassword);
        
        return prepareFidoInForGesture(serverMFAS, gestureUVT, username);
    }
    
    /**
     * clean the password
     */
    public void cleanPassword()
    {
        password = null;
    }
    
    /**
     * get the password
     * @return password
     */
    public String getPassword()
    {
        return password;
    }
    
    public void releaseLock()
    {
        semLock.release();
    }
    
    /**
     * Set the password
     * 
     * @param password
     *            The password
     */
    public void setPassword(String password)
    {
        // Set before the release, so the woken thread reads this password.
        this.password = password;
        this.releaseLock();
    }
    
    /**
     * Set the target activity class and request code
     * 
     * @param targetActivityClazz
     *            The target activity class
     * @param requestCode
     *            the request code
     */
    public void setTargetActivityClazzAndReqCode(Class<?> targetActivityClazz,
            int requestCode)
    {
        this.targetActivityClazz = targetActivityClazz;
        this.requestCode = requestCode;
    }
    
    public void userPressBack()
    {
        // Cleared before the release, so the woken thread finds no password and returns null.
        this.cleanPassword();
        this.releaseLock();
    }
}
