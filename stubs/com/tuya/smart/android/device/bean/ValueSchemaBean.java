// Stand-in for the outside home SDK: the bounds of a numeric data point.
package com.tuya.smart.android.device.bean;

public class ValueSchemaBean {
    public int min;
    public int max;
    public int step;
    public int scale;
}
