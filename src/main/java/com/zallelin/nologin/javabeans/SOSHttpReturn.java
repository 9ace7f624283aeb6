/*
 * Response holder that adds an array of SOSContacts, named data, to what HttpReturn2 carries.
 */
package com.zallelin.nologin.javabeans;

import com.zallelin.nologin.entity.SOSContacts;

public class SOSHttpReturn extends HttpReturn2 {

    private SOSContacts[] data;

    public SOSContacts[] getData() {
        return data;
    }

    public void setData(SOSContacts[] data) {
        this.data = data;
    }
}
