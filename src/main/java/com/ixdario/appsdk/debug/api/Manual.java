/*
 * Holds one record made of two string labels and six long values, exposed only through getters and
 * setters that store each value as given, with no range or null checks. The nested Table supplies
 * a table name and one column name per field, so code that stores these records in a table can
 * refer to each column by constant instead of by literal.
 */
package com.ixdario.appsdk.debug.api;

public class Manual {
    /**
     * Like opType, this is null until set, since no constructor or setter supplies a default.
     */
    private String clientType;

    private long netFirst;

    private long netSecond;

    private String opType;

    private long processInSdk;

    private long sdkDiscovery;

    private long sdkOperation;

    private long total;

    public String getClientType() {
        return clientType;
    }

    public long getNetFirst() {
        return netFirst;
    }

    public long getNetSecond() {
        return netSecond;
    }

    public String getOpType() {
        return opType;
    }

    public long getProcessInSdk() {
        return processInSdk;
    }

    public long getSdkDiscovery() {
        return sdkDiscovery;
    }

    public long getSdkOperation() {
        return sdkOperation;
    }

    public long getTotal() {
        return total;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setNetFirst(long netFirst) {
        this.netFirst = netFirst;
    }

    public void setNetSecond(long netSecond) {
        this.netSecond = netSecond;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public void setProcessInSdk(long processInSdk) {
        this.processInSdk = processInSdk;
    }

    public void setSdkDiscovery(long sdkDiscovery) {
        this.sdkDiscovery = sdkDiscovery;
    }

    public void setSdkOperation(long sdkOperation) {
        this.sdkOperation = sdkOperation;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    /**
     * Column names are the field names upper-cased with underscores, e.g. sdkDiscovery becomes
     * SDK_DISCOVERY; Auto.Table uses the same column names, so only TABLE_NAME tells the two
     * apart.
     */
    public static class Table{
        public static final String TABLE_NAME = "manual";
        public static final String COLUMN_NAME_CLIENT_TYPE = "CLIENT_TYPE";
        public static final String COLUMN_NAME_NET_FIRST = "NET_FIRST";
        public static final String COLUMN_NAME_NET_SECOND = "NET_SECOND";
        public static final String COLUMN_NAME_OP_TYPE = "OP_TYPE";
        public static final String COLUMN_NAME_PROCESS_IN_SDK = "PROCESS_IN_SDK";
        public static final String COLUMN_NAME_SDK_DISCOVERY = "SDK_DISCOVERY";
        public static final String COLUMN_NAME_SDK_OPERATION = "SDK_OPERATION";
        public static final String COLUMN_NAME_TOTAL = "TOTAL";
    }
}
