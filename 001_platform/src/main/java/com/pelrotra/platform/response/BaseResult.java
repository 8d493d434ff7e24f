package com.pelrotra.platform.response;

/**
 * Result object handed to INetListener.onNetResponse.
 */
public class BaseResult {
}
