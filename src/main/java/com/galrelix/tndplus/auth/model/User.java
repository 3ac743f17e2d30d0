/*
 * Holds one user's fields, all as strings, filled by Gson from the server's JSON. Fields without
 * @SerializedName take their JSON key from the field name. There are getters only and no setters,
 * so values come only from deserialization. Being Serializable, it can be put into a Bundle or
 * Intent as a whole.
 */
package com.galrelix.tndplus.auth.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Logged-in or listed user, as the server sends it
 */
public final class User implements Serializable {

    /**
     * The JSON key "id" lands in userId.
     */
    @SerializedName("id")
    private String userId;

    private String name;

    private String email;

    private String mobile;

    /**
     * The balance is kept as text and never parsed here, so any formatting from the server stays
     * as it is.
     */
    private String balance;

    private String token;

    private String role;

    @SerializedName("shop_name")
    private String shopName;

    private String username;

    private String address;

    @SerializedName("created_by")
    private String createdBy;

    public final String getUserId() {
        return this.userId;
    }

    public final String getName() {
        return this.name;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getMobile() {
        return this.mobile;
    }

    public final String getBalance() {
        return this.balance;
    }

    public final String getToken() {
        return this.token;
    }

    public final String getRole() {
        return this.role;
    }

    public final String getShopName() {
        return this.shopName;
    }

    public final String getUsername() {
        return this.username;
    }

    public final String getAddress() {
        return this.address;
    }

    public final String getCreatedBy() {
        return this.createdBy;
    }
}
