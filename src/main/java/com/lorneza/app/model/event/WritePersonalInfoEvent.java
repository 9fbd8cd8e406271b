/*
 * Empty body: instances store nothing, and only the class itself conveys meaning.
 */
package com.lorneza.app.model.event;

public class WritePersonalInfoEvent {
}
