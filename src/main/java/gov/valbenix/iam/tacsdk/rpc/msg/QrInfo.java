/*
 * Carries a QR code's business type and id between Android components as a Parcelable; getQrType
 * resolves the stored business type through QrType.fromCode.
 */
package gov.valbenix.iam.tacsdk.rpc.msg;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;
import unnamed.QrType;

@Data
public class QrInfo implements Parcelable {
	private String businessType;
	private String qrid;

	public QrInfo() {}

	public QrType getQrType() {
		return QrType.fromCode(businessType);
	}

	protected QrInfo(Parcel in) {
		businessType = in.readString();
		qrid = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		//注意顺序，务必与上面的读顺序一致
		dest.writeString(businessType);
		dest.writeString(qrid);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this field by name to rebuild QrInfo objects and arrays when unparceling, so
	 * it must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<QrInfo> CREATOR = new Parcelable.Creator<QrInfo>() {
		@Override
		public final QrInfo createFromParcel(Parcel in) {
			return new QrInfo(in);
		}

		@Override
		public final QrInfo[] newArray(int size) {
			return new QrInfo[ size ];
		}
	};
}
