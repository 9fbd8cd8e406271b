/*
 * Declares no fields or methods, so an instance carries nothing beyond its class.
 */
package com.lorneza.app.model.event;

public class ChoiceCardAreaEvent {
}
