/*
 * Translates readable header and parameter names into the replacement names listed in a fixed
 * table. Gson parses the table once, from an inline JSON object, when the class is first
 * initialised, and afterwards it is only read. SignInterceptor passes every header, query and form
 * field name through mapFieldName, so the mapped names are the ones the request carries and signs.
 * Keys are case-sensitive, so pairs such as qrid and qrId, or loginNo and loginNO, map to
 * different values.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 请求参数映射表
 */
public final class FieldNameMapper {

    /**
     * 字段名映射
     */
    private static final Map<String, String> FIELD_NAMES;

    /**
     * 获取字段映射
     */
    public static String mapFieldName(String name) {
        // A name missing from the table comes back unchanged, so a header such as Content-Type
        // passes straight through, while dataSign gets its listed replacement. containsKey
        // followed by get acts like getOrDefault, because nothing changes the map after the static
        // block. If the JSON failed to parse, the error would show up as a class initialisation
        // failure on the first call.
        return FIELD_NAMES.containsKey(name) ? FIELD_NAMES.get(name) : name;
    }

    /**
     * 静态初始化
     */
    static {
        //解析json字符串为json对象
        //类型擦除，使用匿名子类记录泛型的类型
        FIELD_NAMES = (Map<String, String>) new Gson().fromJson("{\"weiXinToken\": \"ce6PaoGlsYa\"," +
                "    \"weiXinTicket\": \"MIensMBNB7Ul\"," +
                "    \"verifyCode\": \"sHz5Z60njG\"," +
                "    \"validateEndTime\": \"NQQqpCwZS84eheL\"," +
                "    \"validateBeginTime\": \"CYLbUr39eP7OZ0wDQ\"," +
                "    \"userNo\": \"SEPyUL\"," +
                "    \"userName\": \"UoXb194n\"," +
                "    \"type\": \"O3Gr\"," +
                "    \"trustAcctNo\": \"juGFGvq3Z64\"," +
                "    \"tokenSNO\": \"VYvBW2eq\"," +
                "    \"ticketSNO\": \"yCKtWpa6y\"," +
                "    \"streamNumber\": \"lYWYOycoobU0\"," +
                "    \"signOrigin\": \"VoALx6cbLZ\"," +
                "    \"sign\": \"Xs3j\"," +
                "    \"serviceSn\": \"tCPOb3p18\"," +
                "    \"security\": \"O6439nQa\"," +
                "    \"result\": \"t6Y6Tx\"," +
                "    \"qrid\": \"idjv\"," +
                "    \"qrId\": \"rNdL\"," +
                "    \"pictureControlsVersion\": \"oPREXtFsr1Mhrsznxt8zE3\"," +
                "    \"photoBase64\": \"cJqCUgjskaW\"," +
                "    \"password\": \"At5ANi6S\"," +
                "    \"participation\": \"Z1x5ekIabUZOm\"," +
                "    \"option\": \"tLIENI\"," +
                "    \"oldPassword\": \"8oHLfpT8t1p\"," +
                "    \"name\": \"wZd1\"," +
                "    \"mobile\": \"TJ26Hg\"," +
                "    \"loginPwd\": \"Ff1wgasC\"," +
                "    \"loginNo\": \"xymqijd\"," +
                "    \"loginNO\": \"sqDYp5H\"," +
                "    \"idNumber\": \"xmEdh19O\"," +
                "    \"idCardControlsVersion\": \"SP6oD0SJnlUsl8wnLLIB3\"," +
                "    \"expDate\": \"uWhDRNg\"," +
                "    \"endTime\": \"b5jefJ4\"," +
                "    \"effDate\": \"Q9wgjxD\"," +
                "    \"dn\": \"Me\"," +
                "    \"deviceNo\": \"NvispqQU\"," +
                "    \"corpType\": \"ObcOIwTL\"," +
                "    \"corpNo\": \"nSj5zF\"," +
                "    \"corpName\": \"3TkH2Lrb\"," +
                "    \"code\": \"vSgf\"," +
                "    \"certificateSno\": \"L8qJYgvegyU8ii\"," +
                "    \"certificateSNO\": \"MWQiRAId2TIZxw\"," +
                "    \"certificateKey\": \"YgpSZBqIYh0VwY\"," +
                "    \"businessType\": \"cMat1lDpJgQg\"," +
                "    \"bind\": \"E8w5\"," +
                "    \"aliPayToken\": \"GU7NBcKSouV\"," +
                "    \"aliPayTicket\": \"O0dM0f2YdC3A\"," +
                "    \"agentName\": \"IpJsh5jP3\"," +
                "    \"agentMobile\": \"g1lacost9p4\"," +
                "    \"agentExpDate\": \"LsJVt4yarw3K\"," +
                "    \"agentEffDate\": \"PXX2vtXxcGIl\"," +
                "    \"agentCertEndDate\": \"xSktauR9d3AJKW0Z\"," +
                "    \"agentCertBeginDate\": \"gKfhJK4izUfdPEDH4c\"," +
                "    \"agentCert\": \"nOJNPfNxZ\"," +
                "    \"acctPwd\": \"mdH0Qal\"," +
                "    \"acctNoKey\": \"SL6QaVnRx\"," +
                "    \"acctNo\": \"Jbmpu3\"," +
                "    \"accessId\": \"MLez3gET\"," +
                "    \"dataSign\": \"jfL8MSNf\"," +
                "    \"dataStamp\": \"FQnbbwJ1H\"," +
                "    \"deviceCode\": \"pwhbb2xzBl\"," +
                "    \"nonce\": \"axtGM\"}", new TypeToken<Map<String, String>>() {
        }.getType());
    }

}
