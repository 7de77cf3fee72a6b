// Stand-in for the classroom SDK's product push: the products and goods a teacher offers in a
// lesson, and the token to report purchases with.
package com.zaltenex.edusdk;

import java.util.ArrayList;
import java.util.List;

public class ProductPushData {

    private final List<Integer> products;
    private final List<Integer> goodsIds;
    private final String reportToken;
    private final long teacherId;
    private final long lessonId;

    public ProductPushData(List<Integer> products, List<Integer> goodsIds, String reportToken, long teacherId,
                           long lessonId) {
        this.products = new ArrayList<>(products);
        this.goodsIds = new ArrayList<>(goodsIds);
        this.reportToken = reportToken;
        this.teacherId = teacherId;
        this.lessonId = lessonId;
    }

    public List<Integer> getProducts() {
        return products;
    }

    public List<Integer> getGoodsIds() {
        return goodsIds;
    }

    public String getReportToken() {
        return reportToken;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public long getLessonId() {
        return lessonId;
    }
}
