package com.ye.aiface.source.entity.event

/**
 *  报告制作成功
 */

class MakeFaceReportSuccessEvent
