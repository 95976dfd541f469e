package com.appnext.nexdk.domain.model;

/**
 * The native apps of a placement as handed to apps; the same shape as the cached answer.
 */
public class NativeAppResponse extends NativeAppCacheResponse {
}
