package com.dorledor.tawjihi.utilities.utility;

/**
 * A screen that a manager, dialog or adapter calls back when its work is done: invoke() to
 * refresh, invoke(Object) to hand over a result or the name of what happened.
 */
public interface Invoker {

    void invoke();

    void invoke(Object object);
}
