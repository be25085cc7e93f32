/*
 * Parcelable help question holding a number, a title and an answer string, so it can travel
 * between screens in a Bundle or Intent. The parcel constructor reads fields in the order
 * writeToParcel writes them, and CREATOR is the entry point Android uses to rebuild instances.
 */
package dravoria.polytron.com.polytronaudioconnect.models;

import android.os.Parcel;
import android.os.Parcelable;

public class HelpQuestionModel implements Parcelable {
    private int mQuestionNumber;
    private String mQuestionTitle;
    /**
     * No constructor argument or setter here assigns answer; it is only restored from a parcel, so
     * it is null on instances built with the public constructor.
     */
    private String answer;

    public HelpQuestionModel(int questionNumber, String questionTitle) {
        mQuestionNumber = questionNumber;
        mQuestionTitle = questionTitle;
    }
    /**
     * Read order must match writeToParcel exactly, int, title, then answer; reordering either side
     * shifts every later value.
     */
    protected HelpQuestionModel(Parcel in) {
        mQuestionNumber = in.readInt();
        mQuestionTitle = in.readString();
        answer = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mQuestionNumber);
        dest.writeString(mQuestionTitle);
        dest.writeString(answer);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<HelpQuestionModel> CREATOR = new Creator<HelpQuestionModel>() {
        @Override
        public HelpQuestionModel createFromParcel(Parcel in) {
            return new HelpQuestionModel(in);
        }

        @Override
        public HelpQuestionModel[] newArray(int size) {
            return new HelpQuestionModel[size];
        }
    };

    public int questionNumber() {
        return mQuestionNumber;
    }
    public void setQuestionNumber(int mQuestionNumber) {
        this.mQuestionNumber = mQuestionNumber;
    }
    public String questionTitle() {
        return mQuestionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.mQuestionTitle = questionTitle;
    }

}
