/*
 * Defines no members, so any instance is stateless and marked only by its class.
 */
package com.lorneza.app.model.event;

public class UserVerifyPreLivingEvent {
}
