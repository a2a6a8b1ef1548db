package com.ye.aiface.source.entity.response.upload

/**
 * Answer to a photo upload: the face rectangle found in the uploaded image, [x, y, width, height]
 * in its pixels.
 */
data class ForecastPhotoInfo(
    val face_rect: List<Int>
)
