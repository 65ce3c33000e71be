/*
 * Carries the arguments of one web-to-native bridge call, bound to JSON keys through the
 * Gson-annotated fields, so one type serves alerts, menus, maps, downloads, popups and driver
 * selection. clone gives a copy whose nested objects and lists can be changed apart from the
 * original, isEquals compares two calls by name alone, and the style helpers sort a screen into
 * modal or normal.
 */
package net.brabevel.oitalk.webview;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.api.model.Driver;
import net.brabevel.oitalk.api.model._File;

public class Params implements Serializable, Cloneable {
    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("no_title")
    public boolean no_title;

    @Expose
    @SerializedName("style")
    public String style;

    @Expose
    @SerializedName("result")
    public Result result;

    @Expose
    @SerializedName("err")
    public Err err;

    /**
     * Error sent by the page; msg starts as an empty string rather than null, and code stays 0
     * when the no-argument constructor is used.
     */
    public static class Err implements Serializable {
        @Expose
        @SerializedName("code")
        public int code;

        @Expose
        @SerializedName("msg")
        public String msg = "";

        public Err() {
        }

        public Err(int code) {
            this.code = code;
        }
    }

    @Expose
    @SerializedName("url")
    public String url;

    // 외부 브라우져로 웹 페이지 열기
    @Expose
    @SerializedName("external_url")
    public boolean external_url;

    @Expose
    @SerializedName("tag")
    public String tag;

    @Expose
    @SerializedName("ref_id")
    public String ref_id;

    @Expose
    @SerializedName("group_id")
    public String group_id;

    @Expose
    @SerializedName("floating_menu")
    public FloatingMenu floating_menu;

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("center")
    public String center;

    @Expose
    @SerializedName("zoom")
    public String zoom;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("text")
    public String text;

    // webView Custom UI
    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("items")
    public List<MenuItem> items;

    /**
     * Gson builds Params through its no-argument constructor, so initializers like this 0, force =
     * false and provider = "default" survive when the key is absent from the JSON.
     */
    @Expose
    @SerializedName("active_index")
    public int active_index = 0;

    @Expose
    @SerializedName("confirmButtonText")
    public String confirmButtonText;

    @Expose
    @SerializedName("cancelButtonText")
    public String cancelButtonText;

    @Expose
    @SerializedName("meta")
    public Meta meta;

    @Expose
    @SerializedName("address")
    public String address;

    // 현재 지도에 등록된 e164 list
    @Expose
    @SerializedName("e164s")
    public List<String> e164s;

    @Expose
    @SerializedName("e164")
    public String e164;

    @Expose
    @SerializedName("mobi_e164")
    public String mobi_e164;

    @Expose
    @SerializedName("car_num")
    public String car_num; // 차량 번호

    @Expose
    @SerializedName("date")
    public String date; // 날짜 정보

    @Expose
    @SerializedName("force")
    public boolean force = false;

    @Expose
    @SerializedName("reload")
    public boolean reload;

    /**
     * Typed as Object, so Gson hands back whatever the JSON holds: a Double for a number, a String
     * for text, or a map or list for nested values.
     */
    @Expose
    @SerializedName("duration")
    public Object duration;

    @Expose
    @SerializedName("point")
    public int point;

    @Expose
    @SerializedName("start_dt")
    public String start_dt; // 출발 일시

    @Expose
    @SerializedName("end_dt")
    public String end_dt; // 도착 일시

    @Expose
    @SerializedName("start")
    public String start; // 출발지

    @Expose
    @SerializedName("end")
    public String end; // 도착지

    @Expose
    @SerializedName("provider")
    public String provider = "default";

    @Expose
    @SerializedName("files")
    public List<_File> files;

    @Expose
    @SerializedName("foo")
    public String foo;

    @Expose
    @SerializedName("filename")
    public String filename;

    // 화면 전환 시 //
    @Expose
    @SerializedName("popupWindow")
    public Params popupWindow;

    @Expose
    @SerializedName("drivers")
    public List<Driver> drivers; // driver select

    /**
     * Meta, popupWindow and floating_menu are copied by calling their own clone, and items, files
     * and drivers get new lists, so adding to or removing from a copy's list leaves the original
     * alone. The list elements, result and err are still shared.
     */
    @Override
    @NonNull
    public Params clone() throws CloneNotSupportedException {
        Params clone = (Params) super.clone();

        if (this.floating_menu != null)
            clone.floating_menu = this.floating_menu.clone();

        if (this.items != null)
            clone.items = new ArrayList<>(this.items);

        if (this.meta != null)
            clone.meta = this.meta.clone();

        if (this.files != null)
            clone.files = new ArrayList<>(this.files);

        // popupWindow is itself a Params, so this call recurses through a chain of nested popups
        // until one has none.
        if (this.popupWindow != null)
            clone.popupWindow = this.popupWindow.clone();

        if(drivers != null)
            clone.drivers = new ArrayList<>(this.drivers);

        return clone;
    }

    /**
     * 이전과 같은지 확인 (name 비교)
     * @param other 다른 Params 객체
     * @return 같으면 true, 다르면 false
     */
    public boolean isEquals(@NonNull Params other) {
        // Two null names count as equal, and a null name never equals a non-null one: "home" vs
        // "home" is true, null vs "home" is false.
        String otherName = other.name;
        String ownName = this.name;
        if (otherName != null) {
            return otherName.equals(ownName);
        } else if (ownName != null) {
            // otherName is null in this branch, so this always returns false.
            return ownName.equals(otherName);
        } else {
            // Both names are null here, so this reference check is always true.
            return otherName == ownName;
        }
    }

    /**
     * Matches only the exact lowercase "modal"; null gives false.
     */
    public boolean isModalStyle() {
        return style != null && style.equals("modal");
    }

    /**
     * Null counts as normal, while a style such as "sheet" is neither normal nor modal.
     */
    public boolean isNormalStyle() {
        return style == null || style.equals("normal");
    }

    public Err getErr() {
        return err;
    }
}
