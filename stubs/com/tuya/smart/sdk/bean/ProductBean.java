// Stand-in for the outside home SDK: the product a device belongs to.
package com.tuya.smart.sdk.bean;

public class ProductBean {
    private String category;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
