/*
 * A mutable holder for three public string fields, with Lombok generating equals, hashCode and
 * toString.
 */
package unnamed;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 安全头
 */
@EqualsAndHashCode
@ToString
public final class SecHeader {

    public String deviceId;

    public String data;

    public String signData;

}
