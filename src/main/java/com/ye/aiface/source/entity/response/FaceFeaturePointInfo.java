package com.ye.aiface.source.entity.response;

import java.io.Serializable;

/**
 * One point in the pixel coordinates of the uploaded face image. fastjson parses lists of these
 * from FaceFeatureInfo.points; it is also a feature's centerPoint, which travels in intents.
 */
public class FaceFeaturePointInfo implements Serializable {

    private int x;

    private int y;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
