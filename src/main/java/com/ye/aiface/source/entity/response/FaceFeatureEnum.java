package com.ye.aiface.source.entity.response;

/**
 * Reordering constants changes ordinal(). Renaming changes name() and valueOf().
 */
public enum FaceFeatureEnum {

    EYEBROW,//眉毛

    NOSE,//鼻子

    MOUSE,

    HEAD_TOP,//发际线以上

    HEAD_MIDDLE,//天地人/五行

    OUTER_CONTOUR,//脸型(外轮廓)

    BUSINESS_DETAIL,

    LUCK_DETAIL,//助人运

    HEAD_BOTTOM,//三庭五眼

    ;
}
