// Stand-in for the Baidu location SDK's LocationClientOption: only the scan span is used.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;

    public void setLocationMode(LocationMode m) { }

    /**
     * Ignored here; Baidu's SDK converts locations to this type.
     */
    public void setCoorType(String t) { }

    public void setScanSpan(int ms) { scanSpan = ms; }

    public void setIsNeedAddress(boolean b) { }

    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }
}
