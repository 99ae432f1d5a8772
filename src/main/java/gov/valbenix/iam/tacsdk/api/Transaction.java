/*
 * Carries the inputs of one authentication or real-name step as plain strings, so the object can
 * cross Android component boundaries as a Parcelable. Instances come from create, which stores the
 * user type by enum name along with an int type. Callers then fill the public fields or use the
 * typed setters, which store enum values as their name or level strings. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order. equals, hashCode and toString
 * turn the user type, target class and login mode back into enum values before comparing, hashing
 * or printing them.
 */
package gov.valbenix.iam.tacsdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import gov.valbenix.iam.tacsdk.rpc.msg.AutonymClass;

import lombok.AccessLevel;
import lombok.experimental.FieldDefaults;

import unnamed.AuthType;
import unnamed.UserType;

/**
 * Lombok makes every field declared without an access modifier public; the three fields marked
 * private stay private, and in this code they are assigned only when read from a Parcel.
 */
@FieldDefaults(level = AccessLevel.PUBLIC)
public class Transaction implements Parcelable {
    /**
     * Integer kind passed to create; it is final, so it is fixed for the object's life, and it is
     * the first value checked in equals and hashCode.
     */
    final int type;
    /**
     * Holds the name of a UserType constant; create fills it with name(), so the UserType.valueOf
     * calls in equals, hashCode and toString can turn it back into the constant.
     */
    final String userType;
    /**
     * Level string from AutonymClass.getLevel(); it is turned back with fromLevel whenever objects
     * are compared, hashed or printed.
     */
    String targetAutonymClass;
    String loginNumber;
    String password;
    String natureIdcardName;
    String natureIdcardNumber;
    String natureIdcardFromDate;
    String natureIdcardToDate;
    String mobile;
    String verifyCode;
    String natureRealnameLevel;
    private String natureRealnameTime;
    private String corpType;
    private String corpName;
    String corpCreditCode;
    String tokenSno;
    String sessionNo;
    String qrInfo;
    /**
     * Either the name of an AuthType constant or null, as written by setLoginMode.
     */
    String loginMode;
    String faceImg;

    /**
     * Private, so new instances come only from create or from the Parcel constructor through
     * CREATOR.
     */
    private Transaction(String userType, int type) {
        this.type = type;
        this.userType = userType;
    }

    /**
     * Stores the enum's name rather than the enum so the value parcels as a plain string; a null
     * userType throws NullPointerException at the name() call.
     */
    public static Transaction create(UserType userType, int type) {
        return new Transaction(userType.name(), type);
    }

    public final void setLoginMode(AuthType loginMode) {
        // Null maps to null, so this setter can also clear a login mode that was set before.
        this.loginMode = loginMode == null ? null : loginMode.name();
    }

    public final void setTargetAutonymClass(AutonymClass autonymClass) {
        // Unlike setLoginMode there is no null check, so passing null throws NullPointerException
        // at getLevel().
        targetAutonymClass = autonymClass.getLevel();
    }

    public final boolean isNature() {
        // Calls equals on the constant's name, so a null userType returns false instead of
        // throwing.
        return UserType.NATURE.name().equals(userType);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, because a Parcel carries no
     * field names. corpName, corpCreditCode and corpType come in a different order from their
     * declarations, and both methods must keep that same order or values land in the wrong fields.
     */
    protected Transaction(Parcel in) {
        type = in.readInt();
        userType = in.readString();
        targetAutonymClass = in.readString();
        loginNumber = in.readString();
        password = in.readString();
        natureIdcardName = in.readString();
        natureIdcardNumber = in.readString();
        natureIdcardFromDate = in.readString();
        natureIdcardToDate = in.readString();
        mobile = in.readString();
        verifyCode = in.readString();
        natureRealnameLevel = in.readString();
        natureRealnameTime = in.readString();
        corpName = in.readString();
        corpCreditCode = in.readString();
        corpType = in.readString();
        tokenSno = in.readString();
        sessionNo = in.readString();
        qrInfo = in.readString();
        loginMode = in.readString();
        faceImg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type goes first as an int, and every other field follows as a nullable string; a null
        // written here comes back as null from readString.
        dest.writeInt(type);
        dest.writeString(userType);
        dest.writeString(targetAutonymClass);
        dest.writeString(loginNumber);
        dest.writeString(password);
        dest.writeString(natureIdcardName);
        dest.writeString(natureIdcardNumber);
        dest.writeString(natureIdcardFromDate);
        dest.writeString(natureIdcardToDate);
        dest.writeString(mobile);
        dest.writeString(verifyCode);
        dest.writeString(natureRealnameLevel);
        dest.writeString(natureRealnameTime);
        dest.writeString(corpName);
        dest.writeString(corpCreditCode);
        dest.writeString(corpType);
        dest.writeString(tokenSno);
        dest.writeString(sessionNo);
        dest.writeString(qrInfo);
        dest.writeString(loginMode);
        dest.writeString(faceImg);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds Transaction
     * objects or arrays from a Parcel.
     */
    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Transaction)) return false;
        final Transaction other = (Transaction) o;
        if (this.type != other.type) return false;
        // Enum valueOf throws if the string is null or is not a constant name. Values set through
        // create always pass this check.
        final UserType this$userType = UserType.valueOf(this.userType);
        final UserType other$userType = UserType.valueOf(other.userType);
        if (this$userType == null ? other$userType != null : !this$userType.equals(other$userType)) return false;
        // The target class is compared in its decoded form from fromLevel, so two level strings
        // count as equal whenever they decode to the same constant.
        final AutonymClass this$targetAutonymClass = AutonymClass.fromLevel(this.targetAutonymClass);
        final AutonymClass other$targetAutonymClass = AutonymClass.fromLevel(other.targetAutonymClass);
        if (this$targetAutonymClass == null ? other$targetAutonymClass != null : !this$targetAutonymClass.equals(other$targetAutonymClass))
            return false;
        // From here on, fields are compared as plain strings: two nulls count as equal, and the
        // first difference returns false.
        final String this$loginNumber = this.loginNumber;
        final String other$loginNumber = other.loginNumber;
        if (this$loginNumber == null ? other$loginNumber != null : !this$loginNumber.equals(other$loginNumber))
            return false;
        final String this$password = this.password;
        final String other$password = other.password;
        if (this$password == null ? other$password != null : !this$password.equals(other$password)) return false;
        final String this$natureIdcardName = this.natureIdcardName;
        final String other$natureIdcardName = other.natureIdcardName;
        if (this$natureIdcardName == null ? other$natureIdcardName != null : !this$natureIdcardName.equals(other$natureIdcardName))
            return false;
        final String this$natureIdcardNumber = this.natureIdcardNumber;
        final String other$natureIdcardNumber = other.natureIdcardNumber;
        if (this$natureIdcardNumber == null ? other$natureIdcardNumber != null : !this$natureIdcardNumber.equals(other$natureIdcardNumber))
            return false;
        final String this$natureIdcardFromDate = this.natureIdcardFromDate;
        final String other$natureIdcardFromDate = other.natureIdcardFromDate;
        if (this$natureIdcardFromDate == null ? other$natureIdcardFromDate != null : !this$natureIdcardFromDate.equals(other$natureIdcardFromDate))
            return false;
        final String this$natureIdcardToDate = this.natureIdcardToDate;
        final String other$natureIdcardToDate = other.natureIdcardToDate;
        if (this$natureIdcardToDate == null ? other$natureIdcardToDate != null : !this$natureIdcardToDate.equals(other$natureIdcardToDate))
            return false;
        final String this$mobile = this.mobile;
        final String other$mobile = other.mobile;
        if (this$mobile == null ? other$mobile != null : !this$mobile.equals(other$mobile)) return false;
        final String this$verifyCode = this.verifyCode;
        final String other$verifyCode = other.verifyCode;
        if (this$verifyCode == null ? other$verifyCode != null : !this$verifyCode.equals(other$verifyCode))
            return false;
        final String this$natureRealnameLevel = this.natureRealnameLevel;
        final String other$natureRealnameLevel = other.natureRealnameLevel;
        if (this$natureRealnameLevel == null ? other$natureRealnameLevel != null : !this$natureRealnameLevel.equals(other$natureRealnameLevel))
            return false;
        final String this$natureRealnameTime = this.natureRealnameTime;
        final String other$natureRealnameTime = other.natureRealnameTime;
        if (this$natureRealnameTime == null ? other$natureRealnameTime != null : !this$natureRealnameTime.equals(other$natureRealnameTime))
            return false;
        final String this$corpType = this.corpType;
        final String other$corpType = other.corpType;
        if (this$corpType == null ? other$corpType != null : !this$corpType.equals(other$corpType)) return false;
        final String this$corpName = this.corpName;
        final String other$corpName = other.corpName;
        if (this$corpName == null ? other$corpName != null : !this$corpName.equals(other$corpName)) return false;
        final String this$corpCreditCode = this.corpCreditCode;
        final String other$corpCreditCode = other.corpCreditCode;
        if (this$corpCreditCode == null ? other$corpCreditCode != null : !this$corpCreditCode.equals(other$corpCreditCode))
            return false;
        final String this$tokenSno = this.tokenSno;
        final String other$tokenSno = other.tokenSno;
        if (this$tokenSno == null ? other$tokenSno != null : !this$tokenSno.equals(other$tokenSno)) return false;
        final String this$sessionNo = this.sessionNo;
        final String other$sessionNo = other.sessionNo;
        if (this$sessionNo == null ? other$sessionNo != null : !this$sessionNo.equals(other$sessionNo)) return false;
        final String this$qrInfo = this.qrInfo;
        final String other$qrInfo = other.qrInfo;
        if (this$qrInfo == null ? other$qrInfo != null : !this$qrInfo.equals(other$qrInfo)) return false;
        // The login mode is decoded with fromName before it is compared, like the user type and
        // the target class above.
        final AuthType this$loginMode = AuthType.fromName(this.loginMode);
        final AuthType other$loginMode = AuthType.fromName(other.loginMode);
        if (this$loginMode == null ? other$loginMode != null : !this$loginMode.equals(other$loginMode)) return false;
        final String this$faceImg = this.faceImg;
        final String other$faceImg = other.faceImg;
        if (this$faceImg == null ? other$faceImg != null : !this$faceImg.equals(other$faceImg)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields and the same decodings as equals, so equal objects hash alike. Each
        // step multiplies the running result by 59 and adds the field's hash, or 43 for null, and
        // int overflow wraps silently. For example, with type 2 the result becomes 1 * 59 + 2 = 61
        // before the user type is mixed in.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.type;
        final UserType $userType = UserType.valueOf(this.userType);
        result = result * PRIME + ($userType == null ? 43 : $userType.hashCode());
        final AutonymClass $targetAutonymClass = AutonymClass.fromLevel(this.targetAutonymClass);
        result = result * PRIME + ($targetAutonymClass == null ? 43 : $targetAutonymClass.hashCode());
        final String $loginNumber = this.loginNumber;
        result = result * PRIME + ($loginNumber == null ? 43 : $loginNumber.hashCode());
        final String $password = this.password;
        result = result * PRIME + ($password == null ? 43 : $password.hashCode());
        final String $natureIdcardName = this.natureIdcardName;
        result = result * PRIME + ($natureIdcardName == null ? 43 : $natureIdcardName.hashCode());
        final String $natureIdcardNumber = this.natureIdcardNumber;
        result = result * PRIME + ($natureIdcardNumber == null ? 43 : $natureIdcardNumber.hashCode());
        final String $natureIdcardFromDate = this.natureIdcardFromDate;
        result = result * PRIME + ($natureIdcardFromDate == null ? 43 : $natureIdcardFromDate.hashCode());
        final String $natureIdcardToDate = this.natureIdcardToDate;
        result = result * PRIME + ($natureIdcardToDate == null ? 43 : $natureIdcardToDate.hashCode());
        final String $mobile = this.mobile;
        result = result * PRIME + ($mobile == null ? 43 : $mobile.hashCode());
        final String $verifyCode = this.verifyCode;
        result = result * PRIME + ($verifyCode == null ? 43 : $verifyCode.hashCode());
        final String $natureRealnameLevel = this.natureRealnameLevel;
        result = result * PRIME + ($natureRealnameLevel == null ? 43 : $natureRealnameLevel.hashCode());
        final String $natureRealnameTime = this.natureRealnameTime;
        result = result * PRIME + ($natureRealnameTime == null ? 43 : $natureRealnameTime.hashCode());
        final String $corpType = this.corpType;
        result = result * PRIME + ($corpType == null ? 43 : $corpType.hashCode());
        final String $corpName = this.corpName;
        result = result * PRIME + ($corpName == null ? 43 : $corpName.hashCode());
        final String $corpCreditCode = this.corpCreditCode;
        result = result * PRIME + ($corpCreditCode == null ? 43 : $corpCreditCode.hashCode());
        final String $tokenSno = this.tokenSno;
        result = result * PRIME + ($tokenSno == null ? 43 : $tokenSno.hashCode());
        final String $sessionNo = this.sessionNo;
        result = result * PRIME + ($sessionNo == null ? 43 : $sessionNo.hashCode());
        final String $qrInfo = this.qrInfo;
        result = result * PRIME + ($qrInfo == null ? 43 : $qrInfo.hashCode());
        final AuthType $loginMode = AuthType.fromName(this.loginMode);
        result = result * PRIME + ($loginMode == null ? 43 : $loginMode.hashCode());
        final String $faceImg = this.faceImg;
        result = result * PRIME + ($faceImg == null ? 43 : $faceImg.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints the user type, target class and login mode in decoded enum form and every other
        // field as stored, with null shown as the text null; the valueOf call has the same need
        // for a valid name as in equals.
        return "Transaction(type=" + this.type + ", userType=" + UserType.valueOf(this.userType) + ", targetAutonymClass=" + AutonymClass.fromLevel(this.targetAutonymClass) + ", loginNumber=" + this.loginNumber + ", password=" + this.password + ", natureIdcardName=" + this.natureIdcardName + ", natureIdcardNumber=" + this.natureIdcardNumber + ", natureIdcardFromDate=" + this.natureIdcardFromDate + ", natureIdcardToDate=" + this.natureIdcardToDate + ", mobile=" + this.mobile + ", verifyCode=" + this.verifyCode + ", natureRealnameLevel=" + this.natureRealnameLevel + ", natureRealnameTime=" + this.natureRealnameTime + ", corpType=" + this.corpType + ", corpName=" + this.corpName + ", corpCreditCode=" + this.corpCreditCode + ", tokenSno=" + this.tokenSno + ", sessionNo=" + this.sessionNo + ", qrInfo=" + this.qrInfo + ", loginMode=" + AuthType.fromName(this.loginMode) + ", faceImg=" + this.faceImg + ")";
    }
}
