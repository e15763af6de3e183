/*
 * Dispatches events to listeners keyed by event ID bits: each of the 32 bit positions has its own
 * list, a listener can register for several bits at once through a mask, and post delivers one
 * event to the list for its single bit.
 */
package com.welronix.anthill_full.utility;

import com.welronix.util.IterableVector;

public class Notifier {
	public interface Listener {
        void eventOccurred(Object sender, int eventID, Object userData);
	}
    
	IterableVector[] listeners;
    
	public Notifier() {
		this.listeners = new IterableVector[32];
	}
    
	/**
	 * Shifts away trailing zero bits until the lowest set bit reaches position 0, then rejects any
	 * bit left above it: 8 passes, while 12 becomes 3 after two shifts and throws.
	 */
	private void assertSingleID(int eventID) {
		if (eventID == 0) {
			throw new IllegalArgumentException( "Invalid event ID. Must be a power of 2, but was 0." );
		}
        
        int i = eventID;
        while( i != 0 ) {
            if( (i&1) == 1 ) {
                if( (i&~1) != 0 ) {
					throw new IllegalArgumentException("Invalid event ID. Must contain only one set bit, but contained more than 1: " + eventID);
				}
                else {
					break;			
				}
            }
            else {
            	i >>>= 1;
            }
        }
	}
    
	/**
	 * For a single-bit value this is the bit position, since only that shift leaves exactly 1; for
	 * example 8 gives 3.
	 */
	private final int idToIndex(int flags) {
		for(int i = 0; i < 32; i++) {
			if(flags >>> i == 1) {
				return i;			
			}
		}
        
		throw new IllegalArgumentException( "eventID must not be 0" );
	}
    
	/**
	 * A listener already in a bit's list is not added again, so it is called once per event.
	 */
	public void addListener(int flags, Listener listener) {
		for(int i=0; i<32; i++) {
			if( ((flags >>> i) & 1) == 1 ) {
				IterableVector list = listeners[i];
				if (list == null) {
					list = new IterableVector();
					listeners[i] = list;
				}
				if (!list.contains(listener)) {					
					list.addElement(listener);
				}
			}
		}
	}
    
	public void post(Object sender, int eventID, Object userData) {
		assertSingleID(eventID);
		int index = idToIndex(eventID);
        
		IterableVector list = listeners[index];
		if (list != null) {
			IterableVector.Enumerator it = list.objectEnumerator();
			while(it.hasMoreElements()) {
				((Listener)(it.nextElement())).eventOccurred(sender, eventID, userData);
			}
			it.finishEnumeration();
		}
	}
    
	public void removeListener(Listener listener) {
		for(int i=0; i<32; i++) {
			if (listeners[i] != null) {
				listeners[i].removeElement(listener);
			}
		}
	}
    
	public void removeListener(Listener listener, int flags) {
		for(int i=0; i<32; i++) {
			if ( ((flags >>> i) & 1) == 1 && listeners[i] != null ) {
				listeners[i].removeElement(listener);
			}
		}
	}
}
