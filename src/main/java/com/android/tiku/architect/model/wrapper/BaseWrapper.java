package com.android.tiku.architect.model.wrapper;

import com.android.tiku.architect.model.KnowledgePoint;
import com.android.tiku.architect.model.KnowledgesProxy;

import java.util.List;

/**
 * Common part of the question and solution wrappers: the knowledge points of the question, filled
 * once knowledgesProxy has loaded them. The proxy holds views, so it is never serialised.
 */
public class BaseWrapper {

    public List<KnowledgePoint> knowledges;

    public transient KnowledgesProxy knowledgesProxy;
}
