package com.ixdario.sdk.module.bean;

/**
 * 状态查询结果
 */
public class StatusResult {

    /**
     * The four modality fields are set only by the four-argument constructor; the one-argument
     * form leaves them null.
     */
    private String finger;//指纹
    private String iris;//虹膜
    private String face;//人脸
    private String voice;//声纹

    /**
     * status is set only by the one-argument constructor, so exactly one of the two groups is
     * filled per instance.
     */
    private String status;

    /**
     * StatusResult
     * @param status 参数
     */
    public StatusResult(String status) {
        this.status = status;
    }


    /**
     * StatusResult
     * @param finger 参数
     * @param iris 参数
     * @param face 参数
     * @param voice 参数
     */
    public StatusResult(String finger, String iris, String face, String voice) {
        this.finger = finger;
        this.iris = iris;
        this.face = face;
        this.voice = voice;
    }

    /**
     * builder
     * @param status 状态
     * @return 状态
     */
    public static StatusResult builder(String status){
        // Same as calling the one-argument constructor; finger, iris, face and voice stay null.
        return new StatusResult(status);
    }


    /**
     * builder
     * @param finger 状态
     * @param iris 状态
     * @param face 状态
     * @param voice 状态
     * @return StatusResult
     */
    public static StatusResult builder(String finger,String iris,String face,String voice){
        // Same as calling the four-argument constructor; status stays null.
        return new StatusResult(finger,iris,face,voice);
    }


    /**
     * getFace
     * @return 结果
     */
    public String getFace() {
        return face;
    }

    /**
     * getFinger
     * @return 结果
     */
    public String getFinger() {
        return finger;
    }

    /**
     * getIris
     * @return 结果
     */
    public String getIris() {
        return iris;
    }

    /**
     * getStatus
     * @return 状态
     */
    public String getStatus() {
        return status;
    }

    /**
     * getVoice
     * @return 声纹
     */
    public String getVoice() {
        return voice;
    }

    /**
     * status is not printed, so an instance built from a single status shows all four modalities
     * as null.
     */
    @Override
    public String toString() {
        return "指纹="+finger+" 虹膜="+iris+" 人脸="+face+" 声纹="+voice;
    }
}
