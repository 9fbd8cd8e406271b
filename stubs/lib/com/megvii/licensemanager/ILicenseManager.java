// Stand-in for the Megvii (Face++) licence manager SDK: com.megvii.licensemanager.ILicenseManager,
// a licence a Manager can fetch.
package com.megvii.licensemanager;

public interface ILicenseManager {

    // Expiry time of the licence held on the device; 0 when none is held.
    long checkCachedLicense();
}
