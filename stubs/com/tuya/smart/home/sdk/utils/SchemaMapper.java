// Stand-in for the outside home SDK: reads a data point's property JSON.
package com.tuya.smart.home.sdk.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.device.bean.EnumSchemaBean;
import com.tuya.smart.android.device.bean.ValueSchemaBean;

import java.util.LinkedHashSet;

/**
 * Turns property JSON into schema beans: no range gives an empty set, no step gives 1, other
 * missing numbers 0.
 */
public class SchemaMapper {

    public static EnumSchemaBean toEnumSchema(String property) {
        EnumSchemaBean bean = new EnumSchemaBean();
        bean.range = new LinkedHashSet<>();
        JSONArray range = JSON.parseObject(property).getJSONArray("range");
        if (range != null) {
            for (Object o : range) {
                bean.range.add(String.valueOf(o));
            }
        }
        return bean;
    }

    public static ValueSchemaBean toValueSchema(String property) {
        JSONObject p = JSON.parseObject(property);
        ValueSchemaBean bean = new ValueSchemaBean();
        bean.min = p.getIntValue("min");
        bean.max = p.getIntValue("max");
        bean.step = p.containsKey("step") ? p.getIntValue("step") : 1;
        bean.scale = p.getIntValue("scale");
        return bean;
    }
}
