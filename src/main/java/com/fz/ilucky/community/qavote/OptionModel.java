package com.fz.ilucky.community.qavote;

import android.os.Parcel;
import android.os.Parcelable;

import com.fz.ilucky.utils.UUIDUtil;

/**
 * One option of a new question or vote; Parcelable so the option lists survive a restart of the
 * screen.
 */
public class OptionModel implements Parcelable {
    public String id;// 本地唯一id
    public int type;// 图片或文字选项
    public boolean isAnswer;
    public String desc;
    public String imageUrl;

    public OptionModel(int type) {
        this.id = UUIDUtil.getUUID();
        this.type = type;
    }

    private OptionModel(Parcel in) {
        id = in.readString();
        type = in.readInt();
        isAnswer = in.readInt() == 1;
        desc = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeInt(isAnswer ? 1 : 0);
        dest.writeString(desc);
        dest.writeString(imageUrl);
    }

    public static final Creator<OptionModel> CREATOR = new Creator<OptionModel>() {
        @Override
        public OptionModel createFromParcel(Parcel in) {
            return new OptionModel(in);
        }

        @Override
        public OptionModel[] newArray(int size) {
            return new OptionModel[size];
        }
    };
}
