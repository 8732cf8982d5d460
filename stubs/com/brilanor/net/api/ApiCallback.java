package com.brilanor.net.api;

/**
 * Stand-in for the maker's API client (not served): the answer to one request, given on the main
 * thread.
 */
public interface ApiCallback {

    void onFailure(int code, String error);

    void onSuccess(String result);
}
