/*
 * Plain message record that can travel between components either by Java serialization or as a
 * Parcelable. writeToParcel and readFromParcel share one fixed field order, and CREATOR rebuilds
 * an instance through the Parcel constructor.
 */
package com.meldalia.netturnews;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class NetturMsg implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

	public String SzMessage;
	public String SzLink;
	public long DtCreate;
	public long DtFinish;
	public int IdBusinessMessage;
	public String SenderTurId;
	public String SenderPrivateName;
	public String SenderCompanyName;
	public int Category;



	/**
	 * The business message id is the record's identifier.
	 */
	public int getId(){return IdBusinessMessage;}

	public NetturMsg() {
		super();
	}

	public NetturMsg(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match readFromParcel exactly. The company name is written before the
		// private name, unlike the field declarations, so changing only one side would swap the
		// two values.
		dest.writeInt(IdBusinessMessage);
		dest.writeString(SzMessage);
		dest.writeString(SzLink);
		dest.writeLong(DtCreate);
		dest.writeLong(DtFinish);
		dest.writeString(SenderTurId);
		dest.writeString(SenderCompanyName);
		dest.writeString(SenderPrivateName);
		dest.writeInt(Category);
	}

	public void readFromParcel(Parcel in) {
		IdBusinessMessage = in.readInt();
		SzMessage = in.readString();
		SzLink = in.readString();
		DtCreate = in.readLong();
		DtFinish = in.readLong();
		SenderTurId = in.readString();
		SenderCompanyName = in.readString();
		SenderPrivateName = in.readString();
		Category = in.readInt();
	}

	public static final Parcelable.Creator<NetturMsg> CREATOR = new Parcelable.Creator<NetturMsg>() {
		@Override
		public NetturMsg createFromParcel(Parcel in) {
			return new NetturMsg(in);
		}

		@Override
		public NetturMsg[] newArray(int size) {
			return new NetturMsg[size];
		}
	};
}
