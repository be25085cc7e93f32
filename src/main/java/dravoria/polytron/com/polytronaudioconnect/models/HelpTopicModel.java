/*
 * Parcelable help topic with a number, a title and a background Drawable. Only the number and
 * title are written to and read from a parcel, so an instance rebuilt through CREATOR has a null
 * background.
 */
package dravoria.polytron.com.polytronaudioconnect.models;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class HelpTopicModel implements Parcelable {
    private int mTopicNumber;
    private String mTopicTitle;
    private Drawable mBackground;

    public HelpTopicModel(int topicNumber, String topicTitle, Drawable background) {
        mTopicNumber = topicNumber;
        mTopicTitle = topicTitle;
        mBackground = background;
    }

    /**
     * Reads int then string, the same order writeToParcel writes; mBackground is left null.
     */
    protected HelpTopicModel(Parcel in) {
        mTopicNumber = in.readInt();
        mTopicTitle = in.readString();
    }
    public int topicNumber() {
        return mTopicNumber;
    }
    public String topicTitle() {
        return mTopicTitle;
    }

    public Drawable background() {
        return mBackground;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTopicNumber);
        dest.writeString(mTopicTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HelpTopicModel> CREATOR = new Creator<HelpTopicModel>() {
        @Override
        public HelpTopicModel createFromParcel(Parcel in) {
            return new HelpTopicModel(in);
        }

        @Override
        public HelpTopicModel[] newArray(int size) {
            return new HelpTopicModel[size];
        }
    };
}
