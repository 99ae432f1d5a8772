package com.ixdario.appsdk.assestation;

/**
 * 基于本地证书的密钥证明所需的证明数据<br>
 * 
 */
public final class KeyAssertionRecord
{
    /** 版本号<br> */
    public int version;
    
    /** 主密钥类型 **/
    public KeyASecurityType primaryKeyType;
    
    /** 辅密钥类型 **/
    public KeyASecurityType secondaryKeyType;
    
    /** 数据的长度 **/
    public int payloadLength;
    
    /** 证据的payload<br> */
    public byte[] payload;
}
