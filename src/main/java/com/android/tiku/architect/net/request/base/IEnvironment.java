package com.android.tiku.architect.net.request.base;

/**
 * Where a request comes from (a screen, a fragment, a content piece). Its tag is put on the
 * requests it makes, so that HttpUtils.cancelByTag can drop them when it goes away.
 */
public interface IEnvironment {

    String getEnvironmentTag();
}
