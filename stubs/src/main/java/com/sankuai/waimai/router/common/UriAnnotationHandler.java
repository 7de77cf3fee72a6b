// Stand-in for the router library's URI handler: keeps the routes it is given, by path.
package com.sankuai.waimai.router.common;

import java.util.HashMap;
import java.util.Map;

public class UriAnnotationHandler {

    private final Map<String, Object> routes = new HashMap<>();

    public void register(String scheme, String host, String path, Object handler, boolean exported) {
        routes.put(scheme + "://" + host + path, handler);
    }
}
