/*
 * Single-method callback that receives a string result when an operation finishes.
 */
package com.privirix.delegate;

public interface ICallback {
    public void finish(String classname);
}
