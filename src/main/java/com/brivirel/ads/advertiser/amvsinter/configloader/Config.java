/*
 * Carries a loaded ad configuration as a Parcelable so it can travel in an Intent extra: a float
 * coefficient, an int timeout and an array of Ad entries, each with two string keys and a price.
 * Each class writes its fields in a fixed order and reads them back in that same order in its
 * Parcel constructor. Config reads its array through Ad.CREATOR.
 */
package com.brivirel.ads.advertiser.amvsinter.configloader;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.Arrays;

@Keep
public class Config implements Parcelable
{
    public float am3gCoef;

    public int interWaitTimeout;

    public Ad[] ads;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels carry no field names, so this order must match the reads in Config(Parcel);
        // swapping two lines would shift every later value.
        dest.writeFloat(this.am3gCoef);
        dest.writeInt(this.interWaitTimeout);
        // A null ads array is written as length -1, and createTypedArray then rebuilds it as null.
        dest.writeTypedArray(this.ads, flags);
    }

    protected Config(Parcel in ) {
        this.am3gCoef = in.readFloat();
        this.interWaitTimeout = in.readInt();
        this.ads = in.createTypedArray(Ad.CREATOR);
    }

    public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
        @Override
        public Config createFromParcel( Parcel source )
        {
            return new Config( source );
        }

        @Override
        public Config[] newArray( int size )
        {
            return new Config[size];
        }
    };

    @Override
    public String toString()
    {
        return "Config{" + "am3gCoef=" + am3gCoef + ", interWaitTimeout=" + interWaitTimeout + ", ads=" + Arrays
                .toString( ads ) + '}';
    }

    @Keep
    public static class Ad implements Parcelable
    {
        public String phoneKey;

        public String tabletKey;

        public double price;

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel( Parcel dest, int flags )
        {
            // Must match the string, string, double order read in Ad(Parcel).
            dest.writeString(this.phoneKey);
            dest.writeString(this.tabletKey);
            dest.writeDouble(this.price);
        }

        protected Ad( Parcel in ) {
            this.phoneKey = in.readString();
            this.tabletKey = in.readString();
            this.price = in.readDouble();
        }

        public static final Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>() {
            @Override
            public Ad createFromParcel( Parcel source )
            {
                return new Ad( source );
            }

            @Override
            public Ad[] newArray( int size )
            {
                return new Ad[size];
            }
        };

        public String toString()
        {
            return "Ad{" + "phoneKey='" + phoneKey + '\'' + ", tabletKey='" + tabletKey + '\'' + ", price=" + price
                    + '}';
        }
    }
}
