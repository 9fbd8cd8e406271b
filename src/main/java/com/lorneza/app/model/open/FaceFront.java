package com.lorneza.app.model.open;

/**
 * One side of an ID card result; no screen reads its parts.
 */
public class FaceFront {

}
