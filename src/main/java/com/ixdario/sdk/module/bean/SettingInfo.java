/*
 * Holds one set of registration settings as public, mutable string fields: server and policy
 * addresses, user name, policy ID, phone number, verification code, and a cloud key and secret.
 */
package com.ixdario.sdk.module.bean;

/**
 * 注册信息存储
 */
public class SettingInfo {

    public String serverName;
    public String urlMFAS;
    /**
     * The constructor does not set initFido or initRemote, so both stay null until they are
     * assigned directly.
     */
    public String initFido;
    public String initRemote;
    public String policyAddr;
    public String userName;
    public String policyID;
    //手机号码
    public String phoneNumber;
    //验证码
    public String transNo;

    public String cloudKey;
    public String cloudSecret;

    /**
     *  SettingInfo
     * @param serverName 描述
     * @param urlMFAS 地址
     * @param policyAddr 地址
     * @param userName 用户名
     * @param policyID policyID
     * @param phoneNumber 手机号
     * @param transNo 验证码
     * @param cloudKey  cloudKey
     * @param cloudSecret cloudSecret
     */
    public SettingInfo(String serverName, String urlMFAS, String policyAddr
            , String userName, String policyID,String phoneNumber,String transNo,String cloudKey,String cloudSecret) {
        // Each of the nine constructor arguments is stored exactly as given, with no null or
        // format check.
        this.serverName = serverName;
        this.urlMFAS = urlMFAS;
        this.policyAddr = policyAddr;
        this.userName = userName;
        this.policyID = policyID;
        this.phoneNumber=phoneNumber;
        this.transNo=transNo;
        this.cloudKey=cloudKey;
        this.cloudSecret=cloudSecret;
    }

    @Override
    public String toString() {
        // Lists all eleven fields, including cloudSecret, and prints any field that was never set
        // as null.
        return "SettingInfo{" +
                "serverName='" + serverName + '\'' +
                ", urlMFAS='" + urlMFAS + '\'' +
                ", initFido='" + initFido + '\'' +
                ", initRemote='" + initRemote + '\'' +
                ", policyAddr='" + policyAddr + '\'' +
                ", userName='" + userName + '\'' +
                ", policyID='" + policyID + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", transNo='" + transNo + '\'' +
                ", cloudKey='" + cloudKey + '\'' +
                ", cloudSecret='" + cloudSecret + '\'' +
                '}';
    }
}
