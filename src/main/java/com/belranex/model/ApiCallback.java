package com.belranex.model;

/** The same do-nothing callback as ResponseCallback, under the name some callers use. */
public class ApiCallback<T> extends ResponseCallback<T> {}
