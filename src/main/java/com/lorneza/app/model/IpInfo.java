package com.lorneza.app.model;

import java.io.Serializable;

/**
 * The ip_info object of the user record. Serializable because User is stored in the session.
 */
public class IpInfo implements Serializable {

    private static final long serialVersionUID = 0L;
}
