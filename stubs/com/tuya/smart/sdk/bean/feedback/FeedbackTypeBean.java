// Stand-in for the outside home SDK: a feedback category (only named by the app).
package com.tuya.smart.sdk.bean.feedback;

public class FeedbackTypeBean {
}
