/*
 * Empty class with no properties or behavior of its own.
 */
package com.ye.aiface.source.entity.response

class BannerInfo
