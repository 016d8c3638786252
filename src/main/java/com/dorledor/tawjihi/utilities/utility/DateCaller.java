/*
 * Single-method callback: implementers react in onDatesLoaded, which takes no arguments and
 * returns nothing.
 */
package com.dorledor.tawjihi.utilities.utility;

public interface DateCaller {

    void onDatesLoaded();

}
