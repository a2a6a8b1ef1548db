/*
 * Holds three face-service URL constants and an interface that declares no endpoints.
 */
package com.ye.aiface.source

const val FACE_RECOGNIZE = "http://203.0.113.10:8182/recognize"
const val DETECTOR_URL = "http://203.0.113.10:8182/detector"
const val REAL_FACE_URL = "http://203.0.113.10:8182/is_real"

/**
 * 人脸接口列表
 */
interface FaceApiService {

}
