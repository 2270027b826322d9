/*
 * Declares an interface with no methods, so it defines no endpoints.
 */
package com.belranex.api;

public interface BlankApi {}
