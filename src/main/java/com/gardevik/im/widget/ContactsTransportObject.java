/*
 * Wraps a list of Employee objects in a Serializable holder, so the list can travel where a
 * Serializable is required. getList returns the same list reference that was passed in.
 */
package com.gardevik.im.widget;

import com.gardevik.im.bean.Employee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactsTransportObject implements Serializable{

    List<Employee> transportList = new ArrayList<Employee>();

    public ContactsTransportObject(List<Employee> transportList) {
        super();
        this.transportList = transportList;
    }

    public List<Employee> getList() {
        return transportList;
    }

}
