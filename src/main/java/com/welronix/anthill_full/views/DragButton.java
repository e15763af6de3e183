/*
 * Declares a button type that adds nothing to AnimateButton's inherited behaviour.
 */
package com.welronix.anthill_full.views;

public class DragButton extends AnimateButton {
}
