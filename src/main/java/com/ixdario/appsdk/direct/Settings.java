/*
 * Holds the server address, policy, user, transaction and signing values as public mutable fields,
 * filled either by the ten-argument constructor or field by field after the no-argument one.
 */
package com.ixdario.appsdk.direct;

public class Settings {
    public String urlMFAS;
    public String policyAddr;
    public String policyID;
    public String userName;
    public String transNo;
    public String fidoType;
    public String configName;
    public String cloudSecret;
    public String cloudKey;

    // the sixth argument is accepted but not stored
    public Settings(String urlMFAS, String policyAddr, String policyID, String username, String transNo, String unused, String fidoType, String configName, String cloudSecret, String cloudKey) {
        this.urlMFAS = urlMFAS;
        this.policyAddr = policyAddr;
        this.policyID = policyID;
        this.userName = username;
        this.transNo = transNo;
        this.fidoType = fidoType;
        this.configName = configName;
        this.cloudSecret = cloudSecret;
        this.cloudKey = cloudKey;
    }

    /**
     * Leaves every field null, so RequestController adds no license until cloudKey and cloudSecret
     * are set.
     */
    public Settings() {

    }

    /**
     * Prints every stored field, cloudSecret included, in declaration order under the label
     * SettingInfo.
     */
    @Override
    public String toString() {
        return "SettingInfo{" +
                "urlMFAS='" + urlMFAS + '\'' +
                ", policyAddr='" + policyAddr + '\'' +
                ", policyID='" + policyID + '\'' +
                ", userName='" + userName + '\'' +
                ", transNo='" + transNo + '\'' +
                ", fidoType='" + fidoType + '\'' +
                ", configName='" + configName + '\'' +
                ", cloudSecret='" + cloudSecret + '\'' +
                ", cloudKey='" + cloudKey + '\'' +
                '}';
    }
}
