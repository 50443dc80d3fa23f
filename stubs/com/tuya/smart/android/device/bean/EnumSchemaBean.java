// Stand-in for the outside home SDK: the allowed values of an enum data point.
package com.tuya.smart.android.device.bean;

import java.util.Set;

public class EnumSchemaBean {
    /** In schema order. */
    public Set<String> range;
}
