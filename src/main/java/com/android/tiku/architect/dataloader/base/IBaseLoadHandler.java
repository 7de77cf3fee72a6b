package com.android.tiku.architect.dataloader.base;

/**
 * The answer of a data loader, called on the main thread: the parsed data, or why there is none.
 */
public interface IBaseLoadHandler {

    void onDataBack(Object data);

    void onDataFail(DataFailType failType);
}
