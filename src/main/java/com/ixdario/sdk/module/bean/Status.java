package com.ixdario.sdk.module.bean;

import java.util.List;

/**
 * 状态查询结果
 */
public class Status {

    /**
     * Each inner list is one row of status values; nothing here fixes its length or order.
     */
    private List<List<String>> regStatus;
    /**
     * Defaults to 0 until set, so an unset code cannot be told apart from a real 0.
     */
    private int statusCode;
    /**
     * All fields start as null or 0 and are filled only through the setters.
     */
    private String description;

    /**
     * getDescription
     * @return 描述
     */
    public String getDescription() {
        return description;
    }

    /**
     * getRegStatus
     * @return 结果
     */
    public List<List<String>> getRegStatus() {
        return regStatus;
    }

    /**
     * getStatusCode
     * @return statusCode
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * setDescription
     * @param description 描述
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * setRegStatus
     * @param regStatus 状态
     */
    public void setRegStatus(List<List<String>> regStatus) {
        this.regStatus = regStatus;
    }

    /**
     * setStatusCode
     * @param statusCode statusCode
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
