package com.android.tiku.architect.model.wrapper;

import com.android.tiku.architect.model.Question;

import java.io.Serializable;
import java.util.List;

/**
 * A set of questions handed out to be answered in one go.
 */
public class Homework implements Serializable {

    public List<Question> questionList;
}
