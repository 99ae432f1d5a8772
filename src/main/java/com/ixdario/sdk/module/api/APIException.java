package com.ixdario.sdk.module.api;

/**
 * API调用异常类
 */
public class APIException extends RuntimeException{


    /**
     * The message is kept in this field and passed to the RuntimeException constructor, so
     * getMessage() returns it.
     */
    private String mSg;



    /**
     * APIException
     * @param msg 相关参数
     */
    public APIException(String msg) {
        super(msg);
        this.mSg = msg;
    }

    /**
     * build
     * @param msg 相关参数
     * @return 异常
     */
    public static APIException build(String msg){
        return new APIException(msg);
    }

}
