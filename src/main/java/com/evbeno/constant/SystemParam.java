/*
 * Holds one shared long constant, IndexTime, whose value is 500.
 */
package com.evbeno.constant;

public interface SystemParam {
   long IndexTime = 500;
}
