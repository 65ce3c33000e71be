/*
 * Server notice with id, title, a text-and-image body and a server state string, usable both as
 * Serializable and as an Android Parcelable. The Parcel constructor must read fields in exactly
 * the order writeToParcel writes them: id, title, body, server_state. Body follows the same
 * pattern with txt then img, and any new field must be added at the same position on both sides.
 */
package net.brabevel.oitalk.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ServerNotice implements Serializable, Parcelable {
    /**
     * CREATOR is the static field Android looks up to rebuild ServerNotice objects from a Parcel.
     */
    public final static Parcelable.Creator<ServerNotice> CREATOR = new Parcelable.Creator<ServerNotice>() {
        @Override
        public ServerNotice createFromParcel(Parcel source) {
            return new ServerNotice(source);
        }

        @Override
        public ServerNotice[] newArray(int size) {
            return new ServerNotice[size];
        }
    };

    public static class Body implements Serializable, Parcelable {
        /**
         * Nested CREATOR that readParcelable uses to rebuild Body objects.
         */
        public final static Parcelable.Creator<Body> CREATOR = new Parcelable.Creator<Body>() {
            @Override
            public Body createFromParcel(Parcel source) {
                return new Body(source);
            }

            @Override
            public Body[] newArray(int size) {
                return new Body[size];
            }
        };

        public String txt;
        public String img;

        protected Body(Parcel in) {
            this.txt = in.readString();
            this.img = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.txt);
            dest.writeString(this.img);
        }
    }

    public String id;
    public String title;
    public Body body;
    public String server_state;

    public ServerNotice() { }

    protected ServerNotice(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        // Body's class loader lets the nested CREATOR be found; a null body written by
        // writeParcelable is read back as null.
        this.body = in.readParcelable(Body.class.getClassLoader());
        this.server_state = in.readString();
    }

    public String getMsg() {
        // A missing body gives an empty string, but a body whose txt is null still returns null.
        return (body != null) ? body.txt : "";
    }

    public boolean isOnline() {
        // Only the exact lowercase string "online" counts; null or any other state reads as not
        // online.
        return "online".equals(server_state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeParcelable(this.body, flags);
        dest.writeString(this.server_state);
    }
}
