/*
 * Carries a customer id, an avatar image in headIconBase64 and a uuid for an avatar upload. The
 * constructor fills every field and setters may replace them later; nothing is validated, so an
 * empty or null image string is kept as is.
 */
package com.ye.aiface.source.entity.request;

public class UploadUserAvatarInfo {

    public UploadUserAvatarInfo(int customerId, String headIconBase64, String uuid) {
        this.customerId = customerId;
        this.headIconBase64 = headIconBase64;
        this.uuid = uuid;
    }


    private int customerId;

    private String headIconBase64;


    private String uuid;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getHeadIconBase64() {
        return headIconBase64;
    }

    public void setHeadIconBase64(String headIconBase64) {
        this.headIconBase64 = headIconBase64;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
