package com.welronix.system.saving;

/**
 * This interface is used to provide access for custom class loading.
 */
public interface InternalClassLoader extends Savable
{
    /**
     * Create an internal instance of the specified object, perhaps with custom class loaders.
     * @param theClass The class name to create.
     * @return The created object
     * @throws StateSaverException
     */
    public Savable createInternalObject(String theClass) throws StateSaverException;
}
