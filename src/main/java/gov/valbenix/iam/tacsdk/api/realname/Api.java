/*
 * Declares Retrofit endpoints for real-name checks. Each one is a form-encoded POST whose
 * annotated parameters become form fields, and the response comes back untyped through an RxJava
 * Observable.
 */
package gov.valbenix.iam.tacsdk.api.realname;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;


public interface Api {

    @FormUrlEncoded
    @POST("rest/2.0/natural/simplePattern")
    Observable<Object> realname(
            @Field("user_name") String userName,
            @Field("cert_no") String certNo,
            @Field("eff_date") String effDate,
            @Field("exp_date") String expDate
    );

    /**
     * The three realname overloads go to different paths, and Java chooses one by argument count.
     * The first sends four identity fields, this one adds picture data, and the next also adds dn,
     * an ID card control version and a stream number.
     */
    @FormUrlEncoded
    @POST("rest/2.0/natural/simplePatternWithPicture")
    Observable<Object> realname(
            @Field("user_name") String userName,
            @Field("cert_no") String certNo,
            @Field("eff_date") String effDate,
            @Field("exp_date") String expDate,
            @Field("picture") String picture,
            @Field("picture_controls_version") String pictureControlsVersion
    );

    /**
     * Retrofit leaves out any field whose argument is null, so a null here drops that key from the
     * form instead of sending an empty value.
     */
    @FormUrlEncoded
    @POST("rest/2.0/natural/simplePatternWithDN")
    Observable<Object> realname(
            @Field("user_name") String userName,
            @Field("cert_no") String certNo,
            @Field("eff_date") String effDate,
            @Field("exp_date") String expDate,
            @Field("picture") String picture,
            @Field("picture_controls_version") String pictureControlsVersion,
            @Field("dn") String dn,
            @Field("idcard_controls_version") String idcardControlsVersion,
            @Field("stream_num") String streamNum
    );

    /**
     * Posts only the two control version strings to getStreamNum and returns the raw response.
     */
    @FormUrlEncoded
    @POST("rest/2.0/natural/getStreamNum")
    Observable<Object> getRandomData(
            @Field("idcard_controls_version") String idcardControlsVersion,
            @Field("picture_controls_version") String pictureControlsVersion
    );


}
