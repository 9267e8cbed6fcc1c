/*
 * Callback contract passing three values of independently chosen types in one call.
 */
package com.sydevia.caproerp.interfaces;

public interface Callbackable<T,M,V>{
    void call(T tArr, M mArr, V vArr);
}
