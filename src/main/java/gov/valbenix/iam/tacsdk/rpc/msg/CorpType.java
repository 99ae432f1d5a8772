/*
 * Serializable code and name pair with Lombok-generated accessors.
 */
package gov.valbenix.iam.tacsdk.rpc.msg;

import java.io.Serializable;

import lombok.Data;

/**
 * 企业账号类型
 */
@Data
public class CorpType implements Serializable {

    private String code;
    private String name;

    /**
     * Leaves both fields null until the setters run.
     */
    public CorpType() {
    }

    public CorpType(String code, String name) {
        this.code = code;
        this.name = name;
    }

}
