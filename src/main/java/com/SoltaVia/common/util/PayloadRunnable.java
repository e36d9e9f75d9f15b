/*
 * Abstract Runnable that carries one mutable payload object, which a subclass's run method can
 * read.
 */
package com.SoltaVia.common.util;

public abstract class PayloadRunnable implements Runnable {
  public Object payload;

  public PayloadRunnable(Object payload) {
    this.payload = payload;
  }
}
