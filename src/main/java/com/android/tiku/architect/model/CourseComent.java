package com.android.tiku.architect.model;

import java.util.List;

/**
 * One page of a course's comments and the total count.
 */
public class CourseComent {

    public int total;
    public List<GoodsEvalsBean> goodsEvals;

    public static class GoodsEvalsBean {

        public String uName;
        public String evaluation;
        /**
         * ms.
         */
        public long updateDate;
        public float star;
        /**
         * Official reply; empty when there is none.
         */
        public String commentReply;
        public String commentPic1;
        public String commentPic2;
        public String commentPic3;
    }
}
