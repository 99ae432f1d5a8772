/*
 * Declares the Retrofit HTTP endpoints of the identity service, each returning an RxJava
 * Observable, so a request is sent when the Observable is subscribed. The calls fall into groups
 * by path prefix: base/ shared calls, nature/ calls for individual users, corp/ calls for
 * organisations, proxy/ QR-code actions and token/ certificate login. Every reply except
 * natureEsscGetIssueSignature is wrapped in Msg, and Void payloads leave the outcome to the
 * wrapper alone. Session calls send the token as a tokenSNO form field or query parameter, most
 * marked TokenBound, while login calls send a deviceCode header and return a LoginUser typed by
 * NaturalUser or CorpUser. Identity numbers, mobiles, login names and passwords are the fields
 * marked Encrypted.
 */
package gov.valbenix.iam.tacsdk.api;

import gov.valbenix.iam.tacsdk.rpc.msg.Agenter;
import gov.valbenix.iam.tacsdk.rpc.msg.AppInfo;
import gov.valbenix.iam.tacsdk.rpc.msg.CertType;
import gov.valbenix.iam.tacsdk.rpc.msg.CorpConfirm;
import gov.valbenix.iam.tacsdk.rpc.msg.CorpType;
import gov.valbenix.iam.tacsdk.rpc.msg.CorpUser;
import gov.valbenix.iam.tacsdk.rpc.msg.EBLQrInfo;
import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.MyCorp;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Realname;
import gov.valbenix.iam.tacsdk.rpc.msg.Token;
import gov.valbenix.iam.third.essc.EsscIssueReq;
import gov.valbenix.iam.third.essc.EsscSceneResult;

import java.util.List;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

import unnamed.Encrypted;
import unnamed.TokenBound;

public interface TacSdkService {
    /**
     * Plain GET with no query, header or body, so each subscription fetches a new String payload
     * from base/get_service_sn.
     */
    @GET("base/get_service_sn")
    Observable<Msg<String>> getSerialNo();

    /**
     * Card-and-face check with no session token: the identity fields, the photo, both control
     * versions, dn and streamNumber all go in one form. Only idNumber is marked Encrypted; name,
     * dates and the Base64 photo are plain fields. Retrofit leaves a null argument out of the form
     * rather than sending it empty.
     */
    @FormUrlEncoded
    @POST("base/check_real_dn")
    Observable<Msg<String>> authRealIDCard(
            @Encrypted @Field("idNumber") String ID,
            @Field("name") String name,
            @Field("validateBeginTime") String validateBeginTime,
            @Field("validateEndTime") String validateEndTime,
            @Field("pictureControlsVersion") String controlsVersion,
            @Field("photoBase64") String photoBase64,
            @Field("idCardControlsVersion") String idCardVersion,
            @Field("dn") String dn,
            @Field("streamNumber") String streamNumber);

    /**
     * Sends the same two control-version fields that the check_real_dn calls send next to
     * streamNumber, and replies with a Realname payload instead of a String.
     */
    @FormUrlEncoded
    @POST("base/get_stream_number")
    Observable<Msg<Realname>> authRealIDCardGetStreamNumber(
            @Field("pictureControlsVersion") String controlsVersion,
            @Field("idCardControlsVersion") String idCardVersion);

    /**
     * Identity-only check with no photo and no token; natureAuthRealName and natureReauthRealName
     * post these same four fields plus a tokenSNO.
     */
    @FormUrlEncoded
    @POST("base/real_name_authorization")
    Observable<Msg<String>> authRealName(
            @Encrypted @Field("idNumber") String ID,
            @Field("name") String name,
            @Field("validateBeginTime") String validateBeginTime,
            @Field("validateEndTime") String validateEndTime);

    /**
     * Like authRealIDCard without the ID-card version, dn and streamNumber, so the face photo goes
     * with only pictureControlsVersion, which is filled from the Java parameter named version.
     */
    @FormUrlEncoded
    @POST("base/check_real_man")
    Observable<Msg<String>> authRealMan(@Encrypted @Field("idNumber") String ID,
                                         @Field("name") String name,
                                         @Field("validateBeginTime") String validateBeginTime,
                                         @Field("validateEndTime") String validateEndTime,
                                         @Field("pictureControlsVersion") String version,
                                         @Field("photoBase64") String photoBase64);

    @FormUrlEncoded
    @POST("base/logout")
    Observable<Msg<Void>> logout(@Field("tokenSNO") String tokenSNO);

    /**
     * Posts the same tokenSNO field as logout but replies with a Token payload instead of Void.
     */
    @FormUrlEncoded
    @POST("base/delay_token")
    Observable<Msg<Token>> delayToken(
            @TokenBound @Field("tokenSNO") String tokenKey);

    @GET("base/get_app_info_list")
    Observable<Msg<List<AppInfo>>> getAppInfoList();

    /**
     * The code form field selects which agreement comes back as the String payload.
     */
    @FormUrlEncoded
    @POST("base/get_registration_agreement")
    Observable<Msg<String>> getRegistrationAgreement(@Field("code") String code);

    /**
     * type goes as plain text beside the Encrypted mobile; checkMobileVerifyCode posts the same
     * mobile field with the code under verifyCode but takes no type.
     */
    @FormUrlEncoded
    @POST("base/send_mobile_verify_code")
    Observable<Msg<Void>> sendMobileVerifyCode(@Encrypted @Field("mobile") String mobile,
                                                @Field("type") String type);

    @FormUrlEncoded
    @POST("base/check_mobile_verify_code")
    Observable<Msg<Void>> checkMobileVerifyCode(@Encrypted @Field("mobile") String mobile,
                                                 @Field("verifyCode") String code);

    /**
     * The Java parameter qrInfo is sent under qrId beside businessType; natureQrInfoAuthFace posts
     * the same two fields to proxy/face with a face photo instead of a token.
     */
    @FormUrlEncoded
    @POST("proxy/login")
    Observable<Msg<Void>> qrInfoLogin(@TokenBound @Field("tokenSNO") String tokenKey,
                                     @Field("businessType") String businessType,
                                     @Field("qrId") String qrInfo);

    //---------------------------------------NATURE---------------------------------------------//
    @GET("nature/get_naturetype_list")
    Observable<Msg<List<CertType>>> natureGetIDTypeList();

    /**
     * The answer comes only through the Msg outcome, as the payload is Void; userNo is sent plain,
     * unlike loginNo in natureNeedActivate, which is marked Encrypted.
     */
    @FormUrlEncoded
    @POST("nature/check_account_exist")
    Observable<Msg<Void>> natureCheckAccountInexistence(@Field("userNo") String userNo);

    @FormUrlEncoded
    @POST("nature/checkUserNo")
    Observable<Msg<Void>> natureNeedActivate(@Encrypted @Field("loginNo") String loginNO);

    /**
     * Posts idNumber and mobile together in one form, both marked Encrypted.
     */
    @FormUrlEncoded
    @POST("nature/check_user_exist")
    Observable<Msg<Void>> natureCheckIdNumberMatch(@Encrypted @Field("idNumber") String idNumber,
                                                    @Encrypted @Field("mobile") String mobile);

    /**
     * Full registration: mobile, idNumber, userName and password are marked Encrypted, while
     * real-name level, verifyCode, cert type and nation, name, dates and the Alipay and WeChat
     * tokens go plain. Java names differ from the fields (phoneNo to mobile, idCardType to
     * certType, idNationCode to certNation, loginNO to userName), so match callers by field name.
     * A null aliPayToken or weiXinToken drops that field from the form.
     */
    @FormUrlEncoded
    @POST("nature/register")
    Observable<Msg<Void>> natureEnroll(
            @Field("userRealLvl") String realLevel,
            @Encrypted @Field("mobile") String phoneNo,
            @Field("verifyCode") String verifyCode,
            @Field("certType") String idCardType,
            @Field("certNation") String idNationCode,
            @Encrypted @Field("idNumber") String ID,
            @Field("name") String realName,
            @Field("validateBeginTime") String startDate,
            @Field("validateEndTime") String endDate,
            @Encrypted @Field("userName") String loginNO,
            @Encrypted @Field("password") String loginPWD,
            @Field("aliPayToken") String aliPayToken,
            @Field("weiXinToken") String weiXinToken
    );

    /**
     * Registration without userRealLvl or verifyCode, posted to register/registerGS. The parameter
     * order differs from natureEnroll (mobile and idNumber first, certType and certNation near the
     * end), so callers must follow this signature and not natureEnroll's.
     */
    @FormUrlEncoded
    @POST("nature/register/registerGS")
    Observable<Msg<Void>> natureEnrollWithoutVerifyCode(@Encrypted @Field("mobile") String phone,
                                                         @Encrypted @Field("idNumber") String idNumber,
                                                         @Field("name") String realName,
                                                         @Field("validateBeginTime") String startDate,
                                                         @Field("validateEndTime") String endDate,
                                                         @Encrypted @Field("userName") String loginNO,
                                                         @Encrypted @Field("password") String loginPWD,
                                                         @Field("certType") String type,
                                                         @Field("certNation") String nation,
                                                         @Field("aliPayToken") String aliPayToken,
                                                         @Field("weiXinToken") String weiXinToken);


    /**
     * All four fields are marked Encrypted; natureActivateByFace posts the same idNumber, userName
     * and password but a face photo and its control version instead of mobile.
     */
    @FormUrlEncoded
    @POST("nature/register/active")
    Observable<Msg<Void>> natureActivate(@Encrypted @Field("idNumber") String ID,
                                          @Encrypted @Field("userName") String loginNO,
                                          @Encrypted @Field("password") String loginPWD,
                                          @Encrypted @Field("mobile") String phone);

    /**
     * faceToken is sent under pictureControlsVersion and the photo under face, not under
     * photoBase64 as in the other face calls.
     */
    @FormUrlEncoded
    @POST("nature/register/toughFaceActive")
    Observable<Msg<Void>> natureActivateByFace(@Encrypted@Field("idNumber") String idNumber,
                                                @Encrypted@Field("userName") String userName,
                                                @Encrypted@Field("password") String password,
                                                @Field("pictureControlsVersion") String faceToken,
                                                @Field("face") String base64);

    /**
     * Login without a password: deviceCode, signOrigin and sign go as HTTP headers and only
     * userName is in the form. A null header value is left out of the request.
     */
    @FormUrlEncoded
    @POST("nature/no_sec_login")
    Observable<Msg<LoginUser<NaturalUser>>> natureLoginWithHoofoo(@Header("deviceCode") String deviceId,
                                                                   @Header("signOrigin") String sigData,
                                                                   @Header("sign") String sig,
                                                                   @Encrypted @Field("userName") String loginNO);

    /**
     * The Java parameter weixinCode is sent as weiXinTicket, and only deviceCode goes as a header,
     * with no signOrigin or sign.
     */
    @FormUrlEncoded
    @POST("nature/wei_xin_login")
    Observable<Msg<LoginUser<NaturalUser>>> natureLoginWithWechat(@Header("deviceCode") String deviceId,
                                                                   @Field("weiXinTicket") String weixinCode);

    /**
     * Same shape as natureLoginWithWechat, with the Alipay code sent under aliPayTicket.
     */
    @FormUrlEncoded
    @POST("nature/ali_pay_login")
    Observable<Msg<LoginUser<NaturalUser>>> natureLoginWithAlipay(@Header("deviceCode") String deviceId,
                                                                   @Field("aliPayTicket") String alipayCode);

    /**
     * Carries the same deviceCode, signOrigin and sign headers as natureLoginWithHoofoo, plus the
     * Encrypted password and the aliPayToken and weiXinToken fields that natureEnroll also sends.
     */
    @FormUrlEncoded
    @POST("nature/login")
    Observable<Msg<LoginUser<NaturalUser>>> natureLoginWithPassword(@Header("deviceCode") String deviceId,
                                                                     @Header("signOrigin") String sigData,
                                                                     @Header("sign") String sig,
                                                                     @Encrypted @Field("userName") String loginNO,
                                                                     @Encrypted @Field("password") String password,
                                                                     @Field("aliPayToken") String alipayToken,
                                                                     @Field("weiXinToken") String weixinToken);

    /**
     * Face login sends the three device and signature headers, the Encrypted userName and the
     * photo with its control version, but no password.
     */
    @FormUrlEncoded
    @POST("nature/face_login")
    Observable<Msg<LoginUser<NaturalUser>>> natureLoginWithFace(@Header("deviceCode")String deviceCode,
                                                                 @Header("signOrigin")String signOrigin,
                                                                 @Header("sign")String sign,
                                                                 @Encrypted@Field("userName")String userName,
                                                                 @Field("pictureControlsVersion")String version,
                                                                 @Field("photoBase64")String photoBase64);

    /**
     * Session form of authRealIDCard: idNumber, name and dates are absent, and only tokenSNO,
     * photo, both control versions, dn and streamNumber are posted.
     */
    @FormUrlEncoded
    @POST("nature/check_real_dn")
    Observable<Msg<String>> natureAuthRealIDCard(@TokenBound @Field("tokenSNO") String tokenKey,
                                                  @Field("pictureControlsVersion") String controlsVersion,
                                                  @Field("photoBase64") String photoBase64,
                                                  @Field("idCardControlsVersion") String idCardVersion,
                                                  @Field("dn") String dn,
                                                  @Field("streamNumber") String streamNumber);

    /**
     * Same four identity fields as authRealName, plus the TokenBound tokenSNO.
     */
    @FormUrlEncoded
    @POST("nature/real_name_authorization")
    Observable<Msg<String>> natureAuthRealName(@TokenBound @Field("tokenSNO") String tokenKey,
                                                @Encrypted @Field("idNumber") String ID,
                                                @Field("name") String name,
                                                @Field("validateBeginTime") String validateBeginTime,
                                                @Field("validateEndTime") String validateEndTime);

    /**
     * Posts only the token, the photo and its control version; unlike authRealMan, no idNumber,
     * name or dates are sent.
     */
    @FormUrlEncoded
    @POST("nature/check_real_man")
    Observable<Msg<String>> natureAuthRealMan(@TokenBound @Field("tokenSNO") String tokenKey,
                                               @Field("pictureControlsVersion") String controlsVersion,
                                               @Field("photoBase64") String photoBase64);

    /**
     * As a GET it sends tokenSNO in the query string instead of a form body, as the other GET
     * lookups below do.
     */
    @GET("nature/get_auth_list")
    Observable<Msg<List<CorpConfirm>>> natureGetCorpConfirmList(@TokenBound @Query("tokenSNO") String tokenKey);

    /**
     * opt is sent under option and certKey under certificateKey, beside the TokenBound token.
     */
    @FormUrlEncoded
    @POST("nature/confirm_auth")
    Observable<Msg<Void>> natureCorpConfirm(@TokenBound @Field("tokenSNO") String tokenKey,
                                             @Field("option") String opt,
                                             @Field("certificateKey") String certKey);

    /**
     * GET with no token, header or query; the String payload is the only output.
     */
    @GET("token/sign")
    Observable<Msg<String>> natureEsscGetSignature();

    @POST
    Observable<EsscSceneResult> natureEsscGetIssueSignature(@Url String url, @Body EsscIssueReq req);

    /**
     * The Java parameter certId is sent as result and signData as security, beside the
     * _api_timestamp and _api_signature fields and the deviceCode header.
     */
    @FormUrlEncoded
    @POST("token/login")
    Observable<Msg<LoginUser<NaturalUser>>> natureLoginWithEssc(@Header("deviceCode") String deviceId,
                                                                 @Field("result") String certId,
                                                                 @Field("_api_timestamp") String timestamp,
                                                                 @Field("security") String signData,
                                                                 @Field("_api_signature") String signature);

    /**
     * Returns the NaturalUser record for the token sent in the query string.
     */
    @GET("nature/get_user_info")
    Observable<Msg<NaturalUser>> natureGetInfo(@TokenBound @Query("tokenSNO") String tokenKey);

    /**
     * Changes the mobile with a verifyCode; natureUpdateMobileByFace changes it with login name,
     * idNumber and a photo instead of a code.
     */
    @FormUrlEncoded
    @PUT("nature/update_phone")
    Observable<Msg<Void>> natureUpdateMobile(@TokenBound @Field("tokenSNO")String tokenKey,
                                              @Encrypted @Field("mobile")String phone,
                                              @Field("verifyCode")String code);


    /**
     * Sends tokenSNO, the Encrypted userName, idNumber and mobile, faceToken under
     * pictureControlsVersion and the photo under photoBase64.
     */
    @FormUrlEncoded
    @PUT("nature/updatePhoneFace")
    Observable<Msg<Void>> natureUpdateMobileByFace(@TokenBound @Field("tokenSNO") String token,
                                                    @Encrypted @Field("userName")String loginNO,
                                                    @Encrypted @Field("idNumber")String idNo,
                                                    @Field("pictureControlsVersion")String faceToken,
                                                    @Field("photoBase64")String base64,
                                                    @Encrypted @Field("mobile")String phone);

    /**
     * loginNO is posted under loginNo with a verifyCode beside the TokenBound token.
     */
    @FormUrlEncoded
    @PUT("nature/update_login_no")
    Observable<Msg<Void>> natureUpdateLoginNo(@TokenBound @Field("tokenSNO")String tokenKey,
                                               @Encrypted @Field("loginNo")String loginNO,
                                               @Field("verifyCode")String code);

    /**
     * Both passwords are marked Encrypted: the old one goes under oldPassword and the new one
     * under password.
     */
    @FormUrlEncoded
    @PUT("nature/update_password")
    Observable<Msg<Void>> natureUpdatePassword(@TokenBound @Field("tokenSNO") String tokenKey,
                                                @Encrypted @Field("oldPassword")String old_pwd,
                                                @Encrypted @Field("password")String new_pwd);

    /**
     * Posts only mobile and verifyCode, with no token or idNumber.
     */
    @FormUrlEncoded
    @POST("nature/retrieve_phone")
    Observable<Msg<Void>> natureRetrieveMobile(@Encrypted @Field("mobile") String phone,
                                                @Field("verifyCode") String code);

    /**
     * Reset by SMS code: idNumber, mobile and the new password are marked Encrypted, while
     * verifyCode goes plain.
     */
    @FormUrlEncoded
    @PUT("nature/retrieve_password")
    Observable<Msg<Void>> natureRetrievePassword(
            @Encrypted @Field("idNumber") String ID,
            @Encrypted @Field("mobile") String phone,
            @Field("verifyCode") String code,
            @Encrypted @Field("password") String pwd);

    /**
     * Reset by face: name and photo go plain, idNumber and the new password are marked Encrypted,
     * and faceToken is sent as pictureControlsVersion.
     */
    @FormUrlEncoded
    @PUT("nature/retrieve_password_by_realman")
    Observable<Msg<Void>> natureRetrievePasswordByAutonymClass4(@Field("name") String name,
                                                                 @Encrypted @Field("idNumber") String ID,
                                                                 @Field("pictureControlsVersion") String faceToken,
                                                                 @Field("photoBase64") String base64,
                                                                 @Encrypted @Field("password") String newPWD);
    /**
     * Has no parameters, so no fields are sent; the String payload is the only output.
     */
    @POST("nature/get_ali_pay_sign")
    Observable<Msg<String>> natureGetAlipaySignature();

    /**
     * Sends the token under tokenSNO without the TokenBound marker, as natureBindWechat does, and
     * the Alipay code under aliPayTicket, the field natureLoginWithAlipay uses.
     */
    @FormUrlEncoded
    @POST("nature/bind_ali_pay")
    Observable<Msg<Void>> natureBindAlipay(@Field("tokenSNO") String token,
                                            @Field("aliPayTicket") String code);

    /**
     * WeChat counterpart of natureBindAlipay, sending the code under weiXinTicket.
     */
    @FormUrlEncoded
    @POST("nature/bind_wei_xin")
    Observable<Msg<Void>> natureBindWechat(@Field("tokenSNO") String token,
                                            @Field("weiXinTicket") String code);

    /**
     * The boolean bind is written to the form as the text true or false, with deviceCode as a
     * header beside the TokenBound token.
     */
    @FormUrlEncoded
    @POST("nature/update_hf_status")
    Observable<Msg<Void>> natureHoofooBind(@Header("deviceCode") String deviceId,
                                            @TokenBound@Field("tokenSNO")String token,
                                            @Field("bind")boolean bind);

    /**
     * Same header and fields as natureHoofooBind, posted to bind_login_status instead of
     * update_hf_status.
     */
    @FormUrlEncoded
    @POST("nature/bind_login_status")
    Observable<Msg<Void>> natureHoofooProtect(@Header("deviceCode") String deviceId,
                                               @TokenBound@Field("tokenSNO")String token,
                                               @Field("bind")boolean bind);

    /**
     * 获取密钥分割绑定/解绑用的票据。tokenSNO is sent as passed: the login flow calls it with the
     * token it has just received, before that token is stored.
     */
    @FormUrlEncoded
    @POST("nature/get_ticket")
    Observable<Msg<String>> getTicket(@Field("tokenSNO") String tokenSNO);

    /**
     * join is sent under participation and endTime under endTime, both as plain strings.
     */
    @FormUrlEncoded
    @PUT("nature/update_user_info")
    Observable<Msg<Void>> natureUpdateIcReg(@TokenBound@Field("tokenSNO") String token,
                                             @Field("participation")String join,
                                             @Field("endTime")String endTime);
//-----------------------------------------CORP---------------------------------------------------------------------//


    @GET("corp/get_corp_type_list")
    Observable<Msg<List<CorpType>>> corpGetTypeList();

    /**
     * corpVerify and corpVerifyV2 post to the same corp/corp_verify path with different fields:
     * this one sends type, V2 sends name and an Encrypted idNumber. creditCode goes under
     * certificateSno in both.
     */
    @FormUrlEncoded
    @POST("corp/corp_verify")
    Observable<Msg<Void>> corpVerify(@Field("corpName") String corpName,
                                      @Field("certificateSno") String creditCode,
                                      @Field("type")String type);

    @FormUrlEncoded
    @POST("corp/corp_verify")
    Observable<Msg<Void>> corpVerifyV2(@Field("corpName") String corpName,
                                        @Field("certificateSno") String creditCode,
                                        @Field("name")String legalName,
                                        @Encrypted@Field("idNumber")String legalNumber);

    /**
     * Uses certificateSNO where corp_verify uses certificateSno; each call must keep its own
     * spelling of the field name.
     */
    @FormUrlEncoded
    @POST("corp/check_corp_code_exist")
    Observable<Msg<Void>> corpCheckExist(@Field("certificateSNO") String certificateSNO,
                                          @Field("corpType") String typeCode);

    /**
     * This call and corpCheckLoginNoMobile are the only serviceSn calls here that also post an
     * account identifier and mobile; the send, check and retrieve calls below post serviceSn with
     * at most a code or password.
     */
    @FormUrlEncoded
    @POST("corp/check_corp_certificate_tel")
    Observable<Msg<Void>> corpCheckCreditMobile(@Field("serviceSn") String serviceSn,
                                                 @Field("certificateSno") String certificateSno,
                                                 @Encrypted@Field("mobile")String phone);

    /**
     * Login-number counterpart of corpCheckCreditMobile; the login number goes under loginNO,
     * spelled differently from the loginNo field of corpActivate.
     */
    @FormUrlEncoded
    @POST("corp/check_corp_login_tel")
    Observable<Msg<Void>> corpCheckLoginNoMobile(@Field("serviceSn") String serviceSn,
                                                  @Encrypted@Field("loginNO")String loginNo,
                                                  @Encrypted@Field("mobile")String phone);

    /**
     * Registration in one request with no verify code: corp type, name and certificate number go
     * plain, while idNumber, userName, mobile and password are marked Encrypted.
     */
    @FormUrlEncoded
    @POST("corp/register")
    Observable<Msg<Void>> corpEnroll(@Field("corpType") String typeCode,
                                      @Field("corpName") String corpName,
                                      @Field("certificateSNO") String certificateSNO,
                                      @Encrypted @Field("idNumber") String idNumber,
                                      @Field("name") String name,
                                      @Field("validateBeginTime") String validateBeginTime,
                                      @Field("validateEndTime") String validateEndTime,
                                      @Encrypted @Field("userName") String userName,
                                      @Encrypted @Field("mobile") String mobile,
                                      @Encrypted @Field("password") String password);

    /**
     * certType is sent under cert and the login number under loginNo, both beside the Encrypted
     * password.
     */
    @FormUrlEncoded
    @POST("corp/activate")
    Observable<Msg<Void>> corpActivate(@Field("cert") String certType,
                                        @Encrypted@Field("loginNo")String loginNO,
                                        @Encrypted@Field("password")String password);

    /**
     * Sends only deviceCode as a header, without the signOrigin and sign headers the
     * natural-person password login sends.
     */
    @FormUrlEncoded
    @POST("corp/login")
    Observable<Msg<LoginUser<CorpUser>>> corpLogin(@Header("deviceCode") String deviceId,
                                         @Encrypted @Field("userName") String loginNO,
                                         @Encrypted @Field("password") String loginPWD);

    /**
     * Same header and fields as corpLogin, posted to corp/nature_login, and typed
     * LoginUser<CorpUser> like corpLogin.
     */
    @FormUrlEncoded
    @POST("corp/nature_login")
    Observable<Msg<LoginUser<CorpUser>>> corpNatureLogin(@Header("deviceCode")String deviceId,
                                                          @Encrypted @Field("userName") String loginNO,
                                                          @Encrypted @Field("password") String loginPWD);

    /**
     * qr_key is sent under the lower-case qrid field, while the proxy/ calls use qrId.
     */
    @FormUrlEncoded
    @POST("corp/ele_login")
    Observable<Msg<LoginUser<CorpUser>>> corpLoginWithEBL(@Header("deviceCode") String deviceId,
                                                           @Field("qrid") String qr_key);

     /**
      * Returns a new LoginUser<CorpUser> for the organisation named by certificateSNO, sending the
      * current TokenBound token and deviceCode.
      */
     @FormUrlEncoded
     @POST("corp/change_login")
     Observable<Msg<LoginUser<CorpUser>>> corpSwitch(@Header("deviceCode") String deviceId,
                                               @TokenBound @Field("tokenSNO") String tokenKey,
                                               @Field("certificateSNO") String creditCode);

     /**
      * GET with no token, header or query; the payload is an EBLQrInfo.
      */
     @GET("corp/get_ele_buss_license_stream_no")
     Observable<Msg<EBLQrInfo>> corpGetEBLStream();

    /**
     * Token goes in the query string; corpGetCorpUser sends the same token plus a certificateKey
     * query parameter.
     */
    @GET("corp/get_corp")
    Observable<Msg<CorpUser>> corpGetInfo(@TokenBound @Query("tokenSNO") String tokenKey);

    @GET("corp/getCorpAccountInfomation")
    Observable<Msg<CorpUser>> corpGetCorpUser(@TokenBound @Query("tokenSNO") String tokenKey,
                                               @Query("certificateKey") String certificateKey);


    /**
     * my_companies and my_agent_companies share the MyCorp list type and the single tokenSNO query
     * parameter.
     */
    @GET("corp/my_companies")
    Observable<Msg<List<MyCorp>>> corpGetMyCorps(@TokenBound @Query("tokenSNO") String tokenKey);

    @GET("corp/my_agent_companies")
    Observable<Msg<List<MyCorp>>> corpGetMyProxyCorps(@TokenBound @Query("tokenSNO") String tokenKey);

    /**
     * Returns the Agenter list for the token in the query string.
     */
    @GET("corp/agent/list")
    Observable<Msg<List<Agenter>>> corpGetAgenters(@TokenBound @Query("tokenSNO") String tokenKey);

    /**
     * Same shape as natureUpdatePassword: old password under oldPassword, new one under password,
     * both marked Encrypted.
     */
    @FormUrlEncoded
    @PUT("corp/update_password")
    Observable<Msg<Void>> corpUpdatePassword(@TokenBound @Field("tokenSNO") String tokenKey,
                                              @Encrypted @Field("oldPassword") String oldPWD,
                                              @Encrypted @Field("password") String newPWD);

    /**
     * Sends the Encrypted mobile with a plain verifyCode to the camel-case path updateCorpPhone.
     */
    @FormUrlEncoded
    @PUT("corp/updateCorpPhone")
    Observable<Msg<Void>> corpUpdateMobile(@TokenBound @Field("tokenSNO") String tokenKey,
                                            @Encrypted @Field("mobile") String phone,
                                            @Field("verifyCode") String code);

    /**
     * Only serviceSn is posted; no mobile or login number goes with it.
     */
    @FormUrlEncoded
    @POST("corp/send_mobile_verify_code")
    Observable<Msg<Void>> corpSendMobileVerifyCodeLoginNo(@Field("serviceSn") String serviceSn);

    /**
     * Credit-code counterpart of corpSendMobileVerifyCodeLoginNo, also posting serviceSn alone.
     */
    @FormUrlEncoded
    @POST("corp/send_mobile_verify_code_2")
    Observable<Msg<Void>> corpSendMobileVerifyCodeCreditCode(@Field("serviceSn") String serviceSn);

    /**
     * Posts serviceSn and the code under verifyCode, with nothing naming the account.
     */
    @FormUrlEncoded
    @POST("corp/retrieve_password_login_no_verify_code")
    Observable<Msg<Void>> corpCheckMobileVerifyCodeLoginNo(@Field("serviceSn") String serviceSn,
                                                            @Field("verifyCode") String code);

    /**
     * Credit-code counterpart of corpCheckMobileVerifyCodeLoginNo with the same two fields.
     */
    @FormUrlEncoded
    @POST("corp/retrieve_password_certificateSno_verify_code")
    Observable<Msg<Void>> corpCheckMobileVerifyCodeCreditCode(@Field("serviceSn") String serviceSn,
                                                               @Field("verifyCode") String code);

    /**
     * Sends serviceSn and the Encrypted new password only.
     */
    @FormUrlEncoded
    @POST("corp/retrieve_password_login_no")
    Observable<Msg<Void>> corpRetrievePasswordLoginNo(@Field("serviceSn") String serviceSn,
                                                       @Encrypted@Field("password")String password);

    /**
     * The Java parameter sn still goes out under the serviceSn field.
     */
    @FormUrlEncoded
    @POST("corp/retrieve_password_certificate_sno")
    Observable<Msg<Void>> corpRetrievePasswordCreditCode(@Field("serviceSn") String sn,
                                                          @Encrypted@Field("password")String password);

    /**
     * loginNO is sent plain under corpNo, not marked Encrypted.
     */
    @FormUrlEncoded
    @POST("corp/check_corp_username_exist")
    Observable<Msg<Void>> corpCheckLoginNoInexistence(@Field("corpNo")String loginNO);

    /**
     * Sends no tokenSNO, unlike qrInfoLogin, which posts the same businessType and qrId with a
     * TokenBound token.
     */
    @FormUrlEncoded
    @POST("proxy/face")
    Observable<Msg<Void>> natureQrInfoAuthFace(@Field("businessType")String bizType,
                                                @Field("qrId")String qrInfo,
                                                @Field("pictureControlsVersion")String faceToken,
                                                @Field("photoBase64")String photoBase64);

    /**
     * Creates an agent account in one request: acctNo and agentName go plain, while acctPwd,
     * agentMobile and agentCert are marked Encrypted. Two date pairs are sent, agentCertBeginDate
     * and agentCertEndDate for the cert, and agentEffDate and agentExpDate filled from
     * proxyBeginDate and proxyEndDate.
     */
    @FormUrlEncoded
    @POST("corp/agent/create")
    Observable<Msg<Void>> corpAddAgenter(@TokenBound @Field("tokenSNO") String tokenKey,
                                          @Field("acctNo") String account,
                                          @Encrypted @Field("acctPwd") String password,
                                          @Encrypted @Field("agentMobile") String mobile,
                                          @Field("agentName") String name,
                                          @Encrypted @Field("agentCert") String idNumber,
                                          @Field("agentCertBeginDate") String certBeginDate,
                                          @Field("agentCertEndDate") String certEndDate,
                                          @Field("agentEffDate") String proxyBeginDate,
                                          @Field("agentExpDate") String proxyEndDate);

    /**
     * Bind, unbind and delete all send the same two fields, the TokenBound tokenSNO and acctNoKey,
     * and differ only by path.
     */
    @FormUrlEncoded
    @POST("corp/agent/bind")
    Observable<Msg<Void>> corpAuthorizeAgenter(@TokenBound@Field("tokenSNO")String tokenKey,
                                                @Field("acctNoKey")String proxyKey);

    @FormUrlEncoded
    @POST("corp/agent/unbind")
    Observable<Msg<Void>> corpUnauthorizeAgenter(@TokenBound@Field("tokenSNO")String tokenKey,
                                                @Field("acctNoKey")String proxyKey);

    @FormUrlEncoded
    @POST("corp/agent/delete")
    Observable<Msg<Void>> corpDeleteAgenter(@TokenBound@Field("tokenSNO")String tokenKey,
                                             @Field("acctNoKey")String proxyKey);

    /**
     * Sends the new password under acctPwd, the same Encrypted field name corpAddAgenter uses.
     */
    @FormUrlEncoded
    @POST("corp/upd_proxy_password")
    Observable<Msg<Void>> corpModifyAgenterPassword(@TokenBound@Field("tokenSNO")String tokenKey,
                                                     @Field("acctNoKey")String proxyKey,
                                                     @Encrypted@Field("acctPwd")String password);

    /**
     * Sends the period as effDate and expDate, not the agentEffDate and agentExpDate names used by
     * corpAddAgenter.
     */
    @FormUrlEncoded
    @POST("corp/upd_proxy_exp_date")
    Observable<Msg<Void>> corpModifyAgenterValidityPeroid(@TokenBound@Field("tokenSNO")String tokenKey,
                                                           @Field("acctNoKey")String proxyKey,
                                                           @Field("effDate")String effDate,
                                                           @Field("expDate")String expDate);

    //二次认证
    @FormUrlEncoded
    @POST("nature/sec_auth/password")
    Observable<Msg<Void>> natureReauthPassword(@TokenBound@Field("tokenSNO")String tokenKey,
                                                @Encrypted@Field("password")String password);

    /**
     * The sec_auth calls post the same fields as natureAuthRealIDCard, natureAuthRealName and
     * natureAuthRealMan but return Msg<Void> instead of Msg<String>.
     */
    @FormUrlEncoded
    @POST("nature/sec_auth/check_real_dn")
    Observable<Msg<Void>> natureReauthRealIDCard(@TokenBound @Field("tokenSNO") String tokenKey,
                                                  @Field("pictureControlsVersion") String controlsVersion,
                                                  @Field("photoBase64") String photoBase64,
                                                  @Field("idCardControlsVersion") String idCardVersion,
                                                  @Field("dn") String dn,
                                                  @Field("streamNumber") String streamNumber);

    /**
     * Same four identity fields and TokenBound token as natureAuthRealName, under sec_auth.
     */
    @FormUrlEncoded
    @POST("nature/sec_auth/real_name_authorization")
    Observable<Msg<Void>> natureReauthRealName(@TokenBound @Field("tokenSNO") String tokenKey,
                                                @Encrypted @Field("idNumber") String ID,
                                                @Field("name") String name,
                                                @Field("validateBeginTime") String validateBeginTime,
                                                @Field("validateEndTime") String validateEndTime);

    /**
     * Posts only the token, the photo and its control version, under sec_auth.
     */
    @FormUrlEncoded
    @POST("nature/sec_auth/check_real_man")
    Observable<Msg<Void>> natureReauthRealMan(@TokenBound @Field("tokenSNO") String tokenKey,
                                               @Field("pictureControlsVersion") String controlsVersion,
                                               @Field("photoBase64") String photoBase64);


}
