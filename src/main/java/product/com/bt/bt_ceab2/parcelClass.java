/*
 * Carries the user's systolic, diastolic and pulse readings as strings, plus an auscultatory-gap
 * value, between activities through an Android Parcel. writeToParcel and the private Parcel
 * constructor must handle the four fields in the same order. CREATOR lets the platform rebuild
 * instances from the parcel.
 */
package product.com.bt.bt_ceab2;

import android.os.Parcel;
import android.os.Parcelable;

public class parcelClass implements Parcelable {
	public final String systolic;
	public final String diastolic;
	public final String pulse;
	public final int auscultatoryGap;
	
	public parcelClass(final String systolic, final String diastolic, final String pulse, final int auscultatoryGap) {
		this.systolic = systolic;
		this.diastolic = diastolic;
		this.pulse = pulse;
		this.auscultatoryGap = auscultatoryGap;
	}
	
	private parcelClass(final Parcel in) {
		systolic = in.readString();
		diastolic = in.readString();
		pulse = in.readString();
		auscultatoryGap = in.readInt();
	}
	
	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(systolic);
		dest.writeString(diastolic);
		dest.writeString(pulse);
		dest.writeInt(auscultatoryGap);
	}
	
	public static final Parcelable.Creator<parcelClass> CREATOR
	= new Parcelable.Creator<parcelClass>() {
		@Override
		public parcelClass createFromParcel(Parcel in) {
		    return new parcelClass(in); 
		}
		
		@Override
		public parcelClass[] newArray(int size) {
		    return new parcelClass[size];
		}
	};
}
