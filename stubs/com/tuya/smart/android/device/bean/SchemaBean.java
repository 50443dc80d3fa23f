// Stand-in for the outside home SDK: one data point of a device's schema.
package com.tuya.smart.android.device.bean;

public class SchemaBean {
    public String id;
    public String code;
    public String name;
    /** "rw" or "ro". */
    public String mode;
    /** JSON text, e.g. {"type":"value","min":0,"max":254,"step":1,"scale":0}. */
    public String property;
    /** "bool", "enum", "value" or "string". */
    public String schemaType;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getMode() {
        return mode;
    }

    public String getSchemaType() {
        return schemaType;
    }
}
