package com.ixdario.sdk.module.bean;

/**
 * The server's answer with statusCode 1409: authentication needs an additional UVI.
 */
public class AddUvi {

    /**
     * Null unless the parsed response carries additionuvi.
     */
    private String additionuvi;

    public String getAdditionuvi() {
        return additionuvi;
    }
}
