/*
 * Carries an am3gCoef factor, an interWaitTimeout value and an array of Ad entries, and lets
 * Android copy them through a Parcel. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. The nested Ad type follows the same pattern for its two keys and
 * price, with each CREATOR rebuilding its type from a Parcel. toString prints every field and
 * expands the ad array element by element.
 */
package com.brivirel.ads.advertiser.amvsinter.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.Arrays;

@Keep
public class Config implements Parcelable {

    public float am3gCoef;
    public int interWaitTimeout;
    public Ad[] ads;

    /**
     * Reads a float, an int, then a typed array; this order must stay in step with writeToParcel
     * or every later field is read from the wrong bytes.
     */
    protected Config(Parcel in) {
        am3gCoef = in.readFloat();
        interWaitTimeout = in.readInt();
        // Each element is rebuilt by Ad.CREATOR, so Ad must also keep its read and write order
        // matched.
        ads = in.createTypedArray(Ad.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(am3gCoef);
        dest.writeInt(interWaitTimeout);
        // The flags are passed through to each Ad's writeToParcel.
        dest.writeTypedArray(ads, flags);
    }

    public static final Creator<Config> CREATOR = new Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel in) {
            return new Config(in);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };

    @Override
    public String toString() {
        return "Config{" +
            "am3gCoef=" + am3gCoef +
            ", interWaitTimeout=" + interWaitTimeout +
            ", ads=" + Arrays.toString(ads) +
            '}';
    }

    @Keep
    public static class Ad implements Parcelable {

        public String phoneKey;
        public String tabletKey;
        public double price;

        /**
         * Reads phoneKey, tabletKey, then price, the same order in which writeToParcel writes
         * them.
         */
        protected Ad(Parcel in) {
            phoneKey = in.readString();
            tabletKey = in.readString();
            price = in.readDouble();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(phoneKey);
            dest.writeString(tabletKey);
            dest.writeDouble(price);
        }

        public static final Creator<Ad> CREATOR = new Creator<Ad>() {
            @Override
            public Ad createFromParcel(Parcel in) {
                return new Ad(in);
            }

            @Override
            public Ad[] newArray(int size) {
                return new Ad[size];
            }
        };

        @Override
        public String toString() {
            return "Ad{" +
                "phoneKey='" + phoneKey + '\'' +
                ", tabletKey='" + tabletKey + '\'' +
                ", price=" + price +
                '}';
        }
    }
}
