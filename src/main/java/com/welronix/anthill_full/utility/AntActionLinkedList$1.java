package com.welronix.anthill_full.utility;

/**
 * Declares no fields or methods, so instances carry no state.
 */
class AntActionLinkedList$1 {
}
