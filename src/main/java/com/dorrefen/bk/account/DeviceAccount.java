/*
 * Account of type 0 whose persisted type key is the name of Type.DEVICE.
 */
package com.dorrefen.bk.account;

public class DeviceAccount extends Account {

    private static final long serialVersionUID = 1L;

    public DeviceAccount(String name, String password) {
        super(0, name, password);
    }

    @Override
    public String getTypeKey() {
        return AccountManager.Type.DEVICE.name();
    }

}
