/*
 * Groups users into three kinds, each with a label and the set of QrType values it allows. A null
 * array, as for GOVERNMENT, gives an empty set.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public enum UserType {

    NATURE("普通用户", new QrType[] {QrType.LOGIN_NATURAL, QrType.VALIDATE_FACE, QrType.AUTH_FACE, QrType.CERT_FACE, QrType.SECONDFACE, QrType.UPGRADEFACE}),
    CORPORATION("法人用户", new QrType[] {QrType.LOGIN_CORP}),
    GOVERNMENT("政务人员用户", null);

    private String label;
    public Set<QrType> allowedTypes;

    UserType(String label, QrType[] types) {
        this.label = label;
        this.allowedTypes = new HashSet<>();
        if (types != null) {
            this.allowedTypes.addAll(Arrays.asList(types));
        }
    }

}
