package com.android.tiku.architect.dataloader.base;

/**
 * Why a data loader has no data: the server had none, answered with an error, or could not be
 * reached (callers then fall back to what is stored).
 */
public enum DataFailType {

    DATA_EMPTY("没有数据"),
    DATA_FAIL("获取数据失败"),
    DATA_NO_NET("网络连接失败");

    private final String description;

    DataFailType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
