/*
 * Parcelable entry for one prediction row: the official score text, the display label, a result
 * code, and the match status and type codes. The no-argument constructor sets -1 codes and empty
 * strings. writeToParcel and the Parcel constructor write and read the same five values in the
 * same order.
 */
package com.dorrenex.dorrenex.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DorrenexPrediction implements Parcelable
{
    private static final String TAG = "DorrenexPrediction";
    public static final Integer MATCHES_TYPE_AD = -10;


    public String real;
    public String label;
    public Integer result;
    public Integer matchStatus;
    public Integer matchType;

    public DorrenexPrediction()
    {
        result = -1;
        real = "";
        label = "";
        matchStatus = -1;
        matchType = -1;
    }

    public DorrenexPrediction(Integer result, String real, String label, Integer matchStatus, Integer matchType)
    {
        this.result = result;
        this.real = real;
        this.label = label;
        this.matchStatus = matchStatus;
        this.matchType = matchType;
    }

    // Parcelling part
    protected DorrenexPrediction(Parcel in)
    {
        // Reads in writeToParcel's order; changing one side without the other mixes up the fields.
        this.real = in.readString();
        this.label = in.readString();
        this.result = in.readInt();
        this.matchStatus = in.readInt();
        this.matchType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.real);
        dest.writeString(this.label);
        // writeInt takes an int, so result, matchStatus and matchType must be non-null when
        // parcelling.
        dest.writeInt(this.result);
        dest.writeInt(this.matchStatus);
        dest.writeInt(this.matchType);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Android finds this creator by the name CREATOR to rebuild entries from a Parcel, and
     * newArray sizes arrays of them.
     */
    public static final Parcelable.Creator<DorrenexPrediction> CREATOR = new Parcelable.Creator<DorrenexPrediction>()
    {
        public DorrenexPrediction createFromParcel(Parcel in)
        {
            return new DorrenexPrediction(in);
        }

        public DorrenexPrediction[] newArray(int size)
        {
            return new DorrenexPrediction[size];
        }
    };
}
