// Stand-in for the outside home SDK: a group of devices in a home.
package com.tuya.smart.home.sdk.bean;

import java.util.ArrayList;
import java.util.List;

public class GroupBean {
    private final String name;
    private final List<String> devIds;

    public GroupBean(String name, List<String> devIds) {
        this.name = name;
        this.devIds = new ArrayList<>(devIds);
    }

    public String getName() {
        return name;
    }

    public List<String> getDevIds() {
        return new ArrayList<>(devIds);
    }
}
