/*
 * Collects an app key, module, page and type through a chained builder and writes them as a query
 * string, URL-encoding the two strings as UTF-8.
 */
package com.brilanor.net.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stand-in for the maker's API client (not served): the parameters of one request, sent as the
 * query string.
 */
public class ApiRequest {

    private final String appKey;
    private final String module;
    private final int page;
    private final int type;

    private ApiRequest(RequestBuilder builder) {
        appKey = builder.appKey;
        module = builder.module;
        page = builder.page;
        type = builder.type;
    }

    String toQuery() throws UnsupportedEncodingException {
        return "appKey=" + URLEncoder.encode(String.valueOf(appKey), "UTF-8")
                + "&module=" + URLEncoder.encode(String.valueOf(module), "UTF-8")
                + "&page=" + page + "&type=" + type;
    }

    public static class RequestBuilder {
        private String appKey;
        private String module;
        private int page;
        private int type;

        public RequestBuilder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public RequestBuilder setModule(String module) {
            this.module = module;
            return this;
        }

        public RequestBuilder setPage(int page) {
            this.page = page;
            return this;
        }

        public RequestBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(this);
        }
    }
}
