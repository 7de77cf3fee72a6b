package com.android.tiku.architect.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.architect.storage.bean.Chapter;
import com.android.tiku.architect.storage.bean.Materiale;
import com.android.tiku.architect.utils.LogUtils;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Brings a box up to its new version: fetches the materials of its category and the chapters of
 * each material, which the loader stores (the materials and the chapters' knowledge points).
 * Started with the extras boxId and categoryId; answers with CommonMessage ON_UPDATE_SUCCESS, or
 * ON_UPDATE_FAIL whose data "failType" is FAIL_NO_MATERIAL, FAIL_NO_CHAPTER or FAIL_LOAD.
 */
public class BackgroundMultiTaskService extends Service implements IEnvironment {

    public static final int FAIL_NO_MATERIAL = 19;
    public static final int FAIL_NO_CHAPTER = 20;
    public static final int FAIL_LOAD = 21;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf(startId);
        } else {
            new UpdateTask(intent.getStringExtra("boxId"), intent.getStringExtra("categoryId"), startId).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public String getEnvironmentTag() {
        return BackgroundMultiTaskService.class.getSimpleName();
    }

    /**
     * One update: the materials, then their chapters one material after the other.
     */
    private class UpdateTask {
        private final String boxId;
        private final String categoryId;
        private final int startId;
        private List<Materiale> materials;
        private int materialIndex;
        private int chapterCount;

        UpdateTask(String boxId, String categoryId, int startId) {
            this.boxId = boxId;
            this.categoryId = categoryId;
            this.startId = startId;
        }

        void start() {
            CommonDataLoader.getInstance().getMaterials(BackgroundMultiTaskService.this, BackgroundMultiTaskService.this, categoryId, new IBaseLoadHandler() {
                @Override
                public void onDataBack(Object data) {
                    materials = (List<Materiale>) data;
                    if (materials == null || materials.isEmpty()) {
                        finish(FAIL_NO_MATERIAL);
                        return;
                    }
                    loadChapters();
                }

                @Override
                public void onDataFail(DataFailType failType) {
                    finish(failType == DataFailType.DATA_EMPTY ? FAIL_NO_MATERIAL : FAIL_LOAD);
                }
            });
        }

        private void loadChapters() {
            if (materialIndex == materials.size()) {
                finish(chapterCount == 0 ? FAIL_NO_CHAPTER : 0);
                return;
            }
            String materialId = String.valueOf(materials.get(materialIndex++).getId());
            CommonDataLoader.getInstance().getChapters(boxId, materialId, BackgroundMultiTaskService.this, BackgroundMultiTaskService.this, new IBaseLoadHandler() {
                @Override
                public void onDataBack(Object data) {
                    List<Chapter> chapters = (List<Chapter>) data;
                    if (chapters != null) {
                        chapterCount += chapters.size();
                    }
                    loadChapters();
                }

                @Override
                public void onDataFail(DataFailType failType) {
                    // A material without chapters is no failure; the others may have some.
                    if (failType == DataFailType.DATA_EMPTY) {
                        loadChapters();
                    } else {
                        finish(FAIL_LOAD);
                    }
                }
            });
        }

        /**
         * failType 0 for success.
         */
        private void finish(int failType) {
            LogUtils.i(BackgroundMultiTaskService.this, "box " + boxId + " update done, failType=" + failType);
            CommonMessage message;
            if (failType == 0) {
                message = new CommonMessage(CommonMessage.Type.ON_UPDATE_SUCCESS);
            } else {
                message = new CommonMessage(CommonMessage.Type.ON_UPDATE_FAIL);
                message.putData("failType", failType);
            }
            EventBus.getDefault().post(message);
            stopSelf(startId);
        }
    }
}
