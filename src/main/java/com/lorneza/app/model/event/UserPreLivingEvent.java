/*
 * An empty class: instances hold no state and differ only by type.
 */
package com.lorneza.app.model.event;

public class UserPreLivingEvent {
}
