/*
 * Holds a product's name, code, id, image URL and parent id as given to the constructor; only the
 * name and code are exposed through getters.
 */
package com.galrelix.tndplus.payment;

public final class Product {
    private String name, code, productId, imageUrl, parentId;

    public Product(String name, String code, String id, String image, String parent) {
        this.name = name;
        this.code = code;
        this.productId = id;
        this.imageUrl = image;
        this.parentId = parent;
    }


    public final String getName() {
        return this.name;
    }

    public final String getCode() {
        return this.code;
    }
}
