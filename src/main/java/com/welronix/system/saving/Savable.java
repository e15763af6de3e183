package com.welronix.system.saving;

/**
 * The Savable interface is used for all objects that are read and written with the {@link StateSaver} class. In order
 * to use these objects, they must implement several methods.
 */
public interface Savable
{
    /**
     * Initialize the object with the contents of the {@link StateSaver}. The StateSaver will be set up to read whatever
     * data was written when {@link #saveState(StateSaver)} was called on the object. The {@link StateSaver} class will
     * instantiate the object and then call this method with the contents.
     *
     * @param state
     *            the {@link StateSaver} to initialize this object with.
     */
    public void initWithStateSaver(StateSaver state) throws StateSaverException;

    /**
     * Save the contents of this object using the provided {@link StateSaver}. When writing the object, the StateSaver
     * will record this object's class and save the contents of the StateSaver that is created. If asked to save other
     * objects within its own contents, this object will need to ensure that all of the objects it saves implement the
     * Savable interface so that the StateSaver can properly handle all of the tasks involved with saving classes
     * properly.
     *
     * @param state
     *            the {@link StateSaver} to write the contents of this object to.
     */
    public void saveState(StateSaver state);
}
