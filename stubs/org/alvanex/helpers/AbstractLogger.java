// Stand-in for the org.alvanex logging API's AbstractLogger: the named base of a binding's loggers.
package org.alvanex.helpers;

import java.io.Serializable;

import org.alvanex.Logger;

public abstract class AbstractLogger implements Logger, Serializable {
    private static final long serialVersionUID = 1L;

    protected String name;

    @Override
    public String getName() {
        return name;
    }
}
