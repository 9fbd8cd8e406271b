package com.lorneza.app.model.open;

/**
 * A nested answer of Risk; no screen reads its parts.
 */
public class Company {

}
