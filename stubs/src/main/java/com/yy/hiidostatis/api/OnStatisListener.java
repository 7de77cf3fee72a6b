// Stand-in for the Hiido statistics SDK's listener: a() gives the current user id.
package com.yy.hiidostatis.api;

public interface OnStatisListener {
    long a();
}
