/*
 * Mutable holder for a left point, a right point and a separate drawing position, all as integer
 * x/y pairs read and written through getters and setters.
 */
package com.selrano.paizhuli.view.overtag;

public class OverTagPoint {
    /**
     * Fields are package-private, so code in this package can read and write them directly without
     * the getters.
     */
    int leftX;//左点
    int leftY;
    int rightX;//右点
    int rightY;
    int drawX;//绘制位置
    int drawY;

    public OverTagPoint(int leftx, int lefty, int rightx, int righty, int drawx, int drawy) {
        this.leftX = leftx;
        this.leftY = lefty;
        this.rightX = rightx;
        this.rightY = righty;
        this.drawX = drawx;
        this.drawY = drawy;
    }

    /**
     * Leaves all six coordinates at 0 until setters are called.
     */
    public OverTagPoint() {

    }

    public int getDrawx() {
        return drawX;
    }

    public void setDrawx(int drawx) {
        this.drawX = drawx;
    }

    public int getDrawy() {
        return drawY;
    }

    public void setDrawy(int drawy) {
        this.drawY = drawy;
    }

    /**
     * Sets only the two end points; drawX and drawY stay 0 until setDrawx and setDrawy are called.
     */
    public OverTagPoint(int leftx, int lefty, int rightx, int righty) {
        this.leftX = leftx;
        this.leftY = lefty;
        this.rightX = rightx;
        this.rightY = righty;
    }

    public int getLeftx() {
        return leftX;
    }

    public void setLeftx(int leftx) {
        this.leftX = leftx;
    }

    public int getLefty() {
        return leftY;
    }

    public void setLefty(int lefty) {
        this.leftY = lefty;
    }

    public int getRightx() {
        return rightX;
    }

    public void setRightx(int rightx) {
        this.rightX = rightx;
    }

    public int getRighty() {
        return rightY;
    }

    public void setRighty(int righty) {
        this.rightY = righty;
    }

    @Override
    public String toString() {
        // Prints only the left and right points; the drawing position is left out.
        return "OverTagPoint{" +
                "leftx=" + leftX +
                ", lefty=" + leftY +
                ", rightx=" + rightX +
                ", righty=" + rightY +
                '}';
    }
}
