/*
 * Response holder for a single public count, zero until assigned.
 */
package com.ye.aiface.source.entity.response;

public class ReportTotalInfo {


    // 报告书总个数
    public int count = 0;

}
