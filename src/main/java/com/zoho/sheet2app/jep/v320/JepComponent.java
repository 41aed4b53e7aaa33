package com.zoho.sheet2app.jep.v320;

import java.io.Serializable;

/**
 * Extends Serializable because Jep keeps its components in non-transient fields and serializes
 * them together with itself. On reading, Jep calls init again on each one.
 */
public interface JepComponent extends Serializable {

    /**
     * Initializes the JepComponent instance.<br>
     * It gives the component the option to connect with objects of the
     * Jep object or speak to other components.
     *
     * @param jep An instance with a given <code>Jep</code> object.
     */
    public void init(Jep jep);


    /**
     * If all fields of a component are <code>final</code>,
     * which is allowed when a component is immutable, there is
     * absolutely no need in duplicate components but one could
     * use the possibility to use the same instance for all Jep instances.
     * <p>
     * This method could return <code>this</code> to force Jep instances
     * to use the same object and to save memory.
     *
     * @return An instance for use in other Jep components, maybe just <code>this</code>
     */
    public JepComponent getLightWeightInstance();
}
