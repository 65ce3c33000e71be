/*
 * Holds a car's state, its number, the phone used to receive calls and its drivers. The
 * constructor normalises the car number, and the list helpers skip null drivers or pick the one
 * marked selected.
 */
package net.brabevel.oitalk.api.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Car implements Serializable,
                            Cloneable {
    @Expose
    @SerializedName("state")
    public String state;
    @Expose
    @SerializedName("car_num")
    public String car_num;
    @Expose
    @SerializedName("recv_phone_e164")
    public String recv_phone_e164;
    @Expose
    @SerializedName("drivers")
    public List<Driver> drivers;

    public Car() {
    }

    /**
     * Removes every space from a non-empty car number, so "12 AB 34" becomes "12AB34". A null or
     * empty value is stored as given.
     */
    public Car(String state, String carNum, String phone) {
        this.state = state;

        if (!TextUtils.isEmpty(carNum)) {
            this.car_num = carNum.replace(" ", "").trim();
        } else {
            this.car_num = carNum;
        }

        this.recv_phone_e164 = phone;
    }

    /**
     * Copies the drivers list into a new ArrayList, while the Driver objects stay shared with the
     * original.
     */
    @NonNull
    public Car clone() throws CloneNotSupportedException {
        Car newObj = (Car) super.clone();

        if (this.drivers != null)
            newObj.drivers = new ArrayList<>(this.drivers);

        return newObj;
    }

    // 기사 리스트 리턴...
    public List<Driver> getDrivers() {
        // Returns a new list without null entries, and an empty list rather than null when there
        // are no drivers.
        List<Driver> result = new ArrayList<>();
        if (drivers == null || drivers.isEmpty())
            return result;

        for (Driver item : drivers) {
            if (item == null) {
                continue;
            }
            result.add(item);
        }

        return result;
    }

    // 선택된 기사 정보 가져오기
    public Driver getSelectedDriver() {
        if (drivers == null || drivers.isEmpty()) {
            return null;
        }

        // Returns the first non-null driver whose selected flag is set, or null when none is.
        for (Driver item : drivers) {
            if (item != null && item.selected) {
                return item;
            }
        }

        return null;
    }
}
