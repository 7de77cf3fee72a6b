/*
 * Contract for loading a brushing rank list by class and subject, whose view supplies a context,
 * an IEnvironment through getEnvironment2 and a load handler through getEnvironment.
 */
package com.android.tiku.architect.activity.brushquestion;

import android.content.Context;

import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.net.request.base.IEnvironment;

public interface IBrushRankListPrestener {

    void loadRankList(long classId, int subjectId);

    interface IBrushRankView {
        IEnvironment getEnvironment2();

        IBaseLoadHandler getEnvironment();

        Context getContext();
    }
}
