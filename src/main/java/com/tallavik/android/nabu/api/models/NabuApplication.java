/*
 * Describes an app entry parsed from JSON that can be passed between Android components as a
 * Parcelable and sorted by name. Besides the JSON fields it carries snsLoginUrl, a value derived
 * from store and clientId that the two setters keep current. That value is parceled along with the
 * other fields rather than recomputed on restore.
 */
package com.tallavik.android.nabu.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Null fields are left out on serialization; given the empty-string defaults, only fields
 * explicitly set to null drop out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NabuApplication implements Parcelable, Comparable<NabuApplication> {
    @JsonProperty("id")
    public String id = "";

    @JsonProperty("client_id")
    public String clientId = "";

    @JsonProperty("store")
    public String store = "";

    /**
     * The scope key fills currentScope, while the configurable key fills availableScope below.
     */
    @JsonProperty("scope")
    public String currentScope = "";

    @JsonProperty("download_url")
    public String downloadUrl = "";

    @JsonProperty("configurable")
    public String availableScope = "";

    @JsonProperty("name")
    public String name = "";

    @JsonProperty("description")
    public String description = "";

    @JsonProperty("cover_art")
    public String iconUrl = "";

    @JsonProperty("url_scheme")
    public String urlScheme = "";

    /**
     * The app_id key fills packageName, not id; id comes from the separate id key.
     */
    @JsonProperty("app_id")
    public String packageName = "";

    /**
     * Computed from store and clientId; JSON parsing sets both through the setters below, which
     * compute it again.
     */
    public String snsLoginUrl = getSnsLoginUrl();

    /**
     * Both setters recompute snsLoginUrl, so the final value is right whichever of client_id and
     * store comes first in the JSON.
     */
    @JsonProperty("client_id")
    public void setClientId(String clientId) {
        this.clientId = clientId;
        snsLoginUrl = getSnsLoginUrl();
    }

    @JsonProperty("store")
    public void setStore(String store) {
        this.store = store;
        snsLoginUrl = getSnsLoginUrl();
    }

    /**
     * Matches store case-insensitively: store "Virtual" with clientId "abc" yields the auth base
     * address ending in abc, and any other store yields an empty string; store must be non-null
     * because equalsIgnoreCase is called on it.
     */
    private String getSnsLoginUrl() {
        return (store.equalsIgnoreCase("virtual")) ? "https://service.example/auth/" + clientId : "";
    }

    public NabuApplication() {

    }

    /**
     * Reads twelve strings in the exact order writeToParcel writes them; changing one side without
     * the other shifts every later field.
     */
    private NabuApplication(Parcel in) {
        id = in.readString();
        clientId = in.readString();
        store = in.readString();
        currentScope = in.readString();
        downloadUrl = in.readString();
        availableScope = in.readString();
        name = in.readString();
        description = in.readString();
        iconUrl = in.readString();
        urlScheme = in.readString();
        packageName = in.readString();
        snsLoginUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(clientId);
        dest.writeString(store);
        dest.writeString(currentScope);
        dest.writeString(downloadUrl);
        dest.writeString(availableScope);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeString(urlScheme);
        dest.writeString(packageName);
        dest.writeString(snsLoginUrl);
    }

    public static final Parcelable.Creator<NabuApplication> CREATOR = new Parcelable.Creator<NabuApplication>() {
        public NabuApplication createFromParcel(Parcel in) {
            return new NabuApplication(in);
        }

        public NabuApplication[] newArray(int size) {
            return new NabuApplication[size];
        }
    };

    /**
     * Orders by name with String.compareTo, which is case-sensitive, so "Zoo" sorts before "apps";
     * name must be non-null.
     */
    @Override
    public int compareTo(NabuApplication another) {
        return this.name.compareTo(another.name);
    }
}
